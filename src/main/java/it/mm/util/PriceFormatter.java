package it.mm.util;

public final class PriceFormatter {
    /**
     * Formats a price value for display.
     *
     * @param price The price to format
     * @param decimals Requested decimal places; the result always has two
     * @return Formatted price string
     */
    public static String formatPrice(double price, int decimals) {
        // Zero returns "0.00" without formatting.
        String formatted = "0.00";
        
        if (price != 0) {
            // Rounds half up to cents, so 3.456 becomes 3.46. Double.toString can drop trailing
            // zeros, giving "3.5".
            formatted = Double.toString(Math.floor(price * 100 + 0.5) / 100);
            
            final int pointIndex = formatted.indexOf(".");
            if (pointIndex > 0) {
                final int targetLength = pointIndex + 1 + 2;
                int endIndex = Math.min(formatted.length(), targetLength);
                
                formatted = formatted.substring(0, endIndex);
                
                // Pad with zeros if needed
                while ((endIndex - pointIndex -1) != 2) {
                    formatted += "0";
                    endIndex++;
                }
            } else {
                formatted += ".00";
            }
        }
        
        return formatted;
    }
}
