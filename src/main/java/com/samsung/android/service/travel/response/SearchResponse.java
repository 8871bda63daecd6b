/*
 * Holds one location match from a typeahead search (URL, display string, subcategory, location ID,
 * name, coordinates, country) as strings and moves it between processes as a Parcelable. The
 * private Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.samsung.android.service.travel.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SearchResponse implements Parcelable, Serializable {

    private static final long serialVersionUID = 4356152723028659888L;

    public String web_url;
    public String location_string;
    public String subcategory_key;
    public String location_id;
    public String name;
    public String longitude;
    public String latitude;
    /**
     * SearchResponseMessage fills this from the nested address_obj of a search result, and sets an
     * empty string when that object is absent.
     */
    public String countryName;

    public SearchResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // This order is the wire format shared with the private constructor below, with
        // countryName last.
        dest.writeString(this.web_url);
        dest.writeString(this.location_string);
        dest.writeString(this.subcategory_key);
        dest.writeString(this.location_id);
        dest.writeString(this.name);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
        dest.writeString(this.countryName);
    }

    @Override
    public String toString() {
        return "SearchResponse [web_url=" + web_url + ", location_string="
                + location_string + ", subcategory_key=" + subcategory_key
                + ", location_id=" + location_id + ", name=" + name
                + ", longitude=" + longitude + ", latitude=" + latitude + "]";
    }

    /**
     * Reached only through CREATOR. Any field added to writeToParcel must be read here at the same
     * position.
     */
    private SearchResponse(Parcel in) {
        this.web_url = in.readString();
        this.location_string = in.readString();
        this.subcategory_key = in.readString();
        this.location_id = in.readString();
        this.name = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.countryName = in.readString();
    }

    public static final Parcelable.Creator<SearchResponse> CREATOR = new Parcelable.Creator<SearchResponse>() {

        @Override
        public SearchResponse createFromParcel(Parcel in) {
            return new SearchResponse(in);
        }

        @Override
        public SearchResponse[] newArray(int size) {
            return new SearchResponse[size];
        }
    };
}
