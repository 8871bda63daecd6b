/*
 * Exercises each service job end to end: a TravelServiceConnectionManager sends RequestMessages to
 * the TravelService that Host binds in the sandbox, the service fetches from the TravelApiServer
 * started before every test, and the answers return through the callback installed in bindService.
 * Each callback method files its request id and answer in the answers map under a fixed key. await
 * then runs the main looper until that key appears, checks the id and removes the entry, so a
 * later await of the same kind waits for a fresh answer. Tests that cut the network do so through
 * the ConnectivityManager shadow.
 */
package com.samsung.android.service.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;

import com.samsung.android.service.travel.ipc.TravelServiceConnectionManager;
import com.samsung.android.service.travel.request.RequestMessage;
import com.samsung.android.service.travel.response.LocationReview;
import com.samsung.android.service.travel.response.LocationReviewResponseMessage;
import com.samsung.android.service.travel.response.SearchResponseMessage;
import com.samsung.android.service.travel.response.SelectCity;
import com.samsung.android.service.travel.response.SelectCityResponseMessage;
import com.samsung.android.service.travel.response.TravelCity;
import com.samsung.android.service.travel.response.TravelCityListResponseMessage;
import com.samsung.android.service.travel.response.TripAdvisorChoiceResponseMessage;
import com.samsung.android.service.travel.response.WallpaperResponse;
import com.samsung.android.service.travel.response.WallpaperResponseMessage;
import com.samsung.android.travel.Host;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.TravelApiServer;

