/*
 * Launches TravelWallActivity from the launcher intent and checks what each outcome of its warning
 * dialog leaves behind: system settings, the travelwidget preference, the next started activity
 * and the sliding alarm. Host.reset runs before each test so singletons and preferences from
 * earlier tests are gone. PolicyProvider, registered under the device policy authority, makes the
 * screen see wallpaper changes as forbidden.
 */
package com.samsung.android.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.android.service.travel.R;
import com.samsung.android.service.util.Utils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class TravelWallActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetStatics() throws Exception {
        Host.reset();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void okTurnsTravelLockscreenOnAndStartsSliding() {
        // OK with "don't show again" ticked: the lock screen setting is switched on, its path
        // points at travel_wall.jpg in the data directory (the parent of the files directory), the
        // check_warning preference is stored and the activity finishes.
        TravelWallActivity activity = Host.launch();
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String wallPath = app.getFilesDir().getParent() + "/travel_wall.jpg";
        // The path is set before PhotoSliding has written the file, which is why the file is only
        // checked after PhotoSliding runs.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "lockscreen_wallpaper", 0));
        assertEquals(wallPath, Settings.System.getString(app.getContentResolver(), "lockscreen_wallpaper_path"));
        assertTrue(app.getSharedPreferences("travelwidget", 0).getBoolean("check_warning", false));
        assertTrue(activity.isFinishing());

        // Running the PhotoSliding intent copies the image and schedules a repeating alarm every 3
        // * 60 * 60 * 1000 = 10,800,000 ms with the slidingaction intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSliding.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(PhotoSliding.class, next).setup();
        assertTrue(new File(wallPath).length() > 0);
        assertTrue(Utils.checkTravelLockscreen(app));
        ShadowAlarmManager alarms = Host.alarms();
        assertEquals(3 * 60 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertEquals("com.samsung.android.travel.slidingaction",
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void dontShowAgainGoesStraightToSliding() {
        // With check_warning already stored, no dialog is shown and PhotoSliding starts at once.
        app.getSharedPreferences("travelwidget", 0).edit().putBoolean("check_warning", true).commit();
        TravelWallActivity activity = Host.launch();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(PhotoSliding.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelChangesNoSetting() {
        // Cancel writes no wallpaper path, starts nothing and still finishes the activity.
        TravelWallActivity activity = Host.launch();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Settings.System.getString(app.getContentResolver(), "lockscreen_wallpaper_path"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void warningTextFollowsTheModel() {
        // The general warning text must have exactly two lines; the last case expects only the
        // first of them.
        String[] lines = app.getString(R.string.popup_charger_lockscreen).split("\n");
        assertEquals(2, lines.length);
        Host.launch();
        assertEquals(app.getString(R.string.popup_charger_lockscreen), message());

        // The lower-case country code "china" is enough to switch to the China text.
        ShadowSystemProperties.override("ro.csc.country_code", "china");
        Host.launch();
        assertEquals(app.getString(R.string.popup_charger_lockscreen_chn), message());

        // With no mobile network, only the first line of the general text is expected, even though
        // the china code is still set.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Host.launch();
        assertEquals(lines[0], message());
    }

    /**
     * Reads the warning text from the most recent dialog.
     */
    private static String message() {
        return ((TextView) dialog().findViewById(R.id.warning_message)).getText().toString();
    }

    @Test
    public void policyForbiddingWallpaperChangeStopsTheScreen() {
        // With the policy provider answering "false", launching shows no dialog and starts no
        // activity.
        Robolectric.setupContentProvider(PolicyProvider.class, "com.sec.knox.provider");
        TravelWallActivity activity = Host.launch();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The device's policy provider, answering that the wallpaper may not be changed. */
    public static class PolicyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single column is named after the selection and its one row holds "false", so any
            // query gets "false" back.
            MatrixCursor cursor = new MatrixCursor(new String[] {selection});
            cursor.addRow(new Object[] {"false"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
