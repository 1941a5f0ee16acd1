package it.mm.cart;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Renderer degli elementi
 */
public interface ItemRenderer {
    /**
     * imposta il font per il disegno
     * @param font font
     */
    public void setFont(Font font);
    /**
     * imposta il colore del testo
     * @param textColor colore del testo
     */
    public void setTextColor(int[] textColor);
    /**
     * imposta il colore di sfondo
     * @param bgColor colore di sfondo
     */
    public void setBackgroundColor(int[] bgColor);
    /**
     * imposta il colore per l'elemento selezionato
     * @param selectedColor colore per l'elemento selezionato
     */
    public void setSelectedColor(int[] selectedColor);
    /**
     * rendering dell'imagine
     * @param w larghezza
     * @param h altezza
     * @param selected se l'elemento e' attualmente selezionato
     * @return immagine
     */
    public Image renderImage(int w, int h, boolean selected);

}
