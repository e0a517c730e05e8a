import javax.microedition.lcdui.Graphics;

public final class Panel {

    /**
     * The entry ids of the open menu. The game's menu code sets them; until then there are none.
     */
    public static int[] entryIds = new int[0];

    /**
     * 16777215 is 0xFFFFFF, white.
     */
    public static Object textColor = new Integer(16777215);

    // Width in pixels of one entry cell in TextPage's mode 3.
    public static int cellWidth = 20;

    /**
     * Fills the box in color inside a 7 px border. A highlighted frame's border alternates between
     * white and grey with step.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h,
            boolean highlighted, int step, int color) {
        // Unhighlighted frames are always grey; a highlighted one is white on odd steps.
        g.setColor(highlighted && (step & 1) != 0 ? 16777215 : 13421772);
        g.fillRect(x, y, w, h);
        g.setColor(color);
        // The inner fill is w - 14 by h - 14; below 14 px MIDP draws nothing, leaving only the
        // border colour.
        g.fillRect(x + 7, y + 7, w - 14, h - 14);
    }
}
