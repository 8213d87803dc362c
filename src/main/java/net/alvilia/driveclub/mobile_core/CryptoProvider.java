/*
 * Hashing hooks for HMAC-SHA1 with a key and MD5, each returning a String.
 */
package net.alvilia.driveclub.mobile_core;

public abstract class CryptoProvider {

    public abstract String hmacSha1(String data, String key);
    public abstract String md5Digest(String data);
}
