/*
 * Runs a bound service that accepts travel-data requests from client Messengers, prepares each
 * request and hands it to its own WorkerThread. An incoming message with what 3 carries a
 * RequestMessage under the bundle key "request". putRequest either cancels an earlier request or
 * fills in the request's HTTP type, response factory and URLs, then starts a worker keyed by reqId
 * in mProcessingThread. Workers read the static _instance, set in the constructor, to get a
 * Context and to remove their own entry from that map when they finish.
 */
package com.samsung.android.service.travel;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemProperties;

import com.samsung.android.service.travel.cache.CacheManager;
import com.samsung.android.service.travel.request.RequestMessage;
import com.samsung.android.service.travel.response.LocationReviewResponseMessage;
import com.samsung.android.service.travel.response.SearchResponseMessage;
import com.samsung.android.service.travel.response.SelectCityResponseMessage;
import com.samsung.android.service.travel.response.TravelCityListResponseMessage;
import com.samsung.android.service.travel.response.TripAdvisorChoiceResponseMessage;
import com.samsung.android.service.travel.response.WallpaperResponseMessage;
import com.samsung.android.service.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;

public class TravelService extends Service {

	/**
	 * Static handle that WorkerThread uses as a Context and to reach mProcessingThread; it stays
	 * null until the service has been constructed.
	 */
	public static TravelService _instance;

	/**
	 * Reply Messengers added and removed by what 1 and 2; replies from workers go to each
	 * request's own messanger instead.
	 */
	ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	final Handler mHandler = new Handler();

	public TravelService() {
		_instance = this;
	}

	/**
	 * Maps reqId to its running worker; a second request with the same reqId replaces the earlier
	 * entry, so only the latest can then be cancelled.
	 */
	Hashtable<Long, WorkerThread> mProcessingThread = new Hashtable<Long, WorkerThread>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Builds the CacheManager singleton with this Context before any worker asks it for
		// bitmaps.
		CacheManager.getInstance(this);
	}

	public static boolean IsChinaModel() {
		String cscCode = SystemProperties.get("ro.csc.country_code");
		// The property value is uppercased, so "china" and "China" also match.
		return cscCode != null && cscCode.toUpperCase().equals("CHINA");
	}
	
	public static boolean isKoreaModel(){
		String cscCode = SystemProperties.get("ro.csc.country_code");
		return cscCode != null && cscCode.toUpperCase().equals("KOREA");
	}

	@Override
	public void onDestroy() {
		// Cache data is stored on a new thread that is started before super.onDestroy and is not
		// waited for.
		new Thread(new Runnable() {

			@Override
			public void run() {
				CacheManager.getInstance(TravelService.this).storeCacheData(TravelService.this);
			}
		}).start();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			Utils.log("Intetnt is null - onStartCommand");
			return -1;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@SuppressLint("HandlerLeak")
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Utils.log("registered client :" + msg.obj);
				mClients.add(msg.replyTo);
				break;
			case 2:
				Utils.log("unregistered client :" + msg.obj);
				mClients.remove(msg.replyTo);
				break;
			case 3:
				// The bundle's class loader must be set before getParcelable, or the app's
				// RequestMessage class cannot be unparcelled.
				msg.getData().setClassLoader(getClassLoader());
				RequestMessage requestMessage = msg.getData().getParcelable("request");
				Utils.log("got new request :" + requestMessage);
				if (requestMessage != null) {
					putRequest(requestMessage);
				}

				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * Returns the reqId of the started request, or -1 for a cancel; for example messageId 4 with
	 * reqId 42 stops worker 42 and starts no thread.
	 */
	public synchronized long putRequest(RequestMessage reqMessage) {
		// messageId 4 cancels the request with the same reqId
		if (reqMessage.messageId == 4) {
			cancelRequest(reqMessage.reqId);
			return -1;
		}
		makeRequestMessage(reqMessage);
		WorkerThread workerThread = new WorkerThread(reqMessage, reqMessage.reqId);
		mProcessingThread.put(reqMessage.reqId, workerThread);
		workerThread.start();

		return reqMessage.reqId;
	}

	public synchronized void cancelRequest(long requestId) {
		WorkerThread thread = mProcessingThread.get(requestId);
		if (thread != null) {
			// The stop flag is set before the interrupt, so a worker woken by the interrupt sees
			// mStop and reports a cancel rather than an error.
			thread.setStop();
			Utils.log("cancel request stopping thread :" + thread.getName());
			if (thread.isAlive()) {
				thread.interrupt();
			}
		}
	}

	/**
	 * Every prepared case uses HTTP type 0 and asks its factory for the URL list; only case 7
	 * passes latitude and longitude, while other messageIds, such as the image ids 0 and 11, keep
	 * their own fields unchanged.
	 */
	public void makeRequestMessage(RequestMessage reqMessage) {
		switch (reqMessage.messageId) {
		case 9:
			reqMessage.mHttpType = 0;
			reqMessage.mResponseMessageFactory = new SearchResponseMessage();
			reqMessage.urls = reqMessage.mResponseMessageFactory.getUrl(null, null, reqMessage.searchStr);
			break;
		case 8:
			reqMessage.mHttpType = 0;
			reqMessage.mResponseMessageFactory = new LocationReviewResponseMessage();
			reqMessage.urls = reqMessage.mResponseMessageFactory.getUrl(null, null, reqMessage.cityId);
			break;
		case 6:
			reqMessage.mHttpType = 0;
			reqMessage.mResponseMessageFactory = new SelectCityResponseMessage();
			reqMessage.urls = reqMessage.mResponseMessageFactory.getUrl(null, null, reqMessage.cityId);
			break;
		case 7:
			reqMessage.mHttpType = 0;
			reqMessage.mResponseMessageFactory = new TravelCityListResponseMessage();
			reqMessage.urls = reqMessage.mResponseMessageFactory.getUrl(reqMessage.latitude, reqMessage.longitude,
					reqMessage.searchStr);
			break;
		case 10:
			reqMessage.mHttpType = 0;
			reqMessage.mResponseMessageFactory = new WallpaperResponseMessage();
			reqMessage.urls = reqMessage.mResponseMessageFactory.getUrl(null, null, reqMessage.searchStr);
			break;
		case 3:
			reqMessage.mHttpType = 0;
			reqMessage.mResponseMessageFactory = new TripAdvisorChoiceResponseMessage();
			// Case 3 passes no arguments, so its URLs depend only on the factory.
			reqMessage.urls = reqMessage.mResponseMessageFactory.getUrl(null, null, null);
			break;
		default:
			break;
		}
	}

}
