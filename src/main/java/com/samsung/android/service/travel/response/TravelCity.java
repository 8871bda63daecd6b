/*
 * Holds one city's id, name, country and coordinates as strings, and writes and reads them through
 * a Parcel in a fixed order: id, city name, country, latitude, longitude.
 */
package com.samsung.android.service.travel.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TravelCity implements Parcelable,Serializable{

    private static final long serialVersionUID = 1L;
    public String mId;
    public String mCityName;
    public String mCountryName;
    public String mLatitude;
    public String mLongitude;

    public final static Parcelable.Creator<TravelCity> CREATOR = new Creator<TravelCity>()
    {
        @Override
        public TravelCity createFromParcel(Parcel in)
        {
            TravelCity travelCity = new TravelCity();

            travelCity.mId = in.readString();
            travelCity.mCityName = in.readString();
            travelCity.mCountryName = in.readString();
            travelCity.mLatitude = in.readString();
            travelCity.mLongitude = in.readString();
            return travelCity;
        }

        @Override
        public TravelCity[] newArray(int size)
        {
            return new TravelCity[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // This order must match createFromParcel, since Parcel strings are read back by position,
        // not by name.
        dest.writeString(mId);
        dest.writeString(mCityName);
        dest.writeString(mCountryName);
        dest.writeString(mLatitude);
        dest.writeString(mLongitude);
    }


}
