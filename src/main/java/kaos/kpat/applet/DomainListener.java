package kaos.kpat.applet;

import kaos.kpat.models.ModelDomainList;

/**
 * Told by the KPATApplet when it has read the domains again.
 */
public interface DomainListener {

    /**
     * Called after every reread of the domains.
     */
    public void modelRefreshed(ModelDomainList rootDomains);
}
