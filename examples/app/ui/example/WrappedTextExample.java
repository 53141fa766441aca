package app.ui.example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import app.ui.AppContext;
import app.ui.Localizer;
import app.ui.WrappedText;

/**
 * Shows two WrappedText items on a Canvas: one read from a stream, with wrapping on, its text
 * translated through the localizer and an overlay in its indent, and one built from a String.
 */
public class WrappedTextExample extends MIDlet {

    public WrappedText fromStream;
    public WrappedText fromString;

    public WrappedTextExample() throws IOException {
        Hashtable translations = new Hashtable();
        translations.put("intro", "This text came from the localizer and wraps at the width of its item.");
        // Set before the item is read and laid out, since the item's text key is looked up through
        // this localizer.
        AppContext.localizer = new Localizer(translations);

        // The writes follow the order of BaseItem.readFrom, then the text, style byte, indent and
        // overlay that this item reads after it; a missing or extra field shifts every later read.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("intro");              // text key
        out.writeUTF("");                   // caption
        out.writeShort(-100);               // minimum height: the text's height wins
        out.writeByte(4);                   // padding
        out.write(new byte[] { 0, 0, 0, 0 }); // insets
        out.writeByte(0);                   // left aligned
        out.writeByte(0);                   // top aligned
        out.writeByte(1);                   // border width
        out.writeByte(2);                   // focused border width
        out.writeInt(0xFFFFFF);             // border colour
        out.writeInt(0xFFFFFF);             // text colour
        out.writeInt(0x204060);             // background colour
        out.writeInt(0xFFFF00);             // focused border, text and background colours
        out.writeInt(0xFFFF00);
        out.writeInt(0x406080);
        out.writeUTF("untranslated text");  // the text, replaced by the key's translation
        out.writeByte(8);                   // style: wrapping on, small plain font
        out.writeShort(24);                 // indent
        out.writeByte(1);                   // overlay type 1: a string drawn in the indent
        out.writeUTF("1.");
        fromStream = new WrappedText(new Object[0]);
        fromStream.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        fromStream.posX = 10;
        fromStream.posY = 10;
        // The first argument caps the height and the last one is the width.
        fromStream.setBounds(188, 188, 150);
        fromStream.layout();

        fromString = new WrappedText("Built from a String");
        fromString.posX = 10;
        // Placed 10 pixels below the first item, so fromStream must be laid out before its height
        // is read here.
        fromString.posY = fromStream.posY + fromStream.height + 10;
        fromString.setBounds(188, 188, 0);
        fromString.layout();
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(new Canvas() {
            protected void paint(Graphics g) {
                // The whole canvas is cleared first, because each item fills only its own box.
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                fromStream.paint(g);
                fromString.paint(g);
            }
        });
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
