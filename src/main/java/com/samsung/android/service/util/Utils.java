/*
 * Static helpers for the travel lock screen service: logging, network and device-type checks,
 * composing and installing the lock screen image, and a private preferences store. overlay turns a
 * source image into the lock screen picture: it keeps it, copies it or scales and center-crops it
 * through resizeBitmap, then draws a logo and, on phones, a location banner. setTravelLockScreen
 * records a file path in system settings and stores update counters and a timestamp through the
 * putValueToPref overloads. checkTravelLockscreen tells whether the current lock screen points at
 * an existing file in this app's folders. Every preference helper shares the static preferences
 * field.
 */
package com.samsung.android.service.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.service.travel.R;
import com.samsung.android.service.travel.TravelService;

import java.io.File;

public class Utils {

    /**
     * @return void
     *         Get Logs.
     */
    public static final void log(String log) {
        // Every message goes to the debug log under the fixed tag TravelService.
        Log.d("TravelService", log);
    }

    /**
     * @return void
     *         Get Logs.
     */
    public static final void log(String tag, String log) {
        Log.d(tag, log);
    }

    /**
     * @param context
     * @return boolean
     *         check which device are connected to network.
     */
    public static boolean isDeviceConnectedToNetwork(Context context) {
        // Stays false when there is no active network or it is not connected; only an active,
        // connected network yields true.
        boolean connected = false;
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            connected = true;
        }
        return connected;
    }

    /**
     * @param mContext
     * @param filePath
     * @param count
     * @param cycle_count
     * @return void
     *         Set Wallpaper image on lockscreen.
     */
    @SuppressWarnings("deprecation")
    public static void setTravelLockScreen(final Context mContext, final String filePath, int count, int cycle_count) {
        // Retries are posted to the main looper, so they run on the main thread even when this is
        // called from another thread, and only after this method has returned.
        final Handler delayHandler = new Handler(Looper.getMainLooper());
        boolean result;
        // The same path goes into four keys, and each failed write is retried once a second later;
        // the retry's own result is not checked. The first two writes are outside the try, so an
        // IllegalArgumentException from them reaches the caller, while one from the last two is
        // only printed.
        result = Settings.System.putString(mContext.getContentResolver(), "lockscreen_wallpaper_path", filePath);
        if (!result) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Settings.System.putString(mContext.getContentResolver(), "lockscreen_wallpaper_path", filePath);
                }
            }, 1000);
        }

        result = Settings.System.putString(mContext.getContentResolver(), "lockscreen_wallpaper_path_ripple", filePath);

        if (!result) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Settings.System.putString(mContext.getContentResolver(), "lockscreen_wallpaper_path_ripple",
                            filePath);
                }
            }, 1000);
        }

        try {
            result = Settings.System.putString(mContext.getContentResolver(), "lockscreen_wallpaper_path_2", filePath);

            if (!result) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Settings.System.putString(mContext.getContentResolver(), "lockscreen_wallpaper_path_2",
                                filePath);
                    }
                }, 1000);
            }

            result = Settings.System.putString(mContext.getContentResolver(), "lockscreen_wallpaper_path_ripple_2",
                    filePath);

            if (!result) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Settings.System.putString(mContext.getContentResolver(), "lockscreen_wallpaper_path_ripple_2",
                                filePath);
                    }
                }, 1000);
            }
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }

        // The counters are stored even when some setting writes failed or are still waiting for
        // their retry: count under "last update image" and cycle_count under
        // "metadata_update_cycle".
        Utils.putValueToPref(mContext, "last update image", count);
        Utils.putValueToPref(mContext, "metadata_update_cycle", cycle_count);
        Utils.setUpdatedTimeStamp(mContext, System.currentTimeMillis());

    }

    /**
     * Stored as a long, so it must be read back with getLongValueFromPref.
     */
    public static void setUpdatedTimeStamp(Context mContext, long time) {
        Utils.putValueToPref(mContext, "last update time", time);
    }

    public static void setLocationName(Context mContext, String locationName) {
        try {
            // An IllegalArgumentException from the write is printed and swallowed, so the caller
            // gets no signal either way.
            Settings.System.putString(mContext.getContentResolver(), "location_name", locationName);
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * @param context
     * @return boolean
     *         Check network availability
     */
    public static boolean checkNetwork(Context context) {
        // Same test as isDeviceConnectedToNetwork: true only for an active network that reports
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * @param mContext
     * @return boolean
     *         Check model is Tablet or not.
     */
    public static boolean isTablet(Context mContext) {

        // A substring match on the build characteristics property, so any value containing
        // "tablet" counts; an empty value gives false.
        String deviceType = SystemProperties.get("ro.build.characteristics");
        if (deviceType != null) {
            if (deviceType.contains("tablet")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new bitmap the size of the prepared base image, with the logo near the top-right
     * corner and, on non-tablets, a bottom banner holding the ellipsized location name. locationId
     * and extension are not used. On success the input image and every intermediate bitmap are
     * recycled, so the caller must not use image afterwards. On OutOfMemoryError null is returned
     * and image is left unrecycled.
     */
    public static Bitmap overlay(Context mContext, Bitmap image, String locationName, String locationId,
            String extension) {
        Bitmap bmOverlay = null;
        Bitmap resized_logo_bm = null;
        Bitmap resized_image = null;

        try {
            Resources res = mContext.getResources();

            int logoWidth = (int)res.getDimension(R.dimen.ta_logo_image_width);
            int logoHeight = (int)res.getDimension(R.dimen.ta_logo_image_height);
            int screen_width = (int)res.getDimension(R.dimen.lockscreen_width);
            int screen_height = (int)res.getDimension(R.dimen.lockscreen_height);
            int rightmarginAdjust = 0;

            // If the logo fails to decode, the picture is still built, just without a logo.
            Bitmap logo_bm = BitmapFactory.decodeResource(res, R.drawable.trip_a_update_owl);
            if (logo_bm != null)
                resized_logo_bm = Bitmap.createScaledBitmap(logo_bm, logoWidth, logoHeight, false);
            // For the listed screen sizes the image is copied unscaled. For other sizes, an image
            // that already matches the screen exactly is copied, and anything else is scaled and
            // center-cropped by resizeBitmap.
            if (screen_width == 1280 && screen_height == 800 || screen_width == 800 && screen_height == 1280
                    || screen_width == 600 && screen_height == 1024 || screen_width == 1200 && screen_height == 720
                    || screen_height == 1280 && screen_width == 720)
                resized_image = Bitmap.createBitmap(image);
            else if (screen_width == image.getWidth() && screen_height == image.getHeight())
                resized_image = Bitmap.createBitmap(image);
            else
                resized_image = resizeBitmap(image, res);

            if (screen_width == 1280 && screen_height == 800 || screen_width == 800 && screen_height == 1280
                    || screen_width == 600 && screen_height == 1024 || screen_width == 1200 && screen_height == 720
                    || screen_height == 1280 && screen_width == 720) {
                // For those sizes, logo and text are shifted by half the difference between the
                // sides. Integer division happens before abs: 1280x800, 800x1280 and 1200x720 give
                // 240, 720x1280 gives 280, and 600x1024 gives (600-1024)/2 = -212, so 212.
                rightmarginAdjust = Math.abs((screen_width - screen_height) / 2);
            }

            // The overlay takes the size and pixel config of the base image, not of the screen, so
            // for the unscaled sizes it keeps the source image's dimensions.
            bmOverlay = Bitmap.createBitmap(resized_image.getWidth(), resized_image.getHeight(),
                    resized_image.getConfig());
            Canvas canvas = new Canvas(bmOverlay);

            if (resized_image != null)
                canvas.drawBitmap(resized_image, new Matrix(), null);
            if (resized_logo_bm != null) {
                // x puts the logo's right edge margin_right plus the adjustment in from the right
                // edge. For example, a 1000 px wide base, a 100 px logo, a 20 px margin and an
                // adjustment of 240 give x = 1000 - 360 = 640.
                canvas.drawBitmap(resized_logo_bm, resized_image.getWidth() - (int)(logoWidth
                        + res.getDimension(R.dimen.ta_logo_image_margin_right) + rightmarginAdjust),
                        (int)res.getDimension(R.dimen.ta_logo_image_margin_top), null);
            }
            // Tablets get no location name banner
            if (!isTablet(mContext)) {
                // The banner spans the full width and the bottom location_text_bg_height pixels of
                // the image.
                NinePatchDrawable bannerBg = (NinePatchDrawable)mContext.getResources()
                        .getDrawable(R.drawable.easylock_trip_bg);
                if (bannerBg != null) {
                    bannerBg.setBounds(0, resized_image.getHeight() - (int)res
                            .getDimension(R.dimen.location_text_bg_height), resized_image.getWidth(), resized_image
                                    .getHeight());
                    bannerBg.draw(canvas);
                }
                TextPaint nameTextOverlayPaint = new TextPaint();
                nameTextOverlayPaint.setColor(Color.WHITE);
                nameTextOverlayPaint.setTypeface(Typeface.SANS_SERIF);
                nameTextOverlayPaint.setTextSize((int)res.getDimension(R.dimen.location_text_height));
                // The name is ellipsized to screen width minus location_text_length.
                String ellipsizedName = TextUtils.ellipsize(locationName, nameTextOverlayPaint, screen_width
                        - res.getDimension(R.dimen.location_text_length), TextUtils.TruncateAt.END).toString();
                // Location name is right-aligned for Korea.
                if (TravelService.isKoreaModel()) {
                    // For right alignment, x is worked out from the measured width of the
                    // ellipsized text that is drawn. The baseline sits (bg_height - text_height)
                    // above the bottom edge.
                    canvas.drawText(ellipsizedName,
                            screen_width - (int)res.getDimension(R.dimen.location_text_margin_left)
                                    - nameTextOverlayPaint.measureText(ellipsizedName) + rightmarginAdjust,
                            resized_image.getHeight() - (int)(res.getDimension(R.dimen.location_text_bg_height)
                                    - res.getDimension(R.dimen.location_text_height)),
                            nameTextOverlayPaint);
                } else {
                    // Left aligned at the left margin plus the adjustment.
                    canvas.drawText(ellipsizedName,
                            (int)res.getDimension(R.dimen.location_text_margin_left) + rightmarginAdjust,
                            resized_image.getHeight() - (int)(res.getDimension(R.dimen.location_text_bg_height)
                                    - res.getDimension(R.dimen.location_text_height)),
                            nameTextOverlayPaint);
                }
            }
            // bmOverlay holds its own copy of the drawn pixels, so freeing the sources here does
            // not affect the returned bitmap.
            image.recycle();
            if (logo_bm != null)
                logo_bm.recycle();
            if (resized_image != null)
                resized_image.recycle();
            if (resized_logo_bm != null)
                resized_logo_bm.recycle();
        } catch (OutOfMemoryError re) {
            // Dropping the reference and requesting a collection is the whole recovery; the method
            // then returns null.
            if (bmOverlay != null)
                bmOverlay = null;
            System.gc();
        }
        return bmOverlay;
    }

    /**
     * Center-crops to the lock screen aspect ratio: it scales the image to cover the screen on
     * both axes at its own ratio, then cuts out the middle screen-sized region. For a 1080x1920
     * screen (ratio 0.5625) and a 2000x2000 image (ratio 1), the height becomes 1920, the width
     * 1920, and the crop starts at x = (1920 - 1080) / 2 = 420. A 1000x2000 image (ratio 0.5)
     * takes the else branch: width 1080, height 2160, crop from y = 120. Equal ratios also take
     * the else branch, with offset 0.
     */
    private static Bitmap resizeBitmap(Bitmap image, Resources res) {

        Bitmap cropedImage = null;

        float width = res.getDimension(R.dimen.lockscreen_width);
        float height = res.getDimension(R.dimen.lockscreen_height);

        float original_ratio = (float)image.getWidth() / (float)image.getHeight();
        float designer_ratio = width / height;
        Bitmap bmp = null;
        if (original_ratio > designer_ratio) {

            float designer_height = height;
            float designer_width = designer_height * original_ratio;

            bmp = Bitmap.createScaledBitmap(image, (int) designer_width, (int) designer_height, false);
            cropedImage = Bitmap.createBitmap(bmp, (int) ((designer_width - width) / 2.0f), 0, (int) width,
                    (int) height);

        } else {
            float designer_width = width;
            float designer_height = designer_width / original_ratio;

            bmp = Bitmap.createScaledBitmap(image, (int) designer_width, (int) designer_height, false);
            cropedImage = Bitmap.createBitmap(bmp, 0, (int) ((designer_height - height) / 2.0f), (int) width,
                    (int) height);
        }

        return cropedImage;
    }

    /**
     * True only when the lockscreen_wallpaper setting is 1, a path is stored, the file exists, and
     * its parent folder is either the app's data folder (the parent of getFilesDir) or the images
     * folder under getFilesDir, compared ignoring case.
     */
    public static boolean checkTravelLockscreen(Context mContext) {
        boolean isLockScreen = Settings.System.getInt(mContext.getContentResolver(),
                "lockscreen_wallpaper", 0) == 1;
        String currentLockscreenPath = Settings.System.getString(mContext.getContentResolver(),
                "lockscreen_wallpaper_path");
        if (currentLockscreenPath != null) {
            File from_file = new File(currentLockscreenPath);
            if (from_file.getParent() != null
                    && ((from_file.getParent().equalsIgnoreCase(mContext.getFilesDir().getParent())
                            || from_file.getParent().equalsIgnoreCase(mContext.getFilesDir() + "/images"))
                            && from_file.exists() && (isLockScreen == true)))
                return true;
        }
        return false;
    }

    /**
     * @param mContext
     * @return boolean
     *         Check Device is wifi-only model or not.
     */
    public static boolean IsWifiOnlyModel(Context mContext) {
        // A device with no mobile network info counts as Wi-Fi only. A device that has it counts
        // as not Wi-Fi only, even when mobile data is off.
        boolean isWifiOnlyModel = false;
        ConnectivityManager com = (ConnectivityManager)mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = com.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork == null) {
            isWifiOnlyModel = true;
        }
        return isWifiOnlyModel;
    }

    /**
     * Shared by every preference helper. It is opened lazily from whichever context reaches a
     * helper first and reused for all later calls, whatever context they pass.
     */
    public static SharedPreferences preferences = null;

    /**
     * commit writes synchronously on the calling thread, and the method returns true even if
     * commit reports failure. The String and long overloads below work the same way.
     */
    public static boolean putValueToPref(Context context, String key, int value) {
        if (preferences == null)
            preferences = context.getSharedPreferences("travelservice_m", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
        return true;
    }

    public static boolean putValueToPref(Context context, String key, String value) {
        if (preferences == null)
            preferences = context.getSharedPreferences("travelservice_m", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
        return true;
    }

    public static boolean putValueToPref(Context context, String key, long value) {
        if (preferences == null)
            preferences = context.getSharedPreferences("travelservice_m", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
        return true;
    }

    /**
     * A ClassCastException, raised when the key holds a value of another type, is swallowed and
     * defValue is returned. For example, reading "last update time", stored as a long, through
     * this int getter gives defValue.
     */
    public static int getIntValueFromPref(Context context, String key, int defValue) {
        int value = defValue;
        try {
            if (preferences == null)
                preferences = context.getSharedPreferences("travelservice_m", Context.MODE_PRIVATE);

            value = preferences.getInt(key, defValue);
        } catch (ClassCastException e) {
        }
        return value;
    }

    public static String getStringValueFromPref(Context context, String key, String defValue) {
        String value = defValue;
        try {
            if (preferences == null)
                preferences = context.getSharedPreferences("travelservice_m", Context.MODE_PRIVATE);

            value = preferences.getString(key, defValue);
        } catch (ClassCastException e) {
        }
        return value;
    }

    /**
     * Same pattern for long values, as needed for the "last update time" key that
     * setUpdatedTimeStamp writes.
     */
    public static long getLongValueFromPref(Context context, String key, long defValue) {
        long value = defValue;
        try {
            if (preferences == null)
                preferences = context.getSharedPreferences("travelservice_m", Context.MODE_PRIVATE);

            value = preferences.getLong(key, defValue);
        } catch (ClassCastException e) {
        }
        return value;
    }
}
