/*
 * Parses a JSON reply listing places near a coordinate into TravelCity entries, and builds the
 * single URL that fetches that reply. parse keeps only entries that have an id and both
 * coordinates. getUrl puts latitude, longitude and search distance into the query. Parcel writing
 * and reading share a fixed order: status, id, API name, then the city list.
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
import org.json.JSONObject;

public class TravelCityListResponseMessage implements Parcelable,ResponseMessageFactory ,Serializable
{

    private static final long serialVersionUID = 996576684613383854L;

    public String mStatus;
    public String mId;
    public String mAPIName;


    public List<TravelCity>  mCities = new ArrayList<TravelCity>();



    public final static Parcelable.Creator<TravelCityListResponseMessage> CREATOR = new Creator<TravelCityListResponseMessage>()
    {
        @Override
        public TravelCityListResponseMessage createFromParcel(Parcel in)
        {
            TravelCityListResponseMessage resMessage = new TravelCityListResponseMessage();
            resMessage.mStatus= in.readString();
            resMessage.mId = in.readString();
            resMessage.mAPIName = in.readString();
            // Appends into the list made by the field initializer, after the three strings, in
            // writeToParcel's order.
            in.readTypedList(resMessage.mCities, TravelCity.CREATOR);

            return resMessage;
        }

        @Override
        public TravelCityListResponseMessage[] newArray(int size)
        {
            return null;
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
        dest.writeString(mStatus);
        dest.writeString(mId);
        dest.writeString(mAPIName);
        dest.writeTypedList(mCities);
    }

    /**
     * Any exception discards the whole reply and returns null rather than skipping one entry.
     * Examples are a missing "data" array, or an entry without location_id, name,
     * address_obj.country, latitude or longitude.
     */
    @Override
    public ResponseMessageFactory parse(String responseData)
    {
        TravelCityListResponseMessage mRes = null;

        try
        {
            JSONObject jsonOb = new JSONObject(responseData);
            mRes = new TravelCityListResponseMessage();

            mRes.mStatus = "1";
            mRes.mId = System.nanoTime()+"";

            mRes.mAPIName="getTravelCityList";
            mRes.mCities = new ArrayList<TravelCity>();

            JSONArray jsonDataArray = jsonOb.getJSONArray("data");
            for(int i = 0 ; i < jsonDataArray.length(); i++)
            {
                TravelCity travelCity = new TravelCity();
                JSONObject jsonObjectDataArry = jsonDataArray.getJSONObject(i);
                travelCity.mId = jsonObjectDataArry.getString("location_id");
                travelCity.mCityName = jsonObjectDataArry.getString("name");

                JSONObject jsonAddressObject = jsonObjectDataArry.getJSONObject("address_obj");
                travelCity.mCountryName= jsonAddressObject.getString("country");

                travelCity.mLatitude = jsonObjectDataArry.getString("latitude");
                travelCity.mLongitude = jsonObjectDataArry.getString("longitude");
                // A value that reads as "null" in any letter case is treated as absent, so the
                // check below can filter it out.
                if("null".equalsIgnoreCase(travelCity.mLatitude)) {
                  travelCity.mLatitude=null;
                }
                if("null".equalsIgnoreCase(travelCity.mLongitude)) {
                  travelCity.mLongitude=null;
                }
                if("null".equalsIgnoreCase(travelCity.mId)) {
                  travelCity.mId=null;
                }

                // Entries without an id or both coordinates are dropped; for example, an entry
                // with latitude "null" contributes nothing, while the entries around it are still
                // added.
                if( travelCity.mLatitude != null && travelCity.mLongitude != null && travelCity.mId != null) {
                 mRes.mCities.add(travelCity);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mRes = null;
        }
        return mRes;
    }


    /**
     * The third parameter is the search distance, appended as given. When IsChinaModel is true,
     * the host with a fixed zh_CN locale is used; otherwise the locale segment is the default
     * Locale's text.
     */
    @Override
    public String[] getUrl(String lat, String longi, String distance)
    {
        String[] urls = null;
        if(TravelService.IsChinaModel())
        {
          urls = new String[1];
          urls[0] = "https://www.daodao.com/api/platform/1.0/zh_CN/map/"+lat+","+longi+"/geos?key=YOUR_TRIPADVISOR_API_KEY&distance="+distance;
        }
        else
        {
          urls = new String[1];
          urls[0] = "https://api.tripadvisor.com/api/platform/1.0/"+Locale.getDefault()+"/map/"+lat+","+longi+"/geos?key=YOUR_TRIPADVISOR_API_KEY&distance="+distance;
        }

        return urls;
    }


    @Override
    public String toString()
    {
        return "TravelCityListResponseMessage [mStatus=" + mStatus + ", mId="
                + mId + ", mAPIName=" + mAPIName + ", mCities=" + mCities+ "]";
    }

    @Override
    public void merge(ResponseMessageFactory rmp)
    {

    }

}
