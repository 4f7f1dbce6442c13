/*
 * Keeps one static animation duration scale, 1.0 until replaced; the setter logs each new value
 * before storing it.
 */
package com.android.launcher3;

public class QuickstepTransitionManagerConfig {
    // Scale of animation durations, default value = 1.0F
    private static float sAnimScale = 1.0F;

    public static float getAnimScale() {
        return sAnimScale;
    }

    public static void setAnimScale(float animScale) {
        Logger.logd("animScale: ", animScale);
        sAnimScale = animScale;
    }

}
