package kaos.kpat.applet;

import java.awt.Component;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * ListCellRenderer that shows DAML names by their short name,
 * with the full name as tool tip.
 *
 */
public class DAMLListCellRenderer extends JLabel implements ListCellRenderer
{

    /* This is the only method defined by ListCellRenderer.  We just
     * reconfigure the JLabel each time we're called.
     */
     public Component getListCellRendererComponent(
       JList list,
       Object value,   // value to display
       int index,      // cell index
       boolean isSelected, // is the cell selected
       boolean cellHasFocus)   // the list and the cell have the focus
    {
		// Components are shown as they are; any other value that is not a String returns this
		// label unchanged from its last use.
		if (value instanceof Component)
			return (Component)value;
		else if (value instanceof String)
		{
			String itemString = (String)value;
			setText (getShortName(itemString)); // nice short visual name
			setToolTipText (itemString); // show full item to hover
			// Opaque so the selection background is actually painted.
			setOpaque (true);
			if (isSelected) 
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else 
			{
				setBackground (list.getBackground());
				setForeground (list.getForeground());
			}
		}
        return this;
    }


	/**
	 * Returns the text after the last '#'; a name such as "a#b#Agent" gives "Agent", and one with
	 * no '#' comes back whole.
	 */
	public static String getShortName (String instanceName)
	{
		StringTokenizer st = new StringTokenizer (instanceName, "#");
		// Returned only when the name is empty or made only of '#' characters, since then there
		// are no tokens.
		String result = "error parsing string";
		while (st.hasMoreTokens ())
		{
			result = st.nextToken ();
		}
		return result;
	}

}
