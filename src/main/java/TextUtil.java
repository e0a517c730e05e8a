/**
 * Helpers for 0-terminated char buffers.
 */
public final class TextUtil {

    /**
     * Counts the chars before the first 0 char, or the whole array when there is none.
     */
    public static int length(char[] text) {
        // A null text throws NullPointerException here.
        for (int i = 0; i < text.length; i++) {
            if (text[i] == 0) {
                return i;
            }
        }

        return text.length;
    }

    /**
     * Searches from from, inclusive, up to the 0 terminator, so stale text after it is not found.
     */
    public static int indexOf(char[] text, char ch, int from) {
        // Stops at the terminator, not at text.length.
        int end = length(text);

        // A from at or past the terminator returns -1; a negative from throws
        // ArrayIndexOutOfBoundsException.
        for (int i = from; i < end; i++) {
            if (text[i] == ch) {
                return i;
            }
        }

        return -1;
    }
}
