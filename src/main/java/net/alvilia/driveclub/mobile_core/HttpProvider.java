/*
 * Hook that runs one HTTP request and reports the result to a handler.
 */
package net.alvilia.driveclub.mobile_core;

public abstract class HttpProvider {

    public abstract void execute(HttpProviderRequest httpRequest, HttpProviderHandler handler);
}
