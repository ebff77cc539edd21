package app.graphics;

import app.io.BitReader;

import android.graphics.Rect;

import java.util.Arrays;

public final class RunLengthDecoder {
   public final int[] palette = new int[4];
   public Rect clip;
   public int width;
   public int height;
   public int lastIndex = -1;
   public int currentIndex = -1;
   public boolean hasRuns;
   public boolean hasAlpha;
   public int[] pixels;

   /**
    * Replaces the alpha byte with a 4-bit alpha scaled by 17, so 15 gives 255 and 8 gives 136; the
    * low 24 bits of color stay as they are.
    */
   public static int withAlpha(int color, int alpha) {
      return color & 16777215 | alpha * 17 << 24;
   }

   /**
    * An out-of-range index reads element 0 instead; an empty array still throws.
    */
   public static int safeGet(int[] values, int index) {
      int value;
      if (index >= 0 && index < values.length) {
         value = values[index];
      } else {
         value = values[0];
      }

      return value;
   }

   public final void decodeRuns(BitReader reader, boolean evenLines, Rect bounds, int[] output) {
      int lineWidth = bounds.width();
      int lineCount = bounds.height();
      int line;
      if (evenLines) {
         line = 0;
      } else {
         line = 1;
      }

      int offset = lineWidth * line;

      while(true) {
         int x = 0;

         while(true) {
            int limit = 1;
            int code = 0;
            int colorIndex;
            int runLength;

            // read 4-bit groups until the code reaches the threshold for its length
            while(true) {
               // A code takes one to four nibbles: limit goes 1, 4, 16, 64, 256, and reading stops
               // once the code reaches the limit or after the fourth nibble. Nibble 0x9 gives
               // color 1 and a run of 2; nibbles 0x1 and 0x5 give 0x15, color 1 and a run of 5; a
               // code below 4 fills the rest of the line.
               if (code >= limit || limit > 64) {
                  colorIndex = code & 3;
                  if (code < 4) {
                     runLength = lineWidth;
                  } else {
                     runLength = code >> 2;
                  }
                  break;
               }

               if (reader.bitsLeft() < 4) {
                  colorIndex = -1;
                  runLength = 0;
                  break;
               }

               code = code << 4 | reader.readBits(4);
               limit <<= 2;
            }

            // When the input runs out of bits, decoding ends, even in the middle of a line.
            if (colorIndex < 0) {
               return;
            }

            // The run is clamped to the line end, so it never spills into the next row.
            int run = Math.min(runLength, lineWidth - x);
            if (run > 0) {
               int end = offset + run;
               Arrays.fill(output, offset, end, this.palette[colorIndex]);
               x += run;
               offset = end;
            }

            if (x >= lineWidth) {
               line += 2;
               if (line >= lineCount) {
                  return;
               }

               offset = line * lineWidth;
               // Each new line starts on a byte boundary of the input.
               reader.byteAlign();
               break;
            }
         }
      }
   }
}
