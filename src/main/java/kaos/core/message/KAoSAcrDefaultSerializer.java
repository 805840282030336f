/*
 * Gives the ACR serializer a KAoSAcrNode entry point whose handling is empty.
 */
package kaos.core.message;

import ri.acr.AcrSerializer;

public class KAoSAcrDefaultSerializer extends AcrSerializer {

	public void serialize (KAoSAcrNode msg)
	{
		serializeKAoSAcrNode(msg);
	}

	public void serializeKAoSAcrNode (KAoSAcrNode node)
	{
	}

}
