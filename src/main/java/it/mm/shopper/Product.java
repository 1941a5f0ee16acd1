package it.mm.shopper;

import it.mm.cart.ItemRenderer;
import it.mm.util.PriceFormatter;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Product model class.
 */
public final class Product implements ItemRenderer {
    /**
     * Name, price and voucher flag are all this class stores; ShopperCanvas writes them to a
     * record and reads them back when it loads.
     */
    private String name;
    private double price;
    private boolean voucherEligible;
    
    // Rendering properties
    private int[] foreground;
    private int[] background;
    private int[] selectedColor;
    
    /**
     * Not callable from outside, so every instance gets three-entry color arrays from the public
     * constructor, which renderImage reads.
     */
    private Product() {
    }
    
    /**
     * Creates a new product with the given name.
     * 
     * @param itemName Product name
     */
    public Product(String itemName) {
        this.name = itemName;
        this.price = 0;
        this.voucherEligible = true;
        
        // renderImage reads indexes 0 to 2 of each color array, so any array passed to a color
        // setter needs at least three entries.
        foreground = new int[3];
        foreground[0] = 255;
        foreground[1] = 255;
        foreground[2] = 255;
        
        background = new int[3];
        background[0] = 60;
        background[1] = 60;
        background[2] = 60;
        
        selectedColor = new int[3];
        selectedColor[0] = 128;
        selectedColor[1] = 128;
        selectedColor[2] = 128;
    }
    
    /**
     * Sets the product price.
     * 
     * @param value The price value
     */
    public final void setPrice(double value) {
        this.price = value;
    }
    
    /**
     * Gets the product price.
     * 
     * @return The price
     */
    public final double getPrice() {
        return this.price;
    }
    
    /**
     * Gets the product name.
     * 
     * @return The product name
     */
    public final String toString() {
        return name;
    }
    
    /**
     * Gets the product name.
     * 
     * @return The name
     */
    public final String getName() {
        return this.name;
    }
    
    /**
     * Sets the product name.
     * 
     * @param value New name
     */
    public final void setName(String value) {
        this.name = value;
    }
    
    /**
     * Checks if this product is eligible for vouchers.
     * 
     * @return true if the product can be paid with vouchers
     */
    public final boolean isVoucherEligible() {
        return this.voucherEligible;
    }
    
    /**
     * Sets voucher eligibility.
     * 
     * @param value true if eligible for vouchers
     */
    public final void setVoucherEligible(boolean value) {
        this.voucherEligible = value;
    }
    
    /**
     * {@inheritDoc}
     */
    public final void setFont(Font font) {
        // Not used, we use the default font for rendering
    }
    
    /**
     * {@inheritDoc}
     */
    public final void setTextColor(int[] color) {
        // Keeps the caller's array itself, not a copy, so later writes to that array change the
        // colors drawn.
        this.foreground = color;
    }
    
    /**
     * {@inheritDoc}
     */
    public final void setBackgroundColor(int[] color) {
        this.background = color;
    }
    
    /**
     * {@inheritDoc}
     */
    public final void setSelectedColor(int[] color) {
        this.selectedColor = color;
    }
    
    /**
     * {@inheritDoc}
     */
    public final Image renderImage(int width, int height, boolean isSelected) {
        Image img = Image.createImage(width, height);
        Graphics g = img.getGraphics();
        // setFont is ignored, so the width is measured with the same default font the strings are
        // drawn in.
        Font f = g.getFont();
        
        // Draw background
        if (isSelected) {
            g.setColor(selectedColor[0], selectedColor[1], selectedColor[2]);
        } else {
            g.setColor(background[0], background[1], background[2]);
        }
        
        g.fillRect(0, 0, width, height);
        
        // Draw name
        g.setColor(foreground[0], foreground[1], foreground[2]);
        g.drawString(name, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // Draw price right-aligned
        String priceText = PriceFormatter.formatPrice(this.getPrice(), 2) + " EUR";
        int priceWidth = f.stringWidth(priceText);
        // Right-aligns the price 4 pixels from the edge: width 120 and price width 50 give x = 66.
        // A long name drawn from x = 0 can run under the price.
        int priceX = width - priceWidth - 4;
        
        g.drawString(priceText, priceX, 0, Graphics.TOP | Graphics.LEFT);
        
        return img;
    }
}
