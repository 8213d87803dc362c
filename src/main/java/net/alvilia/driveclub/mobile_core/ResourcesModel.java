package net.alvilia.driveclub.mobile_core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Account and club avatars are identified given string-based identifiers only.
 */
public abstract class ResourcesModel {

    /**
     * Attribute holding the onlineId of the user whose avatar has been downloaded. 
     */
    public static final String ONLINE_ID_ATTRIBUTE = "online_id_attribute";
    /**
     * Attribute holding the avatar id of the club whose avatar has been downloaded. 
     */
    public static final String CLUB_AVATAR_ID_ATTRIBUTE = "club_avatar_id_attribute";
    /**
     * Attribute holding the identifier of the track whose graphics has been downloaded. 
     */
    public static final String TRACK_ID_ATTRIBUTE = "track_id_attribute";
    /**
     * Used for notifying avatar for the specified account has been downloaded.  
     */
    public static final String ACCOUNT_AVATAR_DID_CHANGE_NOTIFICATION = "account_avatar_did_change_notification";
    /**
     * Used for notifying avatar for the specified club has been downloaded.  
     */
    public static final String CLUB_AVATAR_DID_CHANGE_NOTIFICATION = "club_avatar_did_change_notification";
    /**
     * Used for notifying graphics for the specified track has been downloaded.  
     */
    public static final String TRACK_ICON_DID_CHANGE_NOTIFICATION = "track_icon_did_change_notification";
    /**
     * Sent when the background graphics for a track have been downloaded. The track is named by
     * TRACK_ID_ATTRIBUTE.
     */
    public static final String TRACK_BACKGROUND_DID_CHANGE_NOTIFICATION = "track_background_did_change_notification";

    /**
     * The getters return image bytes by identifier. The DID_CHANGE notifications above announce
     * downloads for the same identifiers.
     */
    public abstract byte[] accountAvatar(String onlineId);
    public abstract byte[] clubAvatar(String clubAvatarId);
    /**
     * Tracks are identified by int ids, while account and club avatars use string ids.
     */
    public abstract byte[] trackIcon(int track);
    public abstract byte[] trackBackground(int track);

    private static final class CppProxy extends ResourcesModel
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected, so nativeDestroy never receives a null pointer.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet ensures that only the first of destroy or finalize frees the native model,
            // even across threads.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Frees the native model if destroy was never called explicitly.
         */
        protected void finalize()
                throws Throwable
        {
            destroy();
            super.finalize();
        }
        @Override
        public byte[] accountAvatar(String onlineId)
        {
            // This check runs only with assertions enabled. Callers must not use the proxy after
            // destroy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_accountAvatar(this.nativeRef, onlineId);
        }
        @Override
        public byte[] clubAvatar(String clubAvatarId)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_clubAvatar(this.nativeRef, clubAvatarId);
        }
        /**
         * The abstract method names this parameter track; the int is passed to native code
         * unchanged.
         */
        @Override
        public byte[] trackBackground(int trackId)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_trackBackground(this.nativeRef, trackId);
        }
        @Override
        public byte[] trackIcon(int trackId)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_trackIcon(this.nativeRef, trackId);
        }
        private native void nativeDestroy(long _nativeRef);
        private native byte[] native_accountAvatar(long _nativeRef, String onlineId);
        private native byte[] native_clubAvatar(long _nativeRef, String clubAvatarId);
        private native byte[] native_trackBackground(long _nativeRef, int trackId);
        private native byte[] native_trackIcon(long _nativeRef, int trackId);
    }
}
