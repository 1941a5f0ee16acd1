package it.mm.cart;

import java.util.Date;
import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

/**
 * Task per il cambio schermata con ritardi prestabiliti
 */
public final class DelayedSwitchTask
    extends TimerTask {
    /** host del display */
    private DisplayHost host;

    /** schermata di destinazione */
    private Displayable next;

    /** contenuto oggetto finestra con ritardo */
    private SplashScreen canvas;

    /** step della schermata */
    private int step;

    /** ritardo per il cambio fra le schermate */
    private long timeoutMs;

    /** orario di partenza del task */
    private long startTime;

    /**
     * costruttore
     *
     * @param host oggetto che gestisce lo schermo
     * @param canvas oggetto splash screen gestore della finestra
     * @param timeoutMs ritardo di tempo nel passaggio fra una scermata all'altra
     */
    protected DelayedSwitchTask(DisplayHost host, SplashScreen canvas, long timeoutMs) {
        this.host = host;
        step = 0;
        this.canvas = canvas;
        next = null;
        this.timeoutMs = timeoutMs;
    }


    /**
     * imposta la schermata successiva da caricare
     *
     * @param next schermata successiva da caricare
     */
    public final void setNext(Displayable next) {
        this.next = next;
    }


    /**
     * esecuzione del task
     */
    public final void run() {
        if (step == 0) {
            startTime = (new Date()).getTime();
            host.show(canvas);
        } else if (step == 1) {
            new Thread(canvas).start();
        }
        if (next != null) {
            long now = (new Date()).getTime();
            if (now - startTime >= timeoutMs) {
                cancel();
                host.setDisplay(next);
            }
        }
        step++;
        canvas.repaint();
    }
}
