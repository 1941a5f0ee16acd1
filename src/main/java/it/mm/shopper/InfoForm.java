package it.mm.shopper;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Form for showing information or confirmation dialogs.
 */
public class InfoForm extends Form {
    /**
     * Creates a new info form showing screen dimensions.
     * 
     * @param cWidth Canvas width
     * @param cHeight Canvas height
     * @param mWidth Shopper width
     * @param mHeight Shopper height
     */
    public InfoForm(int cWidth, int cHeight, int mWidth, int mHeight) {
        super("Dispaly settings");
        
        this.append("Canvas WIDTH: " + cWidth);
        this.append("Canvas HEIGHT: " + cHeight);
        
        this.append("Shopper WIDTH: " + mWidth);
        this.append("Shopper HEIGHT: " + mHeight);
        
        this.append("MIDlet WIDTH: " + this.getWidth());
        this.append("MIDlet HEIGHT: " + this.getHeight());
        
        // Add close command
        Command closeCommand = new Command("CLOSE", Command.CANCEL, 1);
        this.addCommand(closeCommand);
    }
    
    /**
     * Creates a new info form with a confirm/cancel option.
     * 
     * @param title Form title
     * @param question The question to show
     */
    public InfoForm(String title, String question) {
        super(title);
        
        // Create commands
        Command yesCommand = new Command("SI", Command.OK, 1);
        this.addCommand(yesCommand);
        
        Command noCommand = new Command("NO", Command.CANCEL, 1);
        this.addCommand(noCommand);
        
        // Create UI element
        this.append(new StringItem("", question));
    }
}
