/*
 * Serves as the main shopping-cart screen. On the first paint it builds the check list, the totals
 * strip and the soft-key menu from the canvas size, then loads voucher settings and saved products
 * from record stores. Key presses move the selection or tick items, and menu commands open forms
 * while recording which one is open in `mode`. `commandAction` later reads that form back
 * according to `mode`, updates the products or voucher settings, recalculates totals and rewrites
 * the store. `cartList`, `totals` and `commandBar` stay null until the first `paint`, so the key
 * and command handlers rely on a paint having happened first.
 */
package it.mm.shopper;

import it.mm.cart.CheckList;
import it.mm.cart.CommandListener2;
import it.mm.cart.DisplayHost;
import it.mm.cart.SoftKeyMenu;
import it.mm.cart.SplashScreen;
import it.mm.util.ErrorLogger;
import it.mm.util.PriceFormatter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main canvas for the Shopper application.
 */
public final class ShopperCanvas extends Canvas implements DisplayHost, CommandListener2, CommandListener {
    /**
     * Used to switch the current screen and to end the application.
     */
    private ShopperMIDlet midlet;
    
    // UI elements
    private CheckList cartList;
    /**
     * Created on the first paint and positioned on the bottom line of the canvas; it reports picks
     * to `commandSelected`.
     */
    private SoftKeyMenu commandBar;
    /**
     * Holds both the computed totals and the voucher settings, which are read back when saving or
     * when opening the voucher form.
     */
    private TotalsRenderer totals;
    
    // Mode flag
    private int mode;
    
    // Layout variables
    private int totalsHeight = 20;
    /**
     * True until the first paint has built the widgets; after that it is cleared for good.
     */
    private boolean needsLayout;
    /**
     * Set whenever control returns from another screen, so the next paint switches back into
     * full-screen mode.
     */
    private boolean fullScreenPending;
    
    /**
     * Creates a new shopper canvas.
     * 
     * @param midlet Parent MIDlet
     */
    public ShopperCanvas(ShopperMIDlet midlet) {
        // Widgets are not built here; `paint` builds them once it has the canvas size.
        this.midlet = midlet;
        
        // Set to main mode
        mode = 1;
        
        needsLayout = true;
        fullScreenPending = false;
    }
    
    /**
     * Checks if a record store exists.
     * 
     * @param name Record store name
     * @return true if the record store exists
     */
    private static boolean recordStoreExists(String name) {
        // MIDP returns null when the MIDlet owns no record stores, which the loop condition allows
        // for.
        String[] stores = RecordStore.listRecordStores();
        boolean exists = false;
        
        for (int i = 0; stores != null && i < stores.length && !exists; i++) {
            if (stores[i] != null && stores[i].equals(name)) {
                exists = true;
            }
        }
        
        return exists;
    }
    
    /**
     * Loads items from record store.
     */
    private void loadItems() {
        // Each record holds: byte 0 type, byte 1 name length, byte 2 price-text length, byte 3 a
        // fixed byte, byte 4 't' or 'f' for checked, then the name bytes, the price text and a
        // final 't' or 'f' voucher flag. For example, name "Pane" and price "1.50" give a 14-byte
        // record with the voucher flag at index 13.
        if (recordStoreExists("ShopperItemsList")) {
            try {
                RecordStore recordStore = RecordStore.openRecordStore("ShopperItemsList", false, RecordStore.AUTHMODE_PRIVATE, false);
                int totalRecords = recordStore.getNumRecords();
                
                // Reads record ids 1 to n in order. This matches the list order because
                // `saveItems` recreates the store on every save, so ids run from 1 without gaps.
                for (int i = 1; i <= totalRecords; i++) {
                    byte[] buffer = recordStore.getRecord(i);
                    
                    byte nameSize = buffer[1];
                    byte priceSize = buffer[2];
                    char checkedStatus = (char) buffer[4];
                    
                    String name = new String(buffer, 5, nameSize);
                    String price = new String(buffer, 5 + nameSize, priceSize);
                    char voucherFlag = (char) buffer[5 + nameSize + priceSize];
                    
                    Product p = new Product(name);
                    p.setPrice(Double.parseDouble(price));
                    p.setVoucherEligible(voucherFlag == 't');
                    
                    cartList.addElement(p);
                    // List indexes start at 0 while record ids start at 1, hence `i - 1`.
                    cartList.setChecked(i - 1, checkedStatus == 't');
                }
                
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                ErrorLogger.logException(e);
            }
        }
        
        // Recalculate totals
        totals.recalculate(cartList);
    }
    
