/*
 * Drives the running MIDlet through HeadlessShopper: keys go to the emulator, forms are filled
 * directly, and private fields are read by reflection. The emulator starts once for the whole
 * class. Before each test, both record stores are deleted and a new cart is shown, so no test sees
 * another's products. Checks on what was kept are made on a second cart taken from reloaded(), not
 * on the one on screen. totalsRules builds CheckList and TotalsRenderer by hand, with no emulator
 * events.
 */
package it.mm.shopper;

import static it.mm.shopper.HeadlessShopper.addProduct;
import static it.mm.shopper.HeadlessShopper.cart;
import static it.mm.shopper.HeadlessShopper.current;
import static it.mm.shopper.HeadlessShopper.field;
import static it.mm.shopper.HeadlessShopper.fill;
import static it.mm.shopper.HeadlessShopper.midlet;
import static it.mm.shopper.HeadlessShopper.paint;
import static it.mm.shopper.HeadlessShopper.press;
import static it.mm.shopper.HeadlessShopper.reloaded;
import static it.mm.shopper.HeadlessShopper.setVouchers;
import static it.mm.shopper.HeadlessShopper.totals;
import static it.mm.shopper.HeadlessShopper.waitForCart;
import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_F1;
import static java.awt.event.KeyEvent.VK_F2;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import it.mm.cart.CheckList;
import it.mm.cart.SoftKeyMenu;
import it.mm.cart.SplashScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the cart, through the MIDlet as the emulator runs it.
 */
public class ShopperMIDletTest {
    /** Starts the MIDlet once: splash, then the cart. */
    @BeforeClass
    public static void startMIDlet() throws Exception {
        // start() polls for up to five seconds until a cart appears, and sets splashSeen if a
        // SplashScreen is seen on the way; startShowsSplashThenWholeCart relies on that flag.
        HeadlessShopper.start();
    }

    /** Each test begins on an empty cart with no saved data. */
    @Before
    public void emptyCart() throws Exception {
        // Deleting a store that was never created throws RecordStoreNotFoundException, which is
        // expected on a first run and ignored.
        for (String store : new String[] { "ShopperItemsList", "ShopperSettings" }) {
            try {
                RecordStore.deleteRecordStore(store);
            } catch (RecordStoreNotFoundException e) {
                // nothing saved yet
            }
        }
        // The screen shown now is kept so that waitForCart waits for a different cart; otherwise
        // it could return at once with the previous test's cart.
        Displayable old = current();
        midlet().showScreen(midlet().getDisplay());
        waitForCart(old);
    }

    /** The splash comes first, then the cart lays out title, list, totals and soft keys. */
    @Test
    public void startShowsSplashThenWholeCart() throws Exception {
        // The flag was set during startMIDlet, so this holds only because the class start passed
        // through the splash.
        assertTrue(HeadlessShopper.splashSeen);
        Image screen = paint(current());
        int w = screen.getWidth();
        int h = screen.getHeight();
        // The soft-key bar's height is its private font height, read through two reflective
        // lookups; h - bar - 1 is then the last row above the bar, where the totals are drawn.
        int bar = ((Font) field(field(current(), "commandBar"), "font")).getHeight();
        assertEquals(0x3c3c3c, pixel(screen, w / 2, 1));       // title
        assertEquals(0xffffc8, pixel(screen, w / 2, h / 2));   // list
        assertEquals(0x3c3c3c, pixel(screen, w / 2, h - bar - 1)); // totals
        assertEquals(0xffffff, pixel(screen, w / 2, h - 1));   // soft-key bar
    }

