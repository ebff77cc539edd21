package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CjkCharUtilTest {
    // Labels join CJK text without a space, so each script must be told apart from Latin, Yi,
    // emoji halves, private use and the range edges.
    @Test
    public void knowsHanKanaAndHangulButNotLatinOrTheEdges() {
        for (char c : "东京ひらカタ한글㐀\uf900".toCharArray()) {
            assertTrue(String.valueOf(c), CjkCharUtil.isCjkCharacter(c));
        }
        for (char c : new char[] {'a', 'é', ' ', '。', '\u3040' - 1, '\ua000', '\ud7a4', '\ud83d', '\ue000', '\ufb00'}) {
            assertFalse(Integer.toHexString(c), CjkCharUtil.isCjkCharacter(c));
        }
    }
}
