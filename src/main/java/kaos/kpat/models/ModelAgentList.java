package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * The subclass of HashSet used to store hierarchies of ModelAgents.
 *
 *
 */

public class ModelAgentList
    extends HashSet
    implements Serializable
{
    /**
     * Adds the specified element (o) to this AgentList if it is not
     * already present.  This method is a wrapper around HashSet's add() method.
     * The implementation steps that are required of subclasses are outlined
     * by the JDK.
     */
    public boolean add(Object o)
    {
        // ensure that we are only adding iModelAgents to this list
        if(o instanceof iModelAgent)
        {
            // A non-iModelAgent is logged and refused, and a null argument throws
            // NullPointerException when its class is read.
            return super.add(o);
        }
        else
        {
            System.err.println("ModelAgentList: Error: " +
                               "Can't add object of type " +
                               o.getClass().getName());
            return false;
        }
    }

    /**
     * The elements are printed in HashSet iteration order, which is not defined.
     */
    public String toString()
    {
        return "(ModelAgentList: " + super.toString() + ")";
    }
}
