/**
 * The player's settings that the text box reads when GameCanvas.theme is 2.
 */
public final class Player {

    public static boolean unlockAll;

    // Set when a text box closes.
    public static boolean dialogClosed;

    public static Object textColor = new Integer(16777215);

    public static int[] colors = {4475588, 3381555, 10040115, 6697932};

    // The palette entry of the current save slot.
    public static int colorIndex() {
        // For example, slot 5 gives colors[1], as the theme test relies on.
        return GameProgress.slot % colors.length;
    }
}
