/*
 * Receives the travel service's callbacks for city selections, trip choices, wallpaper metadata
 * and downloaded bitmaps, keeps the latest answers in the shared static TravelBean, and mirrors
 * that bean in a private "Response" file. Wallpaper metadata is filtered, shuffled and capped at
 * 20 entries, and then requestImage walks the list by the index count. It shows an image already
 * cached under files/images, or it requests the bitmap; onBitmapResponse then hands that bitmap to
 * a WriteImage thread, which saves it, advances count and shows it. The counters, extension,
 * request ids and deleteCache are shared by the service callbacks, the retry handler and the
 * writer threads. Responses are accepted only for the id last given to setRequestId.
 */
package com.samsung.android.travel.bindService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.service.travel.ipc.TravelServiceConnectionManager;
import com.samsung.android.service.travel.response.SelectCity;
import com.samsung.android.service.travel.response.SelectCityResponseMessage;
import com.samsung.android.service.travel.response.TravelCityListResponseMessage;
import com.samsung.android.service.travel.response.TripAdvisorChoice;
import com.samsung.android.service.travel.response.TripAdvisorChoiceResponseMessage;
import com.samsung.android.service.travel.response.WallpaperResponse;
import com.samsung.android.service.travel.response.WallpaperResponseMessage;
import com.samsung.android.service.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Process-wide singleton whose state lives partly in static fields (context, directories, bean)
 * and partly in instance fields (rotation counters and request ids).
 */
public class TravelManagerResponse extends TravelServiceConnectionManager.TravelServiceResponseCallback {
    private static TravelManagerResponse _instance = null;
    public static TravelBean travelBean;
    private static Context mContext;
    private static File mFileDir;
    private static File imagesDir;
    private String extension;
    /**
     * count is the index of the next wallpaper entry to show; cycle_count counts the reshuffled
     * passes over the same metadata and runs from 0 to 4.
     */
    private int count = 0, cycle_count = 0;
    /**
     * bitmapRequestId is 0 when no image download is pending; requestId is the metadata request
     * whose responses are accepted.
     */
    private long requestId, bitmapRequestId = 0;
    /**
     * Set when new metadata arrives, so that the next image WriteImage saves also purges cached
     * images that are not in the new list.
     */
    private boolean deleteCache = false;


    /**
     * Each call replaces the static context and directories, even when the instance already
     * exists, so the latest caller's context is used by every method. The images directory gets
     * readable and executable permission for everyone and write permission for the owner only.
     */
    public static synchronized TravelManagerResponse getInstance(Context context) {
        mContext = context;
        mFileDir = mContext.getFilesDir();
        if (travelBean == null) {
            travelBean = new TravelBean();
        }
        imagesDir = new File(mFileDir, "images");
        if (!imagesDir.exists()) {
            mFileDir.setReadable(true, false);
            mFileDir.setExecutable(true, false);
            mFileDir.setWritable(true, true);

            imagesDir.mkdir();
            imagesDir.setReadable(true, false);
            imagesDir.setExecutable(true, false);
            imagesDir.setWritable(true, true);
        }
        if (_instance == null) {
            _instance = new TravelManagerResponse();
        }
        return _instance;
    }

    @Override
    public void onCancel(long reqId) {
        super.onCancel(reqId);
    }

    @Override
    public void onError(long reqId, int requestMessageid, Object value) {
        super.onError(reqId, requestMessageid, value);
        Utils.log("On Error  ....");
        // Errors for any other request id are ignored. The retry message 0 reaches
        // updateTravelLockscreenImage, which reuses the bean's current list, so nothing is asked
        // for again if no list is held.
        if ((reqId == requestId || reqId == bitmapRequestId) &&
                Utils.checkTravelLockscreen(mContext.getApplicationContext()) &&
                Utils.checkNetwork(mContext)) {
            // retry the image update after 30 seconds
            mHandler.sendEmptyMessageDelayed(0, 30000);
        }
    }

