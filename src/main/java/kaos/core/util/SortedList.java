/*
 * Keeps a linked list in ascending natural order by inserting each element at its binary-search
 * position, and drops elements already present.
 */
package kaos.core.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Sorted list
 * 
 */
public class SortedList<T extends Comparable<? super T>> extends LinkedList 
{
    private static final long serialVersionUID = 1L;
	
	public boolean add(T o)
    {
        @SuppressWarnings("unchecked") 
		final List<T> innerList = (List<T>) this;
		if (size() == 0)
            return super.add(o);
        // For [1, 3], adding 2 gives a search result of -2 and index 1; adding 3 gives 1 and index
        // -2, so it is skipped but still reports true.
        final int index = -Collections.binarySearch(innerList, o) - 1;
        if (index < 0)
            return true;
        super.add(index, o);
        return true;
    }
}
