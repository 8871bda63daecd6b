/*
 * Turns a JSON reply listing popular places into SelectCity entries, carries the result between
 * processes as a Parcelable, and builds the request URLs that fetch that reply. getUrl produces
 * three URLs for one location id. parse reads a single reply into a new object. merge appends the
 * places of another parsed reply, so replies for several categories can be combined into one
 * response. writeToParcel and CREATOR's createFromParcel must handle the fields in the same order:
 * seven strings, then the typed list of places.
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

public class SelectCityResponseMessage implements Parcelable,ResponseMessageFactory ,Serializable{
	private static final long serialVersionUID = 1L;
	public String mStatus;
	public String mId;
	public String mAPIName;
	public String mWidgetType;
	public String mEventTypeCode;
	public String mErrCode;
	public String mErrContext;
	/**
	 * Initialized here so that createFromParcel can fill it in place through readTypedList; parse
	 * replaces it with a fresh list on the new object.
	 */
	public List<SelectCity> mPlaces = new ArrayList<SelectCity>();
	
	   public final static Parcelable.Creator<SelectCityResponseMessage> CREATOR = new Creator<SelectCityResponseMessage>()
		{
			@SuppressWarnings("deprecation")
			public SelectCityResponseMessage createFromParcel(Parcel in) 
			{
				SelectCityResponseMessage resMessage = new SelectCityResponseMessage();
				resMessage.mStatus= in.readString();
				resMessage.mId = in.readString();
				resMessage.mAPIName = in.readString();
				resMessage.mWidgetType= in.readString();
				resMessage.mEventTypeCode= in.readString();
				resMessage.mErrCode =  in.readString();
				resMessage.mErrContext=  in.readString();
				// readTypedList appends into the list created by the field initializer, and it
				// must come after the seven strings, in the order writeToParcel wrote them.
				in.readTypedList(resMessage.mPlaces, SelectCity.CREATOR);
				return resMessage;
			}

			public SelectCityResponseMessage[] newArray(int size) 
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
	 * Builds a new response rather than filling this one. It returns null when any step throws,
	 * for instance when the text is not a JSON object, "data" is missing or not an array, or an
	 * entry lacks longitude, location_string or web_url, which are read with getString.
	 */
	@Override
	public ResponseMessageFactory parse(String responseData) 
	{
		SelectCityResponseMessage mRes = null;
        JSONObject mJsonObj = null;
        
        try
        {
        	
        	mRes = new SelectCityResponseMessage();
        	mJsonObj = new JSONObject(responseData);
        	
        	// "data" is read as text and reparsed; a missing key gives an empty string, which the
        	// JSONArray constructor rejects, so parse then returns null.
        	JSONArray mJsonArray = new JSONArray(mJsonObj.optString("data"));
        	
        	mRes.mAPIName = "getTravelWidget";
        	mRes.mStatus="1";
        	mRes.mPlaces = new ArrayList<SelectCity>();
        	mRes.mId = System.nanoTime()+"";
        	mRes.mWidgetType = "S_SELECTCITY";
        	
        	// At most ten places are kept: a "data" array of 15 entries yields the entries at
        	// indexes 0 to 9, in reply order.
        	for (int i = 0; i < mJsonArray.length() && i<10; i++)
            {
        		SelectCity mDataObj = new SelectCity();
                mJsonObj = mJsonArray.getJSONObject(i);
                
                //################ Value - mRcmId ###############
                mDataObj.mRcmId = mJsonObj.optString("location_id");
                
                //################ Value - mName ###############
                mDataObj.mName = mJsonObj.optString("name");
                
                // optString fills a missing key with an empty string, whereas the getString calls
                // below throw and abandon the whole reply.
                mDataObj.mDistance = mJsonObj.optString("distance");
                mDataObj.mLatitude = mJsonObj.optString("latitude");
                mDataObj.mLongitude = mJsonObj.getString("longitude");
                mDataObj.mLocationName = mJsonObj.getString("location_string");
                mDataObj.mWebUrl = mJsonObj.getString("web_url");
                mDataObj.mLaunchURL = mJsonObj.optString("intent_url");
                mDataObj.mFeature  = mJsonObj.optString("category");
                
                
                
                //################ Value - Thumbnail, Small, Medium, Large, Original Image ###############
                JSONObject mJsonObj_photo, mJsonObj_image, mJsonObj_image_thumbnail, mJsonObj_image_small, 
		  			   mJsonObj_image_medium, mJsonObj_image_large, mJsonObj_image_original;
                
                // optString returns text, so a photo that is absent or a JSON null arrives as ""
                // or "null"; either one skips image parsing and leaves all five image URLs null.
                if( mJsonObj.optString("photo") != null && mJsonObj.optString("photo").length() != 0 && !mJsonObj.optString("photo").equals(JSONObject.NULL.toString()) &&
                		!mJsonObj.optString("photo").equalsIgnoreCase("null")){
                	
                	mJsonObj_photo = new JSONObject(mJsonObj.optString("photo"));
		  			// Each size below is read only when present, and its link comes from that size
		  			// object's "url" key; a missing size leaves only its own field null.
		  			if( mJsonObj_photo.optString("images").length() != 0 ){
		  				
		  				mJsonObj_image = new JSONObject(mJsonObj_photo.optString("images"));
		  				
		  				if( mJsonObj_image.optString("thumbnail").length() != 0 ){
			  				mJsonObj_image_thumbnail = new JSONObject(mJsonObj_image.optString("thumbnail"));
			  				mDataObj.mThumbnailImageURL = mJsonObj_image_thumbnail.optString("url");
		  				}
		  				
		  				if( mJsonObj_image.optString("original").length() != 0 ){
		  					mJsonObj_image_original = new JSONObject(mJsonObj_image.optString("original"));
		  					mDataObj.mOriginalImageURL = mJsonObj_image_original.optString("url");
		  				}
		  				
		  				if( mJsonObj_image.optString("large").length() != 0 ){
		  					mJsonObj_image_large = new JSONObject(mJsonObj_image.optString("large"));
		  					mDataObj.mLargeImageURL = mJsonObj_image_large.optString("url");
		  				}
		  				
		  				if( mJsonObj_image.optString("small").length() != 0 ){
		  					mJsonObj_image_small = new JSONObject(mJsonObj_image.optString("small"));
		  					mDataObj.mSmallImageURL = mJsonObj_image_small.optString("url");
		  				}
		  				
		  				if( mJsonObj_image.optString("medium").length() != 0 ){
		  					mJsonObj_image_medium = new JSONObject(mJsonObj_image.optString("medium"));
		  					mDataObj.mMediumImageURL = mJsonObj_image_medium.optString("url");
		  				}
		  			}
                }
		  			
		  			
                    // optJSONArray yields null when "reviews" is absent or is not an array, and
                    // then no reviews are added.
                    JSONArray reviewArrayJson = mJsonObj.optJSONArray("reviews");
                    
                    
                            if (reviewArrayJson != null && !reviewArrayJson.toString().equals("") && !reviewArrayJson.equals(JSONObject.NULL)){
                            LocationReview reviewLocation;
                            // Every review is kept, with no cap like the one on places; a
                            // non-object element makes getJSONObject throw and discards the whole
                            // reply.
                            for(int j = 0 ; j<reviewArrayJson.length() ; j++){
                            	reviewLocation=new LocationReview();
                            	JSONObject reviewJson  = reviewArrayJson.getJSONObject(j);

                            	reviewLocation.language = reviewJson.optString("lang");
                            	reviewLocation.rating = reviewJson.optString("rating");
                            	reviewLocation.reviewId = reviewJson.optString("id");
                            	reviewLocation.text =reviewJson.optString("text");
                            	reviewLocation.reviewUrl =reviewJson.optString("url");
                            	reviewLocation.title = reviewJson.optString("title");
                            	 mDataObj.mReviews.add(reviewLocation);
                            }
                        }
                mRes.mPlaces.add(mDataObj);
                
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
	 * Returns three URLs for location id lid, for popular attractions, hotels and restaurants in
	 * that order. When IsChinaModel is true, the host with a fixed zh_CN locale is used; otherwise
	 * the default Locale's text, such as en_US, fills the locale segment.
	 */
	@Override
	public String[] getUrl(String lat, String longi, String lid) 
	{
	    String urls[] = null;
	    if(TravelService.IsChinaModel())
	    {
        urls = new String[3];
        urls[0] = "https://www.daodao.com/api/platform/1.0/zh_CN/popular/"+lid+"/attractions?key=YOUR_TRIPADVISOR_API_KEY";
        urls[1] = "https://www.daodao.com/api/platform/1.0/zh_CN/popular/"+lid+"/hotels?key=YOUR_TRIPADVISOR_API_KEY";
        urls[2] = "https://www.daodao.com/api/platform/1.0/zh_CN/popular/"+lid+"/restaurants?key=YOUR_TRIPADVISOR_API_KEY";
	    }
	    else
	    {
        urls = new String[3];
        urls[0] = "https://api.tripadvisor.com/api/platform/1.0/"+Locale.getDefault()+"/popular/"+lid+"/attractions?key=YOUR_TRIPADVISOR_API_KEY";
        urls[1] = "https://api.tripadvisor.com/api/platform/1.0/"+Locale.getDefault()+"/popular/"+lid+"/hotels?key=YOUR_TRIPADVISOR_API_KEY";
        urls[2] = "https://api.tripadvisor.com/api/platform/1.0/"+Locale.getDefault()+"/popular/"+lid+"/restaurants?key=YOUR_TRIPADVISOR_API_KEY";
	    }
		return urls;
			
	}

	@Override
	public String toString() {
		return "SelectCityResponseMessage [mStatus=" + mStatus + ", mId="
				+ mId + ", mAPIName=" + mAPIName + ", mWidgetType="
				+ mWidgetType + ", mEventTypeCode=" + mEventTypeCode
				+ ", mErrCode=" + mErrCode + ", mErrContext=" + mErrContext
				+ ", mPlaces=" + mPlaces + "]";
	}

	@Override
	public void merge(ResponseMessageFactory rmp) {
		// Appends the other response's places after this one's; the argument must be a
		// SelectCityResponseMessage, or the cast throws ClassCastException.
		mPlaces.addAll(((SelectCityResponseMessage) rmp).mPlaces);
		// Status becomes "1" once any place is present and is left unchanged when both lists are
		// empty.
		if( mPlaces.size() > 0 ){
        	mStatus = "1";
        }
	}
	
	
	

}
