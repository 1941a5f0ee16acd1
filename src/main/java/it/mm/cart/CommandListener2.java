package it.mm.cart;

import javax.microedition.lcdui.Command;

/**
 * Listener dei comandi
 */
public interface CommandListener2 {
    /**
     * Invocato quando viene eseguito un comando di menu
     * @param cmd comando che viene eseguito
     */
    public void commandSelected(Command cmd);
}
