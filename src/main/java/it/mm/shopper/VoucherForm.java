package it.mm.shopper;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for setting voucher parameters.
 */
public final class VoucherForm extends Form {
    // Form fields
    private TextField voucherPriceField;
    private TextField quantityField;
    private ChoiceGroup limitedChoice;
    
    /**
     * Creates a new voucher form.
     * 
     * @param title Form title
     * @param quantity Initial quantity
     * @param price Initial voucher price
     * @param limited Initial limited state
     */
    public VoucherForm(String title, int quantity, double price, boolean limited) {
        super(title);
        
        // Create commands
        Command okCommand = new Command("OK", Command.OK, 1);
        this.addCommand(okCommand);
        
        Command cancelCommand = new Command("ANNULLA", Command.CANCEL, 1);
        this.addCommand(cancelCommand);
        
        // Create UI elements
        voucherPriceField = new TextField("Prezzo singolo buono:", price + "", 50, TextField.DECIMAL);
        limitedChoice = new ChoiceGroup("", Choice.MULTIPLE);
        limitedChoice.append("Numero buoni limitati", null);
        limitedChoice.setSelectedIndex(0, limited);
        quantityField = new TextField("Quantit\u00e0:", quantity + "", 10, TextField.NUMERIC);
        
        // Add elements to form
        this.append(voucherPriceField);
        this.append(limitedChoice);
        this.append(quantityField);
    }
    
    /**
     * Gets the quantity of vouchers.
     * 
     * @return Quantity of vouchers
     */
    public final int getQuantity() {
        return quantityField.getString().length() > 0 ? Integer.parseInt(quantityField.getString()) : 0;
    }
    
    /**
     * Gets the voucher price.
     * 
     * @return Voucher price
     */
    public final double getVoucherPrice() {
        return (voucherPriceField.getString().length() > 0) ? Double.parseDouble(voucherPriceField.getString()) : 0;
    }
    
    /**
     * Determines if vouchers are limited.
     * 
     * @return true if vouchers are limited
     */
    public final boolean isLimited() {
        return limitedChoice.isSelected(0);
    }
}
