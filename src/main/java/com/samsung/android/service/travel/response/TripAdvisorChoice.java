/*
 * Holds one recommended destination's id, name, texts, coordinates and five image URLs as strings,
 * and moves them through a Parcel. writeToParcel and CREATOR use the same fourteen-field order,
 * starting with mRcmId and ending with mWebUrl. Any field added must go at the same position in
 * both.
 */
package com.samsung.android.service.travel.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TripAdvisorChoice implements Parcelable, Serializable
{

    private static final long serialVersionUID = 1L;
    public String mRcmId;
    public String mName;
    public String mFeature;
    /**
     * TripAdvisorChoiceResponseMessage.parse fills this from the country of the entry's address
     * object.
     */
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

    public final static Parcelable.Creator<TripAdvisorChoice> CREATOR = new Creator<TripAdvisorChoice>()
    {

        @Override
        public TripAdvisorChoice createFromParcel(Parcel in)
        {
            TripAdvisorChoice tripAdvisorChoice = new TripAdvisorChoice();
            tripAdvisorChoice.mRcmId = in.readString();
            tripAdvisorChoice.mName = in.readString();
            tripAdvisorChoice.mFeature = in.readString();
            tripAdvisorChoice.mLocationName = in.readString();
            tripAdvisorChoice.mDistance = in.readString();
            tripAdvisorChoice.mLaunchURL = in.readString();
            tripAdvisorChoice.mLatitude = in.readString();
            tripAdvisorChoice.mLongitude = in.readString();
            tripAdvisorChoice.mThumbnailImageURL = in.readString();
            tripAdvisorChoice.mSmallImageURL = in.readString();
            tripAdvisorChoice.mMediumImageURL = in.readString();
            tripAdvisorChoice.mLargeImageURL = in.readString();
            tripAdvisorChoice.mOriginalImageURL = in.readString();
            tripAdvisorChoice.mWebUrl = in.readString();
            return tripAdvisorChoice;
        }

        @Override
        public TripAdvisorChoice[] newArray(int size)
        {
            return new TripAdvisorChoice[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Parcel strings are read back by position, so this sequence must stay identical to the
        // one in createFromParcel.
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
    }

    /**
     * Prints only a subset for logging; mRcmId, mFeature, both coordinates, mOriginalImageURL and
     * mWebUrl are not included.
     */
    public String toString()
    {
        return " \n Name = " + mName +
                " LocationName = " + mLocationName +
                " Distance = " + mDistance +
                " WebURL = " + mLaunchURL +
                " SmallImageURL = " + mThumbnailImageURL +
                " WidgetImageURL = " + mSmallImageURL +
                " FullImageURL = " + mMediumImageURL +
                " HQImageURL = " + mLargeImageURL ;
    }

}
