package KAoS.GUI;

import java.awt.Font;
import java.io.Serializable;

/**
 *
 * Store constant values that are commonly required by the <code>DomainManagerGUI</code>.
 */
public class Constants implements Serializable
{
    private Constants() {} // Don't want anyone to be able to say new Constants()
    /**
     * Initial frame size in pixels, applied by DomainManagerGUI through setSize.
     */
    public static final int DOMAIN_WINDOW_WIDTH = 384;
    public static final int DOMAIN_WINDOW_HEIGHT = 192;
    /**
     * Set on the frame, so components that inherit the frame font use it.
     */
    public static final Font DOMAIN_WINDOW_FONT = new Font("Monospaced", Font.PLAIN, 12);
}
