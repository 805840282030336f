package kaos.kpat.gui.hypertext;

import java.awt.Component;

import kaos.policy.builder.KAoSPolicyBuilder;

/**
 * Interface for any component that has a text representation that
 * contains hypertext.  The getText() method returns a String with
 * HTML tags.
 */
public interface HypertextComponent extends HyperlinkListener
{
	/**
	 * Text as shown inside the editor, which may differ from getText by prefix and suffix.
	 */
	public String getDisplayText();
	
	/**
	 * Text containing HTML anchor tags, parsed by containers to map each href back to this
	 * component.
	 */
	public String getText();
	
	public String getId();
	
	public void addListener(HypertextListener l);
	
	public void removeListener(HypertextListener l);
	
	public Component getDisplayComponent();
	
	public void setDisplayComponent(Component c);
	
	public void setParent(HypertextContainer parent);
	
	public HypertextContainer getParent();

	public void setTemplateLink(HypertextEditor ed, String id);
	
	public void setTemplateEditor(HypertextEditor ed);
	
	public void setPeer(HypertextComponent hypertext);
	
	public String getTemplateLink();
	
	/**
	 * Snapshot for saving; throws when the user has not finished the required choices.
	 */
	public Object getState() throws KAoSPolicyBuilder.PolicyBuildingNotCompleted;
	
	/**
	 * Restores a snapshot from getState.
	 */
	public void setState(Object state);
	
	public void setPrefix(String prefix);
	
	public String getPrefix();
	
	public void setSuffix(String suffix);
}
