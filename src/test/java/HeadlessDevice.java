/*
 * Builds MicroEmulator's device once per JVM from an EmulatorContext that gives J2SE input,
 * display and font parts and no display component; later calls return at once.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Installs MicroEmulator's default J2SE device without a window, so that fonts, images and
 * canvases are real, and sets the font and screen size as GameMIDlet does.
 */
final class HeadlessDevice {

    /**
     * Static, so the device, the font and the screen size carry over to every later test class in
     * the same JVM.
     */
    private static boolean installed;

    static void install() throws Exception {
        if (installed) {
            return;
        }

        // No window exists, so getDisplayComponent returns null, and resources load from the test
        // classpath through this class.
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return null;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return HeadlessDevice.class.getResourceAsStream(name);
            }

            // Returning false reports every platform request as not carried out.
            public boolean platformRequest(String url) {
                return false;
            }
        };
        // The device is set before the font and the canvas, since Font.getDefaultFont and the
        // canvas's size are read from it.
        DeviceFactory.setDevice(DeviceImpl.create(context, HeadlessDevice.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        TextRenderer.setFont(Font.getDefaultFont(), 0);
        // The canvas sets the screen size that the text box lays out in.
        new GameCanvas();
        // The flag is set last, so an install that throws is tried again on the next call.
        installed = true;
    }
}
