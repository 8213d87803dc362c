/*
 * Defines a unit of work with two entry points, run and complete, that callers invoke. The nested
 * proxy forwards each call to a native object identified by a long handle. That handle is released
 * exactly once, either through an explicit destroy or when the garbage collector finalizes the
 * proxy.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncExecutable {
    public abstract void run();

    public abstract void complete();

    private static final class CppProxy extends AsyncExecutable {
        /**
         * Handle to the native counterpart. Every method below passes it as the first argument of
         * the matching native call.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet flips the flag and returns the old value in one atomic step, so when two
            // threads call destroy at once only the first one reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        public void run()
        {
            // This guard fires only when the JVM runs with assertions enabled; otherwise a
            // destroyed proxy still passes its released handle to the native call.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_run(this.nativeRef);
        }
        private native void native_run(long _nativeRef);

        public void complete()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_complete(this.nativeRef);
        }
        private native void native_complete(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
