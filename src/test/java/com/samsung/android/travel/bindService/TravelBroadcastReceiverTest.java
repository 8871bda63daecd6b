/*
 * Robolectric tests that drive the lock-screen travel wallpaper jobs through the Host helpers,
 * which turn the feature on, fire the alarm and send broadcasts. Each test then checks what the
 * code leaves behind: Settings.System values such as lockscreen_wallpaper_path and location_name,
 * scheduled alarms, preferences and files under the app's files folder. Every test runs against
 * the local HTTPS travel API, and some stop and restart it to act as offline.
 */
package com.samsung.android.travel.bindService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.android.service.travel.response.SelectCityResponseMessage;
import com.samsung.android.service.travel.response.TripAdvisorChoiceResponseMessage;
import com.samsung.android.service.travel.response.WallpaperResponse;
import com.samsung.android.service.travel.response.WallpaperResponseMessage;
import com.samsung.android.service.util.Utils;
import com.samsung.android.travel.Host;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.TravelApiServer;

/** The lock-screen jobs, from the broadcasts that Android delivers to the receiver. */
@RunWith(RobolectricTestRunner.class)
public class TravelBroadcastReceiverTest {
    /**
     * One hour in milliseconds, the unit the alarm interval and trigger checks use.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private final Context app = Host.app();
    /**
     * Folder where downloaded wallpapers are saved; tests compare the parent of the shown
     * wallpaper path with it.
     */
    private final File images = new File(app.getFilesDir(), "images");

    @Before
    public void setUp() throws Exception {
        // start returns at once when the server is already running, so calling it before every
        // test does not bind port 443 twice.
        TravelApiServer.start();
        Host.reset();
        Host.bindTravelService();
    }

    /**
     * Gives null for a name that has never been written, which the null checks on
     * lockscreen_wallpaper_path rely on.
     */
    private String setting(String name) {
        return Settings.System.getString(app.getContentResolver(), name);
    }

    @Test
    public void alarmRotatesThePhotos() throws Exception {
        Host.turnOn();
        // An extra file that is in no list; the folder check after the loop expects only the four
        // shown files, so rotation must remove it.
        assertTrue(new File(images, "9999.jpg").createNewFile());
        Set<String> places = new HashSet<>();
        Set<String> files = new HashSet<>();
        // Four firings: add must return true each time, so each cycle shows a new file, and
        // together they must name all four expected places.
        for (int i = 0; i < 4; i++) {
            Host.fireAlarm();
            File shown = new File(setting("lockscreen_wallpaper_path"));
            assertEquals(images, shown.getParentFile());
            assertTrue(files.add(shown.getName()));
            places.add(setting("location_name"));
            Bitmap photo = BitmapFactory.decodeFile(shown.getPath());
            assertEquals(1080, photo.getWidth());
            assertEquals(1920, photo.getHeight());
        }
        assertEquals(new HashSet<>(Arrays.asList("Eiffel Tower", "Colosseum", "Fushimi Inari Shrine",
                "Promenade des Anglais")), places);
        assertEquals(files, new HashSet<>(Arrays.asList(images.list())));

        // With the server down this firing cannot download, yet the wallpaper must still be one of
        // the saved files; the server is restarted before the assertions so later tests can reach
        // it.
        TravelApiServer.stop(); // the next cycle shows the saved files
        Host.fireAlarm();
        TravelApiServer.start();
        assertTrue(files.contains(new File(setting("lockscreen_wallpaper_path")).getName()));
        assertEquals(1, Utils.getIntValueFromPref(app, "metadata_update_cycle", 0));
    }

    @Test
    public void savedPhotoCarriesTheLogoAndTheNameBand() {
        Host.turnOn();
        Host.fireAlarm();
        Bitmap saved = BitmapFactory.decodeFile(setting("lockscreen_wallpaper_path"));
        // Sample points: the centre of the 1080x1920 image, a point near the top-right corner for
        // the logo, and one near the bottom-right corner for the name band.
        int photo = saved.getPixel(540, 960);
        int logo = saved.getPixel(980, 140);
        int band = saved.getPixel(1070, 1900);
        assertTrue(Color.green(logo) > Color.red(logo) + 60);
        // Brightness is summed RGB, so the band must be darker than the photo by more than 30 of a
        // possible 765.
        assertTrue(brightness(band) < brightness(photo) - 30);
    }

