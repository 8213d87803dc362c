package net.alvilia.driveclub.mobile_core;

/**
 * Abstract hook: each execute call hands over one AsyncExecutable to schedule.
 */
public abstract class AsyncProvider {
    /**
      * Method invoked for any work that needs to be performed asynchronously
      */
    public abstract void execute(AsyncExecutable executable);
}
