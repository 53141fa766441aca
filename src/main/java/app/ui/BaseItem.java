package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The part every item shares: its box, its colours and border widths for the normal and the
 * focused state, and its text key. readFrom fills the box style from a stream; the position and
 * size are set by the one who lays the item out.
 */
public class BaseItem {

    public String textKey;
    public String caption;
    public int posX;
    public int posY;
    public int width;
    public int height;
    // A negative minimum height never wins over the content's height.
    public int minHeight;
    public int padding;
    // top, left, bottom, right
    public int[] insets = new int[4];
    public int hAlign;
    public int vAlign;
    public int borderWidth;
    public int borderWidthFocused;
    public int borderColor;
    public int borderColorFocused;
    public int textColor;
    public int textColorFocused;
    public int bgColor;
    public int bgColorFocused;
    public boolean focused;
    public int textX;
    public int textY;
    public int textAnchor;

    /**
     * items are the arguments the item was created with; a base item reads its own state from the
     * stream instead.
     */
    public BaseItem(Object[] items) {
    }

    /**
     * Layout: UTF text key, UTF caption, short minimum height, then bytes padding, the four
     * insets, horizontal and vertical alignment, border width and focused border width, then ints
     * border, text and background colour, and the same three for the focused state.
     */
    public void readFrom(DataInputStream in) throws IOException {
        textKey = in.readUTF();
        caption = in.readUTF();
        // Read as a signed short, so a negative minimum height such as -100 survives.
        minHeight = in.readShort();
        // Bytes are read signed, so each of these lies in -128..127; a stored 200 reads back as
        // -56.
        padding = in.readByte();
        for (int i = 0; i < 4; i++) {
            insets[i] = in.readByte();
        }
        hAlign = in.readByte();
        vAlign = in.readByte();
        borderWidth = in.readByte();
        borderWidthFocused = in.readByte();
        // Normal state first, as border, text and background; the field declarations use another
        // order, so keep this sequence when editing.
        borderColor = in.readInt();
        textColor = in.readInt();
        bgColor = in.readInt();
        borderColorFocused = in.readInt();
        textColorFocused = in.readInt();
        bgColorFocused = in.readInt();
    }

    /**
     * Keeps value within limit, so a negative value stays as it is.
     */
    public int combine(int value, int limit) {
        // For example, combine(150, 80) is 80 and combine(-100, 80) stays -100.
        return Math.min(value, limit);
    }

    public void paintBackground(Graphics g) {
        g.setColor(focused ? bgColorFocused : bgColor);
        g.fillRect(posX, posY, width, height);
    }

    public void paintBorder(Graphics g) {
        g.setColor(focused ? borderColorFocused : borderColor);
        int lineWidth = focused ? borderWidthFocused : borderWidth;
        for (int i = 0; i < lineWidth; i++) {
            // drawRect covers width+1 pixels, hence the -1, and ring i is inset i pixels on each
            // side. A 20-wide item with border 2 draws rects 19 and 17 wide, both inside the box.
            g.drawRect(posX + i, posY + i, width - 1 - 2 * i, height - 1 - 2 * i);
        }
    }
}
