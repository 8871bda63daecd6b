/*
 * Parses a typeahead search reply into SearchResponse entries and builds the typeahead URL for a
 * search string. parse returns a new message rather than filling the receiver. It keeps only
 * entries that have a latitude, a longitude and a location ID, and it returns null when the JSON
 * does not fit. The list is parcelled as a typed list and rebuilt with SearchResponse.CREATOR.
 */
package com.samsung.android.service.travel.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.service.travel.TravelService;
import com.samsung.android.service.travel.resfactory.ResponseMessageFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResponseMessage implements ResponseMessageFactory,
        Parcelable, Serializable {

    private static final long serialVersionUID = 8230420959488623296L;

    /**
     * Filtered matches in reply order; entries lacking coordinates or a location ID never reach
     * this list.
     */
    ArrayList<SearchResponse> mSearchResponse = new ArrayList<SearchResponse>();

    @Override
    public ResponseMessageFactory parse(String response) {
        JSONObject jsonObject = null;
        SearchResponseMessage searchResponseMessage = null;

        try {
            jsonObject = new JSONObject(response);

            // Results sit under the geos array. If that array is missing, or any entry lacks one
            // of the required keys read below, JSONException is thrown and the catch turns the
            // whole result into null.
            JSONArray jsonArray = jsonObject.getJSONArray("geos");
            searchResponseMessage = new SearchResponseMessage();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tempObject = jsonArray.getJSONObject(i);
                SearchResponse searchResponse = new SearchResponse();

                searchResponse.web_url = tempObject.getString("web_url");
                searchResponse.subcategory_key = tempObject
                        .getString("subcategory_key");
                searchResponse.location_string = tempObject
                        .getString("location_string");
                searchResponse.location_id = tempObject.getString("location_id");
                searchResponse.longitude = tempObject.getString("longitude");
                searchResponse.latitude = tempObject.getString("latitude");
                searchResponse.name = tempObject.getString("name");


                // address_obj is optional. optJSONObject gives null when it is absent, and
                // optString gives an empty string when country is missing, so countryName always
                // ends up non-null here.
                JSONObject addObj = tempObject.optJSONObject("address_obj");
                if(addObj == null){
                    searchResponse.countryName = "";
                } else {
                    searchResponse.countryName = addObj.optString("country");
                }

                // The literal text null, in any letter case, is treated as a missing value and
                // becomes a real null before filtering. For example, an entry whose latitude reads
                // "NULL" is dropped by the check below, while an entry with no address_obj is kept
                // with an empty country.
                if ("null".equalsIgnoreCase(searchResponse.latitude)) {
                    searchResponse.latitude = null;
                }
                if ("null".equalsIgnoreCase(searchResponse.location_id)) {
                    searchResponse.location_id = null;
                }
                if ("null".equalsIgnoreCase(searchResponse.longitude)) {
                    searchResponse.longitude = null;
                }
                // An entry is kept only when all three values are present. name, web_url and the
                // other strings are not checked.
                if (searchResponse.latitude != null
                        && searchResponse.longitude != null
                        && searchResponse.location_id != null) {
                    searchResponseMessage.mSearchResponse.add(searchResponse);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            searchResponseMessage = null;
        }
        return searchResponseMessage;
    }

    /*
     * TripAdvisor typeahead api for the search string.
     */
    @Override
    public String[] getUrl(String latitude, String longitude, String searchString) {
        // The search text is URL-encoded as UTF-8 before it goes into the path, so spaces and
        // non-ASCII characters fit; for example, "New York" becomes New+York. Both branches return
        // a one-element array.
        String defaultUrl = null;

        try {
            if (TravelService.IsChinaModel()) {
                searchString = URLEncoder.encode(searchString, "UTF-8");
                defaultUrl = "https://www.daodao.com/api/platform/1.0/"
                        + "zh_CN" + "/typeahead/" + searchString + "?key="
                        + "YOUR_API_KEY";
                String[] searchUrls = new String[1];
                searchUrls[0] = defaultUrl;
                return searchUrls;
            } else {
                searchString = URLEncoder.encode(searchString, "UTF-8");
                defaultUrl = "https://api.tripadvisor.com/api/platform/1.0/"
                        + Locale.getDefault() + "/typeahead/" + searchString + "?key="
                        + "YOUR_API_KEY"; // Server Url

                String[] searchUrls = new String[1];
                searchUrls[0] = defaultUrl;
                return searchUrls;
            }
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }

        // Reached only if UTF-8 encoding is reported as unsupported, so callers must handle a null
        // array.
        return null;
    }

    @Override
    public void merge(ResponseMessageFactory resMessageFcty) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mSearchResponse);
    }

    public static final Parcelable.Creator<SearchResponseMessage> CREATOR = new Parcelable.Creator<SearchResponseMessage>() {

        @Override
        public SearchResponseMessage createFromParcel(Parcel source) {
            SearchResponseMessage searchResMessage = new SearchResponseMessage();
            source.readTypedList(searchResMessage.mSearchResponse,
                    SearchResponse.CREATOR);

            return searchResMessage;
        }

        @Override
        public SearchResponseMessage[] newArray(int size) {
            return null;
        }
    };

    @Override
    public String toString() {
        return "SearchResponseMessage [mSearchResponse=" + mSearchResponse
                + "]";
    }
}
