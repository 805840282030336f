package kaos.kpat.applet;

/**
 * Told by the KPATApplet when the user asks for a refresh.
 */
public interface RefreshListener {

    /**
     * Carries no data about what changed.
     */
    public void refreshOccurred();
}
