/*
 * Represents a single version of a score list as a count and index-based access to Score items.
 * The nested proxy forwards both calls to a native object through a long handle.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ChallengeScoreListModelVersion {
    public abstract int size();

    /**
     * Meaningful indexes run from 0 to size() - 1; this abstract method declares no range
     * checking.
     */
    public abstract net.alvilia.driveclub.mobile_core.Score itemAtIndex(int index);

    private static final class CppProxy extends ChallengeScoreListModelVersion {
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

        public int size()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_size(this.nativeRef);
        }
        private native int native_size(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.Score itemAtIndex(int index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The index goes to native code unchecked, and the Score returned is whatever native
            // code builds for that position.
            return native_itemAtIndex(this.nativeRef, index);
        }
        private native net.alvilia.driveclub.mobile_core.Score native_itemAtIndex(long _nativeRef, int index);

        private native void nativeDestroy(long nativeRef);
    }
}
