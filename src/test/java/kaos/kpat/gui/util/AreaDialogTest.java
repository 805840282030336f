/*
 * Drives AreaDialog over a generated 1000 by 1000 white image with a black stripe 10 pixels wide.
 * The image path reaches the dialog through the kaos.kpat.areaImage property. The tests find the
 * canvas and the Save button by walking the component tree and zoom with a wheel event, measuring
 * the stripe in an offscreen paint. They also open the dialog on a missing file and click Save
 * from a second thread while showDlg blocks.
 */
package kaos.kpat.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The area editor over a background image with a black stripe at x 100-109 (needs a display, e.g. xvfb-run). */
public class AreaDialogTest {

    @BeforeClass
    public static void image() throws Exception {
        // An assumption failure in the @BeforeClass method skips every test in the class instead
        // of failing them.
        assumeFalse("no display", GraphicsEnvironment.isHeadless());
        BufferedImage image = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1000, 1000);
        g.setColor(Color.BLACK);
        g.fillRect(100, 0, 10, 1000);
        File file = File.createTempFile("area", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        System.setProperty("kaos.kpat.areaImage", file.getPath());
    }

    /**
     * Depth-first search for the first component of the given type; when text is non-null the
     * match is cast to AbstractButton and its label must equal text exactly, so text is passed
     * only together with a button type.
     */
    private static Component find(Container c, Class<?> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return child;
            Component found = child instanceof Container ? find((Container) child, type, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void zoomScalesTheDrawing() throws Exception {
        AreaDialog dlg = new AreaDialog();
        try {
            final Canvas canvas = (Canvas) find(dlg.getContentPane(), Canvas.class, null);
            // one wheel step up at the lower left corner, the world origin: zoom in by 1.25
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 0,
                            canvas.getHeight(), 1, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
                }
            });
            BufferedImage shown = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
            // Painting into an offscreen image gives the canvas's zoomed pixels without reading
            // them back from the screen.
            canvas.paint(shown.getGraphics());
            int first = 0;
            // Scans the middle row from the left for the first black pixel, then extends the run
            // to the last contiguous black one.
            while (shown.getRGB(first, canvas.getHeight() / 2) != Color.BLACK.getRGB())
                first++;
            int last = first;
            while (shown.getRGB(last + 1, canvas.getHeight() / 2) == Color.BLACK.getRGB())
                last++;
            // The stripe covers columns 100 to 109 at scale 1, and the 1.25 zoom about the origin
            // maps 100 × 1.25 = 125. Its right edge maps to 110 × 1.25 = 137.5, so the black run
            // ends at pixel 137.
            assertEquals(125, first);
            assertEquals(137, last);
        } finally {
            dlg.dispose();
        }
    }

    @Test
    public void opensWithoutItsImage() throws Exception {
        String image = System.getProperty("kaos.kpat.areaImage");
        // The property now names a file that does not exist; the test passes as long as building
        // and disposing the dialog throws nothing.
        System.setProperty("kaos.kpat.areaImage", image + ".missing");
        try {
            new AreaDialog().dispose();
        } finally {
            // Restored so that later tests still load the striped image.
            System.setProperty("kaos.kpat.areaImage", image);
        }
    }

    @Test
    public void saveClosesTheDialogWithOk() throws Exception {
        final AreaDialog dlg = new AreaDialog();
        final AbstractButton save = (AbstractButton) find(dlg.getContentPane(), AbstractButton.class, "Save");
        // showDlg blocks until the dialog closes, so the click has to come from another thread.
        // That thread waits until the dialog is showing and then clicks Save on the event thread.
        Thread clicker = new Thread() {
            public void run() {
                try {
                    while (!dlg.isShowing())
                        Thread.sleep(50);
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            save.doClick();
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        // A daemon thread, so a clicker still polling cannot keep the JVM running after the test
        // ends.
        clicker.setDaemon(true);
        clicker.start();
        try {
            assertEquals(AreaDialog.OK_SELECTED, dlg.showDlg());
        } finally {
            dlg.dispose();
        }
    }
}
