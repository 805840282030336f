/*
 * Holds one shared IGuard; getGuard returns null until setGuard is called.
 */
package KAoS.enforcer;

public class GuardRetriever
{
  private static IGuard _guard = null;

  public static IGuard getGuard()
  {
    return _guard;
  }

  public static void setGuard(IGuard guard)
  {
    _guard = guard;
  }
}