    @Test
    public void koreaModelRightAlignsTheShortenedName() {
        // The country-code override takes this path, and overlay is called directly on a plain
        // black photo with a name too long to fit.
        ShadowSystemProperties.override("ro.csc.country_code", "KOREA");
        Bitmap photo = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        Bitmap saved = Utils.overlay(app, photo, "Grande Galerie de l'Evolution du Museum national d'Histoire naturelle de Paris", "1", "jpg");
        int brightest = 0;
        // Scans the block at x 900–1039 and y 1760–1814; only drawn text can lift the black
        // background there.
        for (int x = 900; x < 1040; x++) {
            for (int y = 1760; y < 1815; y++) {
                brightest = Math.max(brightest, brightness(saved.getPixel(x, y)));
            }
        }
        assertTrue(brightest > 600); // white text ends at the right margin
    }

    /**
     * Sum of the three channels, from 0 for black to 765 for white.
     */
    private static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void errorRetriesThirtySecondsLater() throws Exception {
        Host.turnOn();
        // With the server down, the expected path is the default travel_wall.jpg rather than a
        // file in images.
        TravelApiServer.stop();
        Host.fireAlarm();
        TravelApiServer.start();
        assertTrue(setting("lockscreen_wallpaper_path").endsWith("/travel_wall.jpg"));
        // Advancing the main looper by 30 seconds lets the retry run; settle then lets the
        // download finish before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Host.settle();
        assertEquals(images, new File(setting("lockscreen_wallpaper_path")).getParentFile());
    }

    @Test
    public void listOfOneIsShownWithTheAlarmCancelled() {
        Host.turnOn();
        WallpaperResponseMessage list = new WallpaperResponseMessage();
        // Two entries, and the second has the literal url "null" with id "1"; the test expects
        // only the Colosseum entry to count, so the alarm stays cancelled.
        for (String url : new String[] {"https://api.tripadvisor.com/photos/1080x1920/colosseum.jpg", "null"}) {
            WallpaperResponse entry = new WallpaperResponse();
            entry.id = url.equals("null") ? "1" : "2021";
            entry.shortname = "Colosseum";
            entry.lockscreenImageUrl = url;
            list.mWallpaperResponse.add(entry);
        }
        TravelManagerResponse response = TravelManagerResponse.getInstance(app);
        // The result carries the same id as the one just set.
        response.setRequestId(7);
        response.onWallpaperResult(7, list);
        Host.settle();
        assertNull(Host.alarms().peekNextScheduledAlarm());
        assertEquals("Colosseum", setting("location_name"));
        assertTrue(setting("lockscreen_wallpaper_path").endsWith("/images/2021.jpg"));
    }

    @Test
    public void placeListsAreKeptWithoutAPhotoRequest() {
        TravelManagerResponse response = TravelManagerResponse.getInstance(app);
        response.setRequestId(9);
        String place = "{\"longitude\":\"1\",\"location_string\":\"s\",\"web_url\":\"w\",\"address_obj\":{\"country\":\"c\"},"
                + "\"photo\":{\"images\":{\"large\":{\"url\":\"https://x/l.jpg\"}}}}";
        // Two identical places in one body, parsed both as a city list and as a choice list and
        // delivered with request id 9.
        String body = "{\"data\":[" + place + "," + place + "]}";
        response.onSelectCity(9, (SelectCityResponseMessage) new SelectCityResponseMessage().parse(body));
        response.onTripAdvisorChoiceResponse(9, (TripAdvisorChoiceResponseMessage) new TripAdvisorChoiceResponseMessage().parse(body));
        Host.settle();
        // Neither result may set a wallpaper, so the path stays unset.
        assertNull(setting("lockscreen_wallpaper_path"));
    }

