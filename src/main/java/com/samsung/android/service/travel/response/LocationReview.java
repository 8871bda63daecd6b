/*
 * Holds one review's ID, language, rating, URL, text and title as strings, and is both Parcelable
 * and Serializable so it can travel inside the response messages that carry review lists.
 */
package com.samsung.android.service.travel.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LocationReview implements Parcelable, Serializable {

    private static final long serialVersionUID = 8534058866888413923L;

    String reviewId;

    String language;

    String rating;

    String reviewUrl;

    String text;

    String title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // The field order here must match createFromParcel below. The parcel carries no field
        // names, so swapping two writes silently swaps the values that are read back.
        dest.writeString(reviewId);
        dest.writeString(language);
        dest.writeString(rating);
        dest.writeString(reviewUrl);
        dest.writeString(text);
        dest.writeString(title);
    }

    @Override
    public String toString() {
        return "LocationReview [reviewId=" + reviewId + ", language="
                + language + ", rating=" + rating + ", reviewUrl=" + reviewUrl
                + ", text=" + text + ", title=" + title + "]";
    }

    /**
     * LocationReviewResponseMessage and SelectCity use this creator through readTypedList to
     * rebuild each review of a list.
     */
    public static final Parcelable.Creator<LocationReview> CREATOR = new Parcelable.Creator<LocationReview>() {

        @Override
        public LocationReview createFromParcel(Parcel parcel) {
            LocationReview locationReview = new LocationReview();
            locationReview.reviewId = parcel.readString();
            locationReview.language = parcel.readString();
            locationReview.rating = parcel.readString();
            locationReview.reviewUrl = parcel.readString();
            locationReview.text = parcel.readString();
            locationReview.title = parcel.readString();
            return locationReview;
        }

        @Override
        public LocationReview[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, ready for the
            // caller to fill.
            return new LocationReview[size];
        }
    };

}
