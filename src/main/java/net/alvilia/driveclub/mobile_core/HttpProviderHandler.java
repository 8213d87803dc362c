/*
 * Receives HTTP responses; its nested proxy forwards each response to a native object identified
 * by a long handle and releases that object at most once.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpProviderHandler {

    public abstract void onResponse(HttpProviderResponse response);

    private static final class CppProxy extends HttpProviderHandler
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected at construction, so a proxy never wraps a zero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet lets only the first call release the native object, even when destroy runs
            // explicitly and later again from finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize()
                throws Throwable
        {
            destroy();
            super.finalize();
        }
        @Override
        public void onResponse(HttpProviderResponse response)
        {
            // This check runs only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onResponse(this.nativeRef, response);
        }
        private native void nativeDestroy(long _nativeRef);
        private native void native_onResponse(long _nativeRef, HttpProviderResponse response);
    }
}
