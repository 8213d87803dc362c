/*
 * Inherits all message handling unchanged from the Play services GcmListenerService base class.
 */
package com.ralverio.evolution.driveclub.android.gcm;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {
    
}
