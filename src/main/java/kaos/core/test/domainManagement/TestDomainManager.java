/*
 * Keeps a domain in memory in two guarded collections: entity descriptions keyed by name, and a
 * list of policy messages. The directory calls register, deregister, modify and search act on the
 * entity map. The policy calls add, remove, replace and group messages, and they match a policy by
 * its subject id and policy id. The structure queries go through collect, which walks the
 * registered agents and filters them by guard status, by a parent level such as host or execution
 * environment, or by guard id, and returns the distinct names at the requested level. Nothing is
 * persisted.
 */
package kaos.core.test.domainManagement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.domainManagement.DomainPrivateDirectoryService;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Msg;
import kaos.core.util.NamespaceValidator;

/**
 * A domain manager that keeps its domain in memory: the registered entities
 * (agents and guards, each in an execution environment on a host, agents
 * optionally in an agent container) and the policies of its entities. An agent
 * is guarded when its security status is GUARDED; a host, execution environment
 * or container counts as guarded (unguarded) when it holds a guarded
 * (unguarded) agent, so it can be both.
 */
public class TestDomainManager implements DomainPrivateDirectoryService {

  /** Names of entities, environments and containers are kept in this namespace; queries may omit it. */
  private static final String NAMESPACE = "urn:KAoS#";

  /**
   * _nickName and _directoryName are read only by toString.
   */
  private final String _nickName;
  private final String _directoryName;

  /** Registered descriptions by entity name, in registration order. */
  private final Map<String, KAoSEntityDescription> _entities = new LinkedHashMap<String, KAoSEntityDescription>();

  /** Policies (Msg with POLICY_SUBJECT_ID and POLICY_ID), in the order added. */
  private final Vector<Msg> _policies = new Vector<Msg>();

  /**
   * Stored and returned as given; no other method here reads it.
   */
  private ServiceProperties _serviceProps;

  public TestDomainManager(String nickName, String directoryName) {
    _nickName = nickName;
    _directoryName = directoryName;
  }

  // ---------------------------------------------------------------- registration

  public AgentDescription createAgentDescription() {
    // The new description is not registered; a caller fills it in and passes it to register.
    return new DefaultKAoSAgentDescription();
  }

  /**
   * The key is the entity name. When an agent description has none, its nickname is used instead.
   * Any description that is not a KAoSEntityDescription fails here with ClassCastException.
   * LinkedHashMap accepts a null key, so a single description with neither name nor nickname can
   * be stored.
   */
  private static String keyOf(AgentDescription ad) {
    KAoSEntityDescription d = (KAoSEntityDescription) ad;
    String name = d.getEntityNameAsString();
    if (name == null && d instanceof KAoSAgentDescription) {
      name = ((KAoSAgentDescription) d).getAgentNickname();
    }
    return name;
  }

  /**
   * Holding the lock across containsKey and put means that when two callers register the same name
   * at once, only one succeeds.
   */
  public synchronized void register(AgentDescription ad) throws AlreadyRegisteredException {
    String key = keyOf(ad);
    if (_entities.containsKey(key)) {
      throw new AlreadyRegisteredException(key);
    }
    _entities.put(key, (KAoSEntityDescription) ad);
  }

  public synchronized void deregister(AgentDescription ad) throws NotRegisteredException {
    // keyOf is computed a second time, only to build the exception message.
    if (_entities.remove(keyOf(ad)) == null) {
      throw new NotRegisteredException(keyOf(ad));
    }
  }

  public synchronized void modify(AgentDescription ad) throws NotRegisteredException {
    String key = keyOf(ad);
    // The put replaces the whole stored description. Putting to an existing key keeps that key's
    // original place in the registration order.
    if (!_entities.containsKey(key)) {
      throw new NotRegisteredException(key);
    }
    _entities.put(key, (KAoSEntityDescription) ad);
  }

  /**
   * The registered descriptions that hold every value the template holds.
   */
  public synchronized AgentDescription[] search(AgentDescription template) {
    // A limit of 0 means no limit.
    return search(template, 0);
  }

