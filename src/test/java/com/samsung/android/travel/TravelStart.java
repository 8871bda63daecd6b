package com.samsung.android.travel;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TravelApiServer;

/**
 * The start (README): runs the app in Robolectric from its real entry points against the stand-in
 * travel API server, doing only the host's part, and prints what the lock screen would show after
 * each slide. Kept out of the plain test run: mvn -q test -Dtest=TravelStart
 */
@RunWith(RobolectricTestRunner.class)
public class TravelStart {

    @Test
    public void start() throws Exception {
        TravelApiServer.start();
        Host.reset();
        Host.bindTravelService();
        Host.turnOn();
        show("turned on");
        for (int slide = 1; slide <= 6; slide++) {
            Host.fireAlarm();
            show("slide " + slide);
        }
    }

    private static void show(String when) {
        ContentResolver settings = Host.app().getContentResolver();
        String path = Settings.System.getString(settings, "lockscreen_wallpaper_path");
        BitmapFactory.Options image = new BitmapFactory.Options();
        image.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, image);
        System.out.println(when + ": lock screen " + path + ", location_name "
                + Settings.System.getString(settings, "location_name") + ", image " + image.outWidth + "x"
                + image.outHeight);
    }
}