    @Test
    public void offlineWithNoSavedPhotoOfTheListKeepsTheScreen() throws Exception {
        Host.turnOn();
        // Saved files that match no id in the list below.
        assertTrue(new File(images, "old1.jpg").createNewFile());
        assertTrue(new File(images, "old2.jpg").createNewFile());
        WallpaperResponseMessage list = new WallpaperResponseMessage();
        for (String id : new String[] {"2001", "2021"}) {
            WallpaperResponse entry = new WallpaperResponse();
            entry.id = id;
            entry.lockscreenImageUrl = "https://api.tripadvisor.com/photos/1080x1920/" + id + ".jpg";
            list.mWallpaperResponse.add(entry);
        }
        TravelManagerResponse.travelBean.setmWallpaper(list);
        // No active network, so the update cannot download 2001 or 2021 and has no saved copy of
        // either; the default screen must stay.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TravelManagerResponse.getInstance(app).updateTravelLockscreenImage(app);
        assertTrue(setting("lockscreen_wallpaper_path").endsWith("/travel_wall.jpg"));
    }

    /**
     * Stores the interval text and the last-update time, sends the boot broadcast and returns the
     * alarm it scheduled.
     */
    private ScheduledAlarm bootAlarm(String interval, long lastUpdate) {
        Utils.putValueToPref(app, "sliding interval", interval);
        Utils.setUpdatedTimeStamp(app, lastUpdate);
        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        return Host.alarms().peekNextScheduledAlarm();
    }

    @Test
    public void bootSchedulesTheRestOfTheInterval() {
        Host.turnOn();
        long now = System.currentTimeMillis();
        // A last update at time 0 is long past, so the alarm fires now with a 6-hour repeat;
        // trigger checks allow 1000 ms of slack.
        ScheduledAlarm alarm = bootAlarm("6 hours", 0);
        assertEquals(6 * HOUR, alarm.getIntervalMs());
        assertEquals(now, alarm.getTriggerAtMs(), 1000);
        // The boot broadcast must also create the images folder, checked here by its absolute
        // path.
        assertTrue(new File("/data/data/com.samsung.android.service.travel/files/images").isDirectory());

        // Upper-case text is read as the same 6 hours: updated 2 hours ago, the next run is 4
        // hours from now.
        alarm = bootAlarm("6 HOURS", now - 2 * HOUR);
        assertEquals(now + 4 * HOUR, alarm.getTriggerAtMs(), 1000);
        // Text that is not a known interval gives a 3-hour repeat, and 5 hours since the last
        // update is past 3, so it fires now.
        alarm = bootAlarm("weekly", now - 5 * HOUR);
        assertEquals(3 * HOUR, alarm.getIntervalMs());
        assertEquals(now, alarm.getTriggerAtMs(), 1000);
    }

    @Test
    public void connectivityReschedulesFromTheSecondChangeAfterBoot() {
        Host.turnOn();
        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Clears the alarm the boot broadcast scheduled, so only the connectivity broadcasts below
        // can add one back.
        TravelServiceConnection.getInstance().cancelAlarmService(app);
        Host.broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(Host.alarms().peekNextScheduledAlarm());
        // The first change after boot schedules nothing; the second schedules again.
        Host.broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNotNull(Host.alarms().peekNextScheduledAlarm());
    }

    @Test
    public void shutdownStoresTheImageCacheIndex() {
        Host.broadcast(Intent.ACTION_SHUTDOWN);
        // The shutdown broadcast must write the cache index file to the files folder.
        assertTrue(new File(app.getFilesDir(), "cacheFile.bin").exists());
    }

    @Test
    public void turnedOffCancelsTheAlarmAndUnbinds() {
        Host.turnOn();
        Host.fireAlarm();
        assertNotNull(TravelServiceConnection.getInstance().connectionManager);
        // Turning the lock-screen wallpaper setting off takes effect on the next connectivity
        // broadcast: it clears every alarm and drops the service connection.
        Settings.System.putInt(app.getContentResolver(), "lockscreen_wallpaper", 0);
        Host.broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(Host.alarms().getScheduledAlarms().isEmpty());
        assertNull(TravelServiceConnection.getInstance().connectionManager);
        assertFalse(Utils.checkTravelLockscreen(app));
    }
}
