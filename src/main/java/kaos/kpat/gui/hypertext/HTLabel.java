/*
 * Hypertext component with plain text. setText replaces the text and notifies listeners, while
 * hyperlink clicks are ignored.
 */
package kaos.kpat.gui.hypertext;

import java.awt.Point;

public class HTLabel extends HTComponentImpl
{
	public HTLabel( String s )
	{
		_text = s;
	}
	public String getText()
	{
		return _text;
	}
	public void hyperlinkSelected( String id, Point pt )
	{
	}
	public void setText( String newVal )
	{
		_text = newVal;
		fireTextChanged();
	}

	private String _text;
}
