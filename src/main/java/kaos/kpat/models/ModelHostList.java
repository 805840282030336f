package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * The subclass of HashSet used to store hierarchies of hosts.
 *
 *
 */
public class ModelHostList
    extends HashSet
    implements Serializable
{
    /**
     * Adds the specified element (o) to this HostList if it is not
     * already present.  This method is a wrapper around HashSet's add() method.
     * The implementation steps that are required of subclasses are outlined
     * by the JDK.
     */
    public boolean add(Object o)
    {
        // ensure that we are only adding ModelHosts to this list
        if(o instanceof iModelHost)
        {
            // Any iModelHost is accepted by this check.
            return super.add(o);
        }
        else
        {
            // A wrong type is logged and refused with false; a null argument throws
            // NullPointerException.
            System.err.println("ModelHostList: Error: " +
                               "Can't add object of type " +
                               o.getClass().getName());
            return false;
        }
    }

    public String toString()
    {
        return "(ModelHostList: " + super.toString() + ")";
    }
}
