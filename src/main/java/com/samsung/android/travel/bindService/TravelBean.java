/*
 * Holds the latest trip choice, selected city and wallpaper responses as one Serializable object.
 * Only the wallpaper has a getter here. TravelWallActivity resets the shared instance by setting
 * all three to null.
 */
package com.samsung.android.travel.bindService;

import com.samsung.android.service.travel.response.SelectCityResponseMessage;
import com.samsung.android.service.travel.response.TripAdvisorChoiceResponseMessage;
import com.samsung.android.service.travel.response.WallpaperResponseMessage;

import java.io.Serializable;

public class TravelBean implements Serializable {


    /**
     * Fixed at 1 so stored copies still deserialize while the class shape stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private TripAdvisorChoiceResponseMessage mTripChoice;
    private SelectCityResponseMessage mSelectCity;
    private WallpaperResponseMessage mWallpaper;

    public void setTripChoice(TripAdvisorChoiceResponseMessage tripChoice) {
        this.mTripChoice = tripChoice;
    }

    public void setSelectCity(SelectCityResponseMessage mSelectcity) {
        this.mSelectCity = mSelectcity;
    }

    public WallpaperResponseMessage getmWallpaper() {
        return mWallpaper;
    }

    public void setmWallpaper(WallpaperResponseMessage mWallpaper) {
        this.mWallpaper = mWallpaper;
    }

}
