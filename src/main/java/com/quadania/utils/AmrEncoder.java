package com.quadania.utils;

/** Encoder for creating AMR files from PCM data. */
public class AmrEncoder {
    static {
        // Runs once when the class is first used, so the native library must be packaged or every
        // native call below fails.
        System.loadLibrary("amr-codec");
    }

    /**
     * Initializes the AMR encoder.
     *
     * @param mode AMR mode.
     */
    public static native void init(int mode);

    /**
     * Encodes the given PCM data with AMR into outputData.
     *
     * @param inputData PCM data to encode.
     */
    public static native int encode(int encMode, short[] inputData, byte[] outputData);

    /**
     * Cleanup the AMR encoder.
     */
    public static native void exit();

    /** Valid AMR modes. */
    public enum AmrMode {
        MR475, MR515, MR59, MR67,
        MR74, MR795, MR102, MR122, MRDTX, N_MODES
    }
}