    @Override
    public void onSelectCity(long reqId, SelectCityResponseMessage selectCityResponse) {
        // Any non-null response resets count, even one that is rejected below.
        String status = null;
        if (selectCityResponse != null) {
            status = selectCityResponse.mStatus;
            count = 0;
        }
        Log.d("TravelServiceConnnection", "status" + status);
        // A missing status or a status of 0 leaves the bean and the file untouched.
        if (status != null && Integer.valueOf(status) != 0) {
            if (requestId == reqId) {
                travelBean.setSelectCity(selectCityResponse);
                writeDatatoFile(mContext);

                // The bean was already persisted above with the unfiltered list, and
                // removeEmptyPlaces edits that same list object in place afterwards.
                List<SelectCity> placeslist = selectCityResponse.mPlaces;
                if (placeslist != null) {
                    removeEmptyPlaces(placeslist);
                    requestImage(mContext, selectCityResponse);
                }
            }
        }
    }

    /**
     * Removes the entries whose original and large URLs are both missing, counting null, empty and
     * the text "null" in any case as missing. Each removal steps i back so that the element
     * shifted into slot i is checked too: for [A empty, B empty, C] both A and B are removed at
     * index 0 and C is kept. If at most one entry remains, the alarm service is cancelled.
     */
    private void removeEmptyPlaces(List<SelectCity> placeslist) {
        for (int i = 0; i < placeslist.size(); i++) {
            String originalImageURL = placeslist.get(i).mOriginalImageURL;
            String largeImageURL = placeslist.get(i).mLargeImageURL;

            if ((originalImageURL == null || originalImageURL.equalsIgnoreCase("") ||
                    originalImageURL.equals(JSONObject.NULL.toString()) ||
                    originalImageURL.equalsIgnoreCase("null"))
                    &&
                    (largeImageURL == null || largeImageURL.equalsIgnoreCase("") ||
                            largeImageURL.equals(JSONObject.NULL.toString()) ||
                            largeImageURL.equalsIgnoreCase("null"))) {
                placeslist.remove(i);
                i--;
            }
        }
        if (placeslist.size() <= 1) {
            TravelServiceConnection.getInstance().cancelAlarmService(mContext);
        }
    }

    @Override
    public void onCityList(long reqId, TravelCityListResponseMessage responsecityList) {
        super.onCityList(reqId, responsecityList);
    }

    /**
     * Forward Fisher-Yates shuffle: position i swaps with a random index in [i, length). For three
     * items, i=0 picks one of 0..2, i=1 picks 1 or 2, and i=2 swaps with itself. An empty list is
     * left unchanged.
     */
    private void shuffleList(List<WallpaperResponse> wallpaperList) {
        final int length = wallpaperList.size();
        final Random r = new Random();
        r.nextInt();
        for (int i = 0; i < length; i++) {
            int change = i + r.nextInt(length - i);
            swap(wallpaperList, i, change);
        }
    }

    private void swap(List<WallpaperResponse> wallpaperList, int i, int change) {
        final WallpaperResponse helper = wallpaperList.get(i);
        wallpaperList.set(i, wallpaperList.get(change));
        wallpaperList.set(change, helper);
    }

    @Override
    public void onWallpaperResult(long reqId, WallpaperResponseMessage wallpaperResponse) {
        // Three cases for the current request. An empty list only cancels the alarm and leaves the
        // old bean in place. A single entry cancels the alarm but is still stored and shown once.
        // A longer list is shuffled and trimmed before rotation restarts.
        if (wallpaperResponse != null && wallpaperResponse.mWallpaperResponse!=null) {
            if (requestId == reqId) {
                clearEmptyPlaces(wallpaperResponse.mWallpaperResponse);
                if (wallpaperResponse.mWallpaperResponse.size() == 0) {
                    TravelServiceConnection.getInstance().cancelAlarmService(mContext);
                }
                else if(wallpaperResponse.mWallpaperResponse.size() == 1){
                    TravelServiceConnection.getInstance().cancelAlarmService(mContext);
                    // Resetting both counters starts rotation at entry 0 of pass 0. deleteCache
                    // makes the first saved image clear files left by older metadata.
                    deleteCache = true;
                    count = 0;
                    cycle_count = 0;
                    travelBean.setmWallpaper(wallpaperResponse);
                    // Persisting runs on its own thread while requestImage continues;
                    // writeDatatoFile is synchronized, so it does not overlap with other writes.
                    Thread t = new Thread() {
                        public void run() {
                            writeDatatoFile(mContext);
                        }
                    };
                    Utils.log("Travel Service : Lockscreen", "wallpaper Meta data  : " + wallpaperResponse);
                    t.start();
                    requestImage(mContext, wallpaperResponse);
                }
                else {
                    shuffleList(wallpaperResponse.mWallpaperResponse);
                    if (wallpaperResponse.mWallpaperResponse.size() > 20) {
                        // The first 20 shuffled entries are copied into a new ArrayList, so the
                        // stored list no longer depends on the original list.
                        wallpaperResponse.mWallpaperResponse = new ArrayList<>(wallpaperResponse.mWallpaperResponse.subList(0, 20));
                    }
                    deleteCache = true;
                    count = 0;
                    cycle_count = 0;
                    travelBean.setmWallpaper(wallpaperResponse);
                    Thread t = new Thread() {
                        public void run() {
                            writeDatatoFile(mContext);
                        }
                    };
                    Utils.log("Travel Service : Lockscreen", "wallpaper Meta data  : " + wallpaperResponse);
                    t.start();
                    requestImage(mContext, wallpaperResponse);
                }
            }
        }
    }

