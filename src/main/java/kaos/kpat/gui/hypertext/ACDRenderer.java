package kaos.kpat.gui.hypertext;

import kaos.core.csi.query.data.ActionClassDescription;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

/**
 * Renders Strings as they are, and any other value as an ActionClassDescription by the short
 * name of its action class.
 */
public class ACDRenderer implements HypertextRenderer
{
	public String getText(Object o)
	{
		// Any other value, null included, is treated as an ActionClassDescription.
		if (o instanceof String)
		{
			return o.toString();
		}
		//assume ACD
		return KAoSPolicyBuilderUtil.getShortName(
				((ActionClassDescription) o).getActionClassName());
	}

	/**
	 * The tool tip gives the full class name where the text gives the short name.
	 */
	public String getToolTipText(Object o)
	{
		if (o instanceof String)
		{
			return o.toString();
		}
		//assume ACD
		return ((ActionClassDescription) o).getActionClassName();
	}
}
