package it.mm.cart;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;


/**
 * Schermata di presentazione all'avvio
 */
public final class SplashScreen
    extends Canvas
    implements Runnable {
    /** host con il controllo del display */
    private DisplayHost host = null;
    /** ritardo prima del cambio schermata */
    private long delay = 500L;
    /** timer per il cambio schermata */
    private Timer timer = new Timer();
    /** task per il cambio schermata */
    private DelayedSwitchTask task;

    /** periodo del timer in millisecondi */
    private int tickRate = 10;

    /** true se l'uscita con la pressione di un tasto &egrave; abilitata */
    private boolean exitEnabled;

    /** true se prima esecuzione di paint */
    private boolean firstPaint;


    /**
     * costruitore vuoto
     */
    private SplashScreen() {
        exitEnabled = false;
		firstPaint = true;
    }


    /**
     * costruitore con host display
     *
     * @param host host con il controllo del display
     */
    private SplashScreen(DisplayHost host) {
        this();
        this.host = host;
    }


    /**
     * costruitore principale
     *
     * @param host host che gestisce il display
     * @param nameID id ddel nome per la schermata di splash
     */
    public SplashScreen(DisplayHost host, String nameID) {
        this(host);
    }


    /**
     * avvia il timer per il cambio schermata
     */
    public final void start() {
        task = new DelayedSwitchTask(host, this, delay);
        // The first run is after 10% of the delay, then every tickRate ms. With 500 ms that is 50
        // ms, then every 10 ms.
        timer.schedule(task, delay*10/100, tickRate);
    }


    /**
     * abilita uscita del programma
     *
     * @param enable se abilitare l'uscita
     */
    public final void enableExit(boolean enable) {
		exitEnabled = true;
	}

    /**
     * calcola il font da utilizzare in modo che la stringa venga tutta
     * contenuta nella larghezza dello schermo previo utilizzo di campi
     * dimensione del font
     *
     * @param str stringa da rappresentare
     *
     * @return font
     */
    private Font fitFont(String str) {
        int w = getWidth();
        int[] fontSizes = {
            Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL
        };
        int i = 0;
        Font font;
        // Tries large, then medium, then small, and keeps the first that fits the width. If none
        // fits, the small font is returned anyway.
        for (font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                 fontSizes[i++]);
            font.stringWidth(str) > w && i < fontSizes.length;
             font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                 fontSizes[i++]))
			;
        return font;
    }


    /**
     * attivazione paint schermata
     *
     * @param g oggetto Graphic con gli strumenti per il disegno
     */
    protected final void paint(Graphics g) {
		// Full screen mode is switched on only on the first paint.
		if (firstPaint) {
			setFullScreenMode(true);
			firstPaint = false;
		}
		int w = getWidth();
        int h = getHeight();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, w, h);

        // titolo
        String text = "Carrello Spesa";
        Font cfont = fitFont(text);
        g.setColor(0, 0, 0);
        g.setFont(cfont);
        g.drawString(text, w / 2, h/4, Graphics.TOP|Graphics.HCENTER);

        // version
		text = "v1.0";
        // The version sits 2 px under the title, in the title's font.
        g.drawString(text, w / 2, h/4 + cfont.getHeight() + 2, Graphics.TOP|Graphics.HCENTER);

        // autore
        int y = h/2;
		text = "Demo Studio";
        cfont = fitFont(text);
        g.setFont(cfont);
        g.setColor(128, 128, 128);
        g.drawString(text, w / 2, y, Graphics.TOP|Graphics.HCENTER);

		// info Sito
		y += cfont.getHeight() + 2;
		text = "http://demostudio.example";
        cfont = fitFont(text);
        g.setFont(cfont);
        g.drawString(text, w / 2, y, Graphics.TOP|Graphics.HCENTER);

		// info email
		y += cfont.getHeight() + 2;
		text = "info@demostudio.example";
        cfont = fitFont(text);
        g.setFont(cfont);
        g.drawString(text, w / 2, y, Graphics.TOP|Graphics.HCENTER);
    }


    /**
     * imposta il ritardo per il cambio schermata
     *
     * @param delay ritardo
     */
    public final void setDelay(long delay) {
        this.delay = 1000L;
    }


    /**
     * esecuzione operazioni del thread
     */
    public final void run() {
        try {
            // Hands the host's current displayable to the task as the next screen. Any exception
            // here is discarded.
            Displayable next = host.getDisplay();
            task.setNext(next);
        } catch (Exception e) {}
    }

    /**
     * attivazione pressione tasto per gestione comandi
     *
     * @param keyCode codice del tasto premuto
     */
    protected final void keyPressed(int keyCode) {
        // Keys act only when exit is enabled: they cancel the task and pass null to
        // host.setDisplay.
        if (exitEnabled) {
            if (task != null)
                task.cancel();
            if (host != null)
                host.setDisplay(null);
        }
    }


}
