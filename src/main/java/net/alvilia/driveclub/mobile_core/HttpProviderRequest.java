/*
 * Immutable description of one HTTP call handed to HttpProvider.execute: method, URL, query
 * parameters, headers and raw body bytes. The maps and the body array are kept by reference, so
 * any change made to them after construction shows through the getters.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.HashMap;

public final class HttpProviderRequest {

    /*package*/ final String mMethod;
    /*package*/ final String mUrl;
    /*package*/ final HashMap<String, String> mQueryParams;
    /*package*/ final HashMap<String, String> mHeaders;
    /*package*/ final byte[] mBody;

    /**
     * No argument is checked; a null map or body is stored and returned as null.
     */
    public HttpProviderRequest(
        String pMethod,
        String pUrl,
        HashMap<String, String> pQueryParams,
        HashMap<String, String> pHeaders,
        byte[] pBody) {
        this.mMethod = pMethod;
        this.mUrl = pUrl;
        this.mQueryParams = pQueryParams;
        this.mHeaders = pHeaders;
        this.mBody = pBody;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public HashMap<String, String> getQueryParams() {
        return mQueryParams;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public byte[] getBody() {
        return mBody;
    }

    /**
     * The maps print their entries, but the body array prints as its type and identity hash, not
     * its bytes.
     */
    @Override
    public String toString() {
        return "HttpProviderRequest{" +
            "mMethod=" + mMethod + "," +
            "mUrl=" + mUrl + "," +
            "mQueryParams=" + mQueryParams + "," +
            "mHeaders=" + mHeaders + "," +
            "mBody=" + mBody + "}";
    }
}
