/*
 * Drives GameCanvas's key collection and frame update against a real text box: a press that
 * keyPressed records changes the box only on the next update, and only once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameCanvasTest {

    @Test
    public void keysReachTheTextBoxOnTheNextFrame() throws Exception {
        HeadlessDevice.install();
        GameCanvas canvas = new GameCanvas();
        // Forty words make a body longer than one page, so maxScroll is above 0 and DOWN has room
        // to scroll.
        StringBuffer body = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            body.append("word ");
        }
        TextPage.show("Title".toCharArray(), body.toString().toCharArray(), 1);
        assertTrue(TextPage.maxScroll > 0);

        // getKeyCode turns the game action back into a device key, so keyPressed takes its
        // getGameAction branch.
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(0, TextPage.scrollPos);
        canvas.update(40);
        assertEquals(1, TextPage.scrollPos);
        // Each press is handed on once.
        canvas.update(40);
        assertEquals(1, TextPage.scrollPos);

        // FIRE closes the one-button box that mode 1 opened, and the test expects state 4
        // afterwards.
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        canvas.update(40);
        assertFalse(TextPage.active);
        assertEquals(4, GameCanvas.state);
    }
}
