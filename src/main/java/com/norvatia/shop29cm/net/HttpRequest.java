/*
 * Holds what one HTTP call needs: the method, the full URL, a parameter list and an optional
 * cookie string. HttpLoader.start builds one and hands it to HttpConnection through its task.
 */
package com.norvatia.shop29cm.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequest {
    private HttpMethod mMethod;
    private String mURL;
    private List<NameValuePair> mParams;
    private String mCookie;

    public HttpRequest(HttpMethod method, String url) {
        mMethod = method;
        mURL = url;
        // Starts empty so addParams works without an earlier setParams.
        mParams = new ArrayList<NameValuePair>();
    }

    public HttpRequest addParams(NameValuePair params) {
        mParams.add(params);
        return this;
    }

    /**
     * Replaces the list reference, dropping entries added earlier. Any later addParams appends to
     * the caller's list.
     */
    public HttpRequest setParams(List<NameValuePair> params) {
        mParams = params;
        return this;
    }
    
    public HttpRequest setCookie(String cookie) {
    	mCookie = cookie;
    	return this;
    }

    public HttpMethod getMethod() {
        return mMethod;
    }

    public String getURL() {
        return mURL;
    }

    public List<NameValuePair> getParams() {
        return mParams;
    }
    
    public String getCookie() {
    	return mCookie;
    }

    public enum HttpMethod {
        GET, POST
    }
}
