/*
 * Performs one blocking HTTP request with the given method and returns the response body, read
 * whole as text or decoded as an image depending on type. The url and connection fields are
 * replaced on each call, and the streams and connection are closed in the finally block before the
 * result is returned.
 */
package com.samsung.android.service.travel.http;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.secutil.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetHttpClient{
	URL url;
	HttpURLConnection connection;
	// type 0 returns the body as a String, type 1 as a BitmapDrawable
	public Object getContent(String _url, String method, int type) throws java.io.IOException{
		Log.v("TravelService", "getContent => _url = "+ _url);
		// A malformed address throws MalformedURLException, a subclass of IOException, so it
		// reaches the caller through the declared throws clause.
		url = new URL(_url);
		Object resultObj = null;

		connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
		connection.connect();
        InputStream in = null;
        ByteArrayOutputStream bout = null;

        try {
            in = new BufferedInputStream(connection.getInputStream());
            if(type == 0) {
	            bout = new ByteArrayOutputStream();
	            byte[] buffer = new byte[256];
	            int len = 0;
	            
	            // Copies the body 256 bytes at a time until read returns -1 at end of stream, so a
	            // body of 600 bytes takes three reads of 256, 256 and 88 bytes.
	            while ((len = in.read(buffer)) != -1) {
	                bout.write(buffer, 0, len);
	            }
	            resultObj = bout.toString();
            }else if(type == 1){
            	// If the stream cannot be decoded, decodeStream yields null and the drawable wraps
            	// no bitmap.
            	resultObj = new BitmapDrawable(null, BitmapFactory.decodeStream(in));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so the caller still sees the failure.
            throw e;
        } finally {
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {}
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
            connection.disconnect();
        }
		return resultObj;
	}
}
