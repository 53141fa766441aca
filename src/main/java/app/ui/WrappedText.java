/*
 * Lays out and draws a block of text inside a styled box, wrapping it at spaces and newlines.
 * readFrom loads the text, a packed style byte, the indent and an optional overlay string.
 * setBounds fixes the width and clears the height. layout calls computeHeight, which finds the
 * break offsets and the line count, and then positions the text by alignment. paint draws one
 * substring per line from those offsets, so setBounds, layout and paint need to run in that order
 * after the text or width changes.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WrappedText extends BaseItem {

    private Font font;
    private String text;
    private int indent;
    private int lineCount;
    /**
     * Offsets of the space or newline that ends each line except the last; only the first
     * lineCount - 1 entries hold breaks, and later slots are spare capacity.
     */
    private int[] lineBreaks;
    /**
     * Width left for text after padding on both sides, the indent, and the left and right insets.
     */
    private int wrapWidth;
    private boolean wrapEnabled;
    private int overlayType;
    private Object overlayText;
    /**
     * overlayY and overlayX are the overlay's anchor: the top of the first text line and the
     * horizontal centre of the indent gutter.
     */
    private int overlayY;
    private int overlayX;

    public WrappedText(Object[] items) {
        super(items);
    }

    /**
     * Sets up a borderless box with no padding, white text on black, centred both ways, with
     * wrapping off until a style byte turns it on.
     */
    public WrappedText(String text) {
        super(new String[0]);
        minHeight = -100;
        insets[0] = 0;
        insets[1] = 0;
        insets[2] = 0;
        insets[3] = 0;
        borderColor = 0x000000;
        textColor = 0xFFFFFF;
        bgColor = borderColor;
        padding = 0;
        borderWidth = 0;
        borderColorFocused = borderColor;
        textColorFocused = textColor;
        bgColorFocused = bgColor;
        borderWidthFocused = borderWidth;
        hAlign = 1;
        vAlign = 1;
        caption = "";
        this.text = text;
        font = Font.getDefaultFont();
        indent = 0;
        overlayType = 0;
    }

    /**
     * Stream order is the superclass fields, a UTF text, a style byte, the indent as a short, an
     * overlay type byte, and then the overlay string only when that type is 1.
     */
    public void readFrom(DataInputStream dataStream) throws IOException {
        super.readFrom(dataStream);
        setText(dataStream.readUTF());
        applyStyle(dataStream.readByte());
        indent = dataStream.readShort();
        overlayType = dataStream.readByte();
        if (overlayType == 1) {
            overlayText = dataStream.readUTF();
        }
    }

    /**
     * When packedSize is below 1, the width is the single-line width of the whole text plus
     * padding, indent and side insets, capped at maxWidth; otherwise packedSize is used as is. For
     * example, padding 2, no insets or indent, a 90-pixel string and maxWidth 60 give 94, which is
     * capped to 60.
     */
    public void setBounds(int startY, int maxWidth, int packedSize) {
        minHeight = combine(minHeight, startY);
        indent = combine(indent, maxWidth);
        if (packedSize < 1) {
            width = padding * 2 + insets[1] + indent + font.stringWidth(text) + insets[3];
            if (width > maxWidth) {
                width = maxWidth;
            }
        } else {
            width = packedSize;
        }
        // Zeroing height makes the next computeHeight redo the wrap for the new width instead of
        // returning the cached value.
        height = 0;
    }

    public void layout() {
        height = computeHeight();
        overlayX = posX + padding + indent / 2;
        switch (hAlign) {
        case 0:
            textX = posX + padding + indent + insets[1];
            textAnchor = Graphics.LEFT | Graphics.TOP;
            break;

        case 1:
            // Centre of the content area, between the indent plus left inset and the right inset;
            // the HCENTER anchor then centres each line on it.
            textX = posX + padding + indent + insets[1] + (width - padding * 2 - indent - insets[1] - insets[3]) / 2;
            textAnchor = Graphics.HCENTER | Graphics.TOP;
            break;

        case 2:
            textX = posX + width - padding - insets[3];
            textAnchor = Graphics.RIGHT | Graphics.TOP;
            break;
        }
        int textBlockHeight = font.getHeight() * lineCount;
        switch (vAlign) {
        case 0:
            textY = posY + padding + insets[0];
            break;

        case 1:
            // For example, posY 0, height 40, no padding or insets and two 12-pixel lines give
            // textY = (40 - 24) / 2 = 8.
            textY = posY + padding + insets[0] + (height - padding * 2 - insets[0] - insets[2] - textBlockHeight) / 2;
            break;

        case 2:
            textY = (posY + height - padding - insets[2]) - textBlockHeight;
            break;
        }
        overlayY = textY;
    }

    /**
     * Returns the cached height when it is positive. Otherwise it scans the text once and records
     * a break offset wherever a line must end; the character at that offset is not drawn. It then
     * stores the offsets and line count for layout and paint.
     */
    public int computeHeight() {
        if (height > 0) {
            return height;
        }
        wrapWidth = width - padding * 2 - indent - insets[1] - insets[3];
        // wrapStart is the offset of the character that ended the previous line, or -1 before the
        // first line; spacePos is the last space at which the current line still fitted, with 0
        // meaning none.
        int wrapStart = -1;
        int spacePos = 0;
        int len = text.length();
        int lineBreakIdx = 0;
        // Counts lines rather than breaks, so it starts at 1.
        int breaksFound = 1;
        // offsets of the characters at which the lines end
        int breaks[] = new int[5];
        for (int i = 0; i < len; i++) {
            switch (text.charAt(i)) {
            case ' ':
                if (!wrapEnabled) {
                    continue;
                }
                int lineWidth = font.substringWidth(text, wrapStart + 1, (i - wrapStart) - 1);
                // The text since the last break is narrower than the room, so this space is kept
                // as a fallback break point.
                if (lineWidth < wrapWidth) {
                    spacePos = i;
                    continue;
                }
                // With 10-pixel characters and wrapWidth 50, in "aa bb cc" the space at 2 is kept;
                // at 5, "aa bb" measures exactly 50, so the line ends at 5 and "cc" starts the
                // next line.
                if (lineWidth == wrapWidth || spacePos == 0) {
                    wrapStart = i;
                    spacePos = 0;
                } else {
                    // The line is too wide, so it ends at the earlier fitting space, and the
                    // current space becomes the next line's candidate.
                    wrapStart = spacePos;
                    spacePos = i;
                }
                breaksFound++;
                breaks = addLineBreak(wrapStart, lineBreakIdx, breaks);
                lineBreakIdx++;
                continue;

            case '\n':
                int nlWidth;
                // Without wrapping the width counts as zero, so only the newline itself breaks the
                // line.
                if (wrapEnabled) {
                    nlWidth = font.substringWidth(text, wrapStart + 1, (i - wrapStart) - 1);
                } else {
                    nlWidth = 0;
                }
                if (nlWidth > wrapWidth && spacePos != 0) {
                    // the line before the newline overflows: break it at its last space too
                    wrapStart = spacePos;
                    breaksFound++;
                    breaks = addLineBreak(wrapStart, lineBreakIdx, breaks);
                    lineBreakIdx++;
                }
                // A newline always ends a line and forgets any candidate space.
                spacePos = 0;
                wrapStart = i;
                breaksFound++;
                breaks = addLineBreak(wrapStart, lineBreakIdx, breaks);
                lineBreakIdx++;
                break;
            }
        }
        // the trailing text still overflows: break it at its last space, if one was seen (0 is
        // none, as without wrapping)
        if (spacePos > wrapStart && spacePos != 0 && font.substringWidth(text, wrapStart + 1, (len - wrapStart) - 1) > wrapWidth) {
            breaksFound++;
            breaks = addLineBreak(spacePos, lineBreakIdx, breaks);
        }
        // layout and paint read these two fields.
        lineCount = breaksFound;
        lineBreaks = breaks;
        // The number of lines times the font height, plus top and bottom padding and insets, but
        // no less than minHeight.
        return Math.max(font.getHeight() * breaksFound + (padding * 2 + insets[0] + insets[2]), minHeight);
    }

    /**
     * Draws one line per font height starting at textY; each line is the substring between two
     * break offsets, skipping the break character.
     */
    public void paint(Graphics g) {
        paintBackground(g);
        paintBorder(g);
        g.setColor(focused ? textColorFocused : textColor);
        g.setFont(font);
        if (indent > 0) {
            paintOverlay(g);
        }
        // With one line there are no breaks, so the whole string is drawn.
        if (lineCount == 1) {
            g.drawString(text, textX, textY, textAnchor);
        } else {
            int prevBreak = -1;
            int h = font.getHeight();
            for (int i = 0; i < lineCount - 1; i++) {
                g.drawSubstring(text, prevBreak + 1, (lineBreaks[i] - prevBreak) - 1, textX, textY + i * h, textAnchor);
                prevBreak = lineBreaks[i];
            }
            // When the last break is the final character, nothing is left for a last line.
            if (prevBreak + 1 == text.length()) {
                return;
            }
            g.drawSubstring(text, prevBreak + 1, (text.length() - prevBreak) - 1, textX, textY + (lineCount - 1) * h, textAnchor);
        }
    }

    /**
     * Writes a break offset at idx and grows the array by five slots when idx has reached its end.
     * Callers must keep the returned array, which may be a new one. Since idx rises by one per
     * stored break, it never passes the length.
     */
    private int[] addLineBreak(int index, int idx, int arr[]) {
        if (idx == arr.length) {
            int resized[] = new int[arr.length + 5];
            System.arraycopy(arr, 0, resized, 0, arr.length);
            resized[idx] = index;
            return resized;
        } else {
            arr[idx] = index;
            return arr;
        }
    }

    /**
     * Type 1 draws the overlay string centred on the indent gutter at the first line's top; type 0
     * and any other value draw nothing.
     */
    private void paintOverlay(Graphics g) {
        switch (overlayType) {
        case 1:
            g.drawString(overlayText.toString(), overlayX, overlayY, Graphics.HCENTER | Graphics.TOP);
            return;

        case 0:
            return;
        }
    }

    /**
     * Bit 8 turns wrapping on, bits 0xC0 pick the face, bits 0x30 the size, and bits 4, 2 and 1
     * add bold, italic and underline. For example, 0x9C (128 + 16 + 8 + 4) gives a wrapping,
     * medium, bold, proportional font. The masks only test the low eight bits, so sign extension
     * of the byte does not matter.
     */
    private void applyStyle(byte modifier) {
        if ((modifier & 8) == 8) {
            wrapEnabled = true;
        } else {
            wrapEnabled = false;
        }
        // Stays 0, which is Font.FACE_SYSTEM, when the face bits are both clear or both set.
        int fontFace = 0;
        switch (modifier & 0xc0) {
        case 128:
            fontFace = Font.FACE_PROPORTIONAL;
            break;

        case 64:
            fontFace = Font.FACE_MONOSPACE;
            break;
        }
        int fontSize = 0;
        switch (modifier & 0x30) {
        case 16:
            fontSize = Font.SIZE_MEDIUM;
            break;

        case 32:
            fontSize = Font.SIZE_LARGE;
            break;

        // Reached when the size bits are both clear or both set.
        default:
            fontSize = Font.SIZE_SMALL;
            break;
        }
        int fontStyle = 0;
        if ((modifier & 4) == 4) {
            fontStyle = Font.STYLE_BOLD;
        }
        if ((modifier & 2) == 2) {
            fontStyle |= Font.STYLE_ITALIC;
        }
        if ((modifier & 1) == 1) {
            fontStyle |= Font.STYLE_UNDERLINED;
        }
        font = Font.getFont(fontFace, fontStyle, fontSize);
    }

    /**
     * Stores the localizer's translation of s for this item's textKey and returns this for
     * chaining. height is left as is, so computeHeight keeps any cached value until setBounds
     * zeroes it.
     */
    public WrappedText setText(String s)
    {
        text = ((Localizer) AppContext.localizer).translate(s, textKey, null);
        return this;
    }
}
