/*
 * Keeps a disk cache of up to 50 images, each saved under the app's files directory in a "cache"
 * folder with a file name taken from the current time in milliseconds. A map from each source path
 * to that file name is kept in insertion order and written to cacheFile.bin with Java
 * serialization after every new entry. It is reloaded once, when the single instance is built in
 * getInstance. addToCache compresses and saves a drawable, then records it, dropping the oldest
 * entry when full. getBitmap looks a path up, reads its file through loadFile and decodes it.
 */
package com.samsung.android.service.travel.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.samsung.android.service.travel.TravelService;
import com.samsung.android.service.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

/**
 *         Cache Manager for Travel Service
 *         Use to implement storing and retrieval of image
 */

public class CacheManager {
	static private CacheManager _instance = null;
	private File mCacheDir;
	/**
	 * Maps a source path to a file name inside mCacheDir; it is static, so it is shared by every
	 * user of the one instance.
	 */
	static private LinkedHashMap<String, String> mCachedFiles;

    /**
     * The Context is used only by the first call, which builds the instance; later calls ignore it
     * and return the same object.
     */
    synchronized public static CacheManager getInstance(Context _context) {
        if (_instance == null)
            _instance = new CacheManager(_context);
        return _instance;
    }
    
	private CacheManager(Context _context) {
		File _file = _context.getFilesDir();
		// The files directory and cache folder are made readable and traversable by all users but
		// writable by the owner only.
		_file.setExecutable(true, false);
		_file.setReadable(true, false);
		_file.setWritable(true, true);
		
		mCacheDir = new File(_file, "cache"); 
		mCacheDir.mkdir();
		mCacheDir.setExecutable(true, false);
		mCacheDir.setReadable(true, false);
		mCacheDir.setWritable(true, true);
		
		// mCacheDir must be set before this call, because a failed load calls clearCache, which
		// lists the files in mCacheDir.
		loadCacheData(_context); 
	}

	
	synchronized public void addToCache(String path, Drawable image) {
		if (path == null || image == null || mCachedFiles == null)
			return;
		if (!mCachedFiles.containsKey(path)) {
			//store locally
			FileOutputStream out = null;
			try {
				long currenttime = System.currentTimeMillis();
				// The file name is the time in milliseconds, so the map, not the file name, ties a
				// file to its path.
				File filename = new File(mCacheDir,"" + currenttime);
				out = new FileOutputStream(filename);
				// image must be a BitmapDrawable; any other Drawable fails this cast with a
				// ClassCastException that is not caught here.
				Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
				// Takes the text after the last dot: "a/b.jpg" gives "jpg" and is saved as JPEG,
				// while "b.jpeg" or a path with no dot is saved as PNG.
				String extension = path.substring(path.lastIndexOf('.') + 1);
				if (extension.equals("jpg") || extension.equals("JPG")) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} else {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				
				// The entry is recorded only after the compress call returns; an exception caught
				// above leaves the map unchanged.
				addCachedImageLocation(path, "" + currenttime);
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			} catch (IndexOutOfBoundsException e3) {
				e3.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Get the image drawable if exist
	 * 
	 * @param path
	 * @return image drawable
	 */
	synchronized public BitmapDrawable getBitmap(String path) {
		byte[] bytes = null;
		BitmapDrawable drawable = null;
		// A path that is not in the map gives null without touching the disk.
		if (mCachedFiles != null && mCachedFiles.containsKey(path)) {
			try {
				bytes = loadFile(mCachedFiles.get(path));
			} catch (IOException e) {				
				e.printStackTrace();
			}
			// Bytes are null when the file is missing or could not be read; the entry is dropped
			// in memory only and reaches cacheFile.bin with the next stored entry.
			if (bytes == null) {
				mCachedFiles.remove(path);
				drawable = null;
			} else {	// Cached file was read.
				Bitmap image = null;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;  // Make Bitmap Allocations Garbage Collectible.
					image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				} catch (OutOfMemoryError ome) {
					ome.printStackTrace();
				}
				
				// If decoding fails or runs out of memory, the entry and its file are dropped and
				// null is returned, so the image is fetched and cached again.
				if (image == null) {
					new File(mCacheDir, mCachedFiles.remove(path)).delete();
				} else {
					drawable = new BitmapDrawable(null, image);
					Utils.log("getting drawable from cache :" + path);
				}
			}
		}
		return drawable;
	}


	/**
	 * Reads a whole file from mCacheDir into memory in 1024-byte chunks. It returns null if the
	 * file does not exist and rethrows an IOException after printing it.
	 */
	synchronized public byte[] loadFile(String fileName) throws IOException {
		byte[] buffer = null;
		File file = new File(mCacheDir, fileName);
		if (!file.exists())
			return null;
		FileInputStream is = null;
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		
		int len;
		try {
			is = new FileInputStream(file);
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) >= 0) {
				ostream.write(buf, 0, len);
			}
			buffer = ostream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (ostream != null) {
				try {
					ostream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return buffer;
	}

	private synchronized void addCachedImageLocation(String url, String newname) {
		//store table 
		final int MAX_CACHE_ITEM_COUNT = 50;
		
		// The map keeps insertion order, so the first key is the oldest entry added. Once it holds
		// 50 entries, the oldest is dropped before the put, so the map stays at 50.
		if (MAX_CACHE_ITEM_COUNT <= mCachedFiles.size()) {
			String firstKey = mCachedFiles.keySet().iterator().next();
			String filename = mCachedFiles.remove(firstKey);
			if (filename != null) {
				File deletedFile = new File(mCacheDir, filename);
				boolean success = deletedFile.delete();
				if (success)
					Utils.log("removed from cache :" + filename);
				else 
					Utils.log("Not able to remove from cache :" + filename);
			}
		}
		
		mCachedFiles.put(url, newname);
		// The full map is written out after each put, using the Context held in
		// TravelService._instance to find the files directory.
		storeCacheData(TravelService._instance);
	}

	private synchronized void loadCacheData(Context _context) {
		File dir = _context.getFilesDir();
		File file = new File(dir, "cacheFile.bin");

		if (file.exists()) {
			FileInputStream fis = null;
			ObjectInputStream is = null;

			try {
				fis = new FileInputStream(file);
				is = new ObjectInputStream(fis);
				// The stored object is cast to the map type without a check; any failure to open,
				// read or cast lands in the catch below.
				mCachedFiles = (LinkedHashMap<String, String>) is.readObject();

			} catch (Exception e) {
				e.printStackTrace();
				// On failure the map is reset to empty and every image file is deleted, so no file
				// is left without an entry.
				clearCache();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			mCachedFiles = new LinkedHashMap<String, String>();
		}

	}

	synchronized public void storeCacheData(Context _context) {
		File dir = _context.getFilesDir();
		File file = new File(dir, "cacheFile.bin");

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream fos = null;
		ObjectOutputStream os = null;

		try {
			// A new FileOutputStream truncates the file, so each call replaces the whole stored
			// map.
			fos = new FileOutputStream(file);
			os = new ObjectOutputStream(fos);
			os.writeObject(mCachedFiles);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * clear files in cache
	 */
	synchronized public void clearCache() {
		// Only the in-memory map and the image files are cleared; cacheFile.bin is left as it is
		// until the next store.
		mCachedFiles = new LinkedHashMap<String, String>();
		File[] files = mCacheDir.listFiles();
		
		for(int i=0; files != null && i<files.length;i++) {
			boolean success = files[i].delete();
			Utils.log("Clearing cache :" + files[i] + "  " +success);
		}
	}
}
