package net.alvilia.driveclub.mobile_core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The attribute keys index the info map that comes with CORE_DID_ERROR_NOTIFICATION.
 */
public abstract class CoreError {

    /**
     * Key of the error code attribute.
     */
    public static final String ERROR_CODE_ATTRIBUTE = "error_code_attribute";
    /**
     * Key of the error description attribute.
     */
    public static final String ERROR_DESCRIPTION_ATTRIBUTE = "error_description_attribute";
    /**
     * Key of the error reason attribute.
     */
    public static final String ERROR_REASON_ATTRIBUTE = "error_reason_attribute";
    /**
     * Notification for errors. The error code is carried in the ERROR_CODE_ATTRIBUTE integer attribute and matches
     * CoreErrorCode; description and reason are carried in ERROR_DESCRIPTION_ATTRIBUTE and ERROR_REASON_ATTRIBUTE.
     */
    public static final String CORE_DID_ERROR_NOTIFICATION = "core_did_error_notification";

    private static final class CppProxy extends CoreError
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected here, so destroy never passes a null native pointer.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet makes destroy run once, even across threads. Only the first caller,
            // explicit or finalizer, frees the native object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Frees the native object when destroy was never called explicitly.
         */
        protected void finalize()
                throws Throwable
        {
            destroy();
            super.finalize();
        }

        private native void nativeDestroy(long _nativeRef);
    }
}
