/*
 * Turns a value into display text and tooltip text for hypertext widgets.
 */
package kaos.kpat.gui.hypertext;

public interface HypertextRenderer
{
	public String getText(Object o);
	
	public String getToolTipText(Object o);
}
