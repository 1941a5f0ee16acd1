package it.mm.shopper;

import it.mm.cart.DisplayHost;
import it.mm.cart.SplashScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class.
 */
public class ShopperMIDlet extends MIDlet implements DisplayHost {
    private Display display;       // Device display
    private Displayable mainCanvas; // Main canvas
    
    /**
     * Starts the MIDlet execution.
     */
    public void startApp() {
        display = Display.getDisplay(this);
        
        // Show splash screen
        SplashScreen splash = new SplashScreen(this, "Example Apps");
        splash.setDelay(1000);
        splash.start();
    }
    
    /**
     * Pauses the MIDlet execution.
     */
    public void pauseApp() {
        // Nothing to do
    }
    
    /**
     * Destroys the MIDlet.
     * 
     * @param unconditional Force destruction even if busy
     */
    public void destroyApp(boolean unconditional) {
        // Nothing to do
    }
    
    /**
     * Shows a specific screen.
     * 
     * @param d The screen to show
     */
    public final void showScreen(Displayable d) {
        display.setCurrent(d);
    }
    
    /**
     * Creates the main canvas.
     * 
     * @return The new main canvas
     */
    public final Displayable getDisplay() {
        mainCanvas = new ShopperCanvas(this);
        return mainCanvas;
    }
    
    /**
     * Shows a screen.
     * 
     * @param next The screen to show
     */
    public final void show(Displayable next) {
        display.setCurrent(next);
    }
    
    /**
     * Sets a screen.
     * 
     * @param next The screen to show
     */
    public final void setDisplay(Displayable next) {
        display.setCurrent(next);
    }
}
