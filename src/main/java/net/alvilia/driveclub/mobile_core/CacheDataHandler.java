/*
 * Receives one cache item's bytes, tagged with the resource id and the item key, through onData,
 * as the handler given to CacheProvider.getData. The nested proxy passes each call, with its
 * arguments unchanged, to a native object behind a long handle and frees that object once.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CacheDataHandler {
    public abstract void onData(String id, String key, byte[] data);

    private static final class CppProxy extends CacheDataHandler {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is rejected here, so every proxy that exists holds a nonzero handle
            // until destroy runs.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        /**
         * The finalizer calls destroy, so a proxy that was never destroyed explicitly still frees
         * its native object when it is collected; the atomic flag keeps this from freeing it
         * twice.
         */
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        public void onData(String id, String key, byte[] data)
        {
            // The same destroyed-object check guards every forwarding method, and it only acts
            // with assertions enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onData(this.nativeRef, id, key, data);
        }
        private native void native_onData(long _nativeRef, String id, String key, byte[] data);

        private native void nativeDestroy(long nativeRef);
    }
}
