package kaos.core.message;

import kaos.core.util.Msg;

import ri.acr.AcrNode;
import ri.acr.AcrObject;
import ri.acr.AcrSerializer;

/**
   The basic ACR node for KAoS.
**/

public class KAoSAcrNode extends AcrNode {
	/**
	 * The key under which a node keeps its Msg; getMsg and the Msg constructor use the same key.
	 */
	public static String KAOS_MSG = "kaos.core.message-kaos.msg";

	/* Call to this constructor must be followed by the
		 set() method for setting the message */
	public KAoSAcrNode () { }

	public KAoSAcrNode (Msg msg) {set(KAOS_MSG, msg);}

	/**
	 * The whole Msg is serialized as one object, so a node with no message passes null on.
	 */
	public void acceptSerializer(AcrSerializer serializer) {
		Msg myMsg = getMsg();
		AcrObject object = new AcrObject(myMsg);
		serializer.serializeObject(object);
	}

	public Msg getMsg() {
		// Returns null until a message has been set under KAOS_MSG.
		return (Msg)get(KAOS_MSG);
	}
}
