/*
 * Handles shutdown, boot, connectivity changes and the "slidingaction" alarm broadcast. Shutdown
 * saves the cache, and boot makes sure the images directory exists. The rest depends on whether
 * the travel lock screen is active. If it is, the alarm triggers an image update, boot schedules
 * the alarm from the last update time and sets a boot_complete flag, and a connectivity change
 * retries scheduling when a network is up. If it is not, every broadcast cancels the alarm and
 * unbinds the service.
 */
package com.samsung.android.travel.bindService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.samsung.android.service.travel.cache.CacheManager;
import com.samsung.android.service.util.Utils;

import java.io.File;

public class TravelBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SHUTDOWN)) {
            CacheManager.getInstance(context.getApplicationContext()).storeCacheData(context.getApplicationContext());
        }
        // Boot is handled twice: the directory is created whatever the lock screen state, and
        // scheduling happens in the branch below.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.i("Intent to TravelDirActivity", "inside TravelBroadcastReceiver");
            checkOrCreateDir();

        }

        // Runs for every action, including shutdown, so a shutdown with the lock screen inactive
        // also cancels the alarm.
        if (Utils.checkTravelLockscreen(context.getApplicationContext())) {
            if (intent.getAction().equalsIgnoreCase("com.samsung.android.travel.slidingaction")) {
                TravelManagerResponse.getInstance(context.getApplicationContext()).updateTravelLockscreenImage(context.getApplicationContext());

            } else if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {

                // Boot stores true first, so the first connectivity broadcast after boot only
                // clears the flag and does not reschedule the alarm boot just set; later changes
                // retry normally.
                if (!getBootComplete(context.getApplicationContext())) {
                    checkNetworkRequest(context);
                } else {
                    setBootComplete(context.getApplicationContext(), false);
                }

            } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                setBootComplete(context.getApplicationContext(), true);

                // Zero means no update was recorded, so sliding starts now. Otherwise the time
                // elapsed since the last update is passed with start=false; with a 3 h interval
                // and an update 1 h ago, the next slide fires in 2 h.
                long lastUpdate = Utils.getLongValueFromPref(context, "last update time", 0L);
                if (lastUpdate == 0)
                    TravelServiceConnection.getInstance().startAlarmService(context.getApplicationContext(), true);
                else
                    TravelServiceConnection.getInstance().startAlarmService(context.getApplicationContext(), System.currentTimeMillis() - lastUpdate, false);
            }
        } else {
            TravelServiceConnection.getInstance().cancelAlarmService(context);
            TravelServiceConnection.getInstance().unBindService();

        }
    }


    private void checkOrCreateDir() {
        String filePathImage = "/data/data/com.samsung.android.service.travel/files/images";
        String filePath = "/data/data/com.samsung.android.service.travel/files";
        File file = new File(filePathImage);
        File fileRoot = new File(filePath);

        // mkdir creates only the last segment and needs the parent to exist; mkdirs also creates
        // missing parents. Either way the directory is made readable and searchable by all,
        // writable only by the owner.
        if (!file.exists()) {
            if (fileRoot.exists()) {
                file.mkdir();
                file.setReadable(true, false);
                file.setExecutable(true, false);
                file.setWritable(true, true);
            } else {
                file.mkdirs();
                file.setReadable(true, false);
                file.setExecutable(true, false);
                file.setWritable(true, true);
            }

        }


    }

    private boolean checkNetwork(Context context) {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connec.getActiveNetworkInfo();


        // getActiveNetworkInfo returns null when no network is active, so this covers both no
        // network and a network still connecting.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;


    }

    private void checkNetworkRequest(Context context) {

        // Offline changes do nothing; the next connectivity broadcast gets another chance.
        if (checkNetwork(context)) {
            Utils.log("Network available Retrying ....");
            long lastUpdate = Utils.getLongValueFromPref(context, "last update time", 0L);
            if (lastUpdate == 0)
                TravelServiceConnection.getInstance().startAlarmService(context.getApplicationContext(), true);
            else
                TravelServiceConnection.getInstance().startAlarmService(context.getApplicationContext(), System.currentTimeMillis() - lastUpdate, false);

        }

    }

    /**
     * Stored in "travelservice" rather than "travelwidget"; commit makes the flag visible before
     * the next broadcast is handled.
     */
    private void setBootComplete(Context context, boolean boot_status) {

        SharedPreferences mBootComplete = context.getSharedPreferences("travelservice", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mBootComplete.edit();
        editor.putBoolean("boot_complete", boot_status);
        editor.commit();

    }

    private boolean getBootComplete(Context context) {

        SharedPreferences mBootComplete = context.getSharedPreferences("travelservice", Context.MODE_PRIVATE);

        boolean boot_complete = mBootComplete.getBoolean("boot_complete", false);

        return boot_complete;

    }


}