    /**
     * Same filter as removeEmptyPlaces, but only on lockscreenImageUrl. size shrinks with each
     * removal so that the loop stops at the real end, and this method does not touch the alarm;
     * onWallpaperResult does that after it.
     */
    private void clearEmptyPlaces(List<WallpaperResponse> placeslist) {
        int size = placeslist.size();
        for (int i = 0; i < size; i++) {
            String lockscreenImageUrl = placeslist.get(i).lockscreenImageUrl;

            if ((lockscreenImageUrl == null || lockscreenImageUrl.equalsIgnoreCase("") ||
                    lockscreenImageUrl.equals(JSONObject.NULL.toString()) ||
                    lockscreenImageUrl.equalsIgnoreCase("null"))) {
                placeslist.remove(i);
                i--;
                size--;
            }
        }
    }

    @Override
    public synchronized void onBitmapResponse(long reqId, Bitmap bitmap, String imageKey) {
        // Only the pending download is accepted. Clearing the id means requestImage will not later
        // cancel a request that has already finished. The bitmap is saved off this thread.
        if (bitmap != null && bitmapRequestId == reqId) {
            bitmapRequestId = 0;
            WriteImage writeimage = new WriteImage(bitmap, reqId);
            writeimage.start();
        } else {
            Utils.log("Bitmap is null");
        }
    }

    @Override
    public synchronized void onTripAdvisorChoiceResponse(long reqId, TripAdvisorChoiceResponseMessage tripAdvisorChoice) {
        String status = null;
        if (tripAdvisorChoice != null) {
            status = tripAdvisorChoice.mStatus;
            count = 0;
        }
        Log.d("TravelServiceConnnection", "status" + status);
        if (status != null && Integer.valueOf(status) != 0) {
            if (requestId == reqId) {
                travelBean.setTripChoice(tripAdvisorChoice);
                writeDatatoFile(mContext);
                List<TripAdvisorChoice> placeslist = tripAdvisorChoice.mPlaces;
                if (placeslist != null) {
                    requestImage(mContext, tripAdvisorChoice);
                }
            }
        }
    }

    /**
     * Entry point for the retry handler and for outside callers. When no list is in memory, it
     * restores the bean from the file and the counters from the preferences "last update image"
     * and "metadata_update_cycle". If the file holds no wallpaper either, it asks for new
     * metadata, but only when online.
     */
    public void updateTravelLockscreenImage(Context context) {
        WallpaperResponseMessage mWallpaperResponse = travelBean.getmWallpaper();
        if (mWallpaperResponse != null) {
            requestImage(context, mWallpaperResponse);
        } else {
            readDataFromFile(context);
            count = Utils.getIntValueFromPref(context, "last update image", 0);
            cycle_count = Utils.getIntValueFromPref(context, "metadata_update_cycle", 0);
            mWallpaperResponse = travelBean.getmWallpaper();
            if (mWallpaperResponse == null) {
                if (Utils.checkNetwork(context.getApplicationContext())) {
                    TravelServiceConnection.getInstance().getTravelConnection(context.getApplicationContext());
                }
            } else {
                requestImage(context, mWallpaperResponse);
            }
        }
    }

