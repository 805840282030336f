package kaos.kpat.gui.util;

import kaos.core.csi.query.data.ActionClassDescription;

/**
 * Extension of the JTPStringCollator for use in sorting ACDs
 * @see kaos.kpat.gui.util.JTPStringCollator
 * @see kaos.core.csi.query.data.ActionClassDescription
 */
public class ACDCollator extends JTPStringCollator {

	/* (non-Javadoc)
	 * @see kaos.kpat.gui.util.JTPStringCollator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object arg0, Object arg1) {
		// Strings and ActionClassDescriptions are compared by name. Any other type reaches the
		// superclass comparison as null.
		String objA = null;
		String objB = null;
		
		if (arg0 instanceof String){
			objA = (String)arg0;
		} else if (arg0 instanceof ActionClassDescription){
			objA = ((ActionClassDescription)arg0).getActionClassName();
		}
		
		if (arg1 instanceof String){
			objB = (String)arg1;
		} else if (arg1 instanceof ActionClassDescription){
			objB = ((ActionClassDescription)arg1).getActionClassName();
		}
		
		return super.compare(objA, objB);
	}

}
