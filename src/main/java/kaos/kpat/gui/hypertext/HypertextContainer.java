package kaos.kpat.gui.hypertext;

/**
 * A CompoundHypertext object is a hypertext object that is made
 * up of a composite of more primitive hypertext objects.
 */
public interface HypertextContainer extends HypertextComponent
{
	/**
	 * Children are kept in order, and their display text is joined in that order.
	 */
	public void addComponent(HypertextComponent c);
	
	public void addComponent(HypertextComponent c, int index);
	
	public int getComponentCount();

	public HypertextComponent getComponentAt(int i);

	public boolean containsComponent(HypertextComponent c);
	
	public void removeComponent(HypertextComponent c);
	
	public void removeComponentAt(int i);
	
	/**
	 * When set, link selections go to this listener instead of the owning child.
	 */
	public void setHyperlinkInterceptor(HyperlinkListener listener);
	
	/**
	 * Returns the first child carrying the template link; the later matches are made peers of it.
	 */
	public HypertextComponent getComponentForTemplateLink(String id);
}
