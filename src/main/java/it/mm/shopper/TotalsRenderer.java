package it.mm.shopper;

import it.mm.cart.CheckList;
import it.mm.cart.ItemRenderer;
import it.mm.util.PriceFormatter;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders the total amounts.
 */
public final class TotalsRenderer implements ItemRenderer {
    // Rendering properties
    private Font font;
    /**
     * The color setters copy values into these arrays, so callers may reuse their own arrays.
     */
    private int[] textColor;
    private int[] backgroundColor;
    private int[] selectedColor;
    
    // Data
    private double total;
    private double voucherPrice;
    private int voucherCount;
    private int vouchersApplied;
    private boolean limitedVouchers;
    
    /**
     * Creates a new totals renderer.
     */
    public TotalsRenderer() {
        // The default font is used until setFont is called. ShopperCanvas reads it to size the
        // strip.
        font = Font.getDefaultFont();
        
        textColor = new int[3];
        textColor[0] = 255;
        textColor[1] = 255;
        textColor[2] = 255;
        
        backgroundColor = new int[3];
        backgroundColor[0] = 60;
        backgroundColor[1] = 60;
        backgroundColor[2] = 60;
        
        selectedColor = new int[3];
        selectedColor[0] = 128;
        selectedColor[1] = 128;
        selectedColor[2] = 128;
        
        voucherCount = 0;
        voucherPrice = 0;
        limitedVouchers = false;
    }
    
    /**
     * Recalculates totals based on the cart contents and voucher settings.
     * 
     * @param cartList The shopping cart
     */
    public final void recalculate(CheckList cartList) {
        // Only checked items count, and vouchers apply only to the eligible part. With eligible
        // 23.00 and a voucher price of 5.20, 23 / 5.2 = 4.42, so 4 vouchers apply. The 1e-9 keeps
        // exact multiples such as 15.6 / 5.2 from flooring to 2. A price of zero or less applies
        // no vouchers and avoids dividing by zero.
        total = 0;
        double eligibleTotal = 0;
        
        for (int i = 0; cartList != null && i < cartList.size(); i++) {
            Product p = (Product) cartList.elementAt(i);
            
            if (cartList.isChecked(i)) {
                total += p.getPrice();
                
                if (p.isVoucherEligible()) {
                    eligibleTotal += p.getPrice();
                }
            }
        }
        
        // Calculate number of vouchers to apply
        vouchersApplied = voucherPrice > 0 ? (int) Math.floor(eligibleTotal / voucherPrice + 1e-9) : 0;
        
        // If limited vouchers, cap at available count
        if (limitedVouchers && vouchersApplied > voucherCount) {
            // The cap applies only when vouchers are limited. Otherwise voucherCount is ignored.
            vouchersApplied = voucherCount;
        }
    }
    
    /**
     * Sets the voucher price.
     * 
     * @param price Voucher price
     */
    public final void setVoucherPrice(double price) {
        this.voucherPrice = price;
    }
    
    /**
     * Sets the number of vouchers.
     * 
     * @param count Number of vouchers
     */
    public final void setVoucherCount(int count) {
        this.voucherCount = count;
    }
    
    /**
     * Sets whether vouchers are limited.
     * 
     * @param limited Whether vouchers are limited
     */
    public final void setLimitedVouchers(boolean limited) {
        this.limitedVouchers = limited;
    }
    
    /**
     * Gets the voucher price.
     * 
     * @return Voucher price
     */
    public final double getVoucherPrice() {
        return this.voucherPrice;
    }
    
    /**
     * Gets the number of vouchers.
     * 
     * @return Number of vouchers
     */
    public final int getVoucherCount() {
        return this.voucherCount;
    }
    
    /**
     * Checks if vouchers are limited.
     * 
     * @return Whether vouchers are limited
     */
    public final boolean isLimitedVouchers() {
        return this.limitedVouchers;
    }
    
    /**
     * {@inheritDoc}
     */
    public final void setFont(Font font) {
        this.font = font;
    }
    
    /**
     * {@inheritDoc}
     */
    public final void setTextColor(int[] color) {
        this.textColor[0] = color[0];
        this.textColor[1] = color[1];
        this.textColor[2] = color[2];
    }
    
    /**
     * {@inheritDoc}
     */
    public final void setBackgroundColor(int[] color) {
        this.backgroundColor[0] = color[0];
        this.backgroundColor[1] = color[1];
        this.backgroundColor[2] = color[2];
    }
    
    /**
     * {@inheritDoc}
     */
    public final void setSelectedColor(int[] color) {
        this.selectedColor[0] = color[0];
        this.selectedColor[1] = color[1];
        this.selectedColor[2] = color[2];
    }
    
    /**
     * Gets the font used for rendering.
     * 
     * @return The font
     */
    public final Font getFont() {
        return font;
    }
    
    /**
     * {@inheritDoc}
     */
    public final Image renderImage(int width, int height, boolean isSelected) {
        String totalLabel = "Totale:";
        String voucherLabel = "Buoni:";
        String payLabel = "Pagare:";
        
        Image img = Image.createImage(width, height);
        Graphics g = img.getGraphics();
        
        // Draw background
        g.setColor(backgroundColor[0], backgroundColor[1], backgroundColor[2]);
        g.fillRect(0, 0, width, height);
        
        // Set font and text color
        g.setFont(font);
        g.setColor(textColor[0], textColor[1], textColor[2]);
        
        // Calculate positions
        int valueOffset = Math.max(font.stringWidth(totalLabel), font.stringWidth(voucherLabel)) + 5;
        int fontHeight = font.getHeight();
        
        // Draw labels and values
        g.drawString(totalLabel, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString(voucherLabel, 0, fontHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString(PriceFormatter.formatPrice(total, 2) + " EUR", valueOffset, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString(vouchersApplied + "", valueOffset, fontHeight, Graphics.TOP | Graphics.LEFT);
        
        // Calculate and draw final amount
        int payX = width - font.stringWidth(payLabel);
        // Centers the two-row "Pagare:" block vertically. Height 30 with font height 15 gives y =
        // 0.
        int payY = (height - 2 * fontHeight) / 2;
        
        g.drawString(payLabel, payX, payY, Graphics.TOP | Graphics.LEFT);
        
        payY += fontHeight;
        // The deduction is at most the eligible checked subtotal, give or take the 1e-9 tolerance.
        String payTotal = PriceFormatter.formatPrice(total - (vouchersApplied * voucherPrice), 2) + " EUR";
        g.drawString(payTotal, width - font.stringWidth(payTotal), payY, Graphics.TOP | Graphics.LEFT);
        
        return img;
    }
}
