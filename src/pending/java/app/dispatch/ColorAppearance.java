/*
 * Converts between packed ARGB colors and CAM16 appearance values. The forward direction uses the
 * default viewing conditions from ThumbnailRequest2: it linearizes the channels, maps them to XYZ
 * and cone space, applies adaptation and compression, then derives hue, lightness, chroma and the
 * UCS axes. Values can also be built directly from lightness, chroma and hue without touching RGB.
 * The inverse runs the model backwards under any given conditions to a packed color.
 */
package app.dispatch;

import android.graphics.Color;

import app.color.XyzColor;

public final class ColorAppearance {
  /**
   * Both factories compute this as 1.7·L/(1 + 0.007·L) from the lightness L; for lightness 50 that
   * is 85 / 1.35, about 62.96.
   */
  public final float brightness;
  public final float chroma;
  public final float hue;
  public final float lightness;
  /**
   * UCS red-green and yellow-blue coordinates: the log-compressed colorfulness projected onto the
   * hue angle.
   */
  public final float redGreenAxis;
  public final float yellowBlueAxis;

  public ColorAppearance(float hue, float chroma, float lightness, float brightness, float redGreenAxis, float yellowBlueAxis) {
    this.hue = hue;
    this.chroma = chroma;
    this.lightness = lightness;
    this.brightness = brightness;
    this.redGreenAxis = redGreenAxis;
    this.yellowBlueAxis = yellowBlueAxis;
  }

  public static ColorAppearance fromArgb(int argb) {
    ThumbnailRequest2 conditions = ThumbnailRequest2.DEFAULT;
    float red = MediaItemBase.linearized(Color.red(argb));
    float green = MediaItemBase.linearized(Color.green(argb));
    float blue = MediaItemBase.linearized(Color.blue(argb));
    float[][] rgbToXyz = MediaItemBase.rgbToXyz;
    float[] xRow = rgbToXyz[0];
    float x = xRow[2] * blue + (xRow[1] * green + xRow[0] * red);
    float[] yRow = rgbToXyz[1];
    float y = yRow[2] * blue + (yRow[1] * green + yRow[0] * red);
    float[] zRow = rgbToXyz[2];
    float z = blue * zRow[2] + (green * zRow[1] + red * zRow[0]);
    float[][] xyzToCone = MediaItemBase.xyzToCone;
    float[] rRow = xyzToCone[0];
    float coneR = rRow[2] * z + (rRow[1] * y + rRow[0] * x);
    float[] gRow = xyzToCone[1];
    float coneG = gRow[2] * z + (gRow[1] * y + gRow[0] * x);
    float[] bRow = xyzToCone[2];
    float coneB = z * bRow[2] + (y * bRow[1] + x * bRow[0]);
    float[] rgbAdaptation = conditions.rgbAdaptation;
    float adaptedR = rgbAdaptation[0] * coneR;
    float adaptedG = rgbAdaptation[1] * coneG;
    float adaptedB = rgbAdaptation[2] * coneB;
    float luminanceAdaptation = conditions.luminanceAdaptation;
    float powR = (float) Math.pow(Math.abs(adaptedR) * luminanceAdaptation / 100.0, 0.42);
    float powG = (float) Math.pow(Math.abs(adaptedG) * luminanceAdaptation / 100.0, 0.42);
    float powB = (float) Math.pow(Math.abs(adaptedB) * luminanceAdaptation / 100.0, 0.42);
    // Compression keeps the sign of each adapted response and saturates toward ±400 as the power
    // term grows, since 400·p/(p + 27.13) approaches 400.
    float compressedR = Math.signum(adaptedR) * 400.0f * powR / (powR + 27.13f);
    float compressedG = Math.signum(adaptedG) * 400.0f * powG / (powG + 27.13f);
    float compressedB = Math.signum(adaptedB) * 400.0f * powB / (powB + 27.13f);
    double compressedBlue = compressedB;
    // Opponent axes weight the responses 11, -12, 1 over 11 for red-green and 1, 1, -2 over 9 for
    // yellow-blue, so a neutral color with equal responses gives 0 on both.
    float redGreen = (float) (compressedG * -12.0 + compressedR * 11.0 + compressedBlue) / 11.0f;
    float yellowBlue = (float) (compressedR + compressedG - compressedBlue * 2.0) / 9.0f;
    float scaledG = compressedG * 20.0f;
    float opponentSum = (21.0f * compressedB + (compressedR * 20.0f + scaledG)) / 20.0f;
    float achromatic = (compressedR * 40.0f + scaledG + compressedB) / 20.0f;
    float hue = (float) Math.atan2(yellowBlue, redGreen) * 180.0f / 3.1415927f;
    // atan2 yields -180 to 180 degrees, so negative values wrap into 0 to 360; -90 becomes 270.
    if (hue < 0.0f) {
      hue += 360.0f;
    } else if (hue >= 360.0f) {
      hue -= 360.0f;
    }
    float hueRadians = 3.1415927f * hue / 180.0f;
    float achromaticResponse = achromatic * conditions.backgroundInduction;
    float whiteAchromatic = conditions.whiteAchromatic;
    float surround = conditions.surround;
    float lightness = (float) Math.pow(achromaticResponse / whiteAchromatic, conditions.lightnessExponent * surround) * 100.0f;
    Math.sqrt(lightness / 100.0f);
    float whitePlusFour = whiteAchromatic + 4.0f;
    // Hues below 20.14 degrees are shifted up by 360 before the eccentricity cosine, so hue 10 is
    // evaluated as 370.
    float chromaticStrength = (float) (Math.cos((hue < 20.14 ? hue + 360.0f : hue) * 3.141592653589793 / 180.0 + 2.0) + 3.8)
        * 0.25f * 3846.1538f * conditions.surroundChromatic * conditions.chromaticInduction
        * (float) Math.sqrt(yellowBlue * yellowBlue + redGreen * redGreen) / (opponentSum + 0.305f);
    float chromaScale = (float) Math.pow(1.64 - Math.pow(0.29, conditions.backgroundRatio), 0.73) * (float) Math.pow(chromaticStrength, 0.9);
    float chroma = chromaScale * (float) Math.sqrt(lightness / 100.0);
    float colorfulness = conditions.luminanceAdaptationRoot * chroma;
    Math.sqrt(chromaScale * surround / whitePlusFour);
    // Colorfulness is log-compressed for the UCS axes. Since 43.85965 is 1/0.0228, a small
    // colorfulness M maps to about M.
    float ucsColorfulness = (float) Math.log(colorfulness * 0.0228f + 1.0f) * 43.85965f;
    float redGreenAxis = ucsColorfulness * (float) Math.cos(hueRadians);
    float yellowBlueAxis = ucsColorfulness * (float) Math.sin(hueRadians);
    return new ColorAppearance(hue, chroma, lightness, 1.7f * lightness / (0.007f * lightness + 1.0f), redGreenAxis, yellowBlueAxis);
  }

