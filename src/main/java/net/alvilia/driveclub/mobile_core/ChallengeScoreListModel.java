/*
 * Identifies a challenge's score list by the challenge ref and a ScoreListType, and hands out its
 * current contents as a ChallengeScoreListModelVersion. The nested proxy forwards each getter to a
 * native object through a long handle. Items are read through the version, not through this model.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callers take the current version, then read size and the items from that version.
 */
public abstract class ChallengeScoreListModel {
    /** Get the challenge ref for this model */
    public abstract String challengeRef();

    /** Get the list type for this model */
    public abstract net.alvilia.driveclub.mobile_core.ScoreListType type();

    /** Current version of the list */
    public abstract net.alvilia.driveclub.mobile_core.ChallengeScoreListModelVersion currentVersion();

    /**
     * Holds one native score list. It follows the same destroy-once and finalize pattern as the
     * other proxies.
     */
    private static final class CppProxy extends ChallengeScoreListModel {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        public String challengeRef()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_challengeRef(this.nativeRef);
        }
        private native String native_challengeRef(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.ScoreListType type()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_type(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.ScoreListType native_type(long _nativeRef);

        /**
         * Each call goes to native code and returns a version object, so a caller holding an
         * earlier version may see different contents from a later call.
         */
        public net.alvilia.driveclub.mobile_core.ChallengeScoreListModelVersion currentVersion()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_currentVersion(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.ChallengeScoreListModelVersion native_currentVersion(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
