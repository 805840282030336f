/*
 * Renders list cells by showing an `ActionClassDescription` as its action class name; every other
 * value goes unchanged to `JTPListCellRenderer`.
 */
package kaos.kpat.gui.util;

import java.awt.Component;

import javax.swing.JList;

import kaos.core.csi.query.data.ActionClassDescription;
import kaos.kpat.applet.JTPListCellRenderer;

public class ActionCellRenderer extends JTPListCellRenderer  {

	/* (non-Javadoc)
	 * @see kaos.kpat.applet.JTPListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Only the displayed object is swapped; index, selection and focus handling stay with the
		// superclass.
		if (value instanceof ActionClassDescription){
			return super.getListCellRendererComponent(list,
					((ActionClassDescription)value).getActionClassName(), 
					index, 
					isSelected,
					cellHasFocus);
		}
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}

}
