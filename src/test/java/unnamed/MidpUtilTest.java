/*
 * Exercises MidpUtil's text layout with the game's plain font, its integer and fixed-point
 * helpers, and its reader for the bundled string tables. Emulator.game() runs once before all
 * tests, and the font is taken from GameResources after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text layout, fixed-point maths and the string tables. */
public class MidpUtilTest {

    /**
     * Shared by every layout call, so widths measured in a test match the ones layoutText
     * measures.
     */
    private static Font font;

    @BeforeClass
    public static void start() {
        Emulator.game();
        font = GameResources.plainFont;
    }

    /**
     * The box is exactly one line high, so any text needing more than one line gets a scroll range
     * in layout[8].
     */
    private static short[] layout(String text, int width) {
        return MidpUtil.layoutText(text, font, new int[] { 0, 0, width, font.getHeight() });
    }

    private static String line(String text, short[] layout, int line) {
        return text.substring(layout[9 + 3 * line], layout[10 + 3 * line]);
    }

    @Test
    public void layoutBreaksAtSpacesAndNewlinesAndCutsLongWords() {
        String text = "aaaa bbbb";
        short[] layout = layout(text, font.stringWidth(text) - 1);
        assertEquals(2, layout[1]);
        assertEquals("aaaa", line(text, layout, 0));
        assertEquals("bbbb", line(text, layout, 1));
        assertEquals(font.stringWidth("aaaa"), layout[11]);
        assertEquals(Math.max(font.stringWidth("aaaa"), font.stringWidth("bbbb")), layout[2]);
        // Two lines in a box one line high can scroll by one line.
        assertEquals(font.getHeight(), layout[8]);

        text = "well-known";
        // With no room for the whole word, the break comes just after the hyphen, and the hyphen
        // stays on the first line.
        layout = layout(text, font.stringWidth("well-kn"));
        assertEquals("well-", line(text, layout, 0));
        assertEquals("known", line(text, layout, 1));

        // Each newline ends a line, so 27 newlines give 28 lines, and the last one, index 27,
        // holds "1".
        text = "a\nb\nc\nd\ne\nf\ng\nh\ni\nj\nk\nl\nm\nn\no\np\nq\nr\ns\nt\nu\nv\nw\nx\ny\nz\n0\n1";
        layout = layout(text, 200);
        assertEquals(28, layout[1]);
        assertEquals("1", line(text, layout, 27));

        text = "ab\ncd";
        layout = layout(text, 200);
        assertEquals(2, layout[1]);
        assertEquals("ab", line(text, layout, 0));
        assertEquals("cd", line(text, layout, 1));

        text = "abcdefgh";
        // A word with no break point is cut by width, three characters at a time, into abc, def
        // and gh. At width 200 it fits on one line and nothing scrolls.
        layout = layout(text, font.stringWidth("abc"));
        assertEquals("abc", line(text, layout, 0));
        assertEquals(3, layout[1]);
        assertEquals(0, layout(text, 200)[8]);
    }

    @Test
    public void fixedPointMaths() {
        // Both results square back to the argument: 1280 × 1280 = 1638400 and 2000000 × 2000000 =
        // 4000000000000.
        assertEquals(1280L, MidpUtil.sqrtFixed(1638400L));
        assertEquals(2000000L, MidpUtil.sqrtFixed(4000000000000L));
        // Angles are millionths of a radian, 90° giving 1570796, and sinFixed scales the sine by
        // its second argument, here 100.
        assertEquals(1570796L, MidpUtil.degreesToRadians(90));
        assertTrue(Math.abs(MidpUtil.sinFixed(1570796L, 100L) - 100) <= 1);
        assertTrue(Math.abs(MidpUtil.sinFixed(3141592L, 100L)) <= 1);
        assertTrue(Math.abs(MidpUtil.sinFixed(4712388L, 100L) + 100) <= 1);
        // Results are rounded up, so -0.5 of 100 comes out a little above -50.
        long sin = MidpUtil.sinFixed(MidpUtil.degreesToRadians(-30), 100L);
        assertTrue(sin >= -50 && sin <= -48);
        // Both modulos stay non-negative: -7 mod 5 gives 3, not -2.
        assertEquals(3, MidpUtil.positiveModulo(-7, 5));
        assertEquals(3L, MidpUtil.longModulo(-7L, 5L));
        // A quarter of the way from black to white puts every channel at 0x3F, which is 255 / 4 =
        // 63 with the fraction dropped.
        assertEquals(0x3F3F3F, MidpUtil.blendColor(0x000000, 0xFFFFFF, 1, 4));
        assertEquals("007", MidpUtil.padInt(7, 3));
    }

    @Test
    public void stringTablesAreReadWithTheirCount() throws Exception {
        // Reading the table also leaves its size in MidpUtil.stringCount.
        String[] strings = MidpUtil.readStringArray(GameState.instance, "/Resource.str");
        assertEquals(111, strings.length);
        assertEquals(111, MidpUtil.stringCount);
        assertEquals(28, strings[100].length());
        assertEquals(4, MidpUtil.readStringArray(GameState.instance, "/Resource2.str").length);
    }
}
