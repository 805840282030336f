package kaos.core.guard;

/**
 * 
 * Will map a single KAoSGuard to an enforcer.
 *
 */
public class GuardRetriever
{       
  //==================================================
  // Properties
  
  private static Guard _guard = null ;
	
	//==================================================
  // Methods
  
	public static Guard getGuard()
	{
		return _guard ;
  }
	
	/**
	 * Replaces any earlier guard; getGuard returns null until this is called.
	 */
	public static void setGuard (Guard guard)
	{
		_guard = guard ;
	}
}
