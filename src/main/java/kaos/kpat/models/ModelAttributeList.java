package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The subclass of HashSet used to store attributes.
 *
 *
 */

public class ModelAttributeList
    extends HashSet
    implements Serializable
{
    /**
     * Adds the specified element (o) to this AttributeList if it is not
     * already present.  This method is a wrapper around HashSet's add() method.
     * The implementation steps that are required of subclasses are outlined
     * by the JDK.
     */
    public boolean add(Object o)
    {
        // ensure that we are only adding iModelAttributes to this list
        if(o instanceof iModelAttribute)
        {
            return super.add(o);
        }
        else
        {
            System.err.println("ModelAttributeList: Error: " +
                               "Can't add object of type " +
                               o.getClass().getName());
            return false;
        }
    }

    /**
     * Each attribute is rebuilt with its name, value and selection, but the value object itself is
     * shared, not copied.
     */
    public Object clone()
    {
        ModelAttributeList codeWordList = new ModelAttributeList();
        Iterator iter = this.iterator();
        ModelAttribute currentATT= null;
        while(iter.hasNext() == true)
        {
            currentATT = (ModelAttribute)iter.next();
            // This casts to ModelAttribute, so any other iModelAttribute in the set makes clone()
            // throw ClassCastException.
            codeWordList.add(new ModelAttribute(currentATT.getName(),  currentATT.getValue(), currentATT.isSelected()));
        }
        return codeWordList;
    }

    public String toString()
    {
        return "(ModelAttributeList: " + super.toString() + ")";
    }
}
