/*
 * Runs one modal text box at a time, with all state static. layout measures the screen, reserves
 * rows for a title and footer, and wraps the body into lineBuffer through wrapText and breakLine.
 * paint draws the frame, title, current page, scroll bar and, by mode, one button, two choices or
 * three-character entry. handleInput scrolls, changes the choice or edits characters, and closes
 * the box. layout must run before paint or handleInput, since both read the linesPerPage,
 * maxScroll and geometry it sets.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPage {

    public static boolean active;

    public static char[] text;

    public static boolean ready;

    public static boolean finished;

    /**
     * Sum of elapsedTicks; paint passes tick / 200 to Panel.drawFrame.
     */
    public static int tick;

    public static int scrollPos;

    public static int maxScroll;

    public static int lineCount;

    /**
     * Value of lineCount just after the last blank line that was dropped at a page top; breakLine
     * shifts no lines at or before it.
     */
    public static int lastLineEnd;

    public static int linesPerPage;

    public static int buttonWidth;

    public static int textWidth;

    public static int boxHeight;

    public static boolean hasButtons;

    /**
     * 0 is plain text, 1 has one button, 2 has two choices, 3 has three-character entry.
     */
    public static int mode;

    public static int normalColor;

    public static int selectedColor;

    public static boolean altTheme;

    public static Object foreground;

    public static int selectedOption;

    public static int left;

    public static int top;

    public static char[] lineBuffer;

    public static char[] digits;

    /**
     * Which of the three characters is edited in mode 3, 0..2.
     */
    public static int cursor;

    private static String[] wrappedLines;

    static {
        digits = new char[3];
        initBuffer();
    }

    private static void initBuffer() {
        lineBuffer = new char[1201];
    }

    // Ends the current line at pos and returns the next write position; may
    // insert a blank line before the current paragraph to push it onto the next page.
    private static int breakLine(int pos) {
        // rem is the page row, from 0, of the line being ended.
        int rem = lineCount % linesPerPage;
        if (pos == 0 || TextPage.lineBuffer[pos - 1] == '\n') {
            switch (rem) {
                // A blank line would open a page, so it is dropped and its position is remembered
                // in lastLineEnd.
                case 0:
                    lastLineEnd = lineCount + 1;
                    return pos;
                case 1:

                    if (lineCount <= lastLineEnd || lineCount <= 2) {
                        break;
                    }
                    int mark = pos - 2;
                    // Walks back from pos-2 to the '\n' that ends the line before the last.
                    while (TextPage.lineBuffer[mark] != '\n') {
                        mark--;
                    }

                    // If that line is blank the paragraph is one line and nothing moves; otherwise
                    // the walk continues to the '\n' just above that line.
                    if (TextPage.lineBuffer[mark - 1] != '\n') {
                        while (TextPage.lineBuffer[--mark] != '\n') {
                        }

                    } else {
                        break;
                    }
                    // Shifts the tail right by one to open a slot, so pos and lineCount both grow.
                    for (int j = pos; j > mark; --j) {
                        TextPage.lineBuffer[j] = TextPage.lineBuffer[j -
                                1];
                    }
                    TextPage.lineBuffer[mark] = '\n';
                    ++pos;
                    ++lineCount;
                    break;
            }

            TextPage.lineBuffer[pos++] = '\n';
            lineCount++;
            return pos;
        }

        // The current line is non-empty and starts a new page. If the line above is the first of
        // its paragraph, meaning a blank line precedes it, a blank is inserted before it so it
        // moves down with this line instead of staying alone at the bottom.
        if (lineCount > 2 && rem == 0) {
            int mark = pos - 2;
            while (TextPage.lineBuffer[mark] != '\n') {
                mark--;
            }

            if (TextPage.lineBuffer[mark - 1] != '\n') {
                do {
                    mark--;
                } while (TextPage.lineBuffer[mark] != '\n');

                if (TextPage.lineBuffer[mark - 1] == '\n') {
                    for (int j = pos; j > mark; --j) {
                        TextPage.lineBuffer[j] = TextPage.lineBuffer[j -
                                1];
                    }

                    TextPage.lineBuffer[mark] = '\n';
                    ++pos;
                    ++lineCount;
                }
            }
        }

        TextPage.lineBuffer[pos++] = '\n';
        lineCount++;
        return pos;
    }

    // Wraps str into lineBuffer; a VT (11) marks a centred paragraph and is
    // repeated at the start of each wrapped continuation line.
    private static void wrapText(char[] str, int limit) {
        // len is the pixel width since nextPos, nextPos is where the next copy into lineBuffer
        // starts, and lastColumn is the latest break point.
        int len = 0;
        int nextPos = 0;
        int lastColumn = 0;
        int strLen = TextUtil.length(str);
        int bufPos = 0;
        lineCount = 0;
        // A VT turns centered on until the next '\n'.
        boolean centered = false;
        int pos = 0;

        while (pos < strLen) {
            switch (str[pos]) {
                // A newline flushes the pending text as a full line and resets the width and
                // centring.
                case 10:
                    centered = false;
                    len = 0;
                    System.arraycopy(str, nextPos, TextPage.lineBuffer, bufPos,
                            pos - nextPos);
                    bufPos = breakLine(bufPos + pos - nextPos);
                    nextPos = pos + 1;
                    lastColumn = pos + 1;
                    break;
                case 11:
                    centered = true;
                case 12:
                case 32:
                case 64:
                    // Codes 11, 12, 32 and 64 are break points: lastColumn records them, and then
                    // they are measured like any other char.
                    lastColumn = pos;
                default:
                    len += TextRenderer.charWidth(str[pos]);
                    if (len > limit) {
                        // No break point since the line start, so the line is cut just before the
                        // current char, which opens the next line.
                        if (nextPos == lastColumn) {
                            System.arraycopy(str, nextPos, TextPage.lineBuffer,
                                    bufPos, pos - nextPos);
                            bufPos = breakLine(bufPos + pos - nextPos);
                            if (centered) {
                                TextPage.lineBuffer[bufPos++] = 11;
                            }
                            lastColumn = pos;
                            len = TextRenderer.charWidth(str[pos]);
                        } else {
                            // Cuts at the break point, drops a space there and re-measures from it
                            // through pos. Example: nextPos 0, break at 8, overflow at 12: chars
                            // 0..7 are copied and len becomes the width of chars 9..12.
                            System.arraycopy(str, nextPos, TextPage.lineBuffer,
                                    bufPos, lastColumn - nextPos);
                            bufPos = breakLine(bufPos + lastColumn - nextPos);
                            if (centered) {
                                TextPage.lineBuffer[bufPos++] = 11;
                            }
                            if (str[lastColumn] == 32) {
                                ++lastColumn;
                            }
                            len = TextRenderer.rangeWidth(str, lastColumn,
                                    pos + 1 - lastColumn);
                        }
                        nextPos = lastColumn;
                    }
                    break;
            }
            pos++;
        }

        // Flushes the tail and then ends with a blank line, so breakLine's paragraph rule also
        // covers the final paragraph.
        System.arraycopy(str, nextPos, TextPage.lineBuffer, bufPos,
                strLen - nextPos);
        bufPos = breakLine(bufPos + strLen - nextPos);
        bufPos = breakLine(bufPos);

        // Trailing newlines are trimmed and one line is added back, so lineCount counts the last
        // line, which has no '\n'. Example: "ab" becomes "ab\n\n" with a count of 2, trims to "ab"
        // with 0, and ends at 1.
        while (bufPos > 0 && TextPage.lineBuffer[bufPos - 1] == '\n') {
            --bufPos;
            --lineCount;
        }

        lineCount++;
        TextPage.lineBuffer[bufPos] = 0;
    }

    // Lines starting with VT (11) are centred, lines starting with FF (12)
    // right-aligned; an FF inside a line right-aligns the rest on the same row.
    private static void drawLines(Graphics g, int x, int y, int width,
            boolean centered, Object color, int firstLine, int maxLines) {
        int lineEnd = 0;
        int lineStart = 0;
        boolean splitRow = false;
        int h = TextRenderer.getLineHeight();
        int len = TextUtil.length(TextPage.lineBuffer);

        // lineEnd is the current line's '\n', or len for the last line.
        while (lineEnd < len && len > lineStart) {
            if ((lineEnd = TextUtil.indexOf(TextPage.lineBuffer, '\n', lineStart)) == -1) {
                lineEnd = len;
            }

            // The first firstLine lines are skipped so the page starts at the scroll position.
            if (firstLine > 0) {
                --firstLine;
            } else {
                if (maxLines <= 0) {
                    break;
                }

                --maxLines;
                int ffPos;
                switch (TextPage.lineBuffer[lineStart]) {
                    case 11:
                        // The marker char itself is not drawn.
                        TextRenderer.drawRange(g, color, TextPage.lineBuffer,
                                lineStart + 1, lineEnd - lineStart - 1, x + width / 2, y,
                                Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 12:
                        TextRenderer.drawRange(g, color, TextPage.lineBuffer,
                                lineStart + 1, lineEnd - lineStart - 1, x + width, y, Graphics.RIGHT | Graphics.TOP);
                        break;
                    default:
                        // A line holding an FF is drawn only up to the FF here; the rest is drawn
                        // later as a case-12 line.
                        splitRow = (ffPos = TextUtil.indexOf(TextPage.lineBuffer, '\f', lineStart)) != -1
                                && ffPos < lineEnd;
                        if (splitRow) {
                            lineEnd = ffPos;
                        }


                        int offsetX = 0;
                        int anchor = Graphics.LEFT | Graphics.TOP;
                        // paint passes hasButtons as centered, so body text is centred in every
                        // mode except 0.
                        if (centered) {
                            offsetX = width / 2;
                            anchor = Graphics.HCENTER | Graphics.TOP;
                        }

                        TextRenderer.drawRange(g, color, TextPage.lineBuffer,
                                lineStart, lineEnd - lineStart, x + offsetX, y, anchor);
                        // Trace: lineEnd drops to ffPos - 1, and ++lineEnd below makes lineStart
                        // ffPos. The next pass therefore starts at the FF and right-aligns the
                        // rest, while undoing y and maxLines keeps it on this row and leaves it
                        // uncounted.
                        if (splitRow) {
                            --lineEnd;
                            y -= h;
                            ++maxLines;
                        }
                        break;
                }
                y += h;
            }
            ++lineEnd;
            lineStart = lineEnd;
        }
    }

    /**
     * Uses state 1 for the one-button mode and 3 otherwise. finished is set after layout, which
     * clears it, so a box opened here answers the closing keys at once.
     */
    public static void show(char[] title, char[] body, int mode) {
        if (mode == 1) {
            GameCanvas.setState(1);
        } else {
            GameCanvas.setState(3);
        }

        layout(title, body, mode);
        finished = true;
    }

    public static void layout(char[] title, char[] body, int mode) {
        cursor = 0;

        for (int i = 0; i < digits.length; i++) {
            // Mode 3 entry starts as three chars of code 45.
            digits[i] = 45;
        }

        active = true;
        finished = false;
        lastLineEnd = 0;
        scrollPos = 0;
        ready = false;
        text = null;
        wrappedLines = null;
        // Text rows reserved for the title and footer, not pixels.
        int reservedRows = 0;
        // Example: a 320-pixel screen leaves 320 - 14 - 100 + 6 = 212 pixels.
        int availableHeight = GameCanvas.screenHeight - 14 - 100 + 6;
        int yOffset = 0;

        if (title != null) {
            // A title that fits reserves its row plus a gap row; a longer one is split and
            // reserves one row per line plus a gap.
            int wrapWidth = GameCanvas.screenWidth - 32 - 14 - 12;
            if (TextRenderer.arrayWidth(title) <= wrapWidth) {
                reservedRows += 2;
            } else {
                wrappedLines = splitLines(title, wrapWidth);
                reservedRows = 1 + wrappedLines.length;
            }
        }

        switch (mode) {
            case 1:
            case 2:
                // The button row comes out of the text area, and yOffset raises the box by half of
                // it so box and buttons stay centred. buttonWidth is the widest of the three
                // labels.
                int buttonRowHeight = TextRenderer.getBaseline() + 14 + 6 + 4;
                availableHeight -= buttonRowHeight;
                yOffset = -buttonRowHeight / 2;
                buttonWidth = TextRenderer
                        .arrayWidth(Strings.get(1644102024));
                buttonWidth = Math.max(buttonWidth,
                        TextRenderer.arrayWidth(Strings.get(1644102025)));
                buttonWidth = Math.max(buttonWidth,
                        TextRenderer.arrayWidth(Strings.get(1644102023)));
                break;
            case 3:
                reservedRows += 2;
                break;
        }

        // Example: 212 pixels, line height 16 and descent 3 give (212 + 3) / 16 = 13 rows, or 11
        // after a one-line title.
        linesPerPage = (availableHeight + TextRenderer.getDescent())
                / TextRenderer.getLineHeight() - reservedRows;
        ready = true;

        // text holds only a title that fits one line; a split title is drawn from wrappedLines.
        if (wrappedLines == null) {
            text = title;
        }

        textWidth = GameCanvas.screenWidth - 32 - 14 - 12;
        TextPage.mode = mode;
        foreground = Panel.textColor;
        normalColor = 4475588;
        selectedColor = 15484444;
        altTheme = false;

        if (GameCanvas.theme == 2) {
            foreground = Player.textColor;
            normalColor = selectedColor = Player.colors[Player.colorIndex()];
            altTheme = true;
        }

        hasButtons = mode != 0;
        selectedOption = mode == 2 ? 1 : 0;
        wrapText(body, textWidth - 2 - 5);
        // Example: 25 lines at 11 a page give maxScroll = 24 / 11 = 2, so pages 0 to 2.
        maxScroll = Math.max(0, (lineCount - 1) / linesPerPage);
        // The box is as tall as the shorter of one page and the text, plus the reserved rows,
        // minus the last descent.
        boxHeight = (Math.min(lineCount, linesPerPage) + reservedRows)
                * TextRenderer.getLineHeight() - TextRenderer.getDescent();
        left = (GameCanvas.screenWidth - textWidth) / 2;
        top = (GameCanvas.screenHeight - boxHeight) / 2 + yOffset;

        Overlay.pendingLayout = false;
    }

    /**
     * Greedy word wrap: chars are added while the width stays strictly below limit. On overflow
     * the line is cut after its last space and the partial word and current char carry over; with
     * no space the buffer is emitted whole. Example with limit 30 and 6-pixel chars: "ab cde"
     * gives "ab " and "cde".
     */
    private static String[] splitLines(char[] text, int limit) {
        Vector lines = new Vector(4);
        StringBuffer buffer = new StringBuffer();
        int len = 0;

        for (int i = 0; i < text.length; i++) {
            int newLen = len + TextRenderer.charWidth(text[i]);
            if (newLen < limit) {
                buffer.append(text[i]);
                len = newLen;
            } else {
                String s = buffer.toString();
                int sp = s.lastIndexOf(' ');

                if (sp < 0) {
                    lines.addElement(s);
                    buffer = new StringBuffer();
                    buffer.append(text[i]);
                    len = TextRenderer.charWidth(text[i]);
                } else {
                    lines.addElement(s.substring(0, sp + 1));
                    int start = sp + 1;

                    if (start < s.length()) {
                        buffer = new StringBuffer();
                        String partial = s.substring(start);
                        buffer.append(partial);
                        len = TextRenderer.stringWidth(partial);
                        buffer.append(text[i]);
                        len += TextRenderer.charWidth(text[i]);
                    } else {
                        buffer = new StringBuffer();
                        buffer.append(text[i]);
                        len = TextRenderer.charWidth(text[i]);
                    }
                }
            }
        }

        if (buffer.length() > 0) {
            lines.addElement(buffer.toString());
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void paint(Graphics g) {
        int y = top;
        int panelWidth = textWidth;

        if (ready) {
            // The frame is padded 6 + 7 pixels beside the text and 3 + 7 above it.
            Panel.drawFrame(g, left - 6 - 7, top - 3 - 7, textWidth + 12 + 14,
                    boxHeight + 6 + 14, altTheme, tick / 200, normalColor);
        }

        // A scroll bar takes 7 pixels from the text width.
        if (maxScroll > 0) {
            panelWidth -= 7;
        }

        if (text != null) {
            TextRenderer.drawCharArray(g, foreground, text,
                    GameCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
            y += TextRenderer.getLineHeight() * 2;
        } else if (wrappedLines != null) {
            for (int i = 0; i < wrappedLines.length; i++) {
                TextRenderer.drawString(g, foreground, wrappedLines[i],
                        GameCanvas.screenWidth / 2, y + i * TextRenderer.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
            }

            y += TextRenderer.getLineHeight() * (wrappedLines.length + 1);
        }

        // Draws the page at scrollPos, starting scrollPos * linesPerPage lines into the buffer.
        drawLines(g, left, y, panelWidth, hasButtons,
                foreground, scrollPos * linesPerPage, linesPerPage);

        if (maxScroll > 0) {
            y += 5;
            int totalHeight = linesPerPage * TextRenderer.getLineHeight() - TextRenderer.getDescent() - 10;
            // Example: totalHeight 100 and maxScroll 3 give a thumb 25 tall, drawn at offset (100
            // - 25) * 1 / 3 = 25 for scrollPos 1.
            int thumbHeight = totalHeight / (maxScroll + 1);
            g.setColor(16777215);
            g.fillRect(left + panelWidth + 2, y + (totalHeight - thumbHeight) * scrollPos / maxScroll, 5, thumbHeight);
            Overlay.drawArrow(g, left + panelWidth + 2 + 2, y - 2 - 3, 3, scrollPos > 0 ? 16777215 : 13421772);
            Overlay.drawArrow(g, left + panelWidth + 2 + 2, y + totalHeight - 1 + 2 + 3, -3, scrollPos < maxScroll ? 16777215 : 13421772);
        }

        if (mode != 0) {
            y = top + boxHeight;

            switch (mode) {
                case 1:
                    y += 14;
                    Panel.drawFrame(g, (GameCanvas.screenWidth - buttonWidth) / 2 - 6 - 7, y, buttonWidth + 12 + 14, TextRenderer.getBaseline() + 6 + 14, false, 0, normalColor);
                    TextRenderer.drawCharArray(g, foreground, Strings.get(1644102023), GameCanvas.screenWidth / 2, y + 3 + 7, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 2:
                    int buttonBoxWidth = 26 + buttonWidth;
                    int buttonBoxHeight = TextRenderer.getBaseline() + 6 + 14;
                    // Two equal boxes sit 4 pixels apart around the screen centre; the selected
                    // one gets selectedColor and a true flag.
                    int leftButtonX = (GameCanvas.screenWidth - 4) / 2 - buttonBoxWidth;
                    int rightButtonX = (GameCanvas.screenWidth - 4) / 2 + 4;
                    y += 14;
                    Panel.drawFrame(g, leftButtonX, y, buttonBoxWidth, buttonBoxHeight, selectedOption == 0, tick / 200, selectedOption == 0 ? selectedColor : normalColor);
                    Panel.drawFrame(g, rightButtonX, y, buttonBoxWidth, buttonBoxHeight, selectedOption == 1, tick / 200, selectedOption == 1 ? selectedColor : normalColor);
                    y += 10;
                    TextRenderer.drawCharArray(g, foreground, Strings.get(1644102024), leftButtonX + buttonBoxWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
                    TextRenderer.drawCharArray(g, foreground, Strings.get(1644102025), rightButtonX + buttonBoxWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 3:
                    // Three cells are centred and drawn one line above y, with an underline under
                    // the cell at cursor.
                    int cellX = (GameCanvas.screenWidth - Panel.cellWidth * 3) / 2;

                    for (int i = 0; i < 3; i++) {
                        TextRenderer.drawChar(g, foreground, digits[i],
                                cellX + Panel.cellWidth / 2, y - TextRenderer.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
                        if (cursor == i) {
                            g.setColor(16777215);
                            g.fillRect(cellX, y - TextRenderer.getDescent(), Panel.cellWidth, 1);
                        }
                        cellX += Panel.cellWidth;
                    }
                    break;
            }
        }
    }

    /**
     * Steps the char at cursor through alphabet string 1644102018, wrapping both ways. A char that
     * is not in it counts as index 0, so +1 gives alphabet[1] and -1 gives the last char.
     */
    private static void cycleChar(int dir) {
        char cur = digits[cursor];
        char[] alphabet = Strings.get(1644102018);
        int idx = 0;

        for (int i = 0; i < alphabet.length; i++) {
            if (alphabet[i] == cur) {
                idx = i;
                break;
            }
        }
        int nextIdx = (idx + dir + alphabet.length) % alphabet.length;
        digits[cursor] = alphabet[nextIdx];
    }

    public static void handleInput(int elapsedTicks) {
        boolean moved = false;
        tick += elapsedTicks;

        // Mask 256 steps back a page and mask 128 forward, within 0..maxScroll; in mode 3 the same
        // masks also cycle the char.
        if ((GameCanvas.keysPressed & 256) != 0 && scrollPos > 0) {
            --scrollPos;
        }

        if ((GameCanvas.keysPressed & 128) != 0 && scrollPos < maxScroll) {
            ++scrollPos;
        }

        switch (mode) {
            case 2:
                if ((GameCanvas.keysPressed & 96) != 0) {
                    selectedOption = 1 - selectedOption;
                }

                // Mask 35651584 picks option 1, and the close check below then closes the box in
                // the same call.
                if (finished && (GameCanvas.keysPressed & 35651584) != 0) {
                    selectedOption = 1;
                }
                break;
            case 3:
                // Masks 64 and 32 move the cursor and wrap across the three cells.
                if ((GameCanvas.keysPressed & 64) != 0) {
                    cursor = (cursor + 3 - 1) % 3;
                }

                if ((GameCanvas.keysPressed & 32) != 0) {
                    cursor = (cursor + 1) % 3;
                }

                if ((GameCanvas.keysPressed & 256) != 0) {
                    cycleChar(1);
                }

                if ((GameCanvas.keysPressed & 128) != 0) {
                    cycleChar(-1);
                }

                // These masks step the cursor without wrapping, and moved then blocks closing, so
                // 4194320 closes only from cell 2 and 35651584 only from cell 0.
                if ((GameCanvas.keysPressed & 4194320) != 0 && cursor < 2) {
                    ++cursor;
                    moved = true;
                }

                if ((GameCanvas.keysPressed & 35651584) != 0 && cursor > 0) {
                    --cursor;
                    moved = true;
                }
                break;
        }

        // Mode 1 closes only on mask 4194320; the other modes close on it or on 35651584, but only
        // once finished is set.
        if (mode == 1) {
            if (!moved && finished && (GameCanvas.keysPressed & 4194320) != 0) {
                Player.dialogClosed = true;
                active = false;
                foreground = null;
                GameCanvas.setState(4);
            }
        } else if (!moved && finished &&
                ((GameCanvas.keysPressed & 4194320) != 0 || (GameCanvas.keysPressed & 35651584) != 0)) {
            Player.dialogClosed = true;
            active = false;
            foreground = null;
            GameCanvas.setState(4);
        }
    }
}
