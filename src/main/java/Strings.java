/**
 * Placeholder for the game's text table, which is not in this source and stays hidden: get returns
 * the text's id written in decimal digits, which stands for the text.
 */
public final class Strings {

    public static char[] get(int id) {
        // A new array on every call, so the caller may change it.
        return Integer.toString(id).toCharArray();
    }
}
