package kaos.kpat.gui.hypertext;

import java.awt.Point;

/**
 * Receives the href of a selected link and a screen point to place any popup near it.
 */
public interface HyperlinkListener
{
	/**
	 * Called when a hyperlink is selected
	 */
	public void hyperlinkSelected(String href, Point p);
}