    /** "Nuovo" adds an unchecked product, saved; an empty description or ANNULLA add nothing. */
    @Test
    public void newProductIsAddedUncheckedAndSaved() throws Exception {
        // F1 opens the soft-key menu and ENTER takes its first entry, "Nuovo".
        press(VK_F1, VK_ENTER);
        assertEquals("Nuovo Prodotto", current().getTitle());
        // An empty description with a price and OK must leave the form open; F1 is then the form's
        // ANNULLA and must add nothing.
        fill("", "1", true);
        press(VK_F2);
        assertTrue(current() instanceof ProductForm);
        press(VK_F1);   // ANNULLA
        assertEquals(0, cart().size());

        addProduct("Pane", "2.5", false);
        CheckList saved = cart(reloaded());
        assertEquals(1, saved.size());
        Product p = (Product) saved.elementAt(0);
        assertEquals("Pane", p.getName());
        assertEquals(2.5, p.getPrice(), 0);
        assertFalse(p.isVoucherEligible());
        assertFalse(saved.isChecked(0));
    }

    /** "Modifica" opens the form filled with the selected product; OK changes it and saves. */
    @Test
    public void editChangesTheSelectedProduct() throws Exception {
        addProduct("Pane", "2.5", true);
        // With the menu closed, F2 on the cart opens the edit form for the selected product, here
        // the only one.
        press(VK_F2);
        Form form = (Form) current();
        assertEquals("Modifica Prodotto", form.getTitle());
        assertEquals("Pane", ((TextField) form.get(0)).getString());
        // The price is compared after parsing, so any text that reads as 2.5 passes.
        assertEquals(2.5, Double.parseDouble(((TextField) form.get(1)).getString()), 0);
        assertTrue(((ChoiceGroup) form.get(2)).isSelected(0));
        fill("Latte", "1.2", false);
        press(VK_F2);
        Product p = (Product) cart(reloaded()).elementAt(0);
        assertEquals("Latte", p.getName());
        assertEquals(1.2, p.getPrice(), 0);
        assertFalse(p.isVoucherEligible());
    }

    /** "Elimina" asks first; NO keeps the product, SI removes it and saves. */
    @Test
    public void deleteAsksThenRemoves() throws Exception {
        addProduct("Pane", "1", true);
        addProduct("Latte", "1", true);
        // F1, DOWN, ENTER picks the second menu entry, "Elimina". The question names 'Pane', so
        // the selection is still the first product.
        press(VK_F1, VK_DOWN, VK_ENTER);
        Form ask = (Form) current();
        assertEquals("Eliminare il prodotto 'Pane' ?", ((StringItem) ask.get(0)).getText());
        press(VK_F1);   // NO
        assertEquals(2, cart(reloaded()).size());
        // Same path, but F2 answers SI; only "Latte" must remain.
        press(VK_F1, VK_DOWN, VK_ENTER, VK_F2);   // SI
        CheckList saved = cart(reloaded());
        assertEquals(1, saved.size());
        assertEquals("Latte", saved.elementAt(0).toString());

        // Deletes "Latte", leaving the list empty, then adds one product to an emptied list.
        press(VK_F1, VK_DOWN, VK_ENTER, VK_F2);   // the cart is empty again
        addProduct("Uova", "3", true);
        Image screen = paint(current());
        boolean selectedRowShown = false;
        // Column x = 1 is scanned for the selected-row colour; finding it on any row means the new
        // product is drawn as selected.
        for (int y = 0; y < screen.getHeight(); y++) {
            selectedRowShown |= pixel(screen, 1, y) == 0xffd7ae;
        }
        assertTrue("a product added after the last one was deleted is not shown", selectedRowShown);
    }

    /** UP and DOWN wrap at both ends; FIRE checks the selected product and saves. */
    @Test
    public void arrowsWrapAndFireChecks() throws Exception {
        addProduct("A", "1", true);
        addProduct("B", "1", true);
        addProduct("C", "1", true);
        // The selection starts on "A" (index 0), so UP wraps to index 2 and DOWN from 2 wraps back
        // to 0.
        press(VK_UP);
        assertEquals(2, cart().getSelected());
        press(VK_DOWN);
        assertEquals(0, cart().getSelected());
        // DOWN moves to index 1 and ENTER checks "B" only.
        press(VK_DOWN, VK_ENTER);
        CheckList saved = cart(reloaded());
        assertTrue(saved.isChecked(1));
        assertFalse(saved.isChecked(0) || saved.isChecked(2));
    }

