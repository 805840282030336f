/*
 * Base for method call messages that carry a sequence id symbol. The String constructor sets the
 * id, and getSequenceId reads it. If the lookup or String cast fails, getSequenceId prints the
 * trace and returns null.
 */
package kaos.core.util;

public abstract class MethodCallMsg extends Msg
{
	private static final long serialVersionUID = -130462036129320582L;
	
	public MethodCallMsg(Msg msg)
	{
		super(msg);
	}

	public MethodCallMsg(String seqId)
	{
		super.addSymbol(KAoSConstants.METHOD_SEQ_ID, seqId);
	}

	public String getSequenceId()
	{
		String seqId = null;
		try
		{
			seqId = (String)super.getSymbol(KAoSConstants.METHOD_SEQ_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return seqId;
	}
}
