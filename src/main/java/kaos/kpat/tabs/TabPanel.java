package kaos.kpat.tabs;

import java.awt.Component;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.tunnel.TunnelClient;

/**
 * A tab of the KPATApplet. The applet makes each tab by its class name, initializes it,
 * and shows its display component under its name.
 */
public interface TabPanel {

    public void initialize(KPATApplet kpatApplet, TunnelClient tunnelClient);

    public String getName();

    public Component getDisplayComponent();
}
