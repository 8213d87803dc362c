package net.alvilia.driveclub.mobile_core;

public abstract class PreferencesProvider {

    /**
     * Whatever comes back for a missing key is left to the implementation.
     */
    public abstract String getString(String key);
    public abstract void putString(String key, String value);

    /**
     * Removes value associated with the given key.
     */
    public abstract void remove(String key);
}
