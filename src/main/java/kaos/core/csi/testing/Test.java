package kaos.core.csi.testing;

import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Shared base for the test programs: the tcp transport name, console output, exit on failure, a
 * frame for a panel, a way to block the main thread, and random IDs.
 */
public abstract class Test {

    public static final String KAOS_TRANSPORT = "tcp";
    public static final String KAOS_NAME = "csi testing";

    public static void openInFrame(JComponent comp) {
        JFrame frame = new JFrame();
        frame.getContentPane().add(comp);
        frame.pack();
        frame.show();
        // Set after pack, so the frame ends up 200 by 350 whatever the packed size.
        frame.setSize(200, 350);
    }

    public static void openInFrame(JPanel panel) {
        JFrame frame = new JFrame();

        frame.setContentPane(panel);

        frame.pack();
        frame.show();
        frame.setSize(200, 350);
    }

    public static void out(Object o) {
        System.out.println(o);
    }

    public static void outnnl(Object o) {
        System.out.print(o);
    }

    public static void fail(Object o) {
        out("Failed: " + o);
        System.exit(1);
    }

    public static void slumber() {
        try {
            synchronized (Thread.currentThread()) {
                // Waits on the current thread's own monitor, so it blocks until interrupted or
                // notified; an interrupt simply returns.
                Thread.currentThread().wait();
            }
        } catch (InterruptedException ex) {
        }
    }


    public static int random() {
        double rd = Math.random();
        // Scales [0, 1) by Integer.MAX_VALUE and truncates; for example, 0.5 gives 1073741823.
        return (int) (rd * Integer.MAX_VALUE);
    }



    public static String getUniqueID() {
        return "id " + random() + " at " + new Date();
    }

}