  /**
   * Takes hue in degrees. Lightness and chroma are stored as given, and only brightness and the
   * UCS axes are computed from them.
   */
  public static ColorAppearance fromJch(float lightness, float chroma, float hue) {
    ThumbnailRequest2 conditions = ThumbnailRequest2.DEFAULT;
    float surround = conditions.surround;
    double lightnessRatio = lightness / 100.0;
    Math.sqrt(lightnessRatio);
    float whitePlusFour = conditions.whiteAchromatic + 4.0f;
    float colorfulness = conditions.luminanceAdaptationRoot * chroma;
    Math.sqrt(chroma / (float) Math.sqrt(lightnessRatio) * conditions.surround / whitePlusFour);
    float ucsColorfulness = (float) Math.log(colorfulness * 0.0228 + 1.0) * 43.85965f;
    double hueRadians = 3.1415927f * hue / 180.0f;
    float redGreenAxis = ucsColorfulness * (float) Math.cos(hueRadians);
    float yellowBlueAxis = ucsColorfulness * (float) Math.sin(hueRadians);
    return new ColorAppearance(hue, chroma, lightness, 1.7f * lightness / (0.007f * lightness + 1.0f), redGreenAxis, yellowBlueAxis);
  }

  public final int toXyz(ThumbnailRequest2 conditions) {
    float chroma = this.chroma;
    float lightness = this.lightness;
    double lightnessValue;
    float alpha;
    // Alpha stays 0 when chroma or lightness is 0, which avoids dividing by sqrt(0) for black or
    // neutral colors.
    if (chroma != 0.0 && (lightnessValue = lightness) != 0.0) {
      alpha = chroma / (float) Math.sqrt(lightnessValue / 100.0);
    } else {
      alpha = 0.0f;
    }
    // Undoes the chroma scaling: raising to 1/0.9 reverses the 0.9 power applied in the forward
    // direction.
    float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, conditions.backgroundRatio), 0.73), 1.1111111111111112);
    double hueRadians = hue * 3.1415927f / 180.0f;
    float eccentricity = (float) (Math.cos(2.0 + hueRadians) + 3.8) * 0.25f;
    // Inverts the lightness power: L/100 raised to 1/(surround·lightnessExponent) gives the
    // achromatic response relative to white.
    float lightnessRoot = (float) Math.pow(lightness / 100.0, 1.0 / conditions.surround / conditions.lightnessExponent);
    float achromatic = conditions.whiteAchromatic * lightnessRoot;
    float chromaticFactor = eccentricity * 3846.1538f * conditions.surroundChromatic * conditions.chromaticInduction;
    float achromaticScaled = achromatic / conditions.backgroundInduction;
    float hueSin = (float) Math.sin(hueRadians);
    float hueCos = (float) Math.cos(hueRadians);
    // Solves the opponent equations for the magnitude along the hue direction. When t is 0, gamma
    // is 0 and both axes vanish, giving a neutral color.
    float gamma = (0.305f + achromaticScaled) * 23.0f * t / (t * 108.0f * hueSin + (11.0f * t * hueCos + chromaticFactor * 23.0f));
    float redGreen = hueCos * gamma;
    float yellowBlue = gamma * hueSin;
    float scaledAchromatic = achromaticScaled * 460.0f;
    // Recovers the three compressed cone responses from the achromatic signal and the two axes,
    // all sharing the divisor 1403.
    float compressedR = (288.0f * yellowBlue + (451.0f * redGreen + scaledAchromatic)) / 1403.0f;
    float compressedG = (scaledAchromatic - 891.0f * redGreen - 261.0f * yellowBlue) / 1403.0f;
    float compressedB = (scaledAchromatic - redGreen * 220.0f - yellowBlue * 6300.0f) / 1403.0f;
    // Inverse compression: a response magnitude beyond 400 makes the fraction negative, and max
    // clamps it to 0.
    float baseR = (float) Math.max(0.0, Math.abs(compressedR) * 27.13 / (400.0 - Math.abs(compressedR)));
    float signR = Math.signum(compressedR);
    float inverseAdaptation = 100.0f / conditions.luminanceAdaptation;
    float adaptedR = signR * inverseAdaptation * (float) Math.pow(baseR, 2.380952380952381);
    float baseG = (float) Math.max(0.0, Math.abs(compressedG) * 27.13 / (400.0 - Math.abs(compressedG)));
    float adaptedG = Math.signum(compressedG) * inverseAdaptation * (float) Math.pow(baseG, 2.380952380952381);
    float baseB = (float) Math.max(0.0, Math.abs(compressedB) * 27.13 / (400.0 - Math.abs(compressedB)));
    float adaptedB = Math.signum(compressedB) * inverseAdaptation * (float) Math.pow(baseB, 2.380952380952381);
    float[] rgbAdaptation = conditions.rgbAdaptation;
    float coneR = adaptedR / rgbAdaptation[0];
    float coneG = adaptedG / rgbAdaptation[1];
    float coneB = adaptedB / rgbAdaptation[2];
    float[][] coneToXyz = MediaItemBase.coneToXyz;
    float[] xRow = coneToXyz[0];
    float x = xRow[2] * coneB + (xRow[1] * coneG + xRow[0] * coneR);
    float[] yRow = coneToXyz[1];
    float y = yRow[2] * coneB + (yRow[1] * coneG + yRow[0] * coneR);
    float[] zRow = coneToXyz[2];
    // The last row gives Z, and the packed result comes from XyzColor.toArgb, so the method
    // returns a color int rather than XYZ values.
    return XyzColor.toArgb(x, y, coneB * zRow[2] + (coneG * zRow[1] + coneR * zRow[0]));
  }
}
