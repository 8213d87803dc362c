/*
 * Tags whether a NotificationAttribute's int or string value applies.
 */
package net.alvilia.driveclub.mobile_core;

public enum NotificationAttributeType {
    INT_ATTR,
    STRING_ATTR;
}
