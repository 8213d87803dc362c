/*
 * Host platform recorded in CoreConfig: iOS or Android.
 */
package net.alvilia.driveclub.mobile_core;

public enum PlatformType {
    IOS_PLATFORM,
    ANDROID_PLATFORM;
}
