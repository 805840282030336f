package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * The subclass of HashSet used to store hierarchies of agent classes (e.g. agents, agent classes, agent containers, and so forth).
 *
 *
 */
public class ModelActorClassList
    extends HashSet
    implements Serializable
{
    /**
     * Adds the specified element (o) to this ModelActorClassList if it is not
     * already present.  This method is a wrapper around HashSet's add() method.
     * The implementation steps that are required of subclasses are outlined
     * by the JDK.
     */
    public boolean add(Object o)
    {
        // ensure that we are only adding iModelActorClass objects to this list
        if(o instanceof iModelActorClass)
        {
            // The check is on the iModelActorClass interface, so any implementation is accepted,
            // not only ModelActorClass.
            return super.add(o);
        }
        else
        {
            // A wrong type is reported on stderr and refused with false rather than thrown; a null
            // argument throws NullPointerException here.
            System.err.println("ModelActorClassList: Error: " +
                               "Can't add object of type " +
                               o.getClass().getName());
            return false;
        }
    }

    public String toString()
    {
        return "(ModelActorClassList: " + super.toString() + ")";
    }
}
