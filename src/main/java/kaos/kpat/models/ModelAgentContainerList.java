package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The subclass of HashSet used to store agent containers.
 *
 *
 */
public class ModelAgentContainerList
    extends HashSet
    implements Serializable
{
    /**
     * Adds the specified element (o) to this AgentContainerList if it is not
     * already present.  This method is a wrapper around HashSet's add() method.
     * The implementation steps that are required of subclasses are outlined
     * by the JDK.
     */
    public boolean add(Object o)
    {
        // ensure that we are only adding ModelAgentContainers to this list
        if(o instanceof iModelAgentContainer)
        {
            // Any iModelAgentContainer passes this check, but clone() below casts every element to
            // ModelAgentContainer.
            return super.add(o);
        }
        else
        {
            System.err.println("ModelAgentContainerList: Error: " +
                               "Can't add object of type " +
                               o.getClass().getName());
            return false;
        }
    }

    /**
     * This is a deep copy: each container is cloned and added again, so the copy shares no
     * container objects with the original.
     */
    public Object clone()
    {
        ModelAgentContainerList agentContList = new ModelAgentContainerList();
        Iterator iter = this.iterator();
        ModelAgentContainer currentCont = null;
        while(iter.hasNext() == true)
        {
            currentCont = (ModelAgentContainer)iter.next();
            agentContList.add(currentCont.clone());
        }
        return agentContList;
    }

    public String toString()
    {
        return "(AgentContainerList: " + super.toString() + ")";
    }
}