    /**
     * Loads settings from record store.
     */
    private void loadSettings() {
        // A type-1 record holds: byte 0 type, byte 1 data length, byte 2 voucher count, byte 3 't'
        // or 'f' for limited, then the voucher price as text up to the end of the record.
        if (recordStoreExists("ShopperSettings")) {
            try {
                RecordStore recordStore = RecordStore.openRecordStore("ShopperSettings", false, RecordStore.AUTHMODE_PRIVATE, false);
                int totalRecords = recordStore.getNumRecords();
                
                for (int i = 1; i <= totalRecords; i++) {
                    byte[] buffer = recordStore.getRecord(i);
                    int recordType = buffer[0];
                    
                    // Records of any other type are skipped.
                    switch (recordType) {
                        case 0x1:  // Voucher settings
                            int quantity = buffer[2];
                            boolean limited = buffer[3] == 't';
                            String price = new String(buffer, 4, buffer.length - 4);
                            
                            totals.setVoucherCount(quantity);
                            totals.setVoucherPrice(Double.parseDouble(price));
                            totals.setLimitedVouchers(limited);
                            break;
                    }
                }
                
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                ErrorLogger.logException(e);
            }
        }
    }
    
    /**
     * Saves items to record store.
     */
    private void saveItems() {
        // Drops the whole store and writes every entry again in list order, so record id i+1
        // always matches list index i. `loadItems` depends on this.
        try {
            RecordStore.deleteRecordStore("ShopperItemsList");
        } catch (Exception e) {
            // Ignore if record store doesn't exist
        }
        
        try {
            RecordStore recordStore = RecordStore.openRecordStore("ShopperItemsList", true, RecordStore.AUTHMODE_PRIVATE, true);
            
            for (int i = 0; i < cartList.size(); i++) {
                // Entry 0 is the product and entry 1 is its checked state as a Boolean.
                Object[] obj = cartList.getRawEntry(i);
                Product product = (Product) obj[0];
                boolean checked = (Boolean) obj[1];
                
                byte[] name = product.getName().getBytes();
                // The price is stored as text with two decimals, for example 1.5 becomes "1.50",
                // and `loadItems` parses it back.
                byte[] price = PriceFormatter.formatPrice(product.getPrice(), 2).getBytes();
                
                // Five header bytes, then the name, the price text and one voucher-flag byte.
                byte[] toSerialize = new byte[5 + name.length + price.length + 1];
                int offset = 0;
                
                toSerialize[offset++] = 0x1;                // Record type
                // Each length fits in a single header byte, matching how `loadItems` reads bytes 1
                // and 2.
                toSerialize[offset++] = (byte) name.length; // Name length
                toSerialize[offset++] = (byte) price.length;// Price length
                toSerialize[offset++] = 0x1;                // Fixed value
                toSerialize[offset++] = checked ? (byte) 't' : (byte) 'f';
                
                for (int j = 0; j < name.length; j++, offset++) {
                    toSerialize[offset] = name[j];
                }
                
                for (int j = 0; j < price.length; j++, offset++) {
                    toSerialize[offset] = price[j];
                }
                
                toSerialize[offset] = product.isVoucherEligible() ? (byte) 't' : (byte) 'f';
                
                recordStore.addRecord(toSerialize, 0, toSerialize.length);
            }
            
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            ErrorLogger.logException(e);
        }
    }
    
