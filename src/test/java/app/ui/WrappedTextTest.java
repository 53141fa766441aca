/*
 * Checks WrappedText's line breaks, minimum height and translation by measuring laid-out items,
 * and paints the example MIDlet's stream-read item into an image to find its text and overlay.
 * start launches the example in MicroEmulator's headless device, and the example's constructor
 * installs the localizer the translation test relies on. Items built by item are measured in the
 * small plain system font held in font.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.ui.example.WrappedTextExample;

/** WrappedText as the example MIDlet builds it, and its line breaks. */
public class WrappedTextTest {

    private static WrappedTextExample example;
    private static Font font;

    @BeforeClass
    public static void start() {
        // The cast below needs the MIDlet's classes loaded by the test's own class loader, which
        // this flag asks for.
        Headless.main(new String[] { "--usesystemclassloader", "app.ui.example.WrappedTextExample" });
        example = (WrappedTextExample) MIDletBridge.getCurrentMIDlet();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /** An item read from a stream: no padding, insets or border, wrapping on. */
    private static WrappedText item(String key, String text, int minHeight, int maxHeight, int width) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(key);
        out.writeUTF("");
        out.writeShort(minHeight);
        // Nine zero bytes cover padding, the four insets, both alignments and both border widths;
        // the 24 after them are the six colour ints.
        out.write(new byte[9]);
        out.write(new byte[24]);
        out.writeUTF(text);
        // Style 8 turns wrapping on with the small plain font; the zero short and byte that follow
        // give no indent and no overlay.
        out.writeByte(8);
        out.writeShort(0);
        out.writeByte(0);
        WrappedText item = new WrappedText(new Object[0]);
        item.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        item.setBounds(maxHeight, 208, width);
        item.layout();
        return item;
    }

    /**
     * Counts fully white pixels, ignoring alpha, in the half-open rectangle from (x1, y1) to (x2,
     * y2).
     */
    private static int whitePixels(Image image, int x1, int y1, int x2, int y2) {
        int[] pixels = new int[(x2 - x1) * (y2 - y1)];
        image.getRGB(pixels, 0, x2 - x1, x1, y1, x2 - x1, y2 - y1);
        int count = 0;
        for (int pixel : pixels) {
            if ((pixel & 0xFFFFFF) == 0xFFFFFF) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void job14_theExampleItemIsTranslatedWrappedAndPaintedWithItsOverlay() {
        WrappedText item = example.fromStream;
        int h = font.getHeight();
        // The stream's own text fits one line; its translation takes three.
        assertEquals(3 * h + 2 * 4, item.height);
        Image image = Image.createImage(208, 208);
        // A new mutable image starts white and its graphics draw in black, so this blanks it and
        // leaves only the item's white text, border and overlay to count.
        image.getGraphics().fillRect(0, 0, 208, 208);
        item.paint(image.getGraphics());
        // Text starts after the padding of 4 and the indent of 24, so with posX 10 it starts at x
        // 38.
        int textLeft = item.posX + 4 + 24;
        int right = item.posX + item.width;
        for (int line = 0; line < 3; line++) {
            // Stopping at right - 1 keeps the white right border column out of the count.
            assertTrue(whitePixels(image, textLeft, item.textY + line * h, right - 1, item.textY + (line + 1) * h) > 10);
        }
        // The indent, from just past the border up to textLeft, holds the white "1." overlay on
        // the first line.
        assertTrue(whitePixels(image, item.posX + 2, item.textY, textLeft, item.textY + h) > 5);
        // Nothing white lies right of the item, so the text stayed within its width.
        assertEquals(0, whitePixels(image, right, item.posY, 208, item.posY + item.height));
    }

    @Test
    public void linesBreakAtNewlinesAlwaysAndAtSpacesOnlyWhenWrapping() throws IOException {
        int h = Font.getDefaultFont().getHeight();
        WrappedText plain = new WrappedText("one\ntwo");
        plain.setBounds(100, 208, 200);
        plain.layout();
        assertEquals(2 * h, plain.height);

        plain = new WrappedText("one two three four five six seven");
        plain.setBounds(100, 208, 40);
        plain.layout();
        // A String-built item breaks only at newlines, so a long sentence stays one line even at
        // width 40.
        assertEquals(h, plain.height);

        h = font.getHeight();
        // The width fits "aaaa bbbb" with one pixel spare, giving lines "aaaa bbbb" and "cccc";
        // five words give "aaaa bbbb", "cccc dddd" and "eeee". A minimum height of -1 lets the
        // text's height win.
        WrappedText wrapped = item("", "aaaa bbbb cccc", -1, 100, font.stringWidth("aaaa bbbb") + 1);
        assertEquals(2 * h, wrapped.height);
        wrapped = item("", "aaaa bbbb cccc dddd eeee", -1, 100, font.stringWidth("aaaa bbbb") + 1);
        assertEquals(3 * h, wrapped.height);
        // A word wider than the item has nowhere to break.
        assertEquals(h, item("", "abcdefghijklmnopqrstuvwxyz", -1, 100, 40).height);
    }

    @Test
    public void aMinimumHeightWinsUpToTheHeightItIsGiven() throws IOException {
        assertEquals(50, item("", "x", 50, 100, 100).height);
        // The minimum of 150 is cut to the maximum of 80.
        assertEquals(80, item("", "x", 150, 80, 100).height);
    }

    @Test
    public void theTextKeyTakesTheLocalizersTranslationElseTheTextStays() throws IOException {
        assertEquals(item("", "This text came from the localizer and wraps at the width of its item.", -1, 200, 150).height,
                item("intro", "x", -1, 200, 150).height);
        // There is no translation for "missing", so "x" stays and takes one line.
        assertEquals(font.getHeight(), item("missing", "x", -1, 200, 150).height);
    }
}
