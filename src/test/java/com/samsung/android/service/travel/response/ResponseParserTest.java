/*
 * Feeds JSON bodies directly to each ResponseMessageFactory's parse and getUrl, with no network or
 * service round trip. The tests check which entries each parser keeps or drops, when a whole body
 * parses to null, and how URLs are built for the China model. The Robolectric runner supplies the
 * Android classes the parsers use, and the system property shadow switches the model.
 */
package com.samsung.android.service.travel.response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.samsung.android.service.travel.TravelService;
import com.samsung.android.service.travel.resfactory.ResponseMessageFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * A new instance of each of the six parsers on every call, so no test reuses parsed state.
     */
    private static ResponseMessageFactory[] parsers() {
        return new ResponseMessageFactory[] {new SearchResponseMessage(), new LocationReviewResponseMessage(),
                new SelectCityResponseMessage(), new TravelCityListResponseMessage(),
                new TripAdvisorChoiceResponseMessage(), new WallpaperResponseMessage()};
    }

    /**
     * For every parser, both a body that is not JSON and JSON lacking the expected array must
     * yield null rather than an empty message.
     */
    @Test
    public void bodyThatIsNotJsonOrLacksItsArrayGivesNull() {
        for (ResponseMessageFactory parser : parsers()) {
            assertNull(parser.getClass().getSimpleName(), parser.parse("<html>Bad gateway</html>"));
            assertNull(parser.getClass().getSimpleName(), parser.parse("{\"error\":{\"code\":1}}"));
        }
    }

    /**
     * id and lat are spliced in as raw JSON, so "\"1\"" gives a string and "null" gives JSON null.
     * name repeats id, so a parsed city's name equals its id.
     */
    private static String geo(String id, String lat) {
        return "{\"web_url\":\"w\",\"subcategory_key\":\"city\",\"location_string\":\"s\",\"location_id\":" + id
                + ",\"longitude\":\"2.3\",\"latitude\":" + lat + ",\"name\":" + id
                + ",\"address_obj\":{\"country\":\"France\"}}";
    }

    @Test
    public void entriesWithoutCoordinatesOrIdAreDropped() {
        // Three entries: complete, latitude null, and location_id null. Only the first may
        // survive, both under "geos" for search and under "data" for the city list.
        String body = "[" + geo("\"1\"", "\"48.8\"") + "," + geo("\"2\"", "null") + "," + geo("null", "\"1.0\"") + "]";
        SearchResponseMessage search = (SearchResponseMessage) new SearchResponseMessage().parse("{\"geos\":" + body + "}");
        assertEquals(1, search.mSearchResponse.size());
        assertEquals("1", search.mSearchResponse.get(0).location_id);
        assertEquals("France", search.mSearchResponse.get(0).countryName);

        TravelCityListResponseMessage cities = (TravelCityListResponseMessage) new TravelCityListResponseMessage()
                .parse("{\"data\":" + body + "}");
        assertEquals(1, cities.mCities.size());
        assertEquals("1", cities.mCities.get(0).mCityName);
    }

    @Test
    public void oneIncompleteReviewDropsTheWholeAnswer() {
        // A review with every field filled.
        String review = "{\"lang\":\"en\",\"rating\":\"5\",\"id\":\"9\",\"url\":\"u\",\"text\":\"t\",\"title\":\"Fine\"}";
        LocationReviewResponseMessage reviews = (LocationReviewResponseMessage) new LocationReviewResponseMessage()
                .parse("{\"data\":[" + review + "]}");
        assertEquals("Fine", reviews.mReviewList.get(0).title);
        // One entry carrying only lang makes the whole parse null instead of just dropping that
        // entry.
        assertNull(new LocationReviewResponseMessage().parse("{\"data\":[" + review + ",{\"lang\":\"en\"}]}"));
    }

    @Test
    public void popularPlacesKeepAtMostTenAndMergeAppends() {
        // Twelve complete places with ids 0 to 11, each with a large photo and one review.
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            data.append(i == 0 ? "" : ",").append("{\"location_id\":\"").append(i)
                    .append("\",\"longitude\":\"1\",\"location_string\":\"s\",\"web_url\":\"w\",\"photo\":{\"images\":"
                            + "{\"large\":{\"url\":\"https://x/l.jpg\"}}},\"reviews\":[{\"title\":\"r\"}]}");
        }
        SelectCityResponseMessage first = (SelectCityResponseMessage) new SelectCityResponseMessage()
                .parse("{\"data\":[" + data + "]}");
        // Only the first ten of the twelve are kept.
        assertEquals(10, first.mPlaces.size());
        assertEquals("https://x/l.jpg", first.mPlaces.get(0).mLargeImageURL);
        assertEquals(1, first.mPlaces.get(0).mReviews.size());
        // merge appends without removing duplicates: 10 + 10 = 20, and entry 10 is id "0" again.
        first.merge(new SelectCityResponseMessage().parse("{\"data\":[" + data + "]}"));
        assertEquals(20, first.mPlaces.size());
        assertEquals("0", first.mPlaces.get(10).mRcmId);
        // A place with only location_id parses to null as a whole.
        assertNull(new SelectCityResponseMessage().parse("{\"data\":[{\"location_id\":\"1\"}]}"));
    }

    @Test
    public void placeWithoutAThumbnailOrAPhotoKeepsTheRest() {
        // This place has a country and a large photo but no thumbnail; it is still parsed.
        TripAdvisorChoiceResponseMessage choice = (TripAdvisorChoiceResponseMessage) new TripAdvisorChoiceResponseMessage()
                .parse("{\"data\":[{\"address_obj\":{\"country\":\"Italy\"},\"photo\":{\"images\":"
                        + "{\"large\":{\"url\":\"https://x/l.jpg\"}}}}]}");
        assertEquals("https://x/l.jpg", choice.mPlaces.get(0).mLargeImageURL);
        // This place has no location_id and no photo, yet its reviews are kept.
        SelectCityResponseMessage city = (SelectCityResponseMessage) new SelectCityResponseMessage().parse(
                "{\"data\":[{\"longitude\":\"1\",\"location_string\":\"s\",\"web_url\":\"w\",\"reviews\":[{\"title\":\"r\"}]}]}");
        assertEquals("r", city.mPlaces.get(0).mReviews.get(0).title);
    }

    @Test
    public void wallpaperTakesTheImageForTheScreenSize() {
        // TravelService is created before parsing, since the lockscreen image is chosen according
        // to the screen size.
        Robolectric.setupService(TravelService.class);
        String location = "\"location\":{\"id\":\"7\",\"name\":\"n\",\"fullname\":\"f\",\"shortname\":\"Rome\",\"url\":\"u\"}";
        // The second entry's portrait_1080 is the text "null", which must end up as a null URL and
        // leave no lockscreen image.
        WallpaperResponseMessage wallpapers = (WallpaperResponseMessage) new WallpaperResponseMessage().parse(
                "{\"data\":[{" + location + ",\"images\":{\"portrait_1080\":\"https://x/1080.jpg\",\"portrait_540\":\"https://x/540.jpg\"}},"
                        + "{" + location + ",\"images\":{\"portrait_1080\":\"null\"}}]}");
        assertEquals("https://x/1080.jpg", wallpapers.mWallpaperResponse.get(0).lockscreenImageUrl);
        assertEquals("Rome", wallpapers.mWallpaperResponse.get(0).shortname);
        assertNull(wallpapers.mWallpaperResponse.get(1).hd1080Url);
        assertNull(wallpapers.mWallpaperResponse.get(1).lockscreenImageUrl);
        // An entry with images but no location makes the whole parse null.
        assertNull(new WallpaperResponseMessage().parse("{\"data\":[{\"images\":{}}]}"));
    }

    /**
     * With the CHINA code, every URL uses the China host and the zh_CN path. The third getUrl
     * argument is the search text, place id or distance, depending on the job.
     */
    @Test
    public void chinaModelUsesTheChinaHostInChinese() {
        ShadowSystemProperties.override("ro.csc.country_code", "CHINA");
        String prefix = "https://www.daodao.com/api/platform/1.0/zh_CN/";
        // The space in "New York" is encoded as '+'.
        assertEquals(prefix + "typeahead/New+York?key=YOUR_API_KEY",
                new SearchResponseMessage().getUrl(null, null, "New York")[0]);
        assertEquals(prefix + "location/42/reviews?key=YOUR_API_KEY",
                new LocationReviewResponseMessage().getUrl(null, null, "42")[0]);
        // The popular-places job yields three URLs, for attractions, hotels and restaurants, in
        // that order.
        assertArrayEquals(new String[] {prefix + "popular/42/attractions?key=YOUR_TRIPADVISOR_API_KEY",
                prefix + "popular/42/hotels?key=YOUR_TRIPADVISOR_API_KEY",
                prefix + "popular/42/restaurants?key=YOUR_TRIPADVISOR_API_KEY"},
                new SelectCityResponseMessage().getUrl(null, null, "42"));
        // Latitude, longitude and distance come from arguments one, two and three: ("1.5", "2.5",
        // "30") gives map/1.5,2.5/geos with distance=30.
        assertEquals(prefix + "map/1.5,2.5/geos?key=YOUR_TRIPADVISOR_API_KEY&distance=30",
                new TravelCityListResponseMessage().getUrl("1.5", "2.5", "30")[0]);
        assertTrue(new TripAdvisorChoiceResponseMessage().getUrl(null, null, null)[0]
                .startsWith(prefix + "travelers_choice/destinations?"));
        assertEquals(prefix + "wallpaper_photos?limit=1000&key=YOUR_API_KEY",
                new WallpaperResponseMessage().getUrl(null, null, null)[0]);
    }
}
