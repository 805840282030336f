package KAoS.guard;

import KAoS.Util.Msg;

/**
 * Implemented by each enforcer; policy updates arrive as a Msg through receivePolicyChange.
 */
public interface IEnforcer
{
  /**
  * Return the name of the given enforcer
  *
  * @return The name of the enforcer.
  */
  public String getName();

  /**
  * Receive the given msg as being the new policy update.
  * The enforcer can then do whatever manipulation is required
  *  upon it's permission state
  *
  * @param msg The Message encoded policy update.
  */
  public void receivePolicyChange(Msg msg);
}
