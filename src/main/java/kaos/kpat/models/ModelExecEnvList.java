package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The subclass of HashSet used to store hierarchies of execution environments.
 *
 *
 */
public class ModelExecEnvList
    extends HashSet
    implements Serializable
{
    /**
     * Adds the specified element (o) to this ExecEnvList if it is not
     * already present.  This method is a wrapper around HashSet's add() method.
     * The implementation steps that are required of subclasses are outlined
     * by the JDK.
     */
    public boolean add(Object o)
    {
        // ensure that we are only adding ModelExecEnvs to this list
        if(o instanceof iModelExecEnv)
        {
            // Accepting any iModelExecEnv matters because clone() casts each element to
            // ModelExecEnv.
            return super.add(o);
        }
        else
        {
            System.err.println("ModelExecEnvList: Error: " +
                               "Can't add object of type " +
                               o.getClass().getName());
            return false;
        }
    }

    /**
     * Each environment is cloned, so the copy owns new ModelExecEnv objects rather than sharing
     * the originals.
     */
    public Object clone()
    {
        ModelExecEnvList execEnvList = new ModelExecEnvList();
        Iterator iter = this.iterator();
        ModelExecEnv currentExecEnv= null;
        while(iter.hasNext() == true)
        {
            currentExecEnv = (ModelExecEnv)iter.next();
            // The copy's size is at most the original's; elements whose clones turn out equal are
            // merged by the set.
            execEnvList.add(currentExecEnv.clone());
        }
        return execEnvList;
    }

    public String toString()
    {
        return "(ExecEnvList: " + super.toString() + ")";
    }
}
