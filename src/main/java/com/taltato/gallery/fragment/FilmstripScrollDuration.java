package com.taltato.gallery.fragment;

import app.util.MathUtil;

public final class FilmstripScrollDuration {

    // Slow flings take 600 ms, fast ones 300 ms, linear in between.
    public static final long durationForVelocity(float velocity) {
        // Sign is ignored. Example: 5500 gives 600 - 150 = 450 ms.
        float f = Math.abs(velocity);
        long j = 600;
        if (f > 3000.0f) {
            j = f >= 8000.0f ? 300L : 600 - MathUtil.roundToLong(((f - 3000.0f) / 5000.0f) * 300L);
        }
        return j;
    }
}
