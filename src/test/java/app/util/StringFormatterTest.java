/*
 * Exercises StringFormatter.format with a null argument, with too few and too many arguments, and
 * with an argument whose toString throws, which must come back as a bracketed marker in the text
 * rather than as an exception.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringFormatterTest {
    @Test
    public void fillsPlaceholdersInOrderAndNeverThrowsOnAnArgument() {
        assertEquals("x=1 y=null", StringFormatter.format("x=%s y=%s", 1, null));
        // Too few arguments leave a placeholder; too many are appended in brackets.
        assertEquals("a b %s", StringFormatter.format("a %s %s", "b"));
        assertEquals("x=1 [2, 3]", StringFormatter.format("x=%s", 1, 2, 3));

        Object bad = new Object() {
            @Override public String toString() { throw new IllegalStateException(); }
        };
        String text = StringFormatter.format("v=%s!", bad);
        // Only the marker's start and end are pinned; what follows the at-sign is left unchecked.
        assertTrue(text, text.startsWith("v=<" + bad.getClass().getName() + "@"));
        assertTrue(text, text.endsWith(" threw java.lang.IllegalStateException>!"));
    }
}
