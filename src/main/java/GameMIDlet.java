import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameMIDlet extends MIDlet {

    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause; returning keeps a second canvas and frame thread from
        // starting.
        if (canvas != null) {
            return;
        }

        // The font must be set before TextPage.show, which lays the text out.
        TextRenderer.setFont(Font.getDefaultFont(), 0);

        try {
            RecordStore store = RecordStore.openRecordStore("progress", true);
            // Only record 1 is read; destroyApp keeps the store at that one record.
            if (store.getNumRecords() > 0) {
                GameProgress.load(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // An unreadable save leaves the progress at its start values.
        }

        // The canvas is built before show because its constructor sets the screen size the layout
        // uses.
        canvas = new GameCanvas();
        // The suite's own name and description, so that a JAD can give the box other text.
        TextPage.show(getAppProperty("MIDlet-Name").toCharArray(),
                getAppProperty("MIDlet-Description").toCharArray(), 1);
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GameProgress.save(new DataOutputStream(bytes));
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("progress", true);
            if (store.getNumRecords() > 0) {
                // Overwriting instead of adding keeps the store at a single record.
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Nothing can be done about a failed save while the MIDlet closes.
        }
    }
}