/** Each service job through the client library, the bound service and the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class TravelServiceTest {
    /**
     * The photo tests expect a 540 by 960 bitmap for this URL; the reduced-size assertions below
     * depend on it.
     */
    private static final String PHOTO = "https://api.tripadvisor.com/photos/540x960/eiffel.jpg";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by callback kind, holding {reqId, answer} or, for bitmaps, {reqId, bitmap, imageKey};
     * only the latest answer of a kind is kept, so a second one arriving before await overwrites
     * the first.
     */
    private final Map<String, Object[]> answers = new HashMap<>();
    private TravelService service;
    private TravelServiceConnectionManager manager;

    /**
     * Order matters: the server must be up and the singletons cleared by Host.reset before the
     * service is bound, or a previous test's cached state would be reused.
     */
    @Before
    public void bindService() throws Exception {
        TravelApiServer.start();
        Host.reset();
        service = Host.bindTravelService();
        manager = new TravelServiceConnectionManager(app);
        // Every method records into answers under its own key; the keys here are the names that
        // await is called with.
        manager.setTravelServiceCallback(new TravelServiceConnectionManager.TravelServiceResponseCallback() {
            public void onSelectCity(long reqId, SelectCityResponseMessage answer) {
                answers.put("selectCity", new Object[] {reqId, answer});
            }

            public void onSearchResult(long reqId, SearchResponseMessage answer) {
                answers.put("search", new Object[] {reqId, answer});
            }

            public void onCityList(long reqId, TravelCityListResponseMessage answer) {
                answers.put("cityList", new Object[] {reqId, answer});
            }

            // Index 1 holds the answer, not messageId, so await("error", ...) returns the error
            // object, which the tests read as a String.
            public void onError(long reqId, int messageId, Object answer) {
                answers.put("error", new Object[] {reqId, answer});
            }

            public void onLocationReview(long reqId, LocationReviewResponseMessage answer) {
                answers.put("review", new Object[] {reqId, answer});
            }

            public void onTripAdvisorChoiceResponse(long reqId, TripAdvisorChoiceResponseMessage answer) {
                answers.put("choice", new Object[] {reqId, answer});
            }

            // No answer object exists for a cancel, so await("cancel", ...) returns null.
            public void onCancel(long reqId) {
                answers.put("cancel", new Object[] {reqId, null});
            }

            public void onWallpaperResult(long reqId, WallpaperResponseMessage answer) {
                answers.put("wallpaper", new Object[] {reqId, answer});
            }

            // imageKey sits at index 2, which await does not return.
            public void onBitmapResponse(long reqId, Bitmap bitmap, String imageKey) {
                answers.put("bitmap", new Object[] {reqId, bitmap, imageKey});
            }
        });
    }

    /** Runs the main looper until the callback named gets its answer; returns that answer. */
    private Object await(String callback, long reqId) throws InterruptedException {
        // 30 second deadline; the assertion message lists the keys that did arrive, which shows a
        // wrong callback instead of just a timeout.
        long end = System.currentTimeMillis() + 30000;
        while (!answers.containsKey(callback)) {
            assertTrue("no " + callback + " answer, got " + answers.keySet(), System.currentTimeMillis() < end);
            // Replies are delivered through the main looper, so it must be idled; the short sleep
            // lets the service's worker threads progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The stored id is a boxed Long, so this compares by Long.equals; await("error", 0)
        // therefore matches an error sent with id 0.
        assertEquals(reqId, answers.get(callback)[0]);
        // Removing the entry lets the same key be awaited again for a later request.
        return answers.remove(callback)[1];
    }

    /**
     * Fills only the fields a job reads; nanoTime gives each request a distinct id within a test,
     * and that id is returned for await.
     */
    private long send(int messageId, String searchStr, String cityId, String latitude, String longitude) {
        RequestMessage request = new RequestMessage();
        request.messageId = messageId;
        request.reqId = System.nanoTime();
        request.searchStr = searchStr;
        request.cityId = cityId;
        request.latitude = latitude;
        request.longitude = longitude;
        manager.sendMessage(request);
        return request.reqId;
    }

    /**
     * what 1 registers and what 2 unregisters the replyTo messenger: after the first message the
     * client must be in mClients, after the second it must be gone.
     */
    @Test
    public void registerAndUnregisterKeepTheClientsMessenger() {
        Messenger client = new Messenger(new android.os.Handler(Looper.getMainLooper()));
        Messenger messenger = new Messenger(service.onBind(null));
        for (int what = 1; what <= 2; what++) {
            Message message = Message.obtain(null, what);
            message.replyTo = client;
            try {
                messenger.send(message);
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
            // Messenger.send posts to a handler on the main looper, so the message is handled only
            // once the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(what == 1, service.mClients.contains(client));
        }
    }

    /**
     * Five wallpapers come back, the first carrying its 1080x1920 lockscreen image; the fourth has
     * none and must stay null rather than take another size.
     */
    @Test
    public void wallpaperListPicksTheLockscreenImage() throws Exception {
        WallpaperResponseMessage answer = (WallpaperResponseMessage) await("wallpaper", manager.getWallpaper());
        assertEquals(5, answer.mWallpaperResponse.size());
        WallpaperResponse first = answer.mWallpaperResponse.get(0);
        assertEquals("Eiffel Tower", first.shortname);
        assertEquals("https://api.tripadvisor.com/photos/1080x1920/eiffel.jpg", first.lockscreenImageUrl);
        assertNull(answer.mWallpaperResponse.get(3).lockscreenImageUrl);
    }

    /**
     * getWallpaperImage fetches without the cache, so no cacheFile.bin may be created.
     */
    @Test
    public void photoWithoutCache() throws Exception {
        long reqId = manager.getWallpaperImage(PHOTO);
        Bitmap photo = (Bitmap) await("bitmap", reqId);
        assertEquals(540, photo.getWidth());
        assertEquals(960, photo.getHeight());
        assertFalse(new File(app.getFilesDir(), "cacheFile.bin").exists());
    }

    /**
     * A bare RequestMessage with only a url goes through the cache. The ids 1, 3 and 2 only need
     * to differ from one another.
     */
    @Test
    public void photoThroughTheCacheIsFetchedOnce() throws Exception {
        RequestMessage request = new RequestMessage();
        request.url = PHOTO;
        request.reqId = 1;
        manager.sendMessage(request);
        assertEquals(960, ((Bitmap) await("bitmap", 1)).getHeight());
        // cacheFile.bin must have content once the first photo is stored.
        assertTrue(new File(app.getFilesDir(), "cacheFile.bin").length() > 0);
        // Takes the first file in the cache directory as the photo just stored.
        File cached = new File(app.getFilesDir(), "cache").listFiles()[0];
        // After the cached file is overwritten with bytes that cannot be decoded, request 3 must
        // still yield the 960-high photo.
        java.nio.file.Files.write(cached.toPath(), new byte[] {1, 2, 3}); // no longer decodes: fetched again
        request.reqId = 3;
        manager.sendMessage(request);
        assertEquals(960, ((Bitmap) await("bitmap", 3)).getHeight());

        // With no active network, a cached photo must still be delivered for request 2.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        request.reqId = 2;
        manager.sendMessage(request);
        assertEquals(960, ((Bitmap) await("bitmap", 2)).getHeight());
    }

    /**
     * Both requests are made before the fresh manager's connection arrives; both must still be
     * answered.
     */
    @Test
    public void requestsBeforeTheConnectionAreAllSentAndReleaseUnbinds() throws Exception {
        long photo = manager.getWallpaperImage(PHOTO);
        long list = manager.getWallpaper();
        assertEquals(960, ((Bitmap) await("bitmap", photo)).getHeight());
        assertEquals(5, ((WallpaperResponseMessage) await("wallpaper", list)).mWallpaperResponse.size());

        // A second manager is released before its pending connection is delivered; exactly one
        // unbind must still be recorded.
        TravelServiceConnectionManager pending = new TravelServiceConnectionManager(app);
        pending.getWallpaper();
        pending.release(); // before the connection arrives
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /**
     * Job 9 searches by text: Paris and Hotel du Parc come back, while Le Petit Parisien, which
     * lacks coordinates, must be dropped.
     */
    @Test
    public void searchDropsPlacesWithoutCoordinates() throws Exception {
        long reqId = send(9, "par", null, null, null);
        SearchResponseMessage answer = (SearchResponseMessage) await("search", reqId);
        assertTrue(answer.toString(), answer.toString().contains("name=Paris"));
        assertTrue(answer.toString().contains("name=Hotel du Parc"));
        assertFalse(answer.toString().contains("Petit Parisien"));
    }

    /**
     * Job 8 fetches reviews for place 2001. The answer is written to a Parcel and read back from
     * position 0 as a typed list of LocationReview, which checks that both reviews survive
     * parcelling.
     */
    @Test
    public void reviewsOfAPlace() throws Exception {
        LocationReviewResponseMessage answer = (LocationReviewResponseMessage) await("review", send(8, null, "2001", null, null));
        Parcel parcel = Parcel.obtain();
        answer.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        String reviews = parcel.createTypedArrayList(LocationReview.CREATOR).toString();
        assertTrue(reviews, reviews.contains("title=Worth the climb") && reviews.contains("title=Superbe"));
    }

    /**
     * Job 6 for city 1001 merges attractions, hotels and restaurants in that order into four
     * places with status "1"; the Eiffel Tower keeps its 550x550 image and both reviews.
     */
    @Test
    public void popularPlacesOfACityMergeTheThreeKinds() throws Exception {
        SelectCityResponseMessage answer = (SelectCityResponseMessage) await("selectCity", send(6, null, "1001", null, null));
        assertEquals("1", answer.mStatus);
        String[] names = {"Eiffel Tower", "Louvre Museum", "Hotel du Parc", "Le Petit Parisien"};
        assertEquals(names.length, answer.mPlaces.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], answer.mPlaces.get(i).mName);
        }
        SelectCity eiffel = answer.mPlaces.get(0);
        assertEquals("https://api.tripadvisor.com/photos/550x550/eiffel.jpg", eiffel.mLargeImageURL);
        assertEquals(2, eiffel.mReviews.size());
    }

    /**
     * Job 7 passes the search distance, 600, in searchStr, along with latitude 47.0 and longitude
     * 4.0; two French cities lie within it.
     */
    @Test
    public void citiesNearAPointWithinTheDistance() throws Exception {
        TravelCityListResponseMessage answer = (TravelCityListResponseMessage) await("cityList",
                send(7, "600", null, "47.0", "4.0"));
        assertEquals(2, answer.mCities.size());
        for (TravelCity city : answer.mCities) {
            assertEquals("France", city.mCountryName);
        }
    }

    /**
     * Job 3 takes no arguments and returns four places, the first with a thumbnail.
     */
    @Test
    public void travelersChoiceDestinations() throws Exception {
        TripAdvisorChoiceResponseMessage answer = (TripAdvisorChoiceResponseMessage) await("choice", send(3, null, null, null, null));
        assertEquals(4, answer.mPlaces.size());
        assertNotNull(answer.mPlaces.get(0).mThumbnailImageURL);
    }

    /**
     * The first await makes sure the service is bound and also removes that wallpaper entry, so
     * any wallpaper answer seen later can only come from the cancelled request.
     */
    @Test
    public void cancelStopsTheWorker() throws Exception {
        await("wallpaper", manager.getWallpaper()); // bound
        long reqId = manager.getWallpaper();
        manager.cancelRequest(reqId);
        await("cancel", reqId);
        // The wait and the idle give a worker that was not stopped time to deliver, which the
        // final assertion would catch.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answers.containsKey("wallpaper"));
    }

    /**
     * Three error paths. Unknown place 404404 gives an error text that names the id. Place 2003
     * has a review without a title, so the review callback fires with null. With no network, the
     * error arrives with id 0 and a fixed message, not the request's id.
     */
    @Test
    public void errorsReachTheCallback() throws Exception {
        assertTrue(((String) await("error", send(8, null, "404404", null, null))).contains("404404"));
        assertNull(await("review", send(8, null, "2003", null, null))); // a review without a title
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(8, null, "2001", null, null);
        assertEquals("No connection to make request", await("error", 0));
    }

    /**
     * The CHINA country code switches the service to the China host, which shows in the returned
     * web_url.
     */
    @Test
    public void chinaModelAsksTheChinaHost() throws Exception {
        ShadowSystemProperties.override("ro.csc.country_code", "CHINA");
        SearchResponseMessage answer = (SearchResponseMessage) await("search", send(9, "kyoto", null, null, null));
        assertTrue(answer.toString(), answer.toString().contains("web_url=https://www.daodao.com/location/1004"));
    }
}
