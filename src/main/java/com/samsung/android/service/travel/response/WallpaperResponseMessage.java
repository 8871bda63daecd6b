/*
 * Turns a wallpaper listing in JSON into a list of WallpaperResponse entries and supplies the
 * request URL for that listing, acting as one ResponseMessageFactory. getUrl picks the endpoint,
 * and parse builds a fresh message from the reply text rather than filling this one. Each entry's
 * lock screen URL is chosen from its image URLs by the lock screen dimensions read through
 * TravelService._instance, which must therefore be set before parse runs. The list is parceled
 * with writeTypedList and restored by CREATOR through WallpaperResponse.CREATOR.
 */
package com.samsung.android.service.travel.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.service.travel.R;
import com.samsung.android.service.travel.TravelService;
import com.samsung.android.service.travel.resfactory.ResponseMessageFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperResponseMessage implements Parcelable, ResponseMessageFactory, Serializable {
    private static final long             serialVersionUID              = 3893046892349950397L;

    /**
     * Entries in the order they appear in the reply's data array; starts empty and is appended to
     * by parse.
     */
    public  ArrayList<WallpaperResponse> mWallpaperResponse           = new ArrayList<WallpaperResponse>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mWallpaperResponse);
    }

    /**
     * Returns a new message, or null on any JSONException, so one bad element discards the whole
     * list. getJSONObject and getString throw when a key is missing, so every element needs a
     * location object with id, name, fullname, shortname and url, plus an images object; the image
     * keys inside it are optional.
     */
    @Override
    public ResponseMessageFactory parse(String source) {
        WallpaperResponseMessage wallpaperResMessage = null;
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONObject(source).getJSONArray("data");
            wallpaperResMessage = new WallpaperResponseMessage();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                WallpaperResponse wallpResponse = new WallpaperResponse();
                JSONObject jsonLocationObject = jsonObject.getJSONObject("location");
                if (jsonLocationObject != null) {
                    wallpResponse.id = jsonLocationObject.getString("id");
                    wallpResponse.name = jsonLocationObject.getString("name");
                    wallpResponse.fullName = jsonLocationObject.getString("fullname");
                    wallpResponse.shortname = jsonLocationObject.getString("shortname");
                    wallpResponse.launchurl = jsonLocationObject.getString("url");
                }
                // Each image size is copied only when its key is present, so absent sizes stay
                // null.
                if (jsonObject.getJSONObject("images").has("portrait_1080"))
                    wallpResponse.hd1080Url = jsonObject.getJSONObject("images").getString("portrait_1080");
                if (jsonObject.getJSONObject("images").has("portrait_540"))
                    wallpResponse.hd540Url = jsonObject.getJSONObject("images").getString("portrait_540");
                if (jsonObject.getJSONObject("images").has("landscape_1080"))
                    wallpResponse.l1080Url = jsonObject.getJSONObject("images").getString("landscape_1080");
                if (jsonObject.getJSONObject("images").has("landscape_540"))
                    wallpResponse.l540Url = jsonObject.getJSONObject("images").getString("landscape_540");
                if (jsonObject.getJSONObject("images").has("square_1024"))
                    wallpResponse.sq1024Url = jsonObject.getJSONObject("images").getString("square_1024");
                if (jsonObject.getJSONObject("images").has("square_1280"))
                    wallpResponse.sq1280Url = jsonObject.getJSONObject("images").getString("square_1280");
                // A JSON null read with getString arrives as the text "null", so it is turned back
                // into a real null here (any letter case); the lock screen choice below then
                // copies null, not that text.
                if ("null".equalsIgnoreCase(wallpResponse.hd1080Url))
                    wallpResponse.hd1080Url = null;
                if ("null".equalsIgnoreCase(wallpResponse.hd540Url))
                    wallpResponse.hd540Url = null;
                if ("null".equalsIgnoreCase(wallpResponse.l1080Url))
                    wallpResponse.l1080Url = null;
                if ("null".equalsIgnoreCase(wallpResponse.l540Url))
                    wallpResponse.l540Url = null;
                if ("null".equalsIgnoreCase(wallpResponse.sq1024Url))
                    wallpResponse.sq1024Url = null;
                if ("null".equalsIgnoreCase(wallpResponse.sq1280Url))
                    wallpResponse.sq1280Url = null;
                // Set Lockscreen Image Url
                int width = (int) TravelService._instance.getResources().getDimension(R.dimen.lockscreen_width);
                int height = (int) TravelService._instance.getResources().getDimension(R.dimen.lockscreen_height);

                // && binds tighter than ||, so each width/height pair is tested as a unit.
                // 1080x1920 uses the 1080 portrait URL; 540x960 and 480x800 use the 540 portrait
                // URL; 1200x720, 720x1280, 1280x800, 800x1280 and 600x1024 use the 1280 square
                // URL. Any other size leaves lockscreenImageUrl null. The dimensions were cast to
                // int, so any fraction is dropped before comparing.
                if (width == 1080 && height == 1920)
                    wallpResponse.lockscreenImageUrl = wallpResponse.hd1080Url;
                else if (width == 1200 && height == 720 || height == 1280 && width == 720)
                    wallpResponse.lockscreenImageUrl = wallpResponse.sq1280Url;
                else if (width == 540 && height == 960)
                    wallpResponse.lockscreenImageUrl = wallpResponse.hd540Url;
                else if (width == 480 && height == 800)
                    wallpResponse.lockscreenImageUrl = wallpResponse.hd540Url;
                else if (width == 1280 && height == 800 || width == 800 && height == 1280 || width == 600 && height == 1024)
                    wallpResponse.lockscreenImageUrl = wallpResponse.sq1280Url;

                wallpaperResMessage.mWallpaperResponse.add(wallpResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            wallpaperResMessage = null;
        }
        return wallpaperResMessage;
    }

    /**
     * Ignores latitude, longitude and locationId and returns a one-element array. China models use
     * a separate host with a fixed zh_CN path. Otherwise, when the default locale is exactly
     * ko_KR, the locale is inserted into the path, and every other locale gets the path without
     * one. Each variant asks for up to 1000 items.
     */
    @Override
    public String[] getUrl(String latitude, String longitude, String locationId) {
        String url;
        if (TravelService.IsChinaModel()) {
            url = "https://www.daodao.com/api/platform/1.0/zh_CN/wallpaper_photos?limit=1000&key=YOUR_API_KEY";
        } else if (Locale.getDefault().toString().equals("ko_KR")) {
            url = "https://api.tripadvisor.com/api/platform/1.0/" + Locale.getDefault()
                    + "/wallpaper_photos?limit=1000&key=YOUR_API_KEY";
        } else {
            url = "https://api.tripadvisor.com/api/platform/1.0/wallpaper_photos?limit=1000&key=YOUR_API_KEY";
        }
        return new String[] {
            url
        };
    }

    @Override
    public void merge(ResponseMessageFactory resMessage) {
        // Don't need
    }

    public static final Creator<WallpaperResponseMessage> CREATOR = new Creator<WallpaperResponseMessage>() {
        public WallpaperResponseMessage createFromParcel(Parcel in) {
            WallpaperResponseMessage resMessage = new WallpaperResponseMessage();
            // Fills the new message's existing list in the order writeTypedList wrote it.
            in.readTypedList(resMessage.mWallpaperResponse, WallpaperResponse.CREATOR);
            return resMessage;
        }

        public WallpaperResponseMessage[] newArray(int size) {
            return null;
        }
    };

    public String toString() {
        return "WallpaperResponseMessage [mWallpaperResponse=" + mWallpaperResponse + "]";
    }
}
