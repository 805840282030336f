package kaos.core.service.boot;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.KAoSGuard;

import ri.JasBeanImpl;
import ri.acr.AcrAgentName;

/**
 * An agent of the first agent model, brought up by
 * KAoSBootstrapper.instantiateKAoSAgent: it takes the service root of its
 * transport, binds a receiver with itself as listener to a local locator,
 * describes itself in the directory and, when guarded, is known to the guard
 * of its VM, which checks its actions.
 */
public class KAoSAgent implements MessageListener {

  protected AgentName _name;
  protected MessageTransportService _messageTransportService;
  protected AgentDirectoryService _agentDirectoryService;
  protected Locator _lctr;
  protected AgentDescription _agentDescription;
  protected MessageReceiver _messageReceiver;
  protected KAoSGuard _guard;

  private Logger _logger = Logger.getLogger(this);

  public KAoSAgent() {
  }

  /**
   * Joins the agent to KAoS under the given transport (a name that
   * KAoSGuardBootstrapper knows, e.g. tcp).
   */
  protected void initialize(Vector domains, String name, boolean guarded, boolean register,
                            String transport) throws Exception {
    // The transport name selects the service root, and every service this agent uses comes from
    // that one root.
    KAoSServiceRoot root = KAoSGuardBootstrapper.getKAoSServiceRootForTransport(transport);
    _messageTransportService = root.getPreferredMessageTransportService();
    _agentDirectoryService = root.getAgentDirectoryService();

    // One env names both the locator and the receiver, so both carry the agent's name.
    JasBeanImpl env = new JasBeanImpl();
    env.set("locatorName", name);
    env.set("isLocal", "true");
    env.set(KAoSConstants.NAME, name);
    _lctr = _messageTransportService.newLocalLocator(env);
    _messageReceiver = _messageTransportService.newMessageReceiver(env);
    // The listener is added before the receiver is bound, so every message that reaches the
    // locator has a listener.
    _messageReceiver.addMessageListener(this);
    _messageReceiver.bindToLocalLocator(_lctr);

    DefaultKAoSAgentDescription desc =
      (DefaultKAoSAgentDescription) _agentDirectoryService.createAgentDescription();
    // _name is read back from the description so that it is the AcrAgentName that checkPermission
    // casts to.
    desc.setAgentName(new AcrAgentName(name));
    _name = desc.getAgentName();
    desc.setAgentNickname(name);
    desc.setEntityType(KAoSConstants.AGENT);
    for (Iterator i = domains.iterator(); i.hasNext();) {
      desc.addDomainName((String) i.next());
    }
    desc.setHostAddress(ExecEnvUtility.getHostIP());
    desc.setHostName(ExecEnvUtility.getHostName());
    desc.setExecutionEnv(ExecEnvUtility.getVMID());
    // The locator goes into the description before registration, so the registered entry already
    // says how to reach the agent.
    root.setLocatorForDescription(desc, _lctr);
    if (guarded) {
      _guard = GuardRetriever.getGuard();
      // A guarded agent without a guard fails here. At that point the receiver is bound but
      // nothing is registered yet.
      if (_guard == null) {
        throw new Exception("No guard for agent " + name + ": check -Dkaos.core.policy.service.boot");
      }
      desc.setSecurityStatus(KAoSConstants.GUARDED);
      desc.addGuardID(_guard.getID());
    }
    _agentDescription = desc;

    // The guard hears of the agent only after the description is complete and, when asked,
    // registered.
    if (register) {
      _agentDirectoryService.register(desc);
      logMessage(".initialize: registered " + desc, 4);
    }
    if (guarded) {
      _guard.newAgent(desc, this);
    }
  }

  /**
   * Asks the guard whether this agent may perform an action of the given class
   * with the given properties; a denial is thrown.
   */
  protected void checkPermission(String actionType, Map properties) throws Exception {
    // An unguarded agent has no guard to ask, so the check throws and never passes silently.
    if (_guard == null) {
      throw new Exception("Agent " + _name + " is not guarded: no guard to check the action");
    }
    // The agent's plain name goes with the action type and properties. A denial by the guard comes
    // back as an exception.
    _guard.checkPermission(new ActionInstanceDescriptionImpl(null, actionType,
      ((AcrAgentName) _name).getName(), properties), null);
  }

  /**
   * Prints each incoming message; subclasses answer them.
   */
  public void receiveMessage(TransportMessage tmsg) {
    printTransportMessage(tmsg);
  }

  protected void printTransportMessage(TransportMessage msg) {
    System.out.println("\n   *****   Incoming transport message:\n" + msg);
  }

  protected void logMessage(String logMsg, int type) {
    _logger.logMessage(logMsg, type);
  }
}
