/*
 * Holds one place's identifier, name, feature text, location name, distance, launch and web URLs,
 * coordinates, five image URLs and its reviews, all as strings except the review list. It is
 * Parcelable and Serializable. writeToParcel and CREATOR.createFromParcel must walk the fourteen
 * strings and then the review list in the same order.
 */
package com.samsung.android.service.travel.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectCity implements Parcelable,Serializable {

    private static final long serialVersionUID = -7089128868849186680L;
    public String mRcmId;
    public String mName;
    public String mFeature;
    public String mLocationName;
    public String mDistance;
    public String mLaunchURL;
    public String mLatitude;
    public String mLongitude;
    public String mThumbnailImageURL;
    public String mSmallImageURL;
    public String mMediumImageURL;
    public String mLargeImageURL;
    public String mOriginalImageURL;
    public String mWebUrl;

    /**
     * Starts as an empty list so that readTypedList in createFromParcel has a list to fill in
     * place.
     */
    public List<LocationReview> mReviews = new ArrayList<LocationReview>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRcmId);
        dest.writeString(mName);
        dest.writeString(mFeature);
        dest.writeString(mLocationName);
        dest.writeString(mDistance);
        dest.writeString(mLaunchURL);
        dest.writeString(mLatitude);
        dest.writeString(mLongitude);
        dest.writeString(mThumbnailImageURL);
        dest.writeString(mSmallImageURL);
        dest.writeString(mMediumImageURL);
        dest.writeString(mLargeImageURL);
        dest.writeString(mOriginalImageURL);
        dest.writeString(mWebUrl);
        // The review list goes last, as a count followed by each review. It must stay after
        // mWebUrl, because createFromParcel reads it at that position.
        dest.writeTypedList(mReviews);
    }

    public static final Parcelable.Creator<SelectCity> CREATOR = new Parcelable.Creator<SelectCity>() {

        @Override
        public SelectCity createFromParcel(Parcel source) {
            SelectCity selectCity = new SelectCity();
            selectCity.mRcmId = source.readString();
            selectCity.mName = source.readString();
            selectCity.mFeature = source.readString();
            selectCity.mLocationName = source.readString();
            selectCity.mDistance = source.readString();
            selectCity.mLaunchURL = source.readString();
            selectCity.mLatitude = source.readString();
            selectCity.mLongitude = source.readString();
            selectCity.mThumbnailImageURL = source.readString();
            selectCity.mSmallImageURL = source.readString();
            selectCity.mMediumImageURL = source.readString();
            selectCity.mLargeImageURL = source.readString();
            selectCity.mOriginalImageURL = source.readString();
            selectCity.mWebUrl = source.readString();
            // Fills the pre-built mReviews list in place using LocationReview.CREATOR, consuming
            // exactly what writeTypedList wrote.
            source.readTypedList(selectCity.mReviews,
                    LocationReview.CREATOR);

            return selectCity;
        }

        @Override
        public SelectCity[] newArray(int size) {
            // Returns a sized array of null slots for the caller to fill.
            return new SelectCity[size];
        }
    };


    @Override
    public String toString() {
        // Each review is included through LocationReview.toString, so the output grows with the
        // length of the review list.
        return "SelectCity [mRcmId=" + mRcmId + ", mName=" + mName
                + ", mFeature=" + mFeature + ", mLocationName=" + mLocationName
                + ", mDistance=" + mDistance + ", mLaunchURL=" + mLaunchURL
                + ", mLatitude=" + mLatitude + ", mLongitude=" + mLongitude
                + ", mThumbnailImageURL=" + mThumbnailImageURL
                + ", mSmallImageURL=" + mSmallImageURL + ", mMediumImageURL="
                + mMediumImageURL + ", mLargeImageURL=" + mLargeImageURL
                + ", mOriginalImageURL=" + mOriginalImageURL + ", mWebUrl="
                + mWebUrl + ", mReviews=" + mReviews + "]";
    }

}