    /** Totale sums the checked products, Buoni takes the eligible part in whole vouchers. */
    @Test
    public void vouchersComeOffTheCheckedTotal() throws Exception {
        addProduct("Pane", "7", true);
        addProduct("Vino", "4", false);
        addProduct("Olio", "9", true);
        // ENTER checks Pane, DOWN moves to Vino, ENTER checks it; Olio stays unchecked.
        press(VK_ENTER, VK_DOWN, VK_ENTER);   // Pane and Vino checked
        // Price 2.5, unlimited, so the quantity 0 sets no cap.
        setVouchers("2.5", false, "0");
        // Total is 7 + 4 = 11; only Pane is both checked and eligible, and 7 / 2.5 = 2.8 gives 2
        // whole vouchers.
        assertEquals(11.0, (Double) field(totals(current()), "total"), 1e-9);
        assertEquals(2, field(totals(current()), "vouchersApplied"));
    }

    /** The voucher form shows the current settings; OK applies them. */
    @Test
    public void voucherFormShowsAndAppliesSettings() throws Exception {
        addProduct("Pane", "10", true);
        press(VK_ENTER);
        // Eligible 10 at price 2 would give 5 vouchers; limited to 3, the result is 3.
        setVouchers("2", true, "3");
        assertEquals(3, field(totals(current()), "vouchersApplied"));

        // Reopening the third menu entry must show the settings just applied.
        press(VK_F1, VK_DOWN, VK_DOWN, VK_ENTER);
        Form form = (Form) current();
        assertEquals(2.0, Double.parseDouble(((TextField) form.get(0)).getString()), 0);
        assertTrue(((ChoiceGroup) form.get(1)).isSelected(0));
        assertEquals("3", ((TextField) form.get(2)).getString());
    }

    /** The list and the voucher settings are there again on the next start. */
    @Test
    public void nextStartShowsTheSavedCart() throws Exception {
        addProduct("Pane", "1.5", false);
        addProduct("Latte", "0.9", true);
        // DOWN then ENTER checks Latte only, so Pane stays unchecked.
        press(VK_DOWN, VK_ENTER);
        setVouchers("5.25", true, "3");

        ShopperCanvas before = (ShopperCanvas) current();
        // startApp on the running MIDlet must show a cart other than before; its contents and
        // totals then come back from the stores.
        midlet().startApp();
        waitForCart(before);
        CheckList list = cart();
        assertEquals(2, list.size());
        Product pane = (Product) list.elementAt(0);
        Product latte = (Product) list.elementAt(1);
        assertEquals("Pane", pane.getName());
        assertEquals(1.5, pane.getPrice(), 0);
        assertFalse(pane.isVoucherEligible() || list.isChecked(0));
        assertEquals("Latte", latte.getName());
        assertEquals(0.9, latte.getPrice(), 0);
        assertTrue(latte.isVoucherEligible() && list.isChecked(1));
        TotalsRenderer totals = totals(current());
        assertEquals(5.25, totals.getVoucherPrice(), 0);
        assertEquals(3, totals.getVoucherCount());
        assertTrue(totals.isLimitedVouchers());
    }

    /** "About" shows the splash; any key returns to the cart. */
    @Test
    public void aboutShowsSplashUntilAKey() throws Exception {
        ShopperCanvas cart = (ShopperCanvas) current();
        // Four DOWNs reach the fifth menu entry, "About".
        press(VK_F1, VK_DOWN, VK_DOWN, VK_DOWN, VK_DOWN, VK_ENTER);
        assertTrue(current() instanceof SplashScreen);
        // Any key, here ENTER, must return to the same cart object, not a new one.
        press(VK_ENTER);
        assertSame(cart, current());
    }

    /** "Display" shows the sizes of the canvas; CLOSE returns to the cart. */
    @Test
    public void displaySettingsShowSizesUntilClose() throws Exception {
        ShopperCanvas cart = (ShopperCanvas) current();
        // Three DOWNs reach the fourth entry, "Display".
        press(VK_F1, VK_DOWN, VK_DOWN, VK_DOWN, VK_ENTER);
        Form info = (Form) current();
        assertEquals("Dispaly settings", info.getTitle());
        assertEquals("Canvas WIDTH: " + cart.getWidth(), ((StringItem) info.get(0)).getText());
        assertEquals("Canvas HEIGHT: " + cart.getHeight(), ((StringItem) info.get(1)).getText());
        // F1 is the form's CLOSE command.
        press(VK_F1);
        assertSame(cart, current());
    }

