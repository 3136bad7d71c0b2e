package com.oblalor.android.lib.camera;

/**
 * The camera could not be opened or used.
 */
public class CameraHardwareException extends Exception {

    /**
     * Fixed id; this class adds no fields of its own to serialize.
     */
    private static final long serialVersionUID = 1L;

    public CameraHardwareException(String message) {
        super(message);
    }

    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
