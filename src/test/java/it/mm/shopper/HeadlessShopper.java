package it.mm.shopper;

import static org.junit.Assert.assertTrue;

import it.mm.cart.CheckList;
import it.mm.cart.SplashScreen;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs ShopperMIDlet in headless MicroEmulator and drives it as a user does:
 * the emulator's keys (F1, F2, Enter, arrows) and the forms' fields.
 */
final class HeadlessShopper {
    /** true once the splash screen has been seen before a cart */
    static boolean splashSeen;

    private HeadlessShopper() {
    }

    /**
     * Starts the MIDlet as the emulator does and waits for the cart.
     *
     * @return the cart shown
     */
    static ShopperCanvas start() throws Exception {
        // Loading the MIDlet through the system class loader makes its classes the test's own, so
        // the casts below to ShopperMIDlet and ShopperCanvas hold.
        Headless.main(new String[] { "--usesystemclassloader", "it.mm.shopper.ShopperMIDlet" });
        // With null, any cart counts, including the first one after the splash.
        return waitForCart(null);
    }

    /**
     * @return the running MIDlet
     */
    static ShopperMIDlet midlet() {
        return (ShopperMIDlet) MIDletBridge.getMIDletAccess().midlet;
    }

    /**
     * @return the screen shown
     */
    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /**
     * Waits until a cart other than old is shown, then paints it once.
     *
     * @param old cart shown before, or null
     * @return the new cart
     */
    static ShopperCanvas waitForCart(Displayable old) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!(current() instanceof ShopperCanvas) || current() == old) {
            // The splash is only recorded while waiting, so it counts only if it showed before the
            // cart appeared.
            splashSeen |= current() instanceof SplashScreen;
            // After 5 seconds the test fails instead of hanging.
            assertTrue("no cart shown", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // Painting lays the cart out before tests read its fields or pixels.
        paint(current());
        return (ShopperCanvas) current();
    }

    /**
     * Runs a task in the emulator's event thread, where the MIDlet paints and
     * takes keys, after the events queued before it.
     */
    static void inEventThread(final Runnable task) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the task behind the events already waiting, so the latch opens only
        // after they are handled.
        Display.getDisplay(midlet()).callSerially(() -> {
            task.run();
            done.countDown();
        });
        assertTrue("event thread stuck", done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Paints a screen as the emulator does.
     *
     * @return the painted screen
     */
    static Image paint(final Displayable screen) throws Exception {
        // The image takes the size of the screen shown, not of the screen passed in. Only a
        // ShopperCanvas can be painted.
        final Image img = Image.createImage(current().getWidth(), current().getHeight());
        inEventThread(() -> ((ShopperCanvas) screen).paint(img.getGraphics()));
        return img;
    }

    /**
     * Presses and releases a PC key, mapped by the emulator as a user's is.
     *
     * @param key KeyEvent.VK_ code
     */
    static void hit(int key) {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        // The AWT component and event exist only so the emulator can look up the button mapped to
        // this key code.
        J2SEButton button = im.getButton(new KeyEvent(new java.awt.Canvas(), KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
        // A press is always followed by a release, as a physical key would be.
        im.buttonPressed(button, '\0');
        im.buttonReleased(button, '\0');
    }

    /**
     * Hits keys, each once the MIDlet has handled the one before and shown
     * the screen that it opens.
     *
     * @param keys KeyEvent.VK_ codes
     */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            hit(key);
            // The first round waits for the key to be handled. The second waits for anything that
            // handling queued, such as showing a new screen.
            inEventThread(() -> { });
            inEventThread(() -> { });
        }
    }

    /**
     * Fills the product form shown, as a user types.
     */
    static void fill(String description, String price, boolean vouchers) {
        // Fields by position: 0 is the description, 1 the price, and item 0 of choice 2 is voucher
        // eligibility. Nothing is confirmed here.
        Form form = (Form) current();
        ((TextField) form.get(0)).setString(description);
        ((TextField) form.get(1)).setString(price);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(0, vouchers);
    }

    /**
     * Adds a product from the menu's "Nuovo".
     */
    static void addProduct(String description, String price, boolean vouchers) throws Exception {
        // F1 opens the menu, and ENTER picks its first item.
        press(KeyEvent.VK_F1, KeyEvent.VK_ENTER);
        fill(description, price, vouchers);
        // F2 confirms the form.
        press(KeyEvent.VK_F2);
    }

    /**
     * Sets the vouchers from the menu's "Imposta buoni".
     */
    static void setVouchers(String price, boolean limited, String quantity) throws Exception {
        // Two DOWNs reach the third menu item.
        press(KeyEvent.VK_F1, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER);
        Form form = (Form) current();
        ((TextField) form.get(0)).setString(price);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, limited);
        ((TextField) form.get(2)).setString(quantity);
        press(KeyEvent.VK_F2);
    }

    /**
     * Reads a field that the program keeps private.
     */
    static Object field(Object owner, String name) throws Exception {
        // Only fields declared by the owner's own class are found, not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * @param canvas a cart
     * @return its list
     */
    static CheckList cart(Object canvas) throws Exception {
        return (CheckList) field(canvas, "cartList");
    }

    /**
     * @return the list of the cart shown
     */
    static CheckList cart() throws Exception {
        return cart(current());
    }

    /**
     * @param canvas a cart
     * @return its totals
     */
    static TotalsRenderer totals(Object canvas) throws Exception {
        return (TotalsRenderer) field(canvas, "totals");
    }

    /**
     * @return a new cart, laid out and loaded from the record stores
     */
    static ShopperCanvas reloaded() throws Exception {
        // The fresh cart is not shown. Painting it lays it out so its list and totals can be read.
        ShopperCanvas fresh = (ShopperCanvas) midlet().getDisplay();
        paint(fresh);
        return fresh;
    }
}
