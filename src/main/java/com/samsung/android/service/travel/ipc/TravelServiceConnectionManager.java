/*
 * Client side of a Messenger link to TravelService. Each request method builds a RequestMessage
 * with a messageId and sends it through sendMessage. sendMessage either sends at once or binds the
 * service and defers the send until onServiceConnected runs. Replies arrive at messengerIncoming,
 * whose handler reads messageId, reqId and response from the Bundle and calls the matching
 * callback method. The bound flag, the outgoing messenger and the queued runnable are shared
 * between the connection callbacks and the send path. After release, replies are dropped because
 * the handler finds a null context.
 */
package com.samsung.android.service.travel.ipc;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.service.travel.TravelService;
import com.samsung.android.service.travel.request.RequestMessage;
import com.samsung.android.service.travel.response.LocationReviewResponseMessage;
import com.samsung.android.service.travel.response.SearchResponseMessage;
import com.samsung.android.service.travel.response.SelectCityResponseMessage;
import com.samsung.android.service.travel.response.TravelCityListResponseMessage;
import com.samsung.android.service.travel.response.TripAdvisorChoiceResponseMessage;
import com.samsung.android.service.travel.response.WallpaperResponseMessage;

public class TravelServiceConnectionManager{
	private Context mContext;
	private TravelServiceResponseCallback  m_callback;
    /**
     * True from onServiceConnected until onServiceDisconnected or release; decides whether
     * sendMessage sends now or binds first.
     */
    private boolean m_serviceBound;
    /**
     * Records that bindService was called, so release only unbinds a connection that was
     * registered.
     */
    private boolean m_bindRequested;
    private Messenger messenger;
	/**
	 * The Handler is built during construction without a Looper, so it attaches to the
	 * constructing thread's Looper; that thread must have one, and replies are handled on it.
	 */
	Messenger messengerIncoming = new Messenger(new IncomingHandler());
    /**
     * The same connection object is reused for every bind and starts with no queued runnable.
     */
    ServiceConnectionImpl serviceConnImpl = new ServiceConnectionImpl(null);
	public TravelServiceConnectionManager(Context ctxt) {
		mContext = ctxt;
	}
	public void setTravelServiceCallback(TravelServiceResponseCallback callback) {
		m_callback = callback;
	}
    /**
     * Returns true in both branches; a queued request only reports acceptance, not delivery.
     */
    public boolean sendMessage(final RequestMessage requestMessage) {
    	if (m_serviceBound) {
    		sendMessageInternal(requestMessage);
    	} else {
    		Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    sendMessageInternal(requestMessage);
                }
            };
            // A second call before the connection arrives is queued after the first.
            bindService(runnable);
    	}
        return true;
    }
	
	private void bindService(Runnable runnable) {
        if (mContext != null){
			serviceConnImpl.setRunnable(runnable);
			// BIND_AUTO_CREATE starts the service if it is not already running.
			mContext.bindService(new Intent(mContext, TravelService.class),
	        		serviceConnImpl, Context.BIND_AUTO_CREATE);
			m_bindRequested = true;
        }
    }
	
	public void release(){
        // A pending or disconnected binding stays registered until it is unbound.
        if (m_bindRequested) {
        	try {
        		// Wrapped in try because unbindService throws if the connection is no longer
        		// registered.
        		mContext.unbindService(serviceConnImpl);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        serviceConnImpl = null;
        messengerIncoming = null;
        mContext = null;
        m_serviceBound = false;
        m_bindRequested = false;
	}

	class ServiceConnectionImpl implements ServiceConnection {
        Runnable runnable;
        public ServiceConnectionImpl(Runnable rb) {
            runnable = rb;
        }

        public void setRunnable(final Runnable rb) {
            final Runnable pending = runnable;
            // Chains sends rather than replacing them: queuing A and then B before the connection
            // arrives yields a runnable that runs A, then B.
            runnable = pending == null ? rb : new Runnable() {
                public void run() {
                    pending.run();
                    rb.run();
                }
            };
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
        	// The runnable is cleared before it runs, so a later reconnect does not send it again.
        	m_serviceBound = true;
        	// Wraps the service's binder; sendMessageInternal sends every request through it.
        	messenger = new Messenger(service);
            Runnable pending = runnable;
            runnable = null;
            if (pending != null) {
                pending.run();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        	// The stale messenger is kept, but the flag makes the next sendMessage bind again and
        	// queue its send.
        	m_serviceBound = false;
        }
    }
	
	@SuppressLint("HandlerLeak") class IncomingHandler extends Handler {
        public void handleMessage(Message msg) {
        	
        	if (mContext == null) {
        		return;
        	}
        	// Without the app's class loader, the Parcelable response types could not be
        	// unmarshalled from the Bundle.
        	msg.getData().setClassLoader(mContext.getClassLoader());
        	int messageId = msg.getData().getInt("messageId");
        	if (m_callback != null) {
            	switch(messageId) {
         			// Both -2 and -1 reach onError with messageId -1 and the response read as a
         			// String.
         			case -2: {
						String result = msg.getData().getString("response");
						long reqId = msg.getData().getLong("reqId");
						m_callback.onError(reqId, -1, result);
            		}
            		break;

         			case -1: {
						String result = msg.getData().getString("response");
						long reqId = msg.getData().getLong("reqId");
						m_callback.onError(reqId, -1, result);
            		}
            		break;
            		
        			case 6: {
        				SelectCityResponseMessage selectCitymessage = msg.getData().getParcelable("response");
        				long reqId = msg.getData().getLong("reqId");
        				m_callback.onSelectCity(reqId, selectCitymessage);
         			}
         			break;
         			
        			case 7: {
        				TravelCityListResponseMessage cityListMessage = msg.getData().getParcelable("response");
        				long reqId = msg.getData().getLong("reqId");
        				m_callback.onCityList(reqId, cityListMessage);
         			}
         			break;
         			
        			case 8: {
        				LocationReviewResponseMessage locationMessage = msg.getData().getParcelable("response");
        				long reqId = msg.getData().getLong("reqId");
        				m_callback.onLocationReview(reqId, locationMessage);

         			}
         			break;
         			
         			case 9: {
         				SearchResponseMessage searchMessage = msg.getData().getParcelable("response");
         				long reqId = msg.getData().getLong("reqId");
         				m_callback.onSearchResult(reqId, searchMessage);
	            	}
					break;

         			// Id 11, which getWallpaperImage sends, and id 0 both carry a Bitmap plus an
         			// imageKey string.
         			case 11:
         			case 0:
             		{
						Bitmap bmap = msg.getData().getParcelable("response");
				        long reqID = msg.getData().getLong("reqId");
				        String bitmapKey = msg.getData().getString("imageKey");
                        m_callback.onBitmapResponse(reqID, bmap, bitmapKey);
                    }
                            break;
         			
         			case 3: {
         				TripAdvisorChoiceResponseMessage responseMsg = msg.getData().getParcelable("response");
         				long reqId = msg.getData().getLong("reqId");
         				m_callback.onTripAdvisorChoiceResponse(reqId, responseMsg);
         			}
        			break;
        			
         			case 4:
             		{
         				// A cancel reply carries only the request id, with no response payload.
         				long reqId = msg.getData().getLong("reqId");
						m_callback.onCancel(reqId);
         			}
        			break;

					case 10: {
						WallpaperResponseMessage responseMsg = msg.getData().getParcelable("response");
						long reqId = msg.getData().getLong("reqId");
						m_callback.onWallpaperResult(reqId, responseMsg);
					}
					break;
        			
         			// Replies with any other id are ignored.
         			default:
        				break;
            	}
        	}
        }
	}
	
	private boolean sendMessageInternal(RequestMessage reqMsg) {
    	boolean ret = false;
        // Creates a message with what set to 3, which the following line sets again.
        Message msg = Message.obtain(null, 3, 0, 0);
        // Gives the service the reply address, so responses reach IncomingHandler.
        reqMsg.messanger = messengerIncoming;
        msg.what = 3;
        Bundle data = new Bundle(ClassLoader.getSystemClassLoader());
        data.putParcelable("request", reqMsg);
        msg.setData(data);
        try {
			// Assumes the messenger is set, which holds once onServiceConnected has run. A
			// RemoteException is logged and turns into a false result.
			messenger.send(msg);
			ret = true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
        
    }
    
    public long getWallpaperImage(String url){
    	RequestMessage bReq = new RequestMessage();
		bReq.mHttpType = 0;
		bReq.url = url;
		bReq.messageId = 11;
		// The caller keeps this id to match the reqId passed to the callbacks and to pass it to
		// cancelRequest.
		long reqId = System.nanoTime();
		bReq.reqId = reqId;
		sendMessage(bReq);
		return reqId;
    }

    public long getWallpaper(){
    	RequestMessage bReq = new RequestMessage();
		bReq.mHttpType = 0;
		bReq.messageId = 10;
		long reqId = System.nanoTime();
		bReq.reqId = reqId;
		sendMessage(bReq);
		return reqId;
    }
    
    /**
     * Reuses the caller's id rather than minting a new one, so the service can identify which
     * request to cancel; nothing is returned.
     */
    public void cancelRequest(long reqId){
    	RequestMessage bReq = new RequestMessage();
    	bReq.messageId = 4;
		bReq.reqId = reqId;
		sendMessage(bReq);
    }
    
    /**
     * Every method has an empty body, so a subclass overrides only the replies it needs.
     */
    public abstract static class TravelServiceResponseCallback {
    	public void onSelectCity(long reqId, SelectCityResponseMessage selectCityresponse){};
    	public void onSearchResult(long reqId, SearchResponseMessage searchResponse){};
    	public void onCityList(long reqId, TravelCityListResponseMessage responsecityList){};
    	public void onError(long reqId, int messageId, Object responseMessage){};
    	public void onLocationReview(long reqId, LocationReviewResponseMessage reviewMessage){};
    	public void onTripAdvisorChoiceResponse(long reqId, TripAdvisorChoiceResponseMessage taBests){};
        public void onCancel(long reqId){};
		public void onWallpaperResult(long reqId, WallpaperResponseMessage result) {};
    	public void onBitmapResponse(long reqID, Bitmap bitmap, String image_url){};
    };
    
}