    /**
     * Drives the rotation. While count is within the list, it shows a cached image or fetches a
     * missing one. After the last entry it reshuffles, up to cycle_count 4, so there are five
     * passes per metadata set. It then asks for fresh metadata if online, or restarts at entry 0
     * if offline. Offline, it only skips to the next entry when at least two images of the list
     * are cached; otherwise it stops. Only a wallpaper list is rotated; other place lists are
     * kept in the bean and request no image.
     */
    private void requestImage(final Context context, Object placesObject) {
        if (!(placesObject instanceof WallpaperResponseMessage)) {
            return;
        }
        WallpaperResponseMessage wallpaperResponse = (WallpaperResponseMessage) placesObject;
        if (count < wallpaperResponse.mWallpaperResponse.size()) {
            String placeId = wallpaperResponse.mWallpaperResponse.get(count).id;
            String hqImageUrl = wallpaperResponse.mWallpaperResponse.get(count).lockscreenImageUrl;
            // The extension comes from the current entry's URL and is used both for the cache
            // lookup and for the saved file name.
            getExtensionOfURL(hqImageUrl);
            if (!checkIfExist(placeId)) {
                if (Utils.checkNetwork(context.getApplicationContext())) {
                    if (hqImageUrl != null && !hqImageUrl.equalsIgnoreCase("") &&
                            !hqImageUrl.equals(JSONObject.NULL.toString()) &&
                            !hqImageUrl.equalsIgnoreCase("null")) {
                        // Only one download is kept pending: an older one is cancelled before a
                        // new id is stored for onBitmapResponse to match.
                        if (bitmapRequestId != 0) {
                            TravelServiceConnection.getInstance().getConnectionManager(context).cancelRequest(bitmapRequestId);
                        }
                        bitmapRequestId = (TravelServiceConnection.getInstance().getConnectionManager(context.getApplicationContext()).getWallpaperImage(hqImageUrl));
                    } else {
                        // An entry without a usable URL is skipped by recursion. The depth is
                        // bounded by the list size, and running past the end falls into the pass
                        // logic below.
                        count++;
                        requestImage(context, wallpaperResponse);
                    }
                } else {
                    // Counts the entries cached under the current entry's extension. With fewer
                    // than two, count stays put and nothing is shown until the next call.
                    File originalImageDir = new File(mContext.getFilesDir() + "/images");
                    int cachedImages = 0;
                    for (WallpaperResponse place : wallpaperResponse.mWallpaperResponse) {
                        if (new File(originalImageDir, place.id + "." + extension).exists()) {
                            cachedImages++;
                        }
                    }
                    if (originalImageDir != null && cachedImages >= 2) {
                        count++;
                        requestImage(context, wallpaperResponse);
                    }
                }
            } else {
                // Already cached: it is shown here and count is advanced at once. The lock on this
                // instance keeps this from overlapping with the display step of a WriteImage
                // thread.
                String travelLockScreen = context.getFilesDir() + "/images/" + placeId + "." + extension;
                synchronized (this) {
                    if (Utils.checkTravelLockscreen(context) && checkFile(travelLockScreen)) {
                        String placeName = wallpaperResponse.mWallpaperResponse.get(count).shortname;
                        count++;
                        Utils.log("Travel Service : Lockscreen", "Cycle  : " + cycle_count + "1Image : " + count + "/20");
                        Utils.setTravelLockScreen(context, travelLockScreen, count, cycle_count);
                        Utils.setLocationName(mContext, placeName);
                    }
                }
            }
        } else if (cycle_count < 4) {
            // Reshuffles and persists the list held in the bean rather than the argument. After an
            // onWallpaperResult these are the same object.
            count = 0;
            cycle_count++;
            WallpaperResponseMessage wallpaper = travelBean.getmWallpaper();
            shuffleList(wallpaper.mWallpaperResponse);
            Thread t = new Thread() {
                public void run() {
                    writeDatatoFile(mContext);
                }
            };
            t.start();
            requestImage(context, wallpaper);
        } else if (Utils.checkNetwork(context.getApplicationContext())) {
            TravelServiceConnection.getInstance().getTravelConnection(context.getApplicationContext());
        } else {
            // Offline after the fifth pass, the same order is replayed from entry 0 while
            // cycle_count stays at 4, so each later end of list lands here again.
            count = 0;
            requestImage(context, wallpaperResponse);
        }
    }

    /**
     * Path of the image WriteImage most recently saved, read back in its finally block to validate
     * and show it.
     */
    public static String imagePath = null;


