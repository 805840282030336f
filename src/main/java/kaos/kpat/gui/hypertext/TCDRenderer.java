/*
 * Renders list entries: a String shows as itself, and any other object is treated as an
 * ActionPropertyDescription whose target role name is shortened for display text and given in full
 * as tooltip.
 */
package kaos.kpat.gui.hypertext;

import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

public class TCDRenderer implements HypertextRenderer
{
	public String getText(Object o)
	{
		if (o instanceof String)
		{
			return o.toString();
		}
		
		//assume TCD
		return KAoSPolicyBuilderUtil.getShortName(
				((ActionPropertyDescription) o).getTargetRoleName());
	}
	
	public String getToolTipText(Object o)
	{
		if (o instanceof String)
		{
			return o.toString();
		}
		
		//assume TCD
		return ((ActionPropertyDescription) o).getTargetRoleName();
	}
}
