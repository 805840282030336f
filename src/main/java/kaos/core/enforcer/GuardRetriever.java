package kaos.core.enforcer;

/**
 * 
 * Will map a single KAoSGuard to an enforcer. 
 *
 */
public class GuardRetriever {
	/**
	 * One guard per class loader. KAoSGuard.initialize stores itself here only after all setup
	 * steps succeed.
	 */
	private static IGuard _guard = null;
	
	public static IGuard getGuard(){
		return _guard;
	}
	
	public static void setGuard(IGuard guard){
		_guard = guard;
	}
}
