/*
 * Turns a review-list JSON reply into LocationReview objects and builds the URL that fetches
 * reviews for one location. parse does not fill the instance it is called on; it returns a fresh
 * message, or null when the JSON does not match. The list is parcelled as a typed list, so the
 * receiving side rebuilds each review with LocationReview.CREATOR.
 */
package com.samsung.android.service.travel.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.service.travel.TravelService;
import com.samsung.android.service.travel.resfactory.ResponseMessageFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationReviewResponseMessage implements
        ResponseMessageFactory, Parcelable, Serializable {

    private static final long serialVersionUID = 1058425285801900497L;

    /**
     * Reviews in the order they appear in the reply's data array, filled by parse on a new
     * instance or by createFromParcel.
     */
    ArrayList<LocationReview> mReviewList = new ArrayList<LocationReview>();

    @Override
    public ResponseMessageFactory parse(String response) {

        // Stays null, and is reset to null on error, so callers get either the complete list or
        // nothing, never a partial one.
        LocationReviewResponseMessage reviewResMessage = null;
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A missing data key or a non-array value throws JSONException and yields null. An
            // empty array yields a message with an empty list.
            JSONArray reviewArray = jsonObject.getJSONArray("data");
            reviewResMessage = new LocationReviewResponseMessage();

            for (int i = 0; i < reviewArray.length(); i++) {
                JSONObject tempObject = reviewArray.getJSONObject(i);
                LocationReview locationReview = new LocationReview();
                // getString throws when a key is absent, so a single review missing any of these
                // six keys makes the whole parse return null.
                locationReview.language = tempObject.getString("lang");
                locationReview.rating = tempObject.getString("rating");
                locationReview.reviewId = tempObject.getString("id");
                locationReview.reviewUrl = tempObject.getString("url");
                locationReview.text = tempObject.getString("text");
                locationReview.title = tempObject.getString("title");

                reviewResMessage.mReviewList.add(locationReview);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            reviewResMessage = null;
        }
        return reviewResMessage;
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
        // Writes the list count followed by each review, which createFromParcel reads back with
        // readTypedList.
        dest.writeTypedList(mReviewList);
    }

    public static final Parcelable.Creator<LocationReviewResponseMessage> CREATOR = new Parcelable.Creator<LocationReviewResponseMessage>() {

        @Override
        public LocationReviewResponseMessage createFromParcel(Parcel source) {
            LocationReviewResponseMessage reviewResMessage = new LocationReviewResponseMessage();
            source.readTypedList(reviewResMessage.mReviewList,
                    LocationReview.CREATOR);
            return reviewResMessage;
        }

        @Override
        public LocationReviewResponseMessage[] newArray(int size) {
            return null;
        }
    };

    /*
     * TripAdvisor api to get location reviews.
     *
     * @see
     * com.samsung.android.service.travel.resfactory.ResponseMessageFactory
     * #getUrl(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public String[] getUrl(String latitude, String longitude, String locationId) {
        String[] reviewURLNew = null;
        if (TravelService.IsChinaModel()) {
            String reviewUrl = "https://www.daodao.com/api/platform/1.0/"
                    + "zh_CN"
                    + "/location/"
                    + locationId
                    + "/reviews?key="
                    + "YOUR_API_KEY";
            reviewURLNew = new String[1];
            reviewURLNew[0] = reviewUrl;
        } else {
            String reviewUrl = "https://api.tripadvisor.com/api/platform/1.0/"
                    + Locale.getDefault() + "/location/" + locationId
                    + "/reviews?key=" + "YOUR_API_KEY";

            reviewURLNew = new String[1];
            reviewURLNew[0] = reviewUrl;

        }
        return reviewURLNew;
    }

}
