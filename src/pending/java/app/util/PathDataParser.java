/*
 * Parses path data text into PathSegment objects, one per command letter with its numeric
 * arguments, and offers helpers to resize a float array and copy a segment array. parsePathData
 * first cuts the text into chunks that each begin with a letter, then scans each chunk for numbers
 * split by spaces, commas, a minus not after an exponent, or a second dot, and trims the collected
 * floats with resizeFloatArray.
 */
package app.util;

import app.util.StringFormatter;
import graphics.PathSegment;

import java.util.ArrayList;

public abstract class PathDataParser {

    /**
     * Returns a new array of newSize holding the first min(newSize, arr.length) values, with extra
     * slots 0; e.g. {1,2,3} gives {1,2} for size 2 and {1,2,3,0,0} for size 5. A negative size
     * throws IllegalArgumentException.
     */
    public static float[] resizeFloatArray(float[] arr, int newSize) {
        if (newSize < 0) {
            throw new IllegalArgumentException();
        } else if (arr.length < 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            int copyLength = Math.min(newSize, arr.length);
            float[] newArr = new float[newSize];
            System.arraycopy(arr, 0, newArr, 0, copyLength);
            return newArr;
        }
    }

    /**
     * Splits the text at each letter other than e or E; each chunk becomes a segment whose command
     * is its first character. An empty string yields an empty array.
     */
    public static PathSegment[] parsePathData(String pathData) {
        ArrayList pathSegments = new ArrayList();
        int start = 0;
        // start marks the current chunk's first character; end scans forward from the character
        // after it.
        int end = 1;

        while (end < pathData.length()) {
            // Skip to the next command letter; 'e' and 'E' belong to numbers
            while (end < pathData.length() && (((pathData.charAt(end) - 90) * (pathData.charAt(end) - 65) > 0 && (pathData.charAt(end) - 122) * (pathData.charAt(end) - 97) > 0) || pathData.charAt(end) == 'e' || pathData.charAt(end) == 'E')) {
                end++;
            }

            // The chunk runs up to, not including, the next letter; e.g. "M10,20L5 5" yields
            // "M10,20" and then "L5 5".
            String command = pathData.substring(start, end).trim();

            // A chunk that is only whitespace, such as spaces before the first letter, is dropped.
            if (!command.isEmpty()) {
                float[] floatParams = null;
                // z and Z take no numbers, so anything else in their chunk is ignored.
                if (command.charAt(0) == 'z' || command.charAt(0) == 'Z') {
                    floatParams = new float[0];
                } else {
                    try {
                        // Sized to the chunk length, an upper bound because each parsed number
                        // uses at least one character.
                        float[] params = new float[command.length()];
                        int paramCount = 0;
                        // Number scanning starts just past the command letter.
                        int numberStartIndex = 1;
                        int i = numberStartIndex;

                        while (i < command.length()) {
                            boolean requireDecimal = false;
                            boolean dotFound = false;
                            boolean exponential = false;
                            int nextNumberIndex = i;
                            boolean validCharacterFound = false;

                            // Finds where the number beginning at i ends: space and comma always
                            // end it; a minus ends it unless it is the first character or follows
                            // e/E; a dot ends it only when a dot was already seen.
                            while (nextNumberIndex < command.length()) {
                                char currentChar = command.charAt(nextNumberIndex);

                                switch (currentChar) {
                                    case ' ':
                                        exponential = false;
                                        validCharacterFound = true;
                                        break;
                                    case ',':
                                        exponential = false;
                                        validCharacterFound = true;
                                        break;
                                    case '-':
                                        // A leading minus or one after an exponent, as in "1e-3",
                                        // stays part of the current number.
                                        if (nextNumberIndex == i || exponential) {
                                            exponential = false;
                                            break;
                                        } else {
                                            validCharacterFound = true;
                                            exponential = false;
                                            requireDecimal = true;
                                            break;
                                        }
                                    case '.':
                                        if (dotFound) {
                                            validCharacterFound = true;
                                            exponential = false;
                                            requireDecimal = true;
                                            break;
                                        } else {
                                            exponential = false;
                                            dotFound = true;
                                            break;
                                        }
                                    case 'E':
                                        exponential = true;
                                        break;
                                    case 'e':
                                        exponential = true;
                                        break;
                                    default:
                                        exponential = false;
                                }

                                if (validCharacterFound) {
                                    break;
                                }
                                nextNumberIndex++;
                            }

                            // An empty stretch, as in ", " or two commas in a row, adds no value.
                            if (i < nextNumberIndex) {
                                params[paramCount] = Float.parseFloat(command.substring(i, nextNumberIndex));
                                paramCount++;
                            }

                            // A minus or second dot begins the next number, so i stays on it;
                            // space and comma are skipped. E.g. "L-5-3.5.5" yields -5, -3.5 and
                            // 0.5.
                            if (requireDecimal) {
                                i = nextNumberIndex;
                            } else {
                                i = nextNumberIndex + 1;
                            }
                        }

                        // Cuts the oversized buffer down to the values actually found.
                        floatParams = resizeFloatArray(params, paramCount);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(StringFormatter.concat("error in parsing \"", command, "\""), e);
                    }
                }

                char commandLetter = command.charAt(0);
                PathSegment pathSegment = new PathSegment(commandLetter, floatParams);
                pathSegments.add(pathSegment);
            }

            // The next chunk starts at the letter just found, and end again scans from the
            // character after it.
            start = end;
            end = end + 1;
        }

        // When the text ends with a letter, the main loop stops before handling it; e.g. "M1 2z"
        // leaves start at 'z', which is added here with no numbers.
        if (end - start == 1 && start < pathData.length()) {
            char default_cmd = pathData.charAt(start);
            float[] floatParams = new float[0];
            PathSegment pathSegment = new PathSegment(default_cmd, floatParams);
            pathSegments.add(pathSegment);
        }

        return (PathSegment[]) pathSegments.toArray(new PathSegment[0]);
    }

    /**
     * Builds a new array of new PathSegment objects, each made from the matching source element by
     * the copy constructor, so the two arrays share no segment instances.
     */
    public static PathSegment[] copyPathSegments(PathSegment[] source) {
        PathSegment[] copy = new PathSegment[source.length];

        for (int i = 0; i < source.length; i++) {
            copy[i] = new PathSegment(source[i]);
        }

        return copy;
    }
}