    /**
     * Matches the file name case-insensitively, then requires it to decode. checkFile deletes an
     * undecodable match, so that entry is downloaded again next time.
     */
    private boolean checkIfExist(String placeId) {
        String dirPath = mContext.getFilesDir() + "/images/";
        File directory = new File(dirPath);
        String fileName;
        fileName = placeId + "." + extension;
        if (directory.exists()) {
            String[] files = directory.list();
            if (files != null) {
                for (String name : files) {
                    if (name.equalsIgnoreCase(fileName)) {
                        if (checkFile(dirPath + fileName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the trailing separator keeps a sibling
     * such as "images2" from passing the prefix test. An id of "../Response" resolves to
     * files/Response and is rejected.
     */
    private static boolean isInImagesDir(File file) throws IOException {
        String base = new File(mFileDir, "images").getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Validates by fully decoding the image and then recycling the bitmap. A file that cannot be
     * decoded is deleted and reported invalid.
     */
    private boolean checkFile(String filePath) {
        boolean isValidFile = false;
        Bitmap tempBitmap = BitmapFactory.decodeFile(filePath);
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
            isValidFile = true;
        } else if (filePath != null) {
            File file = new File(filePath);
            if (file != null) {
                file.delete();
            }
        }
        return isValidFile;
    }

    /**
     * Only message 0, the delayed retry posted by onError, is handled. The default Handler
     * constructor binds to the Looper of the thread that creates the instance.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateTravelLockscreenImage(mContext);
                    break;
            }
        }
    };

    /**
     * Saves one downloaded bitmap for the entry at count as read when the thread runs, not when
     * the download was asked for.
     */
    class WriteImage extends Thread {
        Bitmap bitmap = null;
        long reqId;

        public WriteImage(Bitmap bitmap, long reqId) {
            this.bitmap = bitmap;
            this.reqId = reqId;
        }

        @Override
        public void run() {
            FileOutputStream fos = null;
            File newImageFile = null;
            String placeName = null;

            Bitmap tempbitmap = null;
            WallpaperResponseMessage wallpaperResponse = travelBean.getmWallpaper();
            try {
                if (wallpaperResponse != null) {
                    // Utils.overlay builds the bitmap that is saved, from the download plus the
                    // entry's short name, id and extension. Without a wallpaper list in the bean,
                    // nothing is written.
                    tempbitmap = Utils.overlay(mContext, bitmap, wallpaperResponse.mWallpaperResponse.get(count).shortname, wallpaperResponse.mWallpaperResponse.get(count).id, extension);
                }

                if (extension != null && tempbitmap != null) {
                    String candidatePath = mFileDir + "/images/" + wallpaperResponse.mWallpaperResponse.get(count).id + "." + extension;
                    File candidateFile = new File(candidatePath);
                    // The check runs before any file is created, because the id from the metadata
                    // is part of the path.
                    if (!isInImagesDir(candidateFile)) {
                        throw new IOException("Image path outside images directory: " + candidatePath);
                    }
                    imagePath = candidatePath;
                    newImageFile = candidateFile;
                    newImageFile.createNewFile();
                    newImageFile.setExecutable(true, false);
                    newImageFile.setReadable(true, false);
                    newImageFile.setWritable(true, true);
                    placeName = wallpaperResponse.mWallpaperResponse.get(count).shortname;
                    // count moves on before compressing, so a later failure still moves rotation
                    // past this entry.
                    count++;

                    fos = new FileOutputStream(newImageFile);
                    // Only an extension of "png" in any case gives PNG; every other extension is
                    // written as JPEG at quality 100.
                    if (extension.equalsIgnoreCase("png")) {
                        tempbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else {
                        tempbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    if (deleteCache) {
                        // First save after new metadata: the lock screen is pointed at
                        // travel_wall.jpg beside the files directory with counters 0, and then
                        // cached images whose id is not in the current list are deleted.
                        Utils.setTravelLockScreen(mContext, mContext.getFilesDir().getParent() + "/travel_wall.jpg", 0, 0);
                        deleteImages(travelBean.getmWallpaper());
                        deleteCache = false;
                    }
                }
            } catch (FileNotFoundException e) {
                if (newImageFile != null && newImageFile.exists()) {
                    newImageFile.delete();
                }
                e.printStackTrace();
            } catch (IOException e) {
                if (newImageFile != null && newImageFile.exists()) {
                    newImageFile.delete();
                }
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // On running out of memory, the partly written file is removed and a garbage
                // collection is requested; the error is not rethrown.
                if (newImageFile != null && newImageFile.exists()) {
                    newImageFile.delete();
                }
                System.gc();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (newImageFile != null && newImageFile.exists()) {
                            newImageFile.delete();
                        }
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (newImageFile != null && newImageFile.exists()) {
                            newImageFile.delete();
                        }
                    }
                }
                // The image is shown only if placeName was set, that is, the path passed its
                // check. checkFile also deletes an output that will not decode, so a broken image
                // is never shown.
                synchronized (TravelManagerResponse.this) {
                    if (Utils.checkTravelLockscreen(mContext) && checkFile(imagePath) && placeName != null) {
                        Utils.log("Travel Service : Lockscreen", "Cycle  : " + cycle_count + "1Image : " + count + "/20");
                        Utils.setTravelLockScreen(mContext, imagePath, count, cycle_count);
                        Utils.setLocationName(mContext, placeName);
                    }
                }
            }
        }
    }

    /**
     * Overwrites the private "Response" file with the whole bean. It is called from several
     * threads, one at a time. Closing the object stream also closes the buffered and file streams
     * under it.
     */
    public synchronized void writeDatatoFile(Context context) {

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        BufferedOutputStream bof = null;
        try {
            fos = context.openFileOutput("Response", Context.MODE_PRIVATE);
            bof = new BufferedOutputStream(fos);
            oos = new ObjectOutputStream(bof);
            // With a null bean, only the object stream header is written. readDataFromFile then
            // hits an IOException, which it logs, and leaves the bean unchanged.
            if (travelBean != null) {
                oos.writeObject(travelBean);
            }
            oos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null)
                    oos.close();
                if (bof != null)
                    bof.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the static bean with the copy read from the file. A missing or empty file, or any
     * read or class failure, leaves the current bean as it was.
     */
    private void readDataFromFile(Context context) {
        FileInputStream streamIn = null;
        ObjectInputStream objectinputstream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            File responseFile = new File(context.getFilesDir(), "Response");
            if (!responseFile.exists() || responseFile.length() == 0) {
                return;
            }
            streamIn = context.openFileInput("Response");
            bufferedInputStream = new BufferedInputStream(streamIn);
            objectinputstream = new ObjectInputStream(bufferedInputStream);
            travelBean = (TravelBean) objectinputstream.readObject();
            streamIn.close();
            bufferedInputStream.close();
            objectinputstream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (streamIn != null)
                    streamIn.close();
                if (bufferedInputStream != null)
                    bufferedInputStream.close();
                if (objectinputstream != null)
                    objectinputstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the text after the last dot: "a/b.png" gives "png". A URL without a dot becomes the
     * extension whole, and a null URL keeps the previous extension.
     */
    private void getExtensionOfURL(String hqImageUrl) {
        if (hqImageUrl != null) {
            extension = hqImageUrl.substring(hqImageUrl.lastIndexOf(".") + 1);
        }
    }

    /**
     * Ties the metadata callbacks to one request: responses with any other id are ignored.
     */
    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    /**
     * Keeps only the files whose name up to its first dot equals an id in the given list:
     * "abc.jpg" survives while "abc" is in the list. The last log reports how many files remain.
     */
    public void deleteImages(WallpaperResponseMessage wallpaperResponse) {
        File directory = new File(mContext.getFilesDir(), "images");
        ArrayList<String> metadata = new ArrayList<>();
        for (WallpaperResponse obj : wallpaperResponse.mWallpaperResponse) {
            metadata.add(obj.id);
        }
        if(directory.exists()){
            String[] files = directory.list();
            if (files != null) {
                for(String filename : files) {
                    String file = filename.substring(0, filename.indexOf("."));
                    if(!metadata.contains(file)) {
                        if(new File(directory, filename).delete()) {
                            Utils.log("Travel Service : Lockscreen", "Deleted File Name  : "+filename);
                        }
                    }
                }
            }
            Utils.log("Travel Service : Lockscreen", "Lockscreen Cache Size after deleting images  : " + imagesDir.list().length);
        }
    }
}
