/*
 * Static helpers for a MIDP program. They load a string table from a resource and draw anchored
 * text inside a clip rectangle. They also word-wrap text into a short array that drawLayoutText
 * later renders with a scroll bar, do integer and fixed-point math with values scaled by one
 * million, and check for or delete record stores. Rectangles are int arrays of left, top, right,
 * bottom rather than width and height. layoutText and drawLayoutText share the layout format,
 * whose font is stored by fontToStyle and rebuilt by fontFromStyle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MidpUtil {

	/**
	 * Set by each readStringArray call to the number of strings it read, so it reflects only the
	 * last load.
	 */
	public static int stringCount = 0;
	private static Random random = new Random(System.currentTimeMillis());

	/**
	 * Reads an unsigned 16-bit count, then that many modified UTF-8 strings, from a resource found
	 * through the owner's class. The finally block closes the stream even when a read fails.
	 */
	public static final String[] readStringArray(Object owner, String resource) throws IOException {
		InputStream resourceStream = owner.getClass().getResourceAsStream(resource);
		DataInputStream in = new DataInputStream(resourceStream);
		try {
			stringCount = in.readUnsignedShort();

			String[] array = new String[stringCount];
			for (int i = 0; i < stringCount; i++)
				array[i] = in.readUTF();

			return array;
		} finally {
			in.close();
		}
	}

	/**
	 * Text is drawn with anchor 0 (top-left), so the alignment bits are applied by shifting x and
	 * y with the offset helpers after the clip is set.
	 */
	public static final void drawAlignedText(Graphics g, String text, int x, int y, int alignment, int[] clipRect, Font font, int color, int unused) {
		setClipRect(g, clipRect);
		x += horizontalOffset(font.stringWidth(text), alignment);
		y += verticalOffset(font.getHeight(), alignment);
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, 0);
    }

	public static final void setClipRect(Graphics g, int[] rect) {
		// Turns corners into width and height, so [10, 20, 50, 60] clips to a 40 by 40 area at
		// (10, 20).
		g.setClip(rect[0], rect[1], rect[2]-rect[0], rect[3]-rect[1]);
	}

	/**
	 * Gives the shift for a left-anchored x so the anchor bits hold. A width of 30 gives -15 for
	 * HCENTER and -30 for RIGHT, and HCENTER is checked first.
	 */
	public static final int horizontalOffset(int width, int anchor) {
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
			return -(width >>> 1);

		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
			return -width;

		return 0;
	}

	/**
	 * Vertical counterpart of horizontalOffset: -height/2 for VCENTER, -height for BOTTOM,
	 * otherwise zero.
	 */
	public static final int verticalOffset(int height, int anchor) {
		if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
			return -(height >>> 1);

		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
			return -height;

		return 0;
	}

	// Packs face, style and size bits into a single value and back.
	public static final Font fontFromStyle(int style) {
		// The masks work because the MIDP face, style and size constants occupy separate bits, so
		// fontToStyle can OR them together and this call can split them apart again.
		return Font.getFont(style & 0x60, style & 7, style & 0x18);
	}

	public static final byte fontToStyle(Font font) {
		return (byte) (font.getFace() | font.getStyle() | font.getSize());
	}

	// Layout array: [0] font style, [1] line count, [2] widest line,
	// [3..6] text rectangle, [7] scroll offset, [8] maximum scroll offset,
	// followed by (start, end, width) for every line.
	public static final short[] layoutText(String text, Font font, int[] rect) {
		int maxWidth = rect[2] - rect[0];
		int visibleHeight = rect[3] - rect[1];
		// Starts with room for 25 lines after the nine header slots.
		short[] layout = new short[84];
		layout[0] = fontToStyle(font);
		layout[1] = 0;
		layout[2] = 0;
		layout[3] = (short) rect[0];
		layout[4] = (short) rect[1];
		layout[5] = (short) rect[2];
		layout[6] = (short) rect[3];
		layout[7] = 0;
		int pos = 9;
		int lineStart = 0;
		int breakAt = 0;
		int i = 0;
		int lineWidth = 0;
		while (i < text.length()) {
			if (pos >= layout.length - 2) {
				short[] old = layout;
				// Doubles only the line area and keeps the nine-slot header, so 84 slots grow to
				// 159.
				layout = new short[9 + (layout.length - 9) * 2];
				System.arraycopy(old, 0, layout, 0, old.length);
			}

			char ch = text.charAt(i);
			switch (ch) {
				// A newline closes the current line, and the newline character itself lies outside
				// every recorded line. A trailing newline adds no empty line after it.
				case '\n':
					layout[pos++] = (short) lineStart;
					layout[pos++] = (short) i;
					layout[pos++] = (short) lineWidth;
					layout[1]++;
					layout[2] = (short) Math.max(layout[2], lineWidth);
					lineWidth = 0;
					i++;
					lineStart = i;
					breakAt = i;
					continue;
				case ' ':
					breakAt = i;
					break;
				default:
					break;
			}

			int charWidth = font.charWidth(ch);
			// With every character 5 wide and maxWidth 20, "ab cd" overflows at 'd' (index 4). The
			// space at 2 gives the line (0, 2, 10), scanning resumes at 3, and the text ends with
			// the line (3, 5, 10).
			if (lineWidth + charWidth > maxWidth) {
				// Wrap at the last break point, or mid-word if there is none.
				layout[pos++] = (short) lineStart;
				// If there is no break point since the line start, the word is cut at the current
				// character. Otherwise the line ends at the break point, its width is taken up to
				// there, and scanning restarts after a space or at the character after a mark.
				if (breakAt == lineStart) {
					layout[pos++] = (short) i;
				} else {
					layout[pos++] = (short) breakAt;
					lineWidth = font.substringWidth(text, lineStart, breakAt - lineStart);
					i = text.charAt(breakAt) == ' ' ? breakAt + 1 : breakAt;
				}
				layout[pos++] = (short) lineWidth;
				layout[1]++;
				layout[2] = (short) Math.max(layout[2], lineWidth);
				lineWidth = 0;
				lineStart = i;
				breakAt = i;
				continue;
			}

			lineWidth += charWidth;
			i++;
			// Punctuation allows a break right after it, but only when more text follows; at the
			// end, the last line is written below instead.
			if (i != text.length()) {
				if (ch == '!' || ch == ',' || ch == '-' || ch == '.' || ch == ':' || ch == ';' || ch == '?')
					breakAt = i;
				continue;
			}

			layout[pos++] = (short) lineStart;
			layout[pos++] = (short) i;
			// No increment is needed because the loop ends here.
			layout[pos] = (short) lineWidth;
			layout[1]++;
			layout[2] = (short) Math.max(layout[2], lineWidth);
			break;
		}
		// Six lines of height 15 in a 60-pixel box allow a scroll of 30. Text that fits, including
		// empty text, yields 0, which hides the scroll bar.
		layout[8] = (short) Math.max(0, layout[1] * font.getHeight() - visibleHeight);
		return layout;
	}

	public static final void drawLayoutText(Graphics g, int x, int y, String text, short[] layout, int color, int alignment) {
		Font font = fontFromStyle(layout[0]);
		int lineHeight = font.getHeight();
		int left = layout[3] + x;
		// Scrolling moves every line up by layout[7] while the clip stays on the unscrolled
		// rectangle, so lines outside it are cut off.
		int top = y - layout[7];
		int lineY = layout[4] + top;
		int pos = 9;
		int width = layout[5] - layout[3];
		int height = layout[6] - layout[4];
		g.setClip(left, layout[4] + y, width, height);
		g.setFont(font);
		g.setColor(color);
		for (int line = 0; line < layout[1]; line++) {
			short start = layout[pos++];
			short end = layout[pos++];
			short lineWidth = layout[pos++];
			// Subtracting the offset of the spare width shifts each line right. With width 100, a
			// 40-wide line and HCENTER, the line starts 30 pixels in.
			g.drawString(text.substring(start, end), left - horizontalOffset(width - lineWidth, alignment), lineY, 0);
			lineY += lineHeight;
		}

		// Scroll bar with arrows when the text does not fit.
		if (layout[8] > 0) {
			int barWidth = GameState.menuArrows.getWidth() - 2;
			int arrowHeight = GameState.menuArrows.getHeight() / 2;
			int[] track = { layout[5] + 2, layout[4] + arrowHeight + 2, layout[5] + barWidth, layout[6] - arrowHeight - 2 };
			setClipRect(g, track);
			g.setColor(1211254);
			g.fillRect(0, 0, 208, 208);
			int trackHeight = height - 2 * arrowHeight - 4;
			// The thumb is the track scaled by visible height over total text height, and it moves
			// down in proportion to layout[7] out of layout[8]. layout[8] is positive in this
			// branch, so the division never divides by zero.
			int thumbHeight = trackHeight * height / (lineHeight * layout[1]);
			int thumbY = (trackHeight - thumbHeight) * layout[7] / layout[8];
			g.setColor(43421);
			g.fillRect(track[0], track[1] + thumbY, barWidth, thumbHeight);
			// The upper arrow shows only once the text has been scrolled.
			if (layout[7] > 0) {
				g.setClip(layout[5], layout[4] + 1, barWidth + 2, arrowHeight);
				g.drawImage(GameState.menuArrows, layout[5], layout[4] + 1, 0);
			}
			if (layout[7] < layout[8] - 1) {
				g.setClip(layout[5], layout[6] - 1 - 10, barWidth + 2, arrowHeight);
				g.drawImage(GameState.menuArrows, layout[5], layout[6] - 1 - 10 - arrowHeight, 0);
			}
		}
	}

	public static final int positiveModulo(int n, int mod) {
		if (n >= 0)
			return n % mod;

		// Folds negative n into 0..mod-1. For -7 mod 3, 7 % 3 = 1 gives 3 - 1 = 2, while -6 gives
		// 0.
		n = -n % mod;
		if (n == 0)
			return 0;

		return mod - n;
	}

	// Linear interpolation between two RGB colors, step out of steps.
	public static final int blendColor(int from, int to, int step, int steps) {
		if (step <= 0)
			return from;

		if (step >= steps - 1)
			return to;

		// Steps outside the range return an end color exactly; otherwise each 8-bit channel is
		// mixed separately. A red of 0 blended toward 200 at step 1 of 4 gives (0*3 + 200*1)/4 =
		// 50.
		int remaining = steps - step;
		return (((from & 0xff0000) >>> 16) * remaining + ((to & 0xff0000) >>> 16) * step) / steps << 16
				| (((from & 0xff00) >>> 8) * remaining + ((to & 0xff00) >>> 8) * step) / steps << 8
				| ((from & 0xff) * remaining + (to & 0xff) * step) / steps;
	}

	public static final int[] createRect(int x1, int y1, int x2, int y2) {
		return new int[] { x1, y1, x2, y2 };
	}

	public static final String padInt(int n, int minLength) {
		return padLeft("" + n, minLength);
	}

	public static final String padLeft(String s, int minLength) {
		s = "" + s;
		// Pads with zeros on the left, so padInt(7, 3) gives "007"; strings already long enough
		// are returned unchanged.
		while (s.length() < minLength)
			s = "0" + s;
		return s;
	}

	public static final long longModulo(long n, long mod) {
		if (n >= 0)
			return n % mod;

		// Same folding as positiveModulo, for longs.
		n = -n % mod;
		if (n == 0)
			return 0;

		return mod - n;
	}

	public static final long sqrtFixed(long root) {
		// The first guess is root divided by one million. For a root below one million that guess
		// is zero, and 0 is returned without iterating.
		long sqrt = root / (1000 * 1000);
		return newtonSqrt(root, sqrt);
	}

	public static final long newtonSqrt(long root, long sqrt) {
		while (sqrt > 0) {
			// Each Newton step averages the guess with root/guess, stopping once a step changes it
			// by less than 2. Root 16 from guess 2 goes to 5, then 4.
			long newSqrt = (sqrt + (root / sqrt)) / 2;
			long diff = Math.abs(newSqrt - sqrt);
			sqrt = newSqrt;

			if (diff < 2)
				break;
		}

		return sqrt;
	}

	public static final long degreesToRadians(int degrees) {
		long microRadiansPi = 3141592L;
		// The result is in millionths of a radian, with 179 added before dividing by 180; 90
		// degrees gives 1570796.
		return ((degrees * microRadiansPi) + 179L) / 180L;
	}

	public static final long sinFixed(long radians, long maxValue) {
		// Angles are in millionths of a radian, and the sine is computed in millionths before
		// being scaled to maxValue.
		long scale        = 1000L*1000L;
		long twoPI        = 2*3141592L;
		long piHalf       = 3141592L / 2;
		long piOneAndHalf = piHalf*3;

		// We reduce the angle so it's between 0 and 2PI.
		radians = longModulo(radians, twoPI);

		// Since sin(x + PI) = -sin(x) and sin(PI-x)=sin(x) we calculate the
		// value for the first quarter and create the appropiate signs.
		boolean neg = false;
		if ( radians > 3141592L ) {
			neg = true;
		}
		// Mirrors the angle into 0..pi/2. The last quarter uses 2pi - x, the third subtracts pi,
		// and the second uses pi - x.
		if ( radians >= piOneAndHalf ) {
			radians = twoPI-radians;
		}
		else if ( radians >= 3141592L ) {
			radians = radians - 3141592L;
		}
		else if ( radians >= piHalf) {
			radians = 3141592L - radians;
		}

		// Now we can use the taylor approximation:
		// sin(x) = x + -(x^3)/3! + (x^5)/5! + ...
		long value = radians;
		long nominator = radians;
		long radiansSquare = -radians * radians;
		for ( int i = 2; nominator != 0L; i += 2 ) {
			// Each term is the previous one times -x^2/(i(i+1)). Dividing by scale squared removes
			// the two extra millionth factors, and the series stops once a term truncates to zero.
			nominator = (nominator * radiansSquare) / (i * (i+1));
			nominator = nominator / (scale * scale);
			value = value + nominator;
		}
		if ( neg ) {
			value = -value;
		}
		// Scales from millionths to maxValue, adding scale-1 before dividing, so sinFixed(1570796,
		// 100) comes out near 100.
		value = ((value * maxValue) + scale-1) / scale;
		return value;
	}

	public static final boolean recordStoreExists(String recordStoreName) {
		try {
			// listRecordStores returns null when the suite has no stores. Any exception is printed
			// and reported as false.
			String[] stores = RecordStore.listRecordStores();
	        if ( stores != null ) {
	            for (int i = 0; i < stores.length; i++) {
	                String name = stores[i];
	                if (name.equals(recordStoreName)) {
	                    return true;
	                }
	            }
	        }
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static final void deleteRecordStore(String recordStoreName) {
		try {
			// Only existing stores are deleted, and record store errors are ignored.
			if ( recordStoreExists(recordStoreName) ) {
	            RecordStore.deleteRecordStore(recordStoreName);
	        }
		}
		catch (RecordStoreException e) {}
	}

	public static final int randomInt(int upper) {
		// Clearing the sign bit keeps the value non-negative, so the result lies in 0..upper
		// inclusive; a negative upper gives 0.
		return (upper < 0) ? 0 : (random.nextInt() & 0x7fffffff) % (upper + 1);
	}
}
