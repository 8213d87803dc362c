/*
 * Categories of core errors, reported through the error notification's integer attribute.
 */
package net.alvilia.driveclub.mobile_core;

public enum CoreErrorCode {
    GENERAL_ERROR,
    NETWORK_ERROR,
    AUTH_ERROR,
    RESOURCE_ERROR,
    TELEMETRY_ERROR;
}