    /**
     * Paints the canvas.
     * 
     * @param g Graphics context
     */
    protected final void paint(Graphics g) {
        // Switch to full screen after layout or when returning from a form
        if (needsLayout || fullScreenPending) {
            // Runs on the first paint and again after each return from a form.
            setFullScreenMode(true);
            fullScreenPending = false;
        }
        
        // Perform initial layout if needed
        if (needsLayout) {
            // Create renderers
            int[] fg = {255, 255, 255};
            int[] bg = {60, 60, 60};
            
            // `setTextColor` and `setBackgroundColor` copy the values they are given, so the later
            // reuse of `fg` below does not change the totals strip.
            totals = new TotalsRenderer();
            totals.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            totals.setTextColor(fg);
            totals.setBackgroundColor(bg);
            
            // The list gets the canvas height minus two lines of the totals font and one line of
            // the menu font. For example, a 320-pixel canvas with 14-pixel fonts gives
            // totalsHeight 28 and a list 320 - 28 - 14 = 278 pixels tall.
            totalsHeight = totals.getFont().getHeight() * 2;
            
            Font normalFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            
            // Create check list
            cartList = new CheckList("Carrello Spesa", 2, getWidth(), getHeight() - totalsHeight - normalFont.getHeight());
            cartList.setTitleStyle(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), fg, bg);
            cartList.setPosition(0, 0);
            
            // Set colors for checklist items
            fg[0] = 255; fg[1] = 255; fg[2] = 200;  // background color
            cartList.setBgColor(fg);
            cartList.setItemFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            
            // Colors for item text
            fg[0] = 135; fg[1] = 115; fg[2] = 44;   // text color
            cartList.setItemTextColor(fg);
            fg[0] = 255; fg[1] = 255; fg[2] = 180;  // item background color
            cartList.setItemBgColor(fg);
            
            // Colors for selection
            fg[0] = 255; fg[1] = 215; fg[2] = 174;  // selected item background
            cartList.setSelectedBgColor(fg);
            
            // Create command bar
            commandBar = new SoftKeyMenu(getWidth(), normalFont.getHeight());
            commandBar.addLeftCommand(new Command("Nuovo", Command.ITEM, 1));
            commandBar.addLeftCommand(new Command("Elimina", Command.ITEM, 3));
            commandBar.addLeftCommand(new Command("Imposta buoni", Command.ITEM, 5));
            commandBar.addLeftCommand(new Command("Display", Command.ITEM, 6));
            commandBar.addLeftCommand(new Command("About", Command.ITEM, 7));
            commandBar.addLeftCommand(new Command("ESCI", Command.ITEM, 4));
            commandBar.addRightCommand(new Command("Modifica", Command.ITEM, 2));
            // The menu takes the last line of the canvas, directly under the totals strip.
            commandBar.setOrigin(0, getHeight() - normalFont.getHeight());
            commandBar.setFont(normalFont);
            commandBar.setListener(this);
            
            // Load settings and data
            loadSettings();
            // Settings are loaded first because `loadItems` ends by recalculating totals, which
            // needs the voucher price, count and limit.
            loadItems();
            
            // Clearing the flag makes this build happen only once. Setting `fullScreenPending`
            // makes the next paint request full-screen mode again.
            needsLayout = false;
            fullScreenPending = true;
        }
        
