/*
 * Immutable bundle of startup settings: app identity values, the host platform and system details,
 * and connection settings for a services URL, an S3 URL, the S2S facade and telemetry. Each of the
 * twenty values is set once in the constructor and read back through plain getters. Nothing is
 * validated, derived or shared between instances, so any field may hold null or an empty string if
 * the caller passed one.
 */
package net.alvilia.driveclub.mobile_core;

/**
 * Properties with *S2sFacade* prefix represent S2S facade configuration parameters.
 */
public final class CoreConfig {

    /*package*/ final String mAppBundleId;
    /*package*/ final String mAppName;
    /*package*/ final String mAppBuildVersion;
    /*package*/ final String mAppSessionId;
    /*package*/ final String mAppDeviceId;
    /*package*/ final PlatformType mPlatform;
    /*package*/ final String mSystemName;
    /*package*/ final String mSystemVersion;
    /*package*/ final String mSystemHardware;
    /*package*/ final String mSystemTimezoneName;
    /*package*/ final String mServicesUrl;
    /*package*/ final String mS3Url;
    /*package*/ final String mS2sFacadeUrl;
    /*package*/ final String mS2sFacadeUsername;
    /*package*/ final String mS2sFacadePassword;
    /*package*/ final String mTelemetryUrl;
    /*package*/ final String mTelemetryGameId;
    /*package*/ final String mTelemetryApiKey;
    /*package*/ final String mTelemetryApiSecret;
    /*package*/ final String mTelemetrySchemaId;

    /**
     * Takes all twenty values by position, in the same order as the fields. Nineteen parameters
     * are Strings, so swapping two of them still compiles and is caught nowhere here; callers must
     * match this order exactly.
     */
    public CoreConfig(
        String pAppBundleId,
        String pAppName,
        String pAppBuildVersion,
        String pAppSessionId,
        String pAppDeviceId,
        PlatformType pPlatform,
        String pSystemName,
        String pSystemVersion,
        String pSystemHardware,
        String pSystemTimezoneName,
        String pServicesUrl,
        String pS3Url,
        String pS2sFacadeUrl,
        String pS2sFacadeUsername,
        String pS2sFacadePassword,
        String pTelemetryUrl,
        String pTelemetryGameId,
        String pTelemetryApiKey,
        String pTelemetryApiSecret,
        String pTelemetrySchemaId) {
        // Each assignment stores its argument unchanged, with no trimming, defaulting or null
        // check, so getters return exactly what the caller passed.
        this.mAppBundleId = pAppBundleId;
        this.mAppName = pAppName;
        this.mAppBuildVersion = pAppBuildVersion;
        this.mAppSessionId = pAppSessionId;
        this.mAppDeviceId = pAppDeviceId;
        this.mPlatform = pPlatform;
        this.mSystemName = pSystemName;
        this.mSystemVersion = pSystemVersion;
        this.mSystemHardware = pSystemHardware;
        this.mSystemTimezoneName = pSystemTimezoneName;
        // The two base URLs are kept exactly as given; nothing adds or removes trailing slashes or
        // checks that they parse.
        this.mServicesUrl = pServicesUrl;
        this.mS3Url = pS3Url;
        // These three values form the S2S facade group that the class comment describes: its URL,
        // then the username and password used with it.
        this.mS2sFacadeUrl = pS2sFacadeUrl;
        this.mS2sFacadeUsername = pS2sFacadeUsername;
        this.mS2sFacadePassword = pS2sFacadePassword;
        // The five telemetry values are stored together here and are only ever read back through
        // their own getters.
        this.mTelemetryUrl = pTelemetryUrl;
        this.mTelemetryGameId = pTelemetryGameId;
        this.mTelemetryApiKey = pTelemetryApiKey;
        this.mTelemetryApiSecret = pTelemetryApiSecret;
        this.mTelemetrySchemaId = pTelemetrySchemaId;
    }

    public String getAppBundleId() {
        return mAppBundleId;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppBuildVersion() {
        return mAppBuildVersion;
    }

    public String getAppSessionId() {
        return mAppSessionId;
    }

    public String getAppDeviceId() {
        return mAppDeviceId;
    }

    /**
     * Returns the enum constant the caller supplied, which is null if null was passed, so a switch
     * on it would throw.
     */
    public PlatformType getPlatform() {
        return mPlatform;
    }

    public String getSystemName() {
        return mSystemName;
    }

    public String getSystemVersion() {
        return mSystemVersion;
    }

    public String getSystemHardware() {
        return mSystemHardware;
    }

    public String getSystemTimezoneName() {
        return mSystemTimezoneName;
    }

    public String getServicesUrl() {
        return mServicesUrl;
    }

    public String getS3Url() {
        return mS3Url;
    }

    public String getS2sFacadeUrl() {
        return mS2sFacadeUrl;
    }

    public String getS2sFacadeUsername() {
        return mS2sFacadeUsername;
    }

    public String getS2sFacadePassword() {
        return mS2sFacadePassword;
    }

    public String getTelemetryUrl() {
        return mTelemetryUrl;
    }

    public String getTelemetryGameId() {
        return mTelemetryGameId;
    }

    public String getTelemetryApiKey() {
        return mTelemetryApiKey;
    }

    public String getTelemetryApiSecret() {
        return mTelemetryApiSecret;
    }

    public String getTelemetrySchemaId() {
        return mTelemetrySchemaId;
    }

    @Override
    public String toString() {
        // Joins all twenty fields in declaration order as name=value pairs separated by commas; a
        // null field prints as null, for example CoreConfig{mAppBundleId=null,...}.
        return "CoreConfig{" +
            "mAppBundleId=" + mAppBundleId + "," +
            "mAppName=" + mAppName + "," +
            "mAppBuildVersion=" + mAppBuildVersion + "," +
            "mAppSessionId=" + mAppSessionId + "," +
            "mAppDeviceId=" + mAppDeviceId + "," +
            "mPlatform=" + mPlatform + "," +
            "mSystemName=" + mSystemName + "," +
            "mSystemVersion=" + mSystemVersion + "," +
            "mSystemHardware=" + mSystemHardware + "," +
            "mSystemTimezoneName=" + mSystemTimezoneName + "," +
            "mServicesUrl=" + mServicesUrl + "," +
            "mS3Url=" + mS3Url + "," +
            "mS2sFacadeUrl=" + mS2sFacadeUrl + "," +
            "mS2sFacadeUsername=" + mS2sFacadeUsername + "," +
            "mS2sFacadePassword=" + mS2sFacadePassword + "," +
            "mTelemetryUrl=" + mTelemetryUrl + "," +
            "mTelemetryGameId=" + mTelemetryGameId + "," +
            "mTelemetryApiKey=" + mTelemetryApiKey + "," +
            "mTelemetryApiSecret=" + mTelemetryApiSecret + "," +
            "mTelemetrySchemaId=" + mTelemetrySchemaId + "}";
    }
}
