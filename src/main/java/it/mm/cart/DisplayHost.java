package it.mm.cart;

import javax.microedition.lcdui.Displayable;

/**
 * Host contenente l'oggetto Display
 */
public interface DisplayHost {
    /**
     * dice l'oggetto funzionante da display
     * @return the display
     */
    public Displayable getDisplay() ;
    /**
     * imposta l'oggetto funzionante da display
     * @param display the display to set
     */
    public void setDisplay(Displayable display) ;
    /**
     * attiva un oggetto Displayable
     * @param disp oggetto da attivare
     */
    public void show(Displayable disp);


}
