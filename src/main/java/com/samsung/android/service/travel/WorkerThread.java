/*
 * Executes one RequestMessage off the main thread and reports the outcome to the request's
 * messanger as a Message whose bundle holds messageId, reqId and response. Image requests
 * (messageId 0 or 11) send a Bitmap, while other type-0 requests fetch one URL or several, parse
 * each through the request's factory and merge the results. Status messages use messageId -1 for
 * no network, -2 for an error and 4 for a cancel. The mStop flag set by
 * TravelService.cancelRequest is checked between steps, and the finally block always removes this
 * worker from TravelService's map.
 */
package com.samsung.android.service.travel;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;

import com.samsung.android.service.travel.cache.CacheManager;
import com.samsung.android.service.travel.http.GetHttpClient;
import com.samsung.android.service.travel.request.RequestMessage;
import com.samsung.android.service.travel.resfactory.ResponseMessageFactory;
import com.samsung.android.service.util.Utils;

class WorkerThread extends Thread {

	private RequestMessage mRequestMessage;
	private long mReqId;
	/**
	 * Volatile so that a flag written by cancelRequest on another thread is seen by the checks
	 * inside run.
	 */
	private volatile boolean mStop;

	WorkerThread(RequestMessage reqMessage, long reqId) {
		mRequestMessage = reqMessage;
		mReqId = reqId;
		setName("WorkerThread For :" + mRequestMessage.toString());
	}

	void setStop() {
		mStop = true;
		Utils.log("stopping .. :" + (mRequestMessage.mHttpType == 1 ? "POST" : "GET"));
	}

