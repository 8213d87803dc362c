/*
 * Holds two string constants that code can share as key names.
 */
package com.ralverio.evolution.driveclub.android.gcm;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
