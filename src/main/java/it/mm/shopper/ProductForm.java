package it.mm.shopper;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for adding/editing product details.
 */
public final class ProductForm extends Form {
    // Form fields
    private TextField descriptionField;
    private TextField priceField;
    private ChoiceGroup vouchersChoice;
    
    /**
     * Creates a new product form.
     * 
     * @param title Form title
     * @param description Initial description
     * @param price Initial price
     * @param voucherEligible Initial voucher eligibility
     * @param mode Form mode (edit vs. add)
     */
    public ProductForm(String title, String description, double price, boolean voucherEligible, int mode) {
        super(title);
        
        // Create commands
        Command okCommand = new Command("OK", Command.OK, 1);
        addCommand(okCommand);
        
        Command cancelCommand = new Command("ANNULLA", Command.CANCEL, 1);
        addCommand(cancelCommand);
        
        // Create UI elements
        descriptionField = new TextField("Descrizione:", description, 50, TextField.ANY);
        priceField = new TextField("Prezzo:", price + "", 10, TextField.DECIMAL);
        vouchersChoice = new ChoiceGroup("", Choice.MULTIPLE);
        vouchersChoice.append("prodotto acquistabile con buoni", null);
        vouchersChoice.setSelectedIndex(0, voucherEligible);
        
        // Add elements to form
        append(descriptionField);
        append(priceField);
        append(vouchersChoice);
    }
    
    /**
     * Gets the product description from the form.
     * 
     * @return Product description
     */
    public final String getDescription() {
        return descriptionField.getString();
    }
    
    /**
     * Gets the product price from the form.
     * 
     * @return Product price
     */
    public final double getPrice() {
        double value = 0;
        
        if (priceField.getString().length() != 0) {
            value = Double.parseDouble(priceField.getString());
        }
        
        return value;
    }
    
    /**
     * Determines if the product is eligible for vouchers.
     * 
     * @return true if the product can be paid with vouchers
     */
    public final boolean isUsableWithVouchers() {
        return vouchersChoice.isSelected(0);
    }
}
