/*
 * Contract for response types that build request URLs and parse response text.
 */
package com.samsung.android.service.travel.resfactory;

public interface ResponseMessageFactory {
	
	public ResponseMessageFactory parse(String response);
	
	public String[] getUrl(String latitude,String longitude,String searchStr);
	
	public void merge(ResponseMessageFactory resMessageFcty);

}
