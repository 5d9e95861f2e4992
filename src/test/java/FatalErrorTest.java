/*
 * Starts the MIDlet with the resource package moved out of the class path, so its loading fails.
 * It then checks that the error form appears and that its Exit command ends the MIDlet. It does
 * not extend MidletTest, whose startup waits for a loaded canvas, and calls startHost and
 * waitUntil directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

public class FatalErrorTest {

    /**
     * Null until the host has a MIDlet, so it can be polled while the MIDlet starts.
     */
    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Starts the MIDlet while the class path lacks the resource package, so that loading fails. */
    @BeforeClass
    public static void startMidletWithoutThePak() throws Exception {
        Path pak = Paths.get("target/classes/0.pak");
        Path aside = Paths.get("target/0.pak.aside");
        Files.move(pak, aside, StandardCopyOption.REPLACE_EXISTING);
        try {
            MidletTest.startHost();
            MidletTest.waitUntil(() -> display() != null && display().getCurrent() instanceof Form);
        } finally {
            // The package goes back in finally, even if start-up times out, so later test classes
            // load normally.
            Files.move(aside, pak);
        }
    }

    @Test
    public void failedLoadingShowsTheErrorFormWhoseExitEndsTheMidlet() {
        Form form = (Form) display().getCurrent();
        assertEquals("Fatal error!", form.getTitle());
        assertTrue(((StringItem) form.get(0)).getText().startsWith("java.lang.NullPointerException"));
        // The failure left both the canvas and the pack names unset.
        assertTrue(Screen.canvas == null && GameCanvas.packNames == null);

        // the host puts the form's Exit command on a soft key; choosing it ends the MIDlet
        Command exit = null;
        // The last soft button bearing a command is taken.
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            if (((SoftButton) button).getCommand() != null) {
                exit = ((SoftButton) button).getCommand();
            }
        }
        assertEquals("Exit", exit.getLabel());
        display().commandAction(exit, form);
        MidletTest.waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
    }
}
