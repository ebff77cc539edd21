/*
 * Reports whether a char falls in one of six half-open Unicode ranges: CJK Unified Ideographs,
 * Hiragana, Katakana, Hangul Syllables, CJK Extension A, or CJK Compatibility Ideographs.
 */
package app.util;

public abstract class CjkCharUtil {

    public static final boolean isCjkCharacter(char c) {
        if ('一' <= c && c < 40960) {
            return true;
        }
        if ('぀' <= c && c < '゠') {
            return true;
        }
        if ('゠' <= c && c < 12544) {
            return true;
        }
        if ('가' <= c && c < '\ud7a4') {
            return true;
        }
        if ('㐀' <= c && c < '䷀') {
            return true;
        }
        return '\uf900' <= c && c < 64256;
    }
}
