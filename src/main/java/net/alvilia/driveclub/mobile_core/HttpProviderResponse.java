/*
 * Result passed to HttpProviderHandler.onResponse: a status code held in a short, headers, body
 * bytes and a completion flag. The header map and body array are stored by reference, not copied.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.HashMap;

/**
 * @param status HTTP status code of the response
 * @param complete Whether response is complete or not.
 */
public final class HttpProviderResponse {

    /*package*/ final short mStatus;
    /*package*/ final HashMap<String, String> mHeaders;
    /*package*/ final byte[] mBody;
    /*package*/ final boolean mComplete;

    public HttpProviderResponse(
        short pStatus,
        HashMap<String, String> pHeaders,
        byte[] pBody,
        boolean pComplete) {
        // A status code such as 404 fits easily within a short's range of -32768 to 32767.
        this.mStatus = pStatus;
        this.mHeaders = pHeaders;
        this.mBody = pBody;
        this.mComplete = pComplete;
    }

    public short getStatus() {
        return mStatus;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public byte[] getBody() {
        return mBody;
    }

    public boolean getComplete() {
        return mComplete;
    }

    /**
     * The body prints as the array's type and identity hash, not its contents.
     */
    @Override
    public String toString() {
        return "HttpProviderResponse{" +
            "mStatus=" + mStatus + "," +
            "mHeaders=" + mHeaders + "," +
            "mBody=" + mBody + "," +
            "mComplete=" + mComplete + "}";
    }
}
