import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class TextPageTest {

    private static final String BODY = "First paragraph has a few words that wrap over lines.\n\n"
            + "\u000bA centred paragraph that wraps over several lines here.\n\nThird one.\n\n"
            + "Fourth paragraph with more words than the others so it wraps twice or more.\n\nLast.";

    @Before
    public void setUp() throws Exception {
        HeadlessDevice.install();
        Player.dialogClosed = false;
        GameCanvas.state = 0;
    }

    private static void press(int keys) {
        GameCanvas.keysPressed = keys;
        TextPage.handleInput(40);
    }

    @Test
    public void bodyLaysOutIntoPagesThatScrollAndPaint() {
        TextPage.show("Title".toCharArray(), BODY.toCharArray(), 0);
        assertEquals(3, GameCanvas.state);
        assertArrayEquals("Title".toCharArray(), TextPage.text);

        String laid = new String(TextPage.lineBuffer, 0, TextUtil.length(TextPage.lineBuffer));
        String[] lines = laid.split("\n", -1);
        assertEquals(lines.length, TextPage.lineCount);
        assertTrue(TextPage.maxScroll > 0);
        assertEquals((lines.length - 1) / TextPage.linesPerPage, TextPage.maxScroll);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // A leading VT is a centring marker and is not drawn.
            String drawn = line.length() > 0 && line.charAt(0) == 11 ? line.substring(1) : line;
            assertTrue(line, TextRenderer.stringWidth(drawn) <= TextPage.textWidth - 7);
            if (i % TextPage.linesPerPage == 0) {
                assertTrue("page opens with a gap at line " + i, line.length() > 0);
            }
        }
        // Every word stays, in order, and each line of the centred paragraph keeps its marker.
        assertEquals(BODY.replace('\u000b', ' ').trim().replaceAll("\\s+", " "),
                laid.replace('\u000b', ' ').trim().replaceAll("\\s+", " "));
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].indexOf("paragraph that") >= 0 || lines[i].indexOf("lines here.") >= 0) {
                assertEquals(11, lines[i].charAt(0));
            }
        }

        press(128);
        assertEquals(1, TextPage.scrollPos);
        press(256);
        assertEquals(0, TextPage.scrollPos);
        press(256);
        assertEquals(0, TextPage.scrollPos);
        for (int i = 0; i < TextPage.maxScroll + 2; i++) {
            press(128);
        }
        assertEquals(TextPage.maxScroll, TextPage.scrollPos);

        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        TextPage.paint(image.getGraphics());
        int[] pixel = new int[1];
        // Inside the frame's padding, left of the text.
        image.getRGB(pixel, 0, 1, TextPage.left - 3, TextPage.top, 1, 1);
        assertEquals(TextPage.normalColor, pixel[0] & 0xffffff);
    }

    @Test
    public void wideTitleWrapsIntoSeveralLines() {
        TextPage.layout("Title".toCharArray(), BODY.toCharArray(), 0);
        int pageWithShortTitle = TextPage.linesPerPage;
        TextPage.layout("A title that is far too wide to fit on one line".toCharArray(),
                BODY.toCharArray(), 0);
        assertNull(TextPage.text);
        // A one-line title takes two rows; a wrapped one its lines plus one.
        assertTrue(TextPage.linesPerPage < pageWithShortTitle);
        TextPage.paint(Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics());
    }

    @Test
    public void playerThemeTakesTheSlotColour() {
        GameCanvas.theme = 2;
        GameProgress.slot = Player.colors.length + 1;
        TextPage.layout(null, "Body".toCharArray(), 2);
        GameCanvas.theme = 0;
        GameProgress.slot = 0;
        assertEquals(Player.colors[1], TextPage.normalColor);
        assertEquals(Player.colors[1], TextPage.selectedColor);
        assertEquals(Player.textColor, TextPage.foreground);
    }

    @Test
    public void oneButtonClosesOnConfirmOnly() {
        TextPage.show(null, "Body".toCharArray(), 1);
        assertEquals(1, GameCanvas.state);
        press(33554432);
        assertTrue(TextPage.active);
        press(16);
        assertFalse(TextPage.active);
        assertTrue(Player.dialogClosed);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void twoButtonsToggleAndBackClosesWithTheSecond() {
        TextPage.show(null, "Body".toCharArray(), 2);
        assertEquals(1, TextPage.selectedOption);
        press(64);
        assertEquals(0, TextPage.selectedOption);
        press(32);
        assertEquals(1, TextPage.selectedOption);
        press(64);
        press(33554432);
        assertEquals(1, TextPage.selectedOption);
        assertFalse(TextPage.active);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void entryCyclesCellsAndClosesAtTheLastCell() {
        char[] alphabet = Strings.get(1644102018);
        TextPage.show(null, "Body".toCharArray(), 3);
        assertArrayEquals("---".toCharArray(), TextPage.digits);
        press(256);
        assertEquals(alphabet[1], TextPage.digits[0]);
        press(128);
        assertEquals(alphabet[0], TextPage.digits[0]);
        press(128);
        assertEquals(alphabet[alphabet.length - 1], TextPage.digits[0]);

        press(16);
        assertEquals(1, TextPage.cursor);
        press(32);
        assertEquals(2, TextPage.cursor);
        assertTrue(TextPage.active);
        press(16);
        assertFalse(TextPage.active);
    }

    @Test
    public void boxOpenedByLayoutAloneIgnoresCloseKeys() {
        TextPage.layout(null, "Body".toCharArray(), 1);
        press(16);
        press(33554432);
        assertTrue(TextPage.active);
    }
}
