package it.mm.cart;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Parte di tastiera dei displayable
 */
public final class SoftKeyMenu {
    /** comandi per il menu * */
    private static final Command leftMenuOpenedCommand =
        new Command("", Command.ITEM, -1);
    /**
     * Sentinel commands with negative priority. addLeftCommand and addRightCommand reject priority
     * below 0, so these can never enter a menu. They are sent to the listener only when a
     * multi-item menu opens.
     */
    private static final Command rightMenuOpenedCommand =
        new Command("", Command.ITEM, -2);

    /** larghezza del menu */
    private int width;

    /** altezza del menu */
    private int height;

    /** ascissa dell'origine del menu */
    private int x;

    /** ordinata dell'origine del menu */
    private int y;

    /** vettore dei comandi relativi al softkey1 sx */
    private Vector leftCommands;

    /** vettore dei comandi relativi al softkey2 dx */
    private Vector rightCommands;

    /** testo da mostrare al posto del comando se i comandi sono pi&ugrave; di uno */
    private String optionsLabel;

    /** se il menu del tasto sx e' aperto */
    private boolean leftMenuOpen;

    /** se il menu del tasto dx e' aperto */
    private boolean rightMenuOpen;

    /** indice dell'elemento di menu selezionato */
    private int selectedIndex;

    /** font* */
    private Font font;

    /** gestore degli eventi sui comandi* */
    private CommandListener2 listener;


    /**
     * costruttore vuoto per il divieto della chiamata
     */
    private SoftKeyMenu() {}


    /**
     * costruttore
     */
    public SoftKeyMenu(int width, int height) {
        this.width = width;
        this.height = height;
        x = 0;
        y = 0;
        leftCommands = new Vector();
        rightCommands = new Vector();
        leftMenuOpen = false;
        rightMenuOpen = false;
        selectedIndex = 0;
        optionsLabel = "Opzioni";
        listener = null;
        font = Font.getDefaultFont();
    }


    /**
     * dice l'altezza della barra di menu
     *
     * @return altezza della barra di menu
     */
    public final int getHeight() {
        return height;
    }


    /**
     * imposta l'origine del menu
     *
     * @param x ascissa origine
     * @param y ordinata origine
     */
    public final void setOrigin(int x, int y) {
        this.x = 0;
        this.y = y;
    }


    /**
     * aggiunge un comando a quelli relativi a sinistra
     *
     * @param cmd il comando da aggiungere
     */
    public final void addLeftCommand(Command cmd) {
        // Only ITEM commands with priority of 0 or more are accepted, and duplicates are ignored.
        // The same rule applies to the right side.
        if (cmd.getCommandType() == Command.ITEM &&
            cmd.getPriority() >= 0 && !leftCommands.contains(cmd))
            leftCommands.addElement(cmd);
    }


    /**
     * aggiunge un comando a quelli relativi a destra
     *
     * @param cmd il comando da aggiungere
     */
    public final void addRightCommand(Command cmd) {
        if (cmd.getCommandType() == Command.ITEM &&
            cmd.getPriority() >= 0 && !rightCommands.contains(cmd))
            rightCommands.addElement(cmd);
    }


