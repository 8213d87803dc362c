/*
 * Entry point of the library. newCore builds a JavaCore from a config, an observer, providers for
 * HTTP, crypto, preferences, cache and async work, and an initial AppState. The instance then
 * handles login and logout, reports the session and resources model, and takes app-state changes
 * and memory warnings. Some getters work only after login. The static emoji list is built entirely
 * in Java, and fakeError reaches into JavaCore.sLast. The nested proxy is a second implementation
 * that forwards every abstract method to a native object through a long handle.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Core {
    /**
          * Builds core library.
          * Some getters won't work until you've called login.
          */
    public static net.alvilia.driveclub.mobile_core.Core newCore(net.alvilia.driveclub.mobile_core.CoreConfig config, net.alvilia.driveclub.mobile_core.CoreObserver observer, net.alvilia.driveclub.mobile_core.HttpProvider httpProvider, net.alvilia.driveclub.mobile_core.CryptoProvider cryptoProvider, net.alvilia.driveclub.mobile_core.PreferencesProvider preferencesProvider, net.alvilia.driveclub.mobile_core.CacheProvider cacheProvider, net.alvilia.driveclub.mobile_core.AsyncProvider asyncProvider, net.alvilia.driveclub.mobile_core.AppState initialState) {
        // Passes every argument to JavaCore in the same order. The CppProxy below is not used by
        // this factory.
        return new JavaCore(config, observer, httpProvider, cryptoProvider, preferencesProvider, cacheProvider, asyncProvider, initialState);
    }

    /** Returns a list of all emoji characters supported */
    public static ArrayList<String> emojiChars() {
        // Faces, then hand gestures.
        ArrayList<String> chars = new ArrayList<>();
        // Walks the 56 code points from 0x1F600 to 0x1F637 inclusive. Each lies above U+FFFF, so
        // Character.toChars returns a surrogate pair and each added string has a length of 2.
        for (int c = 0x1F600; c <= 0x1F637; c++) chars.add(new String(Character.toChars(c)));
        // Adds nine more code points, giving 65 strings in total, with faces first and then these
        // gestures.
        for (int c : new int[] {0x1F44A, 0x1F44B, 0x1F44C, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F450, 0x1F64C, 0x1F64F}) chars.add(new String(Character.toChars(c)));
        return chars;
    }

    /**
     * Fake utility method to cause an error to occur.
     */
    public static void fakeError() {
        // Does nothing when JavaCore.sLast is null. Otherwise it reports GENERAL_ERROR with the
        // default error key and the message "Fake error".
        if (JavaCore.sLast != null) JavaCore.sLast.error(CoreErrorCode.GENERAL_ERROR, "ID_DEFAULT_ERROR", "Fake error");
    }

    /**
     * Allows login to occur.
     */
    public abstract void login(String accessToken);

    /**
     * Takes an access token like login but forwards to a separate native entry point.
     */
    public abstract void fakeLogin(String accessToken);

    /**
     * Logout of library.
     * Some getters won't work until you login.
     */
    public abstract void logout();

    /** Returns if there is a logged in session */
    public abstract boolean isLoggedIn();

    /** Returns the session for the core. */
    public abstract net.alvilia.driveclub.mobile_core.Session session();

    /** Returns the resources model for this user. */
    public abstract net.alvilia.driveclub.mobile_core.ResourcesModel resourcesModel();

    /** Elevate to a new app state */
    public abstract void elevateToAppState(net.alvilia.driveclub.mobile_core.AppState appState);

    /** Demote to a new app state */
    public abstract void demoteToAppState(net.alvilia.driveclub.mobile_core.AppState appState);

    /** Inform the core a memory warning has been received */
    public abstract void memoryWarning();

    /**
     * A native-backed implementation of Core. Each method asserts that the proxy is live, then
     * passes the handle and arguments to its native counterpart.
     */
    private static final class CppProxy extends Core {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * This is the only path to nativeDestroy. The atomic flag keeps an explicit call and a
         * later finalize from freeing the native core twice.
         */
        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        /**
         * Frees the native core at collection time if destroy was never called.
         */
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        public void login(String accessToken)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The token goes to native code unchanged; whether the session is logged in afterward
            // is reported by isLoggedIn.
            native_login(this.nativeRef, accessToken);
        }
        private native void native_login(long _nativeRef, String accessToken);

        public void fakeLogin(String accessToken)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_fakeLogin(this.nativeRef, accessToken);
        }
        private native void native_fakeLogin(long _nativeRef, String accessToken);

        public void logout()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logout(this.nativeRef);
        }
        private native void native_logout(long _nativeRef);

        public boolean isLoggedIn()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isLoggedIn(this.nativeRef);
        }
        private native boolean native_isLoggedIn(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.Session session()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_session(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.Session native_session(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.ResourcesModel resourcesModel()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_resourcesModel(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.ResourcesModel native_resourcesModel(long _nativeRef);

        /**
         * Elevate and demote are separate native calls; the Java side does not compare the new
         * state with the current one.
         */
        public void elevateToAppState(net.alvilia.driveclub.mobile_core.AppState appState)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_elevateToAppState(this.nativeRef, appState);
        }
        private native void native_elevateToAppState(long _nativeRef, net.alvilia.driveclub.mobile_core.AppState appState);

        public void demoteToAppState(net.alvilia.driveclub.mobile_core.AppState appState)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_demoteToAppState(this.nativeRef, appState);
        }
        private native void native_demoteToAppState(long _nativeRef, net.alvilia.driveclub.mobile_core.AppState appState);

        /**
         * Takes no data; it only signals the native core.
         */
        public void memoryWarning()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_memoryWarning(this.nativeRef);
        }
        private native void native_memoryWarning(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
