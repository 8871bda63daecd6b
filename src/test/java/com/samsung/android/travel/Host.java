package com.samsung.android.travel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.service.travel.TravelService;
import com.samsung.android.service.travel.cache.CacheManager;
import com.samsung.android.service.util.Utils;
import com.samsung.android.travel.bindService.TravelManagerResponse;
import com.samsung.android.travel.bindService.TravelServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The host's part, as Android does it: binding, launching, firing the alarm, running the main looper. */
public final class Host {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the app's singletons, which outlive one test in the sandbox. */
    public static void reset() throws ReflectiveOperationException {
        Utils.preferences = null;
        TravelManagerResponse.travelBean = null;
        Object[][] singletons = {{CacheManager.class, "_instance"}, {TravelManagerResponse.class, "_instance"},
                {TravelServiceConnection.class, "travelServiceConnection"}};
        for (Object[] singleton : singletons) {
            java.lang.reflect.Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Creates TravelService for whoever binds it. */
    public static TravelService bindTravelService() {
        TravelService service = Robolectric.setupService(TravelService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), TravelService.class),
                service.onBind(null));
        return service;
    }

    public static TravelWallActivity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        TravelWallActivity activity = Robolectric.buildActivity(TravelWallActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Launches the screen, presses OK and starts the activity that it asks for. */
    public static void turnOn() {
        TravelWallActivity activity = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(PhotoSliding.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the next scheduled alarm and runs until the app has finished its work. */
    public static void fireAlarm() {
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        settle();
    }

    public static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        settle();
    }

    /** Runs the main looper until it is idle and the app's own threads have ended. */
    public static void settle() {
        for (int i = 0; i < 6000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean working = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                working |= thread.getClass().getName().startsWith("com.samsung.android.") && thread.isAlive();
            }
            if (!working && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("the app is still working after a minute");
    }
}
