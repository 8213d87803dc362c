/*
 * Exposes one challenge card as read-only getters: the challenge ref, whether it can be accepted,
 * the leading and trailing scores, and the delta between them. Every getter in the nested proxy
 * checks that the proxy has not been destroyed. It then returns whatever the native call on its
 * handle yields, so each call reads fresh from the native object with no Java-side caching.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ChallengeCardModel {
    /** Gets the challenge ref for the challenge model this card is showing */
    public abstract String challengeRef();

    /** Gets whether this challenge is acceptable. */
    public abstract boolean acceptable();

    /** Gets the trailing score for the challenge */
    public abstract Score trailingScore();

    /** Gets the leading score for the challenge */
    public abstract Score leadingScore();

    /** Gets the score delta for the challenge */
    public abstract ScoreDelta delta();

    /**
     * Wraps a native card object. Its lifetime follows the shared pattern: a nonzero handle at
     * construction, at most one nativeDestroy, and finalize as the fallback.
     */
    private static final class CppProxy extends ChallengeCardModel {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // The local variable shadows the field and holds the flag's value before this call. A
            // true value means the native object is already gone.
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

        public boolean acceptable()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_acceptable(this.nativeRef);
        }
        private native boolean native_acceptable(long _nativeRef);

        /**
         * The proxy declares the getters in a different order from the abstract class; order has
         * no effect, since each getter overrides by name.
         */
        public Score leadingScore()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_leadingScore(this.nativeRef);
        }
        private native Score native_leadingScore(long _nativeRef);

        public Score trailingScore()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_trailingScore(this.nativeRef);
        }
        private native Score native_trailingScore(long _nativeRef);

        /**
         * Returns a ScoreDelta built by the native side, not a value computed in Java from the two
         * scores above.
         */
        public ScoreDelta delta()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_delta(this.nativeRef);
        }
        private native ScoreDelta native_delta(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
