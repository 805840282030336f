/*
 * Abstract base that creates and shows an AgentDialog as soon as it is constructed, and turns the
 * dialog's Display and OK callbacks into calls to setGuardInfo and setAgentInfo. Each call
 * receives the selected domains as a String vector plus a name. Subclasses decide what those calls
 * do. The whole process exits if the dialog cannot get its domain names. Every accepted agent name
 * is remembered so that a repeat is ignored.
 */
package kaos.policy.testAgent;

import java.util.Vector;

import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;

public abstract class Driver
{
    public AgentDialog ad = null;
    /**
     * Agent names already passed to setAgentInfo. Nothing removes them, so Clear does not free a
     * name for reuse.
     */
    private Vector<String> _names = new Vector<String> ();

    public Driver (KAoSAgentDirectoryServiceProxy p)
    {
        ad = new AgentDialog (p);
        // init returns false when no domain names were obtained; the process then exits with
        // status 0.
        if (!ad.init(this))
           System.exit (0);
        ad.setVisible(true);
    }

    public void displayPressed()
    {
        System.out.println("Driver.displayPressed...");
        Object [] d =  ad.getDomainsFromDialog();
        Vector<String>  gDomains  = new Vector<String> (d.length);
        for (int i=0; i<d.length; i++ ) {
            // Each selected value is cast to String, so the list items must be Strings.
            gDomains.add((String)d[i]);
        }
        System.out.println("Driver.guardDomains: " +  gDomains);
        String guardName =  ad.getGuardText();
        System.out.println("Driver.guardName: " +  guardName);
        setGuardInfo (gDomains,  guardName);
    }

    public void okayPressed()
    {
        System.out.println("Driver.okayPressed");

        Object [] a =  ad.getAgentDomainsFromDialog();
        Vector<String>  doms  = new Vector<String> (a.length);

        for (int i=0; i<a.length; i++ ) doms.add((String)a[i]);
        System.out.println("Driver.agentDomains: " +  doms);

        String agentName =  ad.getAgentText();

        // Matching uses equals. Entering "a1" twice reaches setAgentInfo only once; the second
        // attempt is logged and dropped.
        if ( _names.contains(agentName))
        {
            System.out.println ("   *** Driver.agentName: " + agentName + " has been already specified, ignoring... " +
                                "Please Clear and enter a unique name!");
            return;
        }

        // The name is recorded before setAgentInfo runs, so it counts as used even if that call
        // fails.
        _names.add(agentName);

        System.out.println("Driver.agentName: " +  agentName);
        setAgentInfo (doms, agentName);
    }

    public abstract void setAgentInfo (Vector<String> domains, String name);

    public abstract void setGuardInfo (Vector<String> domains, String name);
}
