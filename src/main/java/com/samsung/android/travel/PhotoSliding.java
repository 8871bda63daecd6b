package com.samsung.android.travel;

import android.app.Activity;
import android.os.Bundle;

import com.samsung.android.service.travel.R;
import com.samsung.android.travel.bindService.TravelServiceConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the photo sliding: puts the placeholder travel_wall.jpg, which the lockscreen points at
 * until the first photo is saved, in the app data directory when it is missing, then starts the
 * sliding alarm.
 */
public class PhotoSliding extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File wallFile = new File(getFilesDir().getParent(), "travel_wall.jpg");
        if (!wallFile.exists()) {
            try (InputStream in = getResources().openRawResource(R.raw.travel_wall);
                 OutputStream out = new FileOutputStream(wallFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                wallFile.setReadable(true, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        TravelServiceConnection.getInstance().startAlarmService(this, true);
        finish();
    }
}