    /**
     * disegno di un menu
     *
     * @param c oggetto grafico
     * @param commands vettore col menu
     * @param side lato del menu: -1 sinistra, altrimenti destra
     * @param offset ordinata del bordo inferiore del menu
     */
    private void drawMenu(Graphics c, Vector commands, int side, int offset) {
        // Each row has a 3 px margin above and below the label.
        int h = font.getHeight() + 6;
        int itemsHeight = h * commands.size();
        int maxLabelWidth = -1;
        // Finds the widest label; the increment of i lives in the update clause.
        for (int i = 0;
            commands != null && i < commands.size();
            maxLabelWidth =
            Math.max(maxLabelWidth,
            font.stringWidth(((Command)commands.elementAt(i++)).getLabel()
            )))
			;
        int w = maxLabelWidth + 6;
        // The left menu is anchored at the origin and the right menu at the right edge.
        int x = side == -1 ? this.x : width - w;
        // The menu grows upward, so its bottom edge sits at offset, the top of the bar.
        int y = offset - itemsHeight;
        c.setColor(145, 200, 255);
        c.fillRect(x, y, w, itemsHeight);
        c.setColor(0, 0, 0);
        c.drawRect(x, y, w, itemsHeight);
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command)commands.elementAt(i);
            // selectedIndex is shared by both menus and reset to 0 on every soft key press.
            if (i == selectedIndex) {
                c.setColor(0, 64, 128);
                c.fillRect(x, y, w, font.getHeight() + 6);
                c.setColor(255, 255, 255);
            } else
                c.setColor(0, 0, 0);
            c.drawString(command.getLabel(), x + 3, y + 3,
                         Graphics.TOP | Graphics.LEFT);
            y += font.getHeight() + 6;
        }
    }


    /**
     * disegno del menu
     *
     * @param g oggetto grafico
     */
    public final void draw(Graphics g) {

        g.setColor(255, 255, 255);
        g.fillRect(x, y, width, height);
        g.setFont(font);
        g.setColor(0, 0, 0);

        // Centres the soft key labels vertically in the bar.
        int sfY = y + (height - font.getHeight()) / 2;

        // SoftKey 1
        if (leftCommands.size() > 0) {
            // With one command its label is shown and the key fires it directly. With more,
            // optionsLabel is shown and the key opens a popup.
            String leftText = leftCommands.size() == 1 ?
                ((Command)leftCommands.elementAt(0)).getLabel() :
                optionsLabel;
            g.drawString(leftText, 10, sfY, Graphics.TOP | Graphics.LEFT);
        }
        // SoftKey 2
        if (rightCommands.size() > 0) {
            String rightText = rightCommands.size() == 1 ?
                ((Command)rightCommands.elementAt(0)).getLabel() :
                optionsLabel;
            g.drawString(rightText, width - font.stringWidth(rightText) - 10,
                         sfY, Graphics.TOP | Graphics.LEFT);
        }

        // disegno menu a comparsa
        if (leftMenuOpen)
            drawMenu(g, leftCommands, -1, y);
        else if (rightMenuOpen)
            drawMenu(g, rightCommands, -2, y);
    }


    /**
     * attivazione en evento di gestione comando
     *
     * @param gameAction azione di gioco del tasto premuto
     * @param keyName nome del tasto premuto
     */
    public final void handleKey(int gameAction, String keyName) {
        int size = 0;
        if (leftMenuOpen)
            size = leftCommands.size();
        else if (rightMenuOpen)
            size = rightCommands.size();
        switch (gameAction) {
        case Canvas.UP:
            // Wraps upward: with 3 items, 0 goes to 2.
            selectedIndex =
                    selectedIndex - 1 < 0 ? size - 1 : selectedIndex - 1;
                    break;
        case Canvas.LEFT:
        case Canvas.RIGHT:
            break;
        case Canvas.DOWN:
            // Wraps downward: with 3 items, 2 goes to 0. Without an open menu the index stays 0.
            selectedIndex = size == 0 ? 0 : (selectedIndex + 1) % size;
            break;
        case Canvas.FIRE:
            if (leftMenuOpen) {
                // There is no null check on this path: a listener must be set before an open menu
                // is confirmed.
                listener.commandSelected(
                        (Command)leftCommands.elementAt(selectedIndex));
                leftMenuOpen = false;
                return;
            } else if (rightMenuOpen) {
                listener.commandSelected(
                    (Command)rightCommands.elementAt(selectedIndex));
                rightMenuOpen = false;
                return;
            }
            // FIRE with no menu open does nothing.
            break;
        default:
            selectedIndex = 0;
            // Soft keys are recognised by key name, so keyName must not be null and must match
            // these device names. Pressing the same soft key again closes its menu without firing.
            if (keyName.equals("SOFT1")) {
                if (leftMenuOpen) {
                    leftMenuOpen = false;
                } else {
                    if (leftCommands.size() == 1) {
                        if (listener != null)
                            listener.commandSelected(
                                (Command)leftCommands.elementAt(0));
                    } else if (leftCommands.size() > 1) {
                        leftMenuOpen = true;
                        if (listener != null)
                            listener.commandSelected(leftMenuOpenedCommand);
                    }
                }
            } else if (keyName.equals("SOFT2")) {
                if (rightMenuOpen) {
                    rightMenuOpen = false;
                } else {
                    if (rightCommands.size() == 1) {
                        if (listener != null)
                            listener.commandSelected(
                                (Command)rightCommands.elementAt(0));
                    } else if (rightCommands.size() > 1) {
                        rightMenuOpen = true;
                        if (listener != null)
                            listener.commandSelected(rightMenuOpenedCommand);
                    }
                }
            }
        }
    }


    /**
     * imposta il listener
     *
     * @param listener listener di comandi
     */
    public final void setListener(CommandListener2 listener) {
        this.listener = listener;
    }


    /**
     * imposta il font
     * @param font font
     */
    public final void setFont(Font font) {
        this.font = font;
    }


}
