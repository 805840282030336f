package kaos.core.service.boot;

import java.util.Vector;

import javax.agent.service.transport.MessageListener;

import kaos.core.service.util.KAoSAgentHelper;

/**
 * Brings up the agents of the first agent model (KAoSAgent): a KAoSAgent
 * subclass by class name, or a KAoSAgentHelper that wraps a plain message
 * listener. Transports and service roots are KAoSGuardBootstrapper's.
 */
public final class KAoSBootstrapper {

  /**
   * Only static factories; no instances.
   */
  private KAoSBootstrapper() {
  }

  /**
   * Creates the agent of the named KAoSAgent class (public, no-argument
   * constructor), joins it to KAoS under the transport and returns it.
   *
   * @param owner not used
   * @param agentClassName the KAoSAgent subclass
   * @param domains the names of the agent's domains
   * @param name the agent's name
   * @param guarded whether the guard of this VM checks the agent's actions
   * @param register whether the agent registers its description in the directory
   * @param transport the transport name (tcp)
   */
  public static KAoSAgent instantiateKAoSAgent(Object owner, String agentClassName, Vector domains,
                                               String name, boolean guarded, boolean register,
                                               String transport) throws Exception {
    // The class needs a public no-argument constructor and must extend KAoSAgent, else the cast
    // throws ClassCastException.
    KAoSAgent agent = (KAoSAgent) Class.forName(agentClassName).getDeclaredConstructor().newInstance();
    agent.initialize(domains, name, guarded, register, transport);
    return agent;
  }

  /**
   * Wraps a listener that is no KAoSAgent in one: the returned helper is a
   * registered agent that hands every message it receives to the listener, and
   * through which the listener creates and sends its messages.
   */
  public static KAoSAgentHelper instantiateKAoSAgentHelper(Object owner, MessageListener listener,
                                                           Vector domains, String name,
                                                           boolean guarded, String transport)
    throws Exception {
    KAoSAgentHelper helper = new KAoSAgentHelper(listener);
    // Helpers are always registered: the register flag that instantiateKAoSAgent takes is fixed to
    // true here.
    helper.initialize(domains, name, guarded, true, transport);
    return helper;
  }
}