	/**
	 * Sends messageId -1 without a reqId when there is no network and returns false; callers must
	 * then stop or fall back.
	 */
	public boolean checkConnection(RequestMessage reqMessage) {
		if (!Utils.isDeviceConnectedToNetwork(TravelService._instance)) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle(ClassLoader.getSystemClassLoader());
			bundle.putInt("messageId", -1);
			bundle.putString("response", "No connection to make request");
			msg.setData(bundle);
			try {
				if (reqMessage != null && reqMessage.messanger != null) {
					reqMessage.messanger.send(msg);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			return false;
		}
		return true;
	}

	@Override
	public void run() {
		try {
			Utils.log("Getting data for thread : " + getName());
			// Covers a cancel that arrives before the thread begins any work.
			if (mStop) {
				sendCancel();
				return;
			}
			if (mRequestMessage.mHttpType == 0 && TravelService._instance != null) {
				// image requests: messageId 0 goes through the cache, 11 is fetched without it
				if (mRequestMessage.messageId == 0
						|| mRequestMessage.messageId == 11) {
					BitmapDrawable bitmapDrawable = null;
					if (mRequestMessage.messageId == 0) {
						bitmapDrawable = CacheManager.getInstance(TravelService._instance).getBitmap(
								mRequestMessage.url);
					}

					if (mStop) {
						sendCancel();
						return;
					}
					// With a cache miss and no network, checkConnection has already sent -1 and
					// the else branch logs a null drawable, so the client also receives an empty
					// -2 error afterwards.
					if (bitmapDrawable == null && checkConnection(mRequestMessage)) {
						bitmapDrawable = (BitmapDrawable) new GetHttpClient().getContent(mRequestMessage.url,
								"GET", 1);
						Utils.log("got drawable from network:" + bitmapDrawable);
						// Only messageId 0 is stored in the cache, which keeps messageId 11 images
						// out of it.
						if (mRequestMessage.messageId == 0) {
							CacheManager.getInstance(TravelService._instance).addToCache(mRequestMessage.url,
									bitmapDrawable);
						}
					} else {
						Utils.log("got drawable from cache:" + bitmapDrawable);
					}

					if (mStop) {
						sendCancel();
						return;
					}
					if (bitmapDrawable == null) {
						sendError("");
					} else {
						if (mRequestMessage.messanger != null) {
							Message msg = Message.obtain();
							Bundle bundle = new Bundle(ClassLoader.getSystemClassLoader());
							// The Bitmap is sent instead of the drawable, with imageKey set to the
							// URL so the client can match the reply to its request.
							bundle.putParcelable("response", bitmapDrawable.getBitmap());
							bundle.putInt("messageId", 0);
							bundle.putLong("reqId", mRequestMessage.reqId);
							bundle.putString("imageKey", mRequestMessage.url);
							msg.setData(bundle);
							mRequestMessage.messanger.send(msg);
						}
					}
					return;
				} else {
					if (!checkConnection(mRequestMessage)) {
						return;
					}
					// A single url takes precedence over the urls array that makeRequestMessage
					// fills; if both are null, nothing is sent.
					if (mRequestMessage.url != null) {
						String response = ((String) new GetHttpClient().getContent(mRequestMessage.url, "GET",
								0));
						ResponseMessageFactory responseParsedObject = mRequestMessage.mResponseMessageFactory
								.parse(response);
						if (mStop) {
							sendCancel();
							return;
						}
						sendResponseMessage((Parcelable) responseParsedObject);
					} else if (mRequestMessage.urls != null) {
						ResponseMessageFactory responseParsedObject = null;
						// The first non-null parse becomes the result and later ones are merged
						// into it, so with three URLs where only the second parses, the second
						// alone is sent; if all parses are null, a null response is sent.
						for (int i = 0; i < mRequestMessage.urls.length; i++) {
							String response = ((String) new GetHttpClient().getContent(mRequestMessage.urls[i],
									"GET", 0));
							ResponseMessageFactory temp = mRequestMessage.mResponseMessageFactory.parse(response);
							if (responseParsedObject == null && temp != null) {
								responseParsedObject = temp;
							} else if (temp != null) {
								responseParsedObject.merge(temp);
							}
							// Checking after each URL stops the loop before the remaining URLs are
							// fetched.
							if (mStop) {
								sendCancel();
								return;
							}
						}
						if (mStop) {
							sendCancel();
							return;
						}
						sendResponseMessage((Parcelable) responseParsedObject);
					}
				}

			} else if (mRequestMessage.mHttpType == 1) {
				// Type 1 requests only honour a stop here and send no reply.
				if (mStop) {
					return;
				}
			}

		} catch (Exception e) {
			// An exception raised while stopping, such as one caused by the interrupt, is reported
			// as a cancel and not as an error.
			if (mStop) {
				sendCancel();
				return;
			}
			e.printStackTrace();
			sendError(e.getLocalizedMessage());
		} finally {
			if (TravelService._instance != null) {
				// The entry is removed on every exit path, including early returns, so
				// cancelRequest finds nothing once the worker is done.
				TravelService._instance.mProcessingThread.remove(Long.valueOf(mReqId));
			}
		}

	}

	/**
	 * A RemoteException from send is caught and printed here, so a client that has died does not
	 * turn a good result into a sendError.
	 */
	private void sendResponseMessage(Parcelable parseObject) throws RemoteException {
		if (mRequestMessage.messanger != null) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle(ClassLoader.getSystemClassLoader());
			bundle.putParcelable("response", parseObject);
			bundle.putInt("messageId", mRequestMessage.messageId);
			bundle.putLong("reqId", mRequestMessage.reqId);
			msg.setData(bundle);
			try {
				mRequestMessage.messanger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendCancel() {
		try {
			if (mRequestMessage != null && mRequestMessage.messanger != null) {
				Message msg = Message.obtain();
				Bundle bundle = new Bundle(ClassLoader.getSystemClassLoader());
				// messageId 4 matches the id clients use to request a cancel, and reqId tells them
				// which request ended.
				bundle.putInt("messageId", 4);
				bundle.putString("response", "Request canceled");
				bundle.putLong("reqId", mRequestMessage.reqId);
				msg.setData(bundle);
				mRequestMessage.messanger.send(msg);
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}

	private void sendError(String message) {
		try {
			if (mRequestMessage != null && mRequestMessage.messanger != null) {
				Message msg = Message.obtain();
				Bundle bundle = new Bundle(ClassLoader.getSystemClassLoader());
				// messageId -2 marks failure; for a failed image, message is the empty string.
				bundle.putInt("messageId", -2);
				bundle.putString("response", message);
				bundle.putLong("reqId", mRequestMessage.reqId);
				msg.setData(bundle);
				mRequestMessage.messanger.send(msg);
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}
}
