/*
 * A single lazily created instance schedules the repeating "slidingaction" broadcast and owns the
 * connection manager. Both startAlarmService overloads run only while the travel lock screen is
 * active. Each cancels the earlier alarm through an identical PendingIntent and takes its interval
 * from the "sliding interval" preference matched against the listArray resource.
 * cancelAlarmService and unBindService undo the alarm and the connection. getConnectionManager
 * registers TravelManagerResponse as the callback when it creates the manager, so service
 * responses are delivered there.
 */
package com.samsung.android.travel.bindService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.service.travel.R;
import com.samsung.android.service.travel.ipc.TravelServiceConnectionManager;
import com.samsung.android.service.util.Utils;

/**
 * Proxy class for getting response from Travel Service.
 */

public class TravelServiceConnection {

    /**
     * Created on the first getInstance call and shared for the life of the process.
     */
    private static TravelServiceConnection travelServiceConnection;
    /**
     * Null until getConnectionManager first runs; unBindService sets it back to null.
     */
    TravelServiceConnectionManager connectionManager;

    public static TravelServiceConnection getInstance() {
        if (travelServiceConnection == null)
            travelServiceConnection = new TravelServiceConnection();
        return travelServiceConnection;
    }

    public TravelServiceConnection getTravelConnection(Context context) {
        // The id from the wallpaper request is handed to TravelManagerResponse; the method itself
        // returns null.
        long requestId = getConnectionManager(context).getWallpaper();
        TravelManagerResponse.getInstance(context).setRequestId(requestId);
        return null;
    }


