/*
 * Wraps one Font with adjusted metrics and an optional lower-case mode, so widths from charWidth
 * and rangeWidth match what drawRange paints. setFont must run before any measuring or drawing,
 * since every method reads font or its metrics.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    private static Font font;

    private static int baseline;

    private static int lineHeight;

    private static int offsetY;

    /**
     * One-char buffer reused by every drawChar call.
     */
    public static char[] singleChar = new char[1];

    public static boolean lowerCase = false;

    public static void setFont(Font f, int offY) {
        font = f;
        offsetY = offY;
        // Example: a font 18 high with baseline 12 gives lineHeight 16, baseline 14 and descent 2.
        lineHeight = f.getHeight() - 2;
        baseline = f.getBaselinePosition() + 2;
    }

    public static int getLineHeight() {
        return lineHeight;
    }

    public static int getBaseline() {
        return baseline;
    }

    public static int getDescent() {
        return lineHeight - baseline;
    }

    public static int stringWidth(String text) {
        return arrayWidth(text.toCharArray());
    }

    public static int charWidth(char ch) {
        // When lowerCase is set, widths are measured, as drawRange draws, for the lower-case char.
        return font.charWidth(lowerCase ? Character.toLowerCase(ch) : ch);
    }

    public static int rangeWidth(char[] text, int offset, int length) {
        int width = 0;
        int end = length + offset;
        char ch;

        // Stops early at a 0 char, so 0-terminated buffers measure only their text.
        for (int i = offset; i < end && (ch = text[i]) != 0; i++) {
            width += charWidth(ch);
        }
        return width;
    }

    public static int arrayWidth(char[] text) {
        return rangeWidth(text, 0, text.length);
    }

    public static void drawChar(Graphics g, Object color, char ch, int x, int y, int anchor) {
        singleChar[0] = ch;
        drawRange(g, color, singleChar, 0, 1, x, y, anchor);
    }

    public static void drawCharArray(Graphics g, Object color, char[] text, int x, int y, int anchor) {
        drawRange(g, color, text, 0, TextUtil.length(text), x, y, anchor);
    }

    public static void drawString(Graphics g, Object color, String text, int x, int y, int anchor) {
        drawRange(g, color, text.toCharArray(), 0, text.length(), x, y, anchor);
    }

    public static void drawRange(Graphics g, Object color, char[] text, int offset, int length, int x, int y, int anchor) {
        y += offsetY;
        g.setFont(font);
        // color must be an Integer holding the RGB value, and offsetY shifts every draw
        // vertically.
        g.setColor(((Integer) color).intValue());
        if (lowerCase) {
            // The same per-char mapping that charWidth measures.
            char[] lower = new char[length];
            for (int i = 0; i < length; i++) {
                lower[i] = Character.toLowerCase(text[offset + i]);
            }
            text = lower;
            offset = 0;
        }
        g.drawChars(text, offset, length, x, y, anchor);
    }
}
