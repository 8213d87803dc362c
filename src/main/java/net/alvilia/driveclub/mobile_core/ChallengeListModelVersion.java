/*
 * Represents a single version of a challenge list: its item count, each item as a string ref, a
 * membership test, the diff against another version, and its loading status. Each getter in the
 * nested proxy forwards to a native object through a long handle. Comparing versions is done on
 * that native side by diffFromVersion.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ChallengeListModelVersion {
    /**
     * Valid indexes for itemAtIndex run from 0 to size() - 1. A size of 0 means no index is valid.
     */
    public abstract int size();

    /**
     * Returns the item ref stored at that position in this version.
     */
    public abstract String itemAtIndex(int index);

    public abstract boolean containsItem(String item);

    /**
     * Compares this version with the one passed in and returns a ListModelDiff. The proxy passes
     * the argument object through to native code as it is.
     */
    public abstract net.alvilia.driveclub.mobile_core.ListModelDiff diffFromVersion(net.alvilia.driveclub.mobile_core.ChallengeListModelVersion version);

    /**
     * The loading status is read per version, so two versions of the same list can report
     * different statuses.
     */
    public abstract net.alvilia.driveclub.mobile_core.ModelLoadingStatus loadingStatus();

    /**
     * Wraps a native version object. Each method asserts that the proxy is not destroyed before
     * using the handle.
     */
    private static final class CppProxy extends ChallengeListModelVersion {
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

        public String itemAtIndex(int index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The index goes to native code unchecked, so the Java side adds no bounds check for
            // values outside 0 to size() - 1.
            return native_itemAtIndex(this.nativeRef, index);
        }
        private native String native_itemAtIndex(long _nativeRef, int index);

        public boolean containsItem(String item)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_containsItem(this.nativeRef, item);
        }
        private native boolean native_containsItem(long _nativeRef, String item);

        public net.alvilia.driveclub.mobile_core.ListModelDiff diffFromVersion(net.alvilia.driveclub.mobile_core.ChallengeListModelVersion version)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The argument may be another CppProxy or a Java subclass; this side does no type
            // check before the native call.
            return native_diffFromVersion(this.nativeRef, version);
        }
        private native net.alvilia.driveclub.mobile_core.ListModelDiff native_diffFromVersion(long _nativeRef, net.alvilia.driveclub.mobile_core.ChallengeListModelVersion version);

        public net.alvilia.driveclub.mobile_core.ModelLoadingStatus loadingStatus()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_loadingStatus(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.ModelLoadingStatus native_loadingStatus(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
