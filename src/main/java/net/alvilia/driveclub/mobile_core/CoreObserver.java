/*
 * Callback receiving a notification name and its attributes keyed by name.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.HashMap;

public abstract class CoreObserver {

    public abstract void handleNotification(String notification, HashMap<String, NotificationAttribute> info);
}
