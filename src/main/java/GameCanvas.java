import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and its frame loop. States 1 and 3 show the text box; other states
 * only clear the screen.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static int screenWidth;

    public static int screenHeight;

    public static int theme;

    // Keys pressed since the last frame, as bits; pressed collects them between frames.
    public static int keysPressed;

    /**
     * Written by keyPressed on the event thread and swapped out by update on the frame thread,
     * both under this canvas's lock.
     */
    private static int pressed;

    public static int state;

    public GameCanvas() {
        setFullScreenMode(true);
        // Sets the static screen size at once, so a layout run right after construction sees it
        // without waiting for a sizeChanged call.
        sizeChanged(getWidth(), getHeight());
    }

    public static void setState(int newState) {
        state = newState;
    }

    protected void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    protected synchronized void keyPressed(int keyCode) {
        if (keyCode == -6) {
            // Soft keys are checked by raw code before getGameAction, and each press sets one bit
            // (1 << 22 here, 1 << 25 below).
            pressed |= 4194304;
        } else if (keyCode == -7) {
            pressed |= 33554432;
        } else {
            // A key with none of these game actions sets no bit and is dropped.
            switch (getGameAction(keyCode)) {
                case UP:
                    pressed |= 256;
                    break;
                case DOWN:
                    pressed |= 128;
                    break;
                case LEFT:
                    pressed |= 64;
                    break;
                case RIGHT:
                    pressed |= 32;
                    break;
                case FIRE:
                    pressed |= 16;
                    break;
            }
        }
    }

    // One frame's input: the keys collected since the last frame reach the text box once.
    void update(int elapsed) {
        synchronized (this) {
            // Taking and clearing under the lock means a press arriving mid-frame lands in the
            // next frame and is neither lost nor handled twice.
            keysPressed = pressed;
            pressed = 0;
        }

        if (state == 1 || state == 3) {
            TextPage.handleInput(elapsed);
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (state == 1 || state == 3) {
            TextPage.paint(g);
        }
    }

    public void run() {
        long last = System.currentTimeMillis();

        while (true) {
            try {
                // An interrupt only shortens this sleep; the loop never ends.
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }

            long now = System.currentTimeMillis();
            // Real time since the previous frame, normally a little over 40 ms.
            update((int) (now - last));
            last = now;
            repaint();
            // Blocks until paint has run, so update and paint never overlap.
            serviceRepaints();
        }
    }
}
