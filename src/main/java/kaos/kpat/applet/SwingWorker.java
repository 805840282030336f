package kaos.kpat.applet;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread, then finished() on the event dispatch thread.
 * get() waits for construct's value.
 */
public abstract class SwingWorker {

    private Object _value;

    private Thread _thread;

    /**
     * Computes the value; runs on the worker thread.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatch thread after construct() has returned.
     */
    public void finished() {
    }

    /**
     * Read under the same lock the worker thread writes with, so get() sees the value set before
     * _thread was cleared.
     */
    protected synchronized Object getValue() {
        return _value;
    }

    private synchronized void setValue(Object x) {
        _value = x;
    }

    public SwingWorker() {
        final Runnable doFinished = new Runnable() {
            public void run() {
                finished();
            }
        };
        Runnable doConstruct = new Runnable() {
            public void run() {
                // If construct() throws, _thread is still cleared, so get() stops waiting and
                // returns the earlier value. finished() is then never scheduled.
                try {
                    setValue(construct());
                } finally {
                    synchronized (SwingWorker.this) {
                        _thread = null;
                    }
                }
                SwingUtilities.invokeLater(doFinished);
            }
        };
        _thread = new Thread(doConstruct);
    }

    public void start() {
        Thread t;
        synchronized (this) {
            t = _thread;
        }
        if (t != null) {
            t.start();
        }
    }

    public void interrupt() {
        Thread t;
        synchronized (this) {
            t = _thread;
        }
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * Waits for construct() to finish and returns its value (null if interrupted).
     */
    public Object get() {
        // The worker clears _thread before its thread ends, so after join() the next pass sees
        // null and returns.
        while (true) {
            Thread t;
            synchronized (this) {
                t = _thread;
            }
            if (t == null) {
                return getValue();
            }
            try {
                t.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status so the caller can still see it.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
