package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/**
 * Stand-in for Fresco's entry point (the served Fresco stops in SoLoader on this host).
 * The app calls only initialize, and draws no image through Fresco.
 */
public class Fresco {

    /**
     * Empty here; Fresco itself sets up its image pipeline.
     */
    public static void initialize(Context context) {
    }
}
