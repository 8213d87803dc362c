/*
 * Defines the operations for one signed-in session: reading the user's online id, submitting
 * friend ids, and getting or refreshing challenge list, challenge, card and score-list models,
 * plus a telemetry object. The nested proxy forwards each operation to a native method, passing
 * the long handle it holds. Every forwarding method asserts the proxy is not destroyed. The handle
 * is released at most once, either by an explicit destroy or by the finalizer. The two string
 * constants name a session-change notification and its ended-session attribute key.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Session {
    /** Notification for a change of the Session */
    public static final String SESSION_DID_CHANGE_NOTIFICATION = "session_did_change_notification";

    /** Notification attribute key for an ended session */
    public static final String SESSION_ENDED_ATTRIBUTE = "session_ended_attribute";

    public abstract String onlineId();

    public abstract void submitFriends(ArrayList<String> onlineIds);

    public abstract ChallengeListModel challengeListModel(ChallengeListType type);

    public abstract void refreshChallengeList(ChallengeListType type, boolean invalidateChallenges);

    public abstract ChallengeModel challengeModel(String ref);

    public abstract void refreshChallenge(String ref);

    public abstract void acceptChallenge(String ref);

    public abstract void emojiChallenge(String ref, String emoji);

    public abstract ChallengeCardModel challengeCardModel(String ref);

    public abstract ChallengeScoreListModel challengeScoreListModel(String ref);

    public abstract Telemetry telemetry();

    /**
     * Holds a native handle and adds no logic of its own; each method is a one-line forward, so
     * behaviour on null or unknown refs is decided natively.
     */
    private static final class CppProxy extends Session
    {
        /**
         * Nonzero handle owned by this proxy and released through nativeDestroy; it is final, so
         * every call after destroy still passes the same value.
         */
        private final long nativeRef;
        /**
         * Atomic because destroy can run both on a caller thread and on the finalizer thread, and
         * only one of them may release the handle.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle would reach every native call, so it fails here at construction
            // instead.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet returns the old value. The first call sees false and releases the handle;
            // a second call sees true and skips the release, so the handle is never freed twice.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the handle if no caller destroyed the proxy; if destroy already ran, the
            // flag makes this a no-op.
            destroy();
            super.finalize();
        }

        @Override
        public String onlineId()
        {
            // The check runs only when assertions are enabled; otherwise the call proceeds
            // regardless, so callers must not use the proxy after destroy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_onlineId(this.nativeRef);
        }
        private native String native_onlineId(long nativeRef);

        @Override
        public void submitFriends(ArrayList<String> onlineIds)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The list object itself is handed to native code unchanged.
            native_submitFriends(this.nativeRef, onlineIds);
        }
        private native void native_submitFriends(long nativeRef, ArrayList<String> onlineIds);

        @Override
        public ChallengeListModel challengeListModel(ChallengeListType type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_challengeListModel(this.nativeRef, type);
        }
        private native ChallengeListModel native_challengeListModel(long nativeRef, ChallengeListType type);

        @Override
        public void refreshChallengeList(ChallengeListType type, boolean invalidateChallenges)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // invalidateChallenges is passed through as given; what it discards is decided
            // natively.
            native_refreshChallengeList(this.nativeRef, type, invalidateChallenges);
        }
        private native void native_refreshChallengeList(long nativeRef, ChallengeListType type, boolean invalidateChallenges);

        @Override
        public ChallengeModel challengeModel(String ref)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_challengeModel(this.nativeRef, ref);
        }
        private native ChallengeModel native_challengeModel(long nativeRef, String ref);

        @Override
        public void refreshChallenge(String ref)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_refreshChallenge(this.nativeRef, ref);
        }
        private native void native_refreshChallenge(long nativeRef, String ref);

        @Override
        public void acceptChallenge(String ref)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_acceptChallenge(this.nativeRef, ref);
        }
        private native void native_acceptChallenge(long nativeRef, String ref);

        @Override
        public void emojiChallenge(String ref, String emoji)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_emojiChallenge(this.nativeRef, ref, emoji);
        }
        private native void native_emojiChallenge(long nativeRef, String ref, String emoji);

        @Override
        public ChallengeCardModel challengeCardModel(String ref)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_challengeCardModel(this.nativeRef, ref);
        }
        private native ChallengeCardModel native_challengeCardModel(long nativeRef, String ref);

        @Override
        public ChallengeScoreListModel challengeScoreListModel(String ref)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_challengeScoreListModel(this.nativeRef, ref);
        }
        private native ChallengeScoreListModel native_challengeScoreListModel(long nativeRef, String ref);

        @Override
        public Telemetry telemetry()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns the native result without wrapping, so any release of that object is up to
            // the Telemetry it is.
            return native_telemetry(this.nativeRef);
        }
        private native Telemetry native_telemetry(long nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
