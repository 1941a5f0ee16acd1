package it.mm.shopper;

import static it.mm.shopper.HeadlessShopper.hit;
import static it.mm.shopper.HeadlessShopper.press;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_F1;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit by "ESCI", in a JVM of its own: after it the emulator runs no Shopper.
 */
public class ShopperExitTest {
    /** "ESCI" ends the MIDlet: the emulator goes back to its launcher. */
    @Test
    public void exitEndsTheMIDlet() throws Exception {
        HeadlessShopper.start();
        // The menu wraps, so UP from the first item selects the last one.
        press(VK_F1, VK_UP);   // the last command: ESCI
        // The key is hit rather than pressed, because press waits on the event thread, which ends
        // here and would fail as stuck.
        hit(VK_ENTER);   // the MIDlet's event thread ends with it
        // This waits up to 500 × 10 ms = 5 s for the MIDlet to go.
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() instanceof ShopperMIDlet; i++) {
            Thread.sleep(10);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ShopperMIDlet);
    }
}
