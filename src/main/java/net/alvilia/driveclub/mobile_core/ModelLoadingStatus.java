package net.alvilia.driveclub.mobile_core;

/**
 * Values describe the current status of data representation in the model.
 *
 */
public enum ModelLoadingStatus {
    /**
     * NOT_FOUND and FAILED are outcomes distinct from LOADED_OK.
     */
    NOT_LOADED,
    LOADED_OK,
    NOT_FOUND,
    FAILED;
}
