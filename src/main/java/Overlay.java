import javax.microedition.lcdui.Graphics;

public final class Overlay {

    public static boolean pendingLayout;

    /**
     * A filled triangle centred on x and y; a positive size points up, a negative one down.
     */
    public static void drawArrow(Graphics g, int x, int y, int size, int color) {
        g.setColor(color);
        // Size 5 at (10, 10) gives apex (10, 5) and base corners (5, 15) and (15, 15).
        g.fillTriangle(x, y - size, x - size, y + size, x + size, y + size);
    }
}
