/*
 * Parses the JSON reply of a destination list into TripAdvisorChoice entries, and builds the URL
 * that requests a randomly ordered list of those destinations. getUrl makes one URL whose seed
 * follows the clock. parse reads one reply into a new response object. merge appends another
 * parsed response's places. Parcel writing and reading share a fixed order: seven strings, then
 * the place list.
 */
package com.samsung.android.service.travel.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.service.travel.TravelService;
import com.samsung.android.service.travel.resfactory.ResponseMessageFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripAdvisorChoiceResponseMessage implements Parcelable,
        ResponseMessageFactory, Serializable {

    private static final long serialVersionUID = 1L;
    public String mStatus;
    public String mId;
    public String mAPIName;
    public String mWidgetType;
    public String mEventTypeCode;
    public String mErrCode;
    public String mErrContext;
    public List<TripAdvisorChoice> mPlaces = new ArrayList<TripAdvisorChoice>();

    public final static Parcelable.Creator<TripAdvisorChoiceResponseMessage> CREATOR = new Creator<TripAdvisorChoiceResponseMessage>() {

        @Override
        public TripAdvisorChoiceResponseMessage createFromParcel(Parcel in) {
            TripAdvisorChoiceResponseMessage resMessage = new TripAdvisorChoiceResponseMessage();
            resMessage.mStatus = in.readString();
            resMessage.mId = in.readString();
            resMessage.mAPIName = in.readString();
            resMessage.mWidgetType = in.readString();
            resMessage.mEventTypeCode = in.readString();
            resMessage.mErrCode = in.readString();
            resMessage.mErrContext = in.readString();
            // Appends into the field's initial list, after the seven strings, in writeToParcel's
            // order.
            in.readTypedList(resMessage.mPlaces, TripAdvisorChoice.CREATOR);
            return resMessage;
        }

        @Override
        public TripAdvisorChoiceResponseMessage[] newArray(int size) {
            return null;
        }

    };

    @Override
    public int describeContents() {
        return 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStatus);
        dest.writeString(mId);
        dest.writeString(mAPIName);
        dest.writeString(mWidgetType);
        dest.writeString(mEventTypeCode);
        dest.writeString(mErrCode);
        dest.writeString(mErrContext);
        dest.writeTypedList(mPlaces);
    }

    /**
     * Returns a new response, or null when a JSONException is raised. That happens when the reply
     * is not an object, "data" is missing or not an array, or an entry lacks address_obj or its
     * country. Exceptions of other types are not caught here.
     */
    @Override
    public ResponseMessageFactory parse(String responsedata) {
        TripAdvisorChoiceResponseMessage mRes = null;


        try {

            mRes = new TripAdvisorChoiceResponseMessage();
            // Status, id and widget type are set before parsing, but a failure still returns null,
            // so a half-filled response is never returned.
            mRes.mAPIName = "getTravelWidget";
            mRes.mStatus = "1";
            mRes.mId = System.nanoTime() + "";
            mRes.mWidgetType = "S_TRAVELER";
            JSONArray jsonArray_data;
            JSONObject mJsonObj = null;
            JSONObject mJsonObj_photo, mJsonObj_image, mJsonObj_image_thumbnail, mJsonObj_image_small,
                    mJsonObj_image_medium, mJsonObj_image_large, mJsonObj_image_original;

            mJsonObj = new JSONObject(responsedata);
            TripAdvisorChoice data;
            // Unlike the popular-places parser, this keeps every entry of "data", with no limit on
            // count.
            jsonArray_data = new JSONArray(mJsonObj.optString("data"));
            mRes.mPlaces = new ArrayList<TripAdvisorChoice>();
            for (int i = 0; i < jsonArray_data.length(); i++) {
                data = new TripAdvisorChoice();
                mJsonObj = jsonArray_data.getJSONObject(i);

                data.mName = mJsonObj.optString("name");
                data.mRcmId = mJsonObj.optString("location_id");
                // optString gives an empty string for any of these keys that is missing, so such
                // entries are still added.
                data.mDistance = mJsonObj.optString("distance");
                data.mWebUrl = mJsonObj.optString("web_url");
                data.mLaunchURL = mJsonObj.optString("intent_url");
                data.mLongitude = mJsonObj.optString("longitude");
                data.mLatitude = mJsonObj.optString("latitude");
                // Required: the country of the nested address object becomes mLocationName, and if
                // it is absent the whole reply fails.
                data.mLocationName = mJsonObj.getJSONObject("address_obj").getString("country");
                // Get Photo JSONObject
                if (mJsonObj.optString("photo") != null
                        && mJsonObj.optString("photo").length() != 0
                        && !mJsonObj.optString("photo").equals(
                        JSONObject.NULL.toString())
                        && !mJsonObj.optString("photo").equalsIgnoreCase(
                        "null")) {
                    // A photo that is absent or a JSON null arrives from optString as "" or "null"
                    // and skips this block, leaving all image URLs null. Otherwise each size is
                    // read only when present, from its "url" key.
                    mJsonObj_photo = new JSONObject(mJsonObj.optString("photo"));
                    if (mJsonObj_photo.optString("images").length() != 0) {
                        mJsonObj_image = new JSONObject(mJsonObj_photo.optString("images"));

                        if (mJsonObj_image.optString("thumbnail").length() != 0) {
                            mJsonObj_image_thumbnail = new JSONObject(mJsonObj_image.optString("thumbnail"));
                            data.mThumbnailImageURL = mJsonObj_image_thumbnail.optString("url");
                        }
                        if (mJsonObj_image.optString("original").length() != 0) {
                            mJsonObj_image_original = new JSONObject(mJsonObj_image.optString("original"));
                            data.mOriginalImageURL = mJsonObj_image_original.optString("url");
                        }

                        if (mJsonObj_image.optString("small").length() != 0) {
                            mJsonObj_image_small = new JSONObject(mJsonObj_image.optString("small"));
                            data.mSmallImageURL = mJsonObj_image_small.optString("url");
                        }

                        if (mJsonObj_image.optString("large").length() != 0) {
                            mJsonObj_image_large = new JSONObject(mJsonObj_image.optString("large"));
                            data.mLargeImageURL = mJsonObj_image_large.optString("url");
                        }

                        if (mJsonObj_image.optString("medium").length() != 0) {
                            mJsonObj_image_medium = new JSONObject(mJsonObj_image.optString("medium"));
                            data.mMediumImageURL = mJsonObj_image_medium.optString("url");
                        }

                    }
                }
                mRes.mPlaces.add(data);

            }

        } catch (JSONException e) {
            mRes = null;
            e.printStackTrace();
        }

        return mRes;
    }

    /**
     * The seed is the current time in milliseconds modulo 1000, a value from 0 to 999; at 1234567
     * ms it is 567. It is sent with random_order=true. When IsChinaModel is true, the host with a
     * fixed zh_CN locale is used; otherwise the locale segment is the default Locale's text and
     * ignore_locale=true is added.
     */
    @Override
    public String[] getUrl(String lat, String longi, String cityId) {
        if(TravelService.IsChinaModel())
        {
          String[] urls = new String[1];
            urls[0] = "https://www.daodao.com/api/platform/1.0/zh_CN/travelers_choice/destinations?key=YOUR_TRIPADVISOR_API_KEY&random_order=true&seed=" + ((System.currentTimeMillis())%1000);
          return urls;
        }
        else
        {
          String[] urls = new String[1];
          urls[0] = "https://api.tripadvisor.com/api/platform/1.0/" + Locale.getDefault() + "/travelers_choice/destinations?key=YOUR_TRIPADVISOR_API_KEY&random_order=true&seed=" + ((System.currentTimeMillis())%1000) + "&ignore_locale=true";
            return urls;
        }

    }

    @Override
    public String toString() {
        return "TripAdvisorChoiceResponseMessage [mStatus=" + mStatus + ", mId=" + mId + ", mAPIName=" + mAPIName
                + ", mWidgetType=" + mWidgetType + ", mEventTypeCode="
                + mEventTypeCode + ", mErrCode=" + mErrCode
                + ", mErrContext=" + mErrContext + ", mPlaces=" + mPlaces
                + "]";
    }

    @Override
    public void merge(ResponseMessageFactory rmp) {
        // The argument must be a TripAdvisorChoiceResponseMessage, or the cast throws
        // ClassCastException. Status becomes "1" once any place is present and is left unchanged
        // when both lists are empty.
        mPlaces.addAll(((TripAdvisorChoiceResponseMessage) rmp).mPlaces);
        if (mPlaces.size() > 0) {
            mStatus = "1";
        }

    }

}
