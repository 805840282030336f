package KAoS.enforcer;

import KAoS.guard.IEnforcer;

/**
 * Lets an enforcer register itself with a guard together with ePName.
 */
public interface IGuard
{
  /**
  * Returns if it successfully registered this enforcer
  */
  public boolean registerEnforcer(IEnforcer enforcer, String ePName);
}