    /** F1 opens the menu, which wraps, and closes it; then the list takes the arrows again. */
    @Test
    public void softKeyMenuOpensWrapsAndCloses() throws Exception {
        ShopperCanvas cart = (ShopperCanvas) current();
        // FIRE on an empty cart, "Elimina" with nothing to delete, and a DOWN after it must all
        // leave the cart shown.
        press(VK_ENTER);                     // FIRE on an empty cart
        press(VK_F1, VK_DOWN, VK_ENTER, VK_DOWN);   // "Elimina" opens nothing on an empty cart
        addProduct("A", "1", true);
        addProduct("B", "1", true);
        // UP from the first entry wraps to index 5, the last of the six entries.
        press(VK_F1, VK_UP);
        Object menu = field(cart, "commandBar");
        assertEquals(5, field(menu, "selectedIndex"));
        press(VK_DOWN);
        assertEquals(0, field(menu, "selectedIndex"));
        // F1 closes the menu, so the following DOWN and ENTER reach the list: the selection moves
        // from 0 to 1 and that product is checked.
        press(VK_F1, VK_DOWN, VK_ENTER);
        assertSame(cart, current());
        assertEquals(1, cart().getSelected());
        assertTrue(cart().isChecked(1));
        ((SoftKeyMenu) menu).handleKey(Canvas.DOWN, "DOWN");   // no menu open
        // With no menu open, handleKey must leave selectedIndex at 0.
        assertEquals(0, field(menu, "selectedIndex"));
    }

    /** Totals leave out unchecked and non-eligible products, and cap the vouchers only when limited. */
    @Test
    public void totalsRules() throws Exception {
        // The product at 100 stays unchecked and the one at 5 is checked but not eligible; only
        // the 7 counts toward vouchers.
        CheckList list = new CheckList("", 2, 176, 200);
        list.addElement(product(7, true));
        list.addElement(product(5, false));
        list.addElement(product(100, true));
        list.setChecked(0, true);
        list.setChecked(1, true);
        TotalsRenderer totals = new TotalsRenderer();
        totals.setVoucherPrice(2);
        totals.setVoucherCount(1);
        totals.recalculate(list);
        // Checked products only: 7 + 5 = 12; the unchecked 100 is left out.
        assertEquals(12.0, (Double) field(totals, "total"), 0);
        // Eligible checked 7 at price 2 is 3.5, so 3 whole vouchers; the count of 1 is ignored
        // while unlimited.
        assertEquals(3, field(totals, "vouchersApplied"));
        totals.setLimitedVouchers(true);
        totals.recalculate(list);
        // Once limited, the count of 1 caps the 3 to 1.
        assertEquals(1, field(totals, "vouchersApplied"));
        totals.setVoucherPrice(0);
        totals.recalculate(list);
        // A voucher price of 0 must give no vouchers.
        assertEquals(0, field(totals, "vouchersApplied"));

        list = new CheckList("", 2, 176, 200);   // 1.15 + 4.14 lies just below 5.29
        list.addElement(product(1.15, true));
        list.addElement(product(4.14, true));
        list.setChecked(0, true);
        list.setChecked(1, true);
        totals.setVoucherPrice(5.29);
        totals.recalculate(list);
        // One voucher is expected even though the double sum falls just short of 5.29, so the
        // whole-voucher count must not drop it to 0.
        assertEquals(1, field(totals, "vouchersApplied"));
    }

    /**
     * Totals ignore names, so every product is called "p".
     */
    private static Product product(double price, boolean vouchers) {
        Product p = new Product("p");
        p.setPrice(price);
        p.setVoucherEligible(vouchers);
        return p;
    }

    /**
     * Reads one pixel into a one-element array and masks off the alpha byte so it compares with
     * 0xRRGGBB constants.
     */
    private static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
