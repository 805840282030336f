package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * The subclass of HashSet used to store hierarchies of domains.
 *
 *
 */
public class ModelDomainList
    extends HashSet
    implements Serializable
{
    /**
     * Adds the specified element (o) to this DomainList if it is not
     * already present.  This method is a wrapper around HashSet's add() method.
     * The implementation steps that are required of subclasses are outlined
     * by the JDK.
     */
    public boolean add(Object o)
    {
        // ensure that we are only adding ModelDomains to this list
        if(o instanceof iModelDomain)
        {
            // The check uses the interface, so any iModelDomain is accepted.
            return super.add(o);
        }
        else
        {
            // A wrong type goes only to stderr, so callers should check the return value to detect
            // a refused element.
            System.err.println("ModelDomainList: Error: " +
                               "Can't add object of type " +
                               o.getClass().getName());
            return false;
        }
    }

    public String toString()
    {
        return "(ModelDomainList: " + super.toString() + ")";
    }
}