        // Paint based on current mode
        switch (mode) {
            // Only the main and menu modes draw anything. The other modes have a form or splash
            // screen in front of this canvas.
            case 0x1:  // Main view
            case 0x4:  // Menu view
                // Reset clipping
                g.setClip(0, 0, getWidth(), getHeight());
                
                // Draw background
                g.setColor(255, 0, 0);
                // The red fill shows wherever the list does not cover the canvas.
                g.fillRect(0, 0, getWidth(), getHeight());
                
                // Draw checklist
                cartList.draw(g);
                
                // Reset clipping and draw totals
                g.setClip(0, 0, getWidth(), getHeight());
                // The totals image is rebuilt on every paint. Its top edge is placed so its bottom
                // meets the menu: y = height - totalsHeight - menu height.
                g.drawImage(totals.renderImage(getWidth(), totalsHeight, false), 
                           0, 
                           getHeight() - totalsHeight - commandBar.getHeight(),
                           Graphics.TOP | Graphics.LEFT);
                
                // Reset clipping and draw command bar
                g.setClip(0, 0, getWidth(), getHeight());
                // Drawn last so an open menu appears above the list and totals.
                commandBar.draw(g);
                break;
        }
    }
    
    /**
     * Handles key press events.
     * 
     * @param keyCode Key code
     */
    protected final void keyPressed(int keyCode) {
        // Check if this is a SOFT key
        if (getKeyName(keyCode).equals("SOFT1") || getKeyName(keyCode).equals("SOFT2")) {
            // Let the command bar handle it
            mode = 1;  // Main mode; opening a menu sets menu mode again
            // Soft keys are recognised by their key name text. `mode` is reset first, and
            // `commandSelected` puts it back to menu mode if this key opens a menu.
            commandBar.handleKey(getGameAction(keyCode), getKeyName(keyCode));
        } else {
            // Handle based on current mode
            switch (mode) {
                case 0x1:  // Main view
                    switch (getGameAction(keyCode)) {
                        case UP:
                            // UP and DOWN move the selection by one. `selectIndex` receives the
                            // value even when it lands outside the list.
                            cartList.selectIndex(cartList.getSelected() - 1);
                            break;
                            
                        case DOWN:
                            cartList.selectIndex(cartList.getSelected() + 1);
                            break;
                            
                        case FIRE:
                            // A negative selection means nothing is selected, such as when the
                            // list is empty.
                            if (cartList.getSelected() >= 0) {
                                cartList.toggle(cartList.getSelected());
                                totals.recalculate(cartList);
                                // Every tick recalculates totals and rewrites the whole item
                                // store.
                                saveItems();
                            }
                            break;
                    }
                    break;
                    
                case 0x4:  // Menu mode
                    // While a menu is open, every key goes to the menu instead of the list.
                    commandBar.handleKey(getGameAction(keyCode), getKeyName(keyCode));
                    break;
            }
        }
        
        // Repaints after every key so selection, ticks and menus show at once.
        repaint();
    }
    
    /**
     * Handles command selection.
     * 
     * @param c Selected command
     * @param d Displayable context
     */
    public final void commandAction(Command c, Displayable d) {
        // Only OK commands change data. CANCEL-type commands (ANNULLA, NO, CLOSE) skip the switch
        // and simply return to the main view.
        switch (c.getCommandType()) {
            case Command.OK:
                // Handle OK button on various forms
                if (mode == 0x2 || mode == 0x3) {
                    // Product form
                    ProductForm pf = (ProductForm) d;
                    
                    // Validate input
                    if (pf.getDescription().length() == 0) {
                        // An empty description returns early, so the form stays on screen and
                        // `mode` keeps its value for the next OK.
                        return;
                    }
                    
                    // Mode 2 adds a new product. Mode 3 overwrites the product that was selected
                    // when the edit form opened.
                    if (mode == 0x2) {
                        // Adding new product
                        Product p = new Product(pf.getDescription());
                        p.setPrice(pf.getPrice());
                        p.setVoucherEligible(pf.isUsableWithVouchers());
                        cartList.addElement(p);
                    } else if (mode == 0x3) {
                        // Editing existing product
                        Product p = (Product) cartList.elementAt(cartList.getSelected());
                        p.setName(pf.getDescription());
                        p.setPrice(pf.getPrice());
                        p.setVoucherEligible(pf.isUsableWithVouchers());
                    }
                    
                    // Update totals and save
                    totals.recalculate(cartList);
                    // Saves after the totals are updated, so the stored list matches what is
                    // shown.
                    saveItems();
                } else if (mode == 0x6) {
                    // Voucher settings form
                    VoucherForm vf = (VoucherForm) d;
                    // The new settings must be in place before `recalculate`, which uses them to
                    // count vouchers.
                    totals.setVoucherPrice(vf.getVoucherPrice());
                    totals.setVoucherCount(vf.getQuantity());
                    totals.setLimitedVouchers(vf.isLimited());
                    totals.recalculate(cartList);
                    
                    // Save settings
                    try {
                        // The store is deleted and recreated so it holds exactly one settings
                        // record.
                        if (recordStoreExists("ShopperSettings")) {
                            RecordStore.deleteRecordStore("ShopperSettings");
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                    
                    try {
                        RecordStore store = RecordStore.openRecordStore("ShopperSettings", true, RecordStore.AUTHMODE_PRIVATE, true);
                        
                        byte[] priceBytes = PriceFormatter.formatPrice(totals.getVoucherPrice(), 2).getBytes();
                        // Four header bytes followed by the price text. For example, a price of
                        // 5.29 gives "5.29", an 8-byte record, and byte 1 set to 4 + 2 = 6.
                        byte[] toWrite = new byte[2 + priceBytes.length + 2];
                        int offset = 0;
                        
                        toWrite[offset++] = 0x1;                 // Record type
                        toWrite[offset++] = (byte) (priceBytes.length + 2); // Length of the data after the header
                        toWrite[offset++] = (byte) totals.getVoucherCount(); // Voucher count
                        toWrite[offset++] = (byte) (totals.isLimitedVouchers() ? 't' : 'f'); // 'f' false, 't' true
                        
                        // Copies the price text into bytes 4 onward, the same offset
                        // `loadSettings` reads from.
                        for (int i = 0; i < priceBytes.length && offset < toWrite.length; i++, offset++) {
                            toWrite[offset] = priceBytes[i];
                        }
                        
                        store.addRecord(toWrite, 0, toWrite.length);
                        store.closeRecordStore();
                    } catch (RecordStoreException e) {
                        ErrorLogger.logException(e);
                    }
                } else if (mode == 0x5) {
                    // Confirm delete
                    Product p = (Product) cartList.elementAt(cartList.getSelected());
                    cartList.removeElement(p);
                    totals.recalculate(cartList);
                    saveItems();
                }
                break;
        }
        
        // Return to main mode
        mode = 1;
        fullScreenPending = true;
        midlet.showScreen(this);
    }
    
    /**
     * Handles command selection from the command bar.
     * 
     * @param c Selected command
     */
    public final void commandSelected(Command c) {
        // The command priority serves as its action id. Negative priorities mean the menu has
        // opened a list, so later keys go to it.
        mode = 1;  // Main mode, unless the command opens a screen
        switch (c.getPriority()) {
            case -2:
            case -1:  // Keys go to the command bar
                mode = 0x4;
                break;
                
            case 1:  // New product
                ProductForm pf = new ProductForm("Nuovo Prodotto", "", 0.0, true, 0x2);
                pf.setCommandListener(this);
                mode = 0x2;  // New product state
                midlet.showScreen(pf);
                break;
                
            case 2:  // Edit product
                // Edit and delete do nothing when no item is selected.
                if (cartList.getSelected() >= 0) {
                    Product p = (Product) cartList.elementAt(cartList.getSelected());
                    pf = new ProductForm("Modifica Prodotto", p.getName(), p.getPrice(), p.isVoucherEligible(), 0x1);
                    pf.setCommandListener(this);
                    mode = 0x3;  // Edit product state
                    midlet.showScreen(pf);
                }
                break;
                
            case 3:  // Delete product
                if (cartList.getSelected() >= 0) {
                    Product p = (Product) cartList.elementAt(cartList.getSelected());
                    InfoForm inf = new InfoForm("Elimina Prodotto", 
                                               "Eliminare il prodotto '" + p.getName() + "' ?");
                    inf.setCommandListener(this);
                    mode = 0x5;  // Confirm delete state
                    midlet.showScreen(inf);
                }
                break;
                
            case 4:  // Exit
                // `destroyApp` runs first, and then `notifyDestroyed` tells the platform the
                // MIDlet has finished.
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                break;
                
            case 5:  // Set vouchers
                VoucherForm vf = new VoucherForm("Buoni spesa", 
                                               totals.getVoucherCount(), 
                                               totals.getVoucherPrice(), 
                                               totals.isLimitedVouchers());
                vf.setCommandListener(this);
                mode = 0x6;  // Vouchers state
                midlet.showScreen(vf);
                break;
            case 6:
                // The canvas size is passed for both size pairs the info form shows.
                InfoForm info = new InfoForm(this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight());
                info.setCommandListener(this);
                mode = 0x7;
                midlet.showScreen(info);
                break;
            case 7:
                // This canvas is passed as the host. Its `setDisplay` below brings back the main
                // view.
                SplashScreen splash = new SplashScreen(this, "Sample Studio");
                splash.enableExit(true);
                mode = 0x8;
                midlet.showScreen(splash);
                break;
        }
    }
    
    /**
     * Gets the display.
     * 
     * @return null
     */
    public final Displayable getDisplay() {
        // Returns null because this canvas never supplies a screen to its host.
        return null;
    }
    
    /**
     * Shows a displayable. Does nothing here.
     * 
     * @param next Next displayable to show
     */
    public final void show(Displayable next) {
    }
    
    /**
     * Returns to the main view, ignoring the given displayable.
     * 
     * @param next Next displayable to show
     */
    public final void setDisplay(Displayable next) {
        // The argument is ignored. Control always returns to this canvas in main mode.
        mode = 1; // Main mode
        midlet.showScreen(this);
    }
}
