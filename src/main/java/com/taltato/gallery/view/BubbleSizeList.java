package com.taltato.gallery.view;

import java.util.Arrays;

/**
 * The bubble sizes of a FaceBubbleLayout in pixels, indexed in the order they were added; values
 * holds count sizes and grows as needed.
 */
public final class BubbleSizeList {
    public int[] values = new int[8];
    public int count;

    public final void add(int size) {
        if (count == values.length) {
            // Capacity doubles when the array is full: 8, 16, 32. This keeps each add amortized
            // constant time.
            values = Arrays.copyOf(values, count * 2);
        }
        values[count++] = size;
    }
}
