/*
 * Holds one wallpaper entry (location fields, several image URLs, the URL picked for the lock
 * screen and an orientation) and lets it travel in a Parcel or through Java serialization.
 * writeToParcel and CREATOR must stay in step: both handle id, name, fullName, shortname,
 * launchurl, hd1080Url and orientation in that order, so the other URL fields and
 * lockscreenImageUrl come back null after unparceling.
 */
package com.samsung.android.service.travel.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * @className WallpaperResponse.java.
 * @description It holds wallpaper data.
 */
public class WallpaperResponse implements Parcelable, Serializable {
    private static final long serialVersionUID = -6072970823837081250L;
    public String             id;
    public String             name;
    public String             fullName;
    public String             shortname;
    public String             launchurl;
    public String             hd1080Url;
    public String             hd540Url;
    public String             l1080Url;
    public String             l540Url;
    public String             sq1024Url;
    public String             sq1280Url;
    /**
     * Set by WallpaperResponseMessage.parse to one of the image URLs according to the lock screen
     * size; stays null for sizes it does not list.
     */
    public String             lockscreenImageUrl;
    public String             orientation;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(fullName);
        dest.writeString(shortname);
        dest.writeString(launchurl);
        dest.writeString(hd1080Url);
        dest.writeString(orientation);
    }

    public static final Creator<WallpaperResponse> CREATOR = new Creator<WallpaperResponse>() {
        public WallpaperResponse createFromParcel(Parcel in) {
            WallpaperResponse wallpResponse = new WallpaperResponse();
            wallpResponse.id = in.readString();
            wallpResponse.name = in.readString();
            wallpResponse.fullName = in.readString();
            wallpResponse.shortname = in.readString();
            wallpResponse.launchurl = in.readString();
            wallpResponse.hd1080Url = in.readString();
            wallpResponse.orientation = in.readString();
            return wallpResponse;
        }

        public WallpaperResponse[] newArray(int size) {
            return new WallpaperResponse[size];
        }
    };

    /**
     * Prints only some fields, so two entries that differ only in other URLs print alike.
     */
    public String toString() {
        return "WallpaperResponse [id=" + id + ", name=" + name + ", fullName=" + fullName + ", launchurl=" + launchurl
                + ", hd1080Url=" + hd1080Url + "]";
    }
}
