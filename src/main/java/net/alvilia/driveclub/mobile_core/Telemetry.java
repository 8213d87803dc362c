/*
 * Reports which challenge list type or which challenge reference the user selected. The nested
 * proxy forwards both reports to native methods with its handle. It releases that handle at most
 * once, through destroy or the finalizer, and asserts before each call that it has not been
 * destroyed.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Telemetry {
    public abstract void selectedChallengeList(ChallengeListType type);

    public abstract void selectedChallenge(String ref);

    private static final class CppProxy extends Telemetry
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle so no native call receives it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // Only the first destroy call releases the handle, because getAndSet reports whether
            // an earlier call got there first.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void selectedChallengeList(ChallengeListType type)
        {
            // Enforced only with assertions enabled; without them a call after destroy still
            // reaches native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_selectedChallengeList(this.nativeRef, type);
        }
        private native void native_selectedChallengeList(long nativeRef, ChallengeListType type);

        @Override
        public void selectedChallenge(String ref)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_selectedChallenge(this.nativeRef, ref);
        }
        private native void native_selectedChallenge(long nativeRef, String ref);

        private native void nativeDestroy(long nativeRef);
    }
}
