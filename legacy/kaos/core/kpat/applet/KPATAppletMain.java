/*
 * Entry point that opens the KPAT window at (64,64) through startApplet, forwarding the
 * command-line arguments unchanged.
 */
package kaos.core.kpat.applet;

import java.awt.Point;

public class KPATAppletMain
{
    public static void main(String[] args) {
        KPATAppletFrame kpatFrame = new KPATAppletFrame("Applet Frame");
        kpatFrame.setLocation(32,32);
        KPATAppletFrame.startApplet("KPAT ][ - KAoS Policy Administration Tool v2.0", args, new Point(64,64));
    }
}
