package it.mm.cart;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import it.mm.util.ErrorLogger;

/**
 * 
 * lista con possibilita di selezionare o deselezionare alcun elementi
 */
public final class CheckList
    extends Vector {
    /** colore RGB di sfondo */
    private int[] bgColor = new int[3];

    /** titolo */
    private String title;

    /** true per mostrare il titolo */
    private boolean showTitle;

    /** font del titolo */
    private Font titleFont;

    /** colore del titolo */
    private int[] titleColor;

    /** colore RGB dello sfondo del titolo */
    private int[] titleBgColor;

    /** font degli elementi */
    private Font itemFont;

    /** colore del testo degli elementi */
    private int[] itemTextColor;

    /** colore RGB dello sfondo degli elementi */
    private int[] itemBgColor;

    /** colore RGB dello sfondo dell'elemento selezionato */
    private int[] selectedBgColor;

    /** colore della barra di scorrimento */
    private int[] scrollTrackColor;

    /** colore del segno sulla barra di scorrimento */
    private int[] scrollThumbColor;

    /** immagine elemento selezionato */
    private Image checkedImage;

    /** immagine elemento non selezionato */
    private Image uncheckedImage;

    /** larghezza della lista */
    private int width;

    /** altezza della lista */
    private int height;

    /** ordinata del disegno */
    private int drawY;

    /** ascissa dell'origine della lista */
    private int originX;

    /** ordinata dell'origine della lista */
    private int originY;

    /** larghezza della barra di scorrimento */
    private int scrollBarWidth;

    /** indice del primo elemento visibile */
    private int firstVisible;

    /** indice dell'elemento selezionato */
    private int selected;

    /** dimensione margine interno o esterno */
    private int padding;


    /**
     * costruttore
     *
     * @param str titolo della lista
     * @param n non utilizzato
     * @param width larghezza
     * @param height altezza
     */
    public CheckList(String str, int n, int width, int height) {
        bgColor[0] = 200;
        bgColor[1] = 200;
        bgColor[2] = 200;
        title = str;
        titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                                 Font.SIZE_MEDIUM);
        titleColor = new int[3];
        titleColor[0] = 255;
        titleColor[1] = 128;
        titleColor[2] = 0;
        titleBgColor = new int[3];
        titleBgColor[0] = 0;
        titleBgColor[1] = 0;
        titleBgColor[2] = 0;
        showTitle = true;
        itemFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                                Font.SIZE_MEDIUM);
        itemTextColor = new int[3];
        itemTextColor[0] = 255;
        itemTextColor[1] = 255;
        itemTextColor[2] = 255;
        itemBgColor = new int[3];
        itemBgColor[0] = 0;
        itemBgColor[1] = 0;
        itemBgColor[2] = 96;
        selectedBgColor = new int[3];
        selectedBgColor[0] = 0;
        selectedBgColor[1] = 0;
        selectedBgColor[2] = 160;
        scrollTrackColor = new int[3];
        scrollTrackColor[0] = 145;
        scrollTrackColor[1] = 200;
        scrollTrackColor[2] = 255;
        scrollThumbColor = new int[3];
        scrollThumbColor[0] = 0;
        scrollThumbColor[1] = 64;
        scrollThumbColor[2] = 128;
        // Both images must load: getItemHeight and draw read the heights of both, and a failed
        // load is only logged here.
        try {
            checkedImage = Image.createImage("/checked1.png");
            uncheckedImage = Image.createImage("/unchecked1.png");
        } catch (IOException e) {
            ErrorLogger.logException(e);
        }
        // -1 means no row is selected. The first insert into an empty list turns it into 0,
        // because selectIndex(-1) picks the last row.
        selected = -1;
        firstVisible = 0;
        this.width = width;
        this.height = height;
        padding = 4;
        scrollBarWidth = 6;
        setPosition(0, 0);
    }

    /**
     * costruttore vuoto non utilizzabile
     */
    private CheckList() {}

    /**
     * imposta il colore RGB di sfondo della lista
     * @param bgColor bgColor
     */
    public final void setBgColor(int[] bgColor){
        // Values are copied, so later changes to the caller's array do not affect the list. The
        // array needs at least three entries (R, G, B).
        this.bgColor[0] = bgColor[0];
        this.bgColor[1] = bgColor[1];
        this.bgColor[2] = bgColor[2];
    }

    /**
     * imposta il font degli elementi
     * @param itemFont itemFont
     */
    public final void setItemFont(Font itemFont){
        this.itemFont = itemFont;
    }

    /**
     * imposta il colore del testo degli elementi
     * @param itemTextColor itemTextColor
     */
    public final void setItemTextColor(int[] itemTextColor){
        this.itemTextColor[0] = itemTextColor[0];
        this.itemTextColor[1] = itemTextColor[1];
        this.itemTextColor[2] = itemTextColor[2];
    }

    /**
     * imposta il colore RGB dello sfondo degli elementi
     * @param itemBgColor itemBgColor
     */
    public final void setItemBgColor(int[] itemBgColor){
        this.itemBgColor[0] = itemBgColor[0];
        this.itemBgColor[1] = itemBgColor[1];
        this.itemBgColor[2] = itemBgColor[2];
    }

    /**
     * imposta il colore RGB dello sfondo degli elementi selezionati
     * @param selectedBgColor selectedBgColor
     */
    public final void setSelectedBgColor(int[] selectedBgColor){
        this.selectedBgColor[0] = selectedBgColor[0];
        this.selectedBgColor[1] = selectedBgColor[1];
        this.selectedBgColor[2] = selectedBgColor[2];
    }

    /**
     * imposta lo stile del titolo
     * @param titleFont titleFont
     * @param titleFgColor titleFgColor
     * @param titleBgColor titleBgColor
     */
    public final void setTitleStyle(Font titleFont, int[] titleFgColor, int[] titleBgColor){
        this.titleFont = titleFont;
        this.titleColor[0] = titleFgColor[0];
        this.titleColor[1] = titleFgColor[1];
        this.titleColor[2] = titleFgColor[2];
        this.titleBgColor[0] = titleBgColor[0];
        this.titleBgColor[1] = titleBgColor[1];
        this.titleBgColor[2] = titleBgColor[2];
    }

    /**
     * imposta la posizione della lista
     *
     * @param x ascissa origine
     * @param y ordinata origine
     */
    public final void setPosition(int x, int y) {
        originX = 0;
        originY = 0;
    }


    /**
     * copia i valori della lista in un array
     *
     * @param anArray array di destinazione
     */
    public final void copyInto(Object anArray[]) {
        // Copies the unwrapped elements, not the internal pairs. It stops at the shorter of the
        // list and the array, and a null array is ignored.
        int i;
        if (anArray == null)
            return;
        for (i = 0; i < size() && i < anArray.length; i++)
            anArray[i] = elementAt(i);
    }


    /**
     * enumerazione degli elementi, non supportata
     *
     * @return sempre null
     */
    public final Enumeration elements() {
        return null;
    }


    /**
     * se la lista contiene un elemento
     *
     * @param elem elemento da controllare
     *
     * @return true se la lista lo contiene
     */
    public final boolean contains(Object elem) {
        // Compares unwrapped elements. Stored elements are never null because insertElementAt
        // drops nulls, so calling equals on them is always possible.
        for (int i = 0; i < size(); i++) {
            if (elementAt(i).equals(elem))
                return true;
        }
        return false;
    }


    /**
     * cerca un elemento a partire dall'inizio della lista
     *
     * @param elem elemento da cercare
     *
     * @return indice dell'elemento o -1 se non presente
     */
    public final int indexOf(Object elem) {
        return indexOf(elem, 0);
    }


    /**
     * cerca un elemento a partire da un offset
     *
     * @param elem elemento da cercare
     * @param index offset
     *
     * @return indice dell'elemento o -1 se non presente
     */
    public final int indexOf(Object elem, int index) {
        for (int i = index; i < size(); i++) {
            if (elementAt(i).equals(elem))
                return i;
        }
        return -1;
    }


    /**
     * dice l'ultima occorrenza di un valore nella lista a partire dalla fine
     *
     * @param elem elemento da cercare
     *
     * @return indice dell'elemento trovato
     */
    public final int lastIndexOf(Object elem) {
        // On an empty list this passes -1, the loop does not run, and -1 is returned.
        return lastIndexOf(elem, size() - 1);
    }


    /**
     * dice l'ultima occorrenza di un valore nella lista a partire dall'indice specificato
     *
     * @param elem elemento da cercare
     * @param index offset di elemento per iniziare
     *
     * @return indice dell'elemento trovato
     */
    public final int lastIndexOf(Object elem, int index) {
        // An index at or past the end throws. A negative index returns -1 without searching.
        if (index >= size())
            throw new IndexOutOfBoundsException("Index is greater " +
                "than or equal to the current size of this vector");
        for (int i = index; i >= 0; i--) {
            if (elementAt(i).equals(elem))
                return i;
        }
        return -1;
    }

    /**
     * coppia interna {elemento, stato di selezione} ad una certa posizione
     *
     * @param index indice dell'elemento
     *
     * @return array con l'elemento e il suo flag
     */
    public final Object[] getRawEntry(int index) {
    	// Every Vector slot holds an Object[2] of {element, Boolean checked}. The array returned
    	// is the live one, so writing to it changes the list.
    	return (Object[]) super.elementAt(index);
    }


    /**
     * elemento ad una certa posizione
     *
     * @param index indice dell'elemento
     *
     * @return l'elemento all'indice specificato
     */
    public final Object elementAt(int index) {
        // Unwraps the pair. Inherited Vector methods not overridden here still work on the pair
        // arrays.
        Object[] arr = (Object[]) super.elementAt(index);
        return arr[0];
    }


    /**
     * controlla se l'elemento e' flaggato o meno
     *
     * @param index indice dell'elemento
     *
     * @return true se l'elemento e' flaggato
     */
    public final boolean isChecked(int index) {
        Object[] arr = (Object[]) super.elementAt(index);
        return ((Boolean) arr[1]).booleanValue();
    }


    /**
     * aggiunge un elemento in coda
     *
     * @param obj l'oggetto da aggiungere
     */
    public final void addElement(Object obj) {
        // Goes through insertElementAt so the element is wrapped and the selection is revalidated.
        insertElementAt(obj, size());
    }


    /**
     * inserimento elemento ad una certa posizione dell'arrayList
     *
     * @param obj oggetto da insrire
     * @param index indice della posizione
     */
    public final void insertElementAt(Object obj, int index) {
        // Null objects are ignored. New entries always start unchecked.
        if (obj != null) {
            Object[] arr = new Object[2];
            arr[0] = obj;
            arr[1] = new Boolean(false);
            super.insertElementAt(arr, index);
            // The selected index number is kept, not shifted. Inserting before it therefore
            // highlights a different item, while the index is re-clamped and scrolled into view.
            this.selectIndex(selected);
        }
    }


    /**
     * rimozione di un elemento dall'arrayList
     *
     * @param obj oggetto da rimuovere
     *
     * @return true se la rimozione e' riuscita
     */
    public final boolean removeElement(Object obj) {
        // Only the first matching element is removed.
        boolean removed = false;
        if (obj != null) {
            for (int i = 0; i < this.size(); i++) {
                if (this.elementAt(i).equals(obj)) {
                    this.removeElementAt(i);
                    // Re-clamps the selection after the size shrinks. With size 3 and selected 2,
                    // removing one row gives 2 % 2 = 0, so the selection wraps to the top. An
                    // emptied list gives -1.
                    this.selectIndex(selected);
                    removed = true;
                    break;
                }
            }
        }
        return removed;
    }


    /**
     * inverte il flag di un elemento
     *
     * @param index indice dell'oggetto da flaggare o deflaggare
     */
    public final void toggle(int index) {
        Object[] arr = (Object[]) super.elementAt(index);
        // A fresh Boolean replaces the old one in the pair. An index outside the list throws from
        // Vector.
        arr[1] = new Boolean(!((Boolean) arr[1]).booleanValue()) ;
    }


    /**
     * imposta il flag di un elemento
     *
     * @param index indice dell'oggetto da flaggare o deflaggare
     * @param checked stato del flag da impostare
     */
    public final void setChecked(int index, boolean checked) {
        Object[] arr = (Object[]) super.elementAt(index);
        arr[1] = new Boolean(checked) ;
    }


    /**
     * seleziona un'item della lista
     *
     * @param index indice dell'elemento o ultimo elemento se negativo
     */
    public final void selectIndex(int index) {
        // Indices wrap modulo the size; negatives select the last row. Size 5: 7 becomes 2, -1
        // becomes 4. An empty list always gives -1.
        if(index>=0 && super.size()!=0) {
            this.selected=index % super.size();
        } else {
            this.selected = super.size()-1;
        }
        // Scrolling up puts the selected row at the top of the window. The max keeps firstVisible
        // at 0 when the selection is -1.
        if (selected < firstVisible) {
            firstVisible = Math.max(selected, 0);
            return;
        }
        // Example: height 100, title font 16 plus padding 4, item height 20 gives (100 - 20) / 20
        // = 4 visible rows.
        int titleHeight = showTitle ? titleFont.getHeight() + padding: 0;
        int rowsInWindow = (height - titleHeight) / getItemHeight(); 
        // Scrolls down just enough that the selected row becomes the last visible one. With
        // firstVisible 0, 4 rows and selected 6, the shift is 3, showing rows 3 to 6.
        if (selected + 1 > firstVisible + rowsInWindow) {
            int shift = (selected + 1 - (firstVisible + rowsInWindow));
            firstVisible += shift;
        }
    }
    
    /**
     * @return the selected
     */
    public final int getSelected() {
        return selected;
    }

    /**
     * The tallest icon or the font, plus padding. One value for all rows lets row counts be found
     * by division.
     */
    private int getItemHeight() {
		int itemH = Math.max(checkedImage.getHeight(), uncheckedImage.getHeight());
		itemH = Math.max(itemFont.getHeight(), itemH);
		itemH += padding;
		return itemH;
    }
    
    /**
     * disegno
     *
     * @param g oggetto grafico
     */
    public final void draw(Graphics g) {
        this.drawY = originY;
        g.setColor(bgColor[0], bgColor[1], bgColor[2]);
        g.fillRect(originX, drawY, width, height);
        // titolo
        if (showTitle) {
			g.setColor(titleBgColor[0], titleBgColor[1], titleBgColor[2]);
			g.fillRect(originX, drawY, width, titleFont.getHeight() + padding);
			g.setColor(titleColor[0], titleColor[1], titleColor[2]);
        	g.drawString(title, width/2, drawY, Graphics.TOP|Graphics.HCENTER);
        	drawY += titleFont.getHeight() + padding;
        }

        // The scroll bar appears only when all rows together are taller than the area below the
        // title.
        boolean scrollBar = (getItemHeight() * size()) > (this.height - (showTitle?titleFont.getHeight() + padding:0));
        if (scrollBar) {
            int y = originY + (showTitle?titleFont.getHeight() + padding:0);
			g.setColor(scrollTrackColor[0], scrollTrackColor[1], scrollTrackColor[2]);
			g.fillRect(originX + width - scrollBarWidth, y, scrollBarWidth, this.height);
			g.setColor(scrollThumbColor[0], scrollThumbColor[1], scrollThumbColor[2]);
			// Thumb height is the area divided by the item count, at least 5 px, and it moves by
			// one thumb per selected index. Height 120, title font 16, 10 items: thumb 10 px, and
			// selected 3 puts it 30 px down.
			int thumbh = Math.max((this.height - (showTitle?titleFont.getHeight():0)) / size(), 5);
            int thumby = selected * thumbh;
			g.fillRect(originX + width - scrollBarWidth, y + thumby, scrollBarWidth, thumbh);
		}
        int last = firstVisible + height / getItemHeight(); 
        // The i >= 0 guard keeps a negative firstVisible from reading outside the Vector.
        for (int i = firstVisible; i >= 0 && i < size() && i < last; i++) {
        	
        	Object[] arr = (Object[]) super.elementAt(i);
            String str = arr[0].toString();
        	
        	boolean chosen = ((Boolean) arr[1]).booleanValue();
			
			Image iconImage = chosen ? checkedImage : uncheckedImage;
			// Row height uses only the icon actually drawn, so it can differ from getItemHeight
			// when the two icons differ in height.
			int itemH = Math.max(itemFont.getHeight(), iconImage.getHeight()) + padding;
            int w = width - (scrollBar?scrollBarWidth:0);
            
            if (selected == i) {
			    g.setColor(selectedBgColor[0], selectedBgColor[1], selectedBgColor[2]);
            } else {
			    g.setColor(itemBgColor[0], itemBgColor[1], itemBgColor[2]);
            }
		    g.fillRect(originX, drawY, w, itemH);
			
			// icona
			g.drawImage(iconImage, originX + padding/2, drawY + padding/2 + (itemH - iconImage.getHeight()) / 2, Graphics.LEFT|Graphics.TOP);
			
			// testo item
			int tX = originX + 2 + iconImage.getWidth() + 4;
			int tY = drawY + 1 + (itemH - itemFont.getHeight()) / 2;
			int tW = w - (originX + 2 + iconImage.getWidth() + 4) - 2;
            int tH = itemFont.getHeight();
            // Elements implementing ItemRenderer draw themselves. The list pushes its current font
            // and colour arrays before every render, so style changes reach them on the next draw.
            if (arr[0] instanceof ItemRenderer) {
                ItemRenderer ir = (ItemRenderer) arr[0];
                ir.setFont(itemFont);
                ir.setTextColor(itemTextColor);
                ir.setBackgroundColor(itemBgColor);
                ir.setSelectedColor(selectedBgColor);
                Image img = ir.renderImage(tW, tH, i == selected); 
			    // The clip cuts off any part of the rendered image larger than tW x tH. It is then
			    // reset to the list area from 0,0.
			    g.setClip(tX,tY,tW,tH);
			    g.drawImage(img, tX, tY, Graphics.LEFT|Graphics.TOP);
			    g.setClip(0,0, w, height);
            } else {
                if (i == selected) {
			        g.setColor(selectedBgColor[0], selectedBgColor[1], selectedBgColor[2]);
                } else {
			        g.setColor(itemBgColor[0], itemBgColor[1], itemBgColor[2]);
                }
		        // Refills the text area with the row colour before drawing the element's toString
		        // text.
		        g.fillRect(tX, tY, tW, tH);
                g.setFont(itemFont);
			    g.setColor(itemTextColor[0], itemTextColor[1], itemTextColor[2]);
                g.drawString(str, tX, tY, Graphics.LEFT|Graphics.TOP);
            }
            drawY += itemH;
        }
    }
}