  /**
   * As search(template), at most maxResults of them (0: all).
   */
  public synchronized AgentDescription[] search(AgentDescription template, int maxResults) {
    List<AgentDescription> found = new ArrayList<AgentDescription>();
    for (KAoSEntityDescription d : _entities.values()) {
      // The limit is checked before each match. With maxResults 2, the loop stops once two
      // descriptions are found. Zero or a negative value never stops it.
      if (maxResults > 0 && found.size() >= maxResults) {
        break;
      }
      if (matches(template, d)) {
        found.add(d);
      }
    }
    return found.toArray(new AgentDescription[found.size()]);
  }

  private static boolean matches(AgentDescription template, AgentDescription d) {
    for (Enumeration e = template.keys(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      Object value = template.get(key);
      // A template key with a null value matches anything. Every other template value must equal
      // d's value for the same key. Keys that only d holds are ignored, so an empty template
      // matches every description.
      if (value != null && !value.equals(d.get(key))) {
        return false;
      }
    }
    return true;
  }

  public ServiceProperties getServiceProperties() {
    return _serviceProps;
  }

  public void setServiceProperties(ServiceProperties props) {
    _serviceProps = props;
  }

  // ---------------------------------------------------------------- policies

  private static Object symbol(Msg m, String key) {
    // Any exception from getSymbol becomes null, so callers treat a missing or unreadable field as
    // absent.
    try {
      return m.getSymbol(key);
    } catch (Exception e) {
      return null;
    }
  }

  private static boolean samePolicy(Msg a, Msg b) {
    // A match needs a non-null subject and id on a, each equal to b's. A policy lacking either one
    // never matches, so removePolicy and changePolicy leave it alone.
    Object subject = symbol(a, KAoSConstants.POLICY_SUBJECT_ID);
    Object id = symbol(a, KAoSConstants.POLICY_ID);
    return subject != null && subject.equals(symbol(b, KAoSConstants.POLICY_SUBJECT_ID))
      && id != null && id.equals(symbol(b, KAoSConstants.POLICY_ID));
  }

  public synchronized void addPolicy(Msg policy) {
    // There is no duplicate check. Adding the same subject and id twice keeps both copies, and a
    // later removePolicy drops both.
    _policies.add(policy);
  }

  public synchronized void addPolicies(Vector policies) {
    for (Iterator i = policies.iterator(); i.hasNext();) {
      addPolicy((Msg) i.next());
    }
  }

  /** Removes the policy with the subject and policy id of the given one. */
  public synchronized void removePolicy(Msg policy) {
    // Every matching entry is removed, not only the first. Iterator.remove is used so the Vector
    // is not changed behind the loop.
    for (Iterator<Msg> i = _policies.iterator(); i.hasNext();) {
      if (samePolicy(policy, i.next())) {
        i.remove();
      }
    }
  }

  public synchronized void removePolicies(Vector policies) {
    for (Iterator i = policies.iterator(); i.hasNext();) {
      removePolicy((Msg) i.next());
    }
  }

  /** Replaces the policy with the subject and policy id of the given one. */
  public synchronized void changePolicy(Msg policy) {
    // Every matching entry is replaced in place and keeps its position. If none matches, nothing
    // is added.
    for (int i = 0; i < _policies.size(); i++) {
      if (samePolicy(policy, _policies.get(i))) {
        _policies.set(i, policy);
      }
    }
  }

  public synchronized void changePolicies(Vector policies) {
    for (Iterator i = policies.iterator(); i.hasNext();) {
      changePolicy((Msg) i.next());
    }
  }

  public synchronized Vector getPolicies() {
    // The copy keeps callers from changing the stored list, but the Msg objects inside it are the
    // same instances.
    return new Vector<Msg>(_policies);
  }

  public synchronized Vector getPoliciesForEntity(String entity) {
    Vector<Msg> result = new Vector<Msg>();
    for (Msg m : _policies) {
      // equals is called on entity, so a null argument throws NullPointerException once any policy
      // is stored. A subject that is not an equal String never matches.
      if (entity.equals(symbol(m, KAoSConstants.POLICY_SUBJECT_ID))) {
        result.add(m);
      }
    }
    return result;
  }

  public synchronized Map getPoliciesByEntities() {
    // Policies without a subject are left out. Each list keeps the order the policies have in
    // _policies.
    Hashtable<Object, Vector<Msg>> result = new Hashtable<Object, Vector<Msg>>();
    for (Msg m : _policies) {
      Object subject = symbol(m, KAoSConstants.POLICY_SUBJECT_ID);
      if (subject != null) {
        if (!result.containsKey(subject)) {
          result.put(subject, new Vector<Msg>());
        }
        result.get(subject).add(m);
      }
    }
    return result;
  }

  // ---------------------------------------------------------------- domain structure

  private synchronized List<KAoSAgentDescription> agents() {
    // Only entries of type AGENT that are also KAoSAgentDescriptions count, so guards are skipped.
    // The result is a fresh list built under the lock, so callers can walk it without holding the
    // lock.
    List<KAoSAgentDescription> result = new ArrayList<KAoSAgentDescription>();
    for (KAoSEntityDescription d : _entities.values()) {
      if (KAoSConstants.AGENT.equals(d.getEntityType()) && d instanceof KAoSAgentDescription) {
        result.add((KAoSAgentDescription) d);
      }
    }
    return result;
  }

  private static boolean isGuarded(KAoSAgentDescription a) {
    return KAoSConstants.GUARDED.equals(a.getSecurityStatus());
  }

  /** The distinct values of one level (0 host, 1 exec env, 2 container, 3 agent) over the agents that pass. */
  private Enumeration collect(int level, Boolean guarded, int whereLevel, String where, String guard) {
    // level and whereLevel use the numbering of level(): 0 is the host, 1 the environment, 2 the
    // container, and anything else the agent name. A null guarded means both statuses count; a
    // null where means no parent filter. For example, collect(1, TRUE, 0, "h1", null) yields each
    // distinct execution environment of the guarded agents on host h1.
    Vector<String> result = new Vector<String>();
    for (KAoSAgentDescription a : agents()) {
      if (guarded != null && isGuarded(a) != guarded.booleanValue()) {
        continue;
      }
      // where matches either as given or, for levels above the host, as
      // NamespaceValidator.validateURI(where, NAMESPACE) returns it. Environment and container
      // names can therefore be passed with or without the namespace, but host addresses are
      // compared only as given.
      if (where != null && !where.equals(level(a, whereLevel))
        && !(whereLevel > 0 && NamespaceValidator.validateURI(where, NAMESPACE).equals(level(a, whereLevel)))) {
        continue;
      }
      // An agent with no guard id list never passes a guard filter.
      if (guard != null && (a.getGuardIDs() == null || !a.getGuardIDs().contains(guard))) {
        continue;
      }
      String value = level(a, level);
      // Agents without the requested field add nothing. The contains check keeps each value once,
      // in the order it is first seen.
      if (value != null && !result.contains(value)) {
        result.add(value);
      }
    }
    return result.elements();
  }

  private static String level(KAoSAgentDescription a, int level) {
    switch (level) {
      case 0:
        return a.getHostAddress();
      case 1:
        return a.getExecutionEnv();
      case 2:
        return a.getAgentContainer();
      default:
        // The default covers level 3 and any other number.
        return a.getEntityNameAsString();
    }
  }

  /**
   * Unlike collect, this counts the host of every registered entity, guards included, not only
   * agents.
   */
  public Enumeration getHostsForDomain() {
    Vector<String> result = new Vector<String>();
    synchronized (this) {
      for (KAoSEntityDescription d : _entities.values()) {
        if (d.getHostAddress() != null && !result.contains(d.getHostAddress())) {
          result.add(d.getHostAddress());
        }
      }
    }
    return result.elements();
  }

  public Enumeration getAllAgentsInDomain() {
    return collect(3, null, 0, null, null);
  }

  public Enumeration getGuardedHosts() {
    // A host holding both guarded and unguarded agents appears both here and in getUnguardedHosts.
    return collect(0, Boolean.TRUE, 0, null, null);
  }

  public Enumeration getUnguardedHosts() {
    return collect(0, Boolean.FALSE, 0, null, null);
  }

  public Enumeration getGuardedExecutionEnvsForHost(String host) {
    return collect(1, Boolean.TRUE, 0, host, null);
  }

  public Enumeration getUnguardedExecutionEnvsForHost(String host) {
    return collect(1, Boolean.FALSE, 0, host, null);
  }

  public Enumeration getGuardedAgentContainersForExecutionEnv(String exeEnv) {
    return collect(2, Boolean.TRUE, 1, exeEnv, null);
  }

  public Enumeration getUnguardedAgentContainersForExecutionEnv(String exeEnv) {
    return collect(2, Boolean.FALSE, 1, exeEnv, null);
  }

  public Enumeration getGuardedAgentsForExecutionEnv(String exeEnv) {
    return collect(3, Boolean.TRUE, 1, exeEnv, null);
  }

  public Enumeration getUnguardedAgentsForExecutionEnv(String exeEnv) {
    return collect(3, Boolean.FALSE, 1, exeEnv, null);
  }

  public Enumeration getGuardedAgentsForAgentContainer(String agentContainerName) {
    return collect(3, Boolean.TRUE, 2, agentContainerName, null);
  }

  public Enumeration getUnguardedAgentsForAgentContainer(String agentContainerName) {
    return collect(3, Boolean.FALSE, 2, agentContainerName, null);
  }

  public Enumeration getAgentsForGuard(String guardId) {
    // Only the guard filter applies: the result is the names of agents whose guard id list
    // contains guardId.
    return collect(3, null, 0, null, guardId);
  }

  public Enumeration getAgentContainersForGuard(String guardId) {
    return collect(2, null, 0, null, guardId);
  }

  public Enumeration getExecutionEnvironmentsForGuard(String guardId) {
    return collect(1, null, 0, null, guardId);
  }

  /**
   * host -> execution environment -> container ("" for none) -> agent names.
   */
  public Map getDomainStructure() {
    // No filters apply. A missing host, environment or container becomes "", so an agent a1 on h1
    // in e1 with no container gives {h1={e1={""=[a1]}}}. The method takes no lock itself and works
    // on the snapshot from agents().
    Hashtable<String, Hashtable<String, Hashtable<String, Vector<String>>>> hosts =
      new Hashtable<String, Hashtable<String, Hashtable<String, Vector<String>>>>();
    for (KAoSAgentDescription a : agents()) {
      String host = a.getHostAddress() == null ? "" : a.getHostAddress();
      String env = a.getExecutionEnv() == null ? "" : a.getExecutionEnv();
      String container = a.getAgentContainer() == null ? "" : a.getAgentContainer();
      if (!hosts.containsKey(host)) {
        hosts.put(host, new Hashtable<String, Hashtable<String, Vector<String>>>());
      }
      if (!hosts.get(host).containsKey(env)) {
        hosts.get(host).put(env, new Hashtable<String, Vector<String>>());
      }
      if (!hosts.get(host).get(env).containsKey(container)) {
        hosts.get(host).get(env).put(container, new Vector<String>());
      }
      hosts.get(host).get(env).get(container).add(a.getEntityNameAsString());
    }
    return hosts;
  }

  /** Whether the name is that of an entity, container, execution environment or host of the domain. */
  public synchronized boolean isEntityInDomain(String name) {
    // Entity keys are checked both as given and as validated. Hosts are compared only as given.
    // Environments and containers are compared only in the validated form.
    String validName = NamespaceValidator.validateURI(name, NAMESPACE);
    if (_entities.containsKey(name) || _entities.containsKey(validName)) {
      return true;
    }
    for (KAoSEntityDescription d : _entities.values()) {
      if (name.equals(d.getHostAddress()) || validName.equals(d.getExecutionEnv())
        || (d instanceof KAoSAgentDescription && validName.equals(((KAoSAgentDescription) d).getAgentContainer()))) {
        return true;
      }
    }
    return false;
  }

  public String toString() {
    // The counts include every registered entity, guards included, and every stored policy.
    return "TestDomainManager " + _nickName + " (directory " + _directoryName + "): "
      + _entities.size() + " entities, " + _policies.size() + " policies";
  }
}
