/*
 * Carries one HTTP call's outcome from HttpConnection to HttpLoader and its parsers: a success
 * flag, body text, error message and response cookies. Every setter returns this, so calls can be
 * chained.
 */
package com.norvatia.shop29cm.net;

/**
 * 네트워크 연결 결과 정보
 */
public class HttpResult {
    private String mContents;
    /**
     * Defaults to false, so a result never marked successful skips all parsing.
     */
    private boolean mResult;
    private String mErrorMessage;
    /**
     * LoginLoader scans these cookies for the member cookie, and checkIsLastWithChannelApi looks
     * for "next".
     */
    private String []mCookie;

    public HttpResult setResult(boolean result) {
        this.mResult = result;
        return this;
    }

    public HttpResult setContents(String contents) {
        this.mContents = contents;
        return this;
    }

    public HttpResult setErrorMessage(String message) {
        this.mErrorMessage = message;
        return this;
    }
    
    public HttpResult setCookie(String cookie[]) {
    	this.mCookie = cookie;
    	return this;
    }

    public boolean isResult() {
        return mResult;
    }

    public String getContents() {
        return mContents;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
    
    public String[] getCookie() {
    	return mCookie;
    }
}