    /**
     * Method to start the Sliding Service
     */
    public void startAlarmService(Context context, boolean start) {
        if (Utils.checkTravelLockscreen(context)) {
            // Remains 0 if listArray has neither 3 nor 4 entries, and that 0 is then passed as the
            // repeat interval.
            int time_interval = 0;
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent mIntent = new Intent("com.samsung.android.travel.slidingaction");
            // Same action and request code 0 make this match the PendingIntent of any earlier
            // call, so cancel removes the previous schedule before a new one is set.
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
            mAlarmManager.cancel(mPendingIntent);
            String sliding_interval = Utils.getStringValueFromPref(context, "sliding interval", null);
            String[] interval_array = context.getResources().getStringArray(R.array.listArray);
            // With no stored choice, the first list entry is used, which maps to the shortest
            // interval below.
            if (sliding_interval == null)
                sliding_interval = interval_array[0];
            // Four entries map to 3, 6, 12 and 24 hours, and unmatched text falls back to 3 hours.
            // The largest value, 24*60*60*1000 = 86,400,000 ms, fits in an int.
            if (interval_array.length == 4) {
                if (sliding_interval.equalsIgnoreCase(interval_array[0]))
                    time_interval = 3 * 60 * 60 * 1000;
                else if (sliding_interval.equalsIgnoreCase(interval_array[1]))
                    time_interval = 6 * 60 * 60 * 1000;
                else if (sliding_interval.equalsIgnoreCase(interval_array[2]))
                    time_interval = 12 * 60 * 60 * 1000;
                else if (sliding_interval.equalsIgnoreCase(interval_array[3]))
                    time_interval = 24 * 60 * 60 * 1000;
                else time_interval = 3 * 60 * 60 * 1000;
            } else if (interval_array.length == 3) {
                // Three entries map to 6, 12 and 24 hours, with 6 hours as the fallback.
                if (sliding_interval.equalsIgnoreCase(interval_array[0]))
                    time_interval = 6 * 60 * 60 * 1000;
                else if (sliding_interval.equalsIgnoreCase(interval_array[1]))
                    time_interval = 12 * 60 * 60 * 1000;
                else if (sliding_interval.equalsIgnoreCase(interval_array[2]))
                    time_interval = 24 * 60 * 60 * 1000;
                else time_interval = 6 * 60 * 60 * 1000;
            }
            Utils.log("TravelServiceConnection", "slide_intent" + time_interval);

            // RTC uses wall-clock time and does not wake the device. start=true fires now;
            // otherwise the first broadcast is one full interval away, for example 21,600,000 ms
            // for 6 hours.
            if (start)
                mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), time_interval, mPendingIntent);
            else
                mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + time_interval, time_interval, mPendingIntent);
        }
    }

    /**
     * elapsedTime is the time since the last update; the interval selection matches the overload
     * above.
     */
    public void startAlarmService(Context context, long elapsedTime, boolean start) {
        if (Utils.checkTravelLockscreen(context)) {
            int time_interval = 0;
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent mIntent = new Intent("com.samsung.android.travel.slidingaction");
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
            mAlarmManager.cancel(mPendingIntent);
            String sliding_interval = Utils.getStringValueFromPref(context, "sliding interval", null);
            String[] interval_array = context.getResources().getStringArray(R.array.listArray);
            if (sliding_interval == null)
                sliding_interval = interval_array[0];
            if (interval_array.length == 4) {
                if (sliding_interval.equalsIgnoreCase(interval_array[0]))
                    time_interval = 3 * 60 * 60 * 1000;
                else if (sliding_interval.equalsIgnoreCase(interval_array[1]))
                    time_interval = 6 * 60 * 60 * 1000;
                else if (sliding_interval.equalsIgnoreCase(interval_array[2]))
                    time_interval = 12 * 60 * 60 * 1000;
                else if (sliding_interval.equalsIgnoreCase(interval_array[3]))
                    time_interval = 24 * 60 * 60 * 1000;
                else time_interval = 3 * 60 * 60 * 1000;
            } else if (interval_array.length == 3) {
                if (sliding_interval.equalsIgnoreCase(interval_array[0]))
                    time_interval = 6 * 60 * 60 * 1000;
                else if (sliding_interval.equalsIgnoreCase(interval_array[1]))
                    time_interval = 12 * 60 * 60 * 1000;
                else if (sliding_interval.equalsIgnoreCase(interval_array[2]))
                    time_interval = 24 * 60 * 60 * 1000;
                else time_interval = 6 * 60 * 60 * 1000;
            }
            Utils.log("TravelServiceConnection", "slide_intent" + time_interval);

            // start=true delays the first broadcast by elapsedTime. Otherwise only the remainder
            // of the interval is waited: with 6 h and 4 h elapsed, it fires in 2 h; with 7 h
            // elapsed, the remainder is not positive and it fires now.
            if (start)
                mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + elapsedTime, time_interval, mPendingIntent);
            else if (time_interval - elapsedTime > 0)
                mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + (time_interval - elapsedTime), time_interval, mPendingIntent);
            else
                mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), time_interval, mPendingIntent);
        }
    }

    /**
     * Method to cancel the Sliding Service Started earlier
     */
    public void cancelAlarmService(Context context) {
        // Unlike the start methods, this does not check the lock screen state, so it always
        // cancels.
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent mIntent = new Intent("com.samsung.android.travel.slidingaction");
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
        mAlarmManager.cancel(mPendingIntent);
    }


    /**
     * Method to create Travel Service Connection
     *
     * @param context
     */
    public TravelServiceConnectionManager getConnectionManager(Context context) {
        // Built once; later calls return the same manager with the context from the first call,
        // and the callback is registered only at creation.
        if (connectionManager == null) {
            connectionManager = new TravelServiceConnectionManager(context);
            connectionManager.setTravelServiceCallback(TravelManagerResponse.getInstance(context));
        }

        return connectionManager;
    }

    /**
     * When user disabled travel wallpaper then travel service will unbind from service connection .
     */
    public void unBindService() {
        if (connectionManager != null) {
            // Cleared after release so the next getConnectionManager call builds and registers a
            // new manager.
            connectionManager.release();
            connectionManager = null;
        }
    }

}
