/*
 * Carries the parameters of one outgoing travel data request (IDs, HTTP type, URL, currency pair,
 * coordinates, city and search text) plus a Messenger, and copies them across processes as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must touch the same fields in the same
 * order, because a Parcel is read back by position, not by name.
 */
package com.samsung.android.service.travel.request;

import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.service.travel.resfactory.ResponseMessageFactory;

public class RequestMessage implements Parcelable{

	/**Request ID.
	 * 
	 */
	public long reqId = 0; 

	/**HTTP request type.
	 * 
	 */
	public int mHttpType;

	/**Message ID of the message*/
	public int messageId;

	/** URL at which the data request shall be sent.
	 */
	public String url;

	/** Response factory used to parse the http response.
	 */
	public ResponseMessageFactory mResponseMessageFactory;

	/**Request URLs.
	 */
	public String[] urls;

	/**Source currency code
	 */
	public String fromCurrency;

	/**Destination currency code.
	 */ 
	public String toCurrency;

	public Messenger messanger;

	public String latitude;

	public String longitude;

	public String cityId;

	public String searchStr;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the wire format: reqId, mHttpType, messageId, url, both currencies,
		// messanger, latitude, longitude, cityId, searchStr. mResponseMessageFactory and urls are
		// not written, so a request rebuilt from a parcel has both left null.
		dest.writeLong(reqId);
		dest.writeInt(mHttpType);
		dest.writeInt(messageId);
		dest.writeString(url);
		dest.writeString(fromCurrency);
		dest.writeString(toCurrency);
		dest.writeParcelable(messanger, flags);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(cityId);
		dest.writeString(searchStr);
	}
	
	public static final Parcelable.Creator<RequestMessage> CREATOR = new Parcelable.Creator<RequestMessage>() {

		@Override
		public RequestMessage createFromParcel(Parcel source) {
			RequestMessage request = new RequestMessage();
			request.reqId = source.readLong();
			request.mHttpType = source.readInt();
			request.messageId = source.readInt();
			request.url = source.readString();
			request.fromCurrency = source.readString();
			request.toCurrency = source.readString();
			// The Messenger is read back at the same position it was written, between toCurrency
			// and latitude, so the string reads after it stay aligned.
			request.messanger = source.readParcelable(ClassLoader.getSystemClassLoader());
			request.latitude = source.readString();
			request.longitude = source.readString();
			request.cityId = source.readString();
			request.searchStr = source.readString();
			return request;
		}

		@Override
		public RequestMessage[] newArray(int size) {
			return null;
		}
	};
}
