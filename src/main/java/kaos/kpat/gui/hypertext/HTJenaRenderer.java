/*
 * Renders a string value as its short name from KAoSPolicyBuilderUtil and shows the full string as
 * its tooltip.
 */
package kaos.kpat.gui.hypertext;

import kaos.policy.builder.KAoSPolicyBuilderUtil;

public class HTJenaRenderer implements HypertextRenderer
{
	public String getText( Object o )
	{
		return KAoSPolicyBuilderUtil.getShortName( (String)o );
	}

	public String getToolTipText( Object o )
	{
		return (String)o;
	}
}
