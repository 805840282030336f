/*
 * Client-side proxy for a remote directory and policy service: each remote method forwards its
 * arguments over Java RMI through the inherited RemoteRef ref and returns the unmarshalled result.
 * The static initializer picks one of two call paths for the class as a whole. If RemoteRef
 * exposes the reflective invoke(Remote, Method, Object[], long), it resolves one Method per
 * interface method and sets useNewInvoke. Otherwise each call builds a RemoteCall from the
 * operations table by index, writes the arguments, invokes, reads any result and releases the call
 * with done. Every remote method lets RuntimeException, RemoteException and its declared service
 * exceptions through, and wraps any other checked exception in UnexpectedException.
 */
package kaos.core.service.directory;

import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;

import kaos.core.domainManagement.RMIDomainDirectoryService;
import kaos.core.util.Msg;

/**
 * Final, and holds no instance state of its own: every call goes through ref, which the RemoteRef
 * constructor supplies.
 */
public final class RMIDomainDirectoryServiceImpl_Stub extends RemoteStub implements RMIDomainDirectoryService, Remote {

	/**
	 * Fixed so that serialized stubs stay compatible across builds of this class; changing it
	 * makes previously serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * Method handles for the reflective path, one per remote method. The numeric suffix equals the
	 * method's index in operations, so $method_search_13 and legacy index 13 name the same call.
	 * They are read only when useNewInvoke is true.
	 */
	private static java.lang.reflect.Method $method_addPolicies_0;
	private static java.lang.reflect.Method $method_addPolicy_1;
	private static java.lang.reflect.Method $method_changePolicies_2;
	private static java.lang.reflect.Method $method_changePolicy_3;
	private static java.lang.reflect.Method $method_deregister_4;
	private static java.lang.reflect.Method $method_getDomainStructure_5;
	private static java.lang.reflect.Method $method_getPolicies_6;
	private static java.lang.reflect.Method $method_getPoliciesByEntities_7;
	private static java.lang.reflect.Method $method_getPoliciesForEntity_8;
	private static java.lang.reflect.Method $method_modify_9;
	private static java.lang.reflect.Method $method_register_10;
	private static java.lang.reflect.Method $method_removePolicies_11;
	private static java.lang.reflect.Method $method_removePolicy_12;
	/**
	 * The two search overloads are told apart only by parameter types: 13 takes an
	 * AgentDescription, and 14 also takes an int.
	 */
	private static java.lang.reflect.Method $method_search_13;
	private static java.lang.reflect.Method $method_search_14;

	/**
	 * Class objects cached by the static initializer's null-check-then-assign expressions. The
	 * service interface is referenced fifteen times, but each class name reaches loadClass at most
	 * once.
	 */
	static Class remoteRefClass;
	static Class remoteClass;
	static Class methodClass;
	static Class objectArrayClass;
	static Class directoryServiceClass;
	static Class vectorClass;
	static Class msgClass;
	static Class agentDescriptionClass;
	static Class stringClass;
	/**
	 * Decided once in the static block; when it is false, every remote method takes the
	 * operations/newCall path.
	 */
	private static boolean useNewInvoke;
	/**
	 * Legacy-path signatures, addressed by array position. The index each method passes to newCall
	 * must match its entry here. For example, addPolicy passes 1, and entry 1 is "void
	 * addPolicy(kaos.core.util.Msg)". Reordering entries without changing those indexes would
	 * label calls with the wrong operation.
	 */
	private static final Operation[] operations = {
			new Operation("void addPolicies(java.util.Vector)"),
			new Operation("void addPolicy(kaos.core.util.Msg)"),
			new Operation("void changePolicies(java.util.Vector)"),
			new Operation("void changePolicy(kaos.core.util.Msg)"),
			new Operation("void deregister(javax.agent.service.directory.AgentDescription)"),
			new Operation("java.util.Map getDomainStructure()"),
			new Operation("java.util.Vector getPolicies()"),
			new Operation("java.util.Map getPoliciesByEntities()"),
			new Operation("java.util.Vector getPoliciesForEntity(java.lang.String)"),
			new Operation("void modify(javax.agent.service.directory.AgentDescription)"),
			new Operation("void register(javax.agent.service.directory.AgentDescription)"),
			new Operation("void removePolicies(java.util.Vector)"),
			new Operation("void removePolicy(kaos.core.util.Msg)"),
			new Operation("javax.agent.service.directory.AgentDescription search(javax.agent.service.directory.AgentDescription)[]"),
			new Operation("javax.agent.service.directory.AgentDescription search(javax.agent.service.directory.AgentDescription, int)[]") };

	/**
	 * Sent with every legacy newCall together with the operation index. The reflective path does
	 * not use it and passes a per-method long constant instead.
	 */
	private static final long interfaceHash = -387584305999117487L;

	// Uses the reflective invoke form when RemoteRef offers it, otherwise falls back to operation calls
	static {
		// The probe for the four-argument invoke comes first. If getMethod throws
		// NoSuchMethodException here, no handles are resolved and the catch sets the flag false.
		try {
			((remoteRefClass != null
					? remoteRefClass
					: (remoteRefClass = loadClass("java.rmi.server.RemoteRef")))).getMethod("invoke",
							new java.lang.Class[] {
									(remoteClass != null ? remoteClass : (remoteClass = loadClass("java.rmi.Remote"))),
									(methodClass != null ? methodClass
											: (methodClass = loadClass("java.lang.reflect.Method"))),
									(objectArrayClass != null ? objectArrayClass
											: (objectArrayClass = loadClass("[Ljava.lang.Object;"))),
									Long.TYPE });
			// Set before the handles are looked up. A NoSuchMethodException from any later
			// getMethod also reaches the catch, which sets the flag back to false; any handles
			// already set then go unused.
			useNewInvoke = true;
			// Each lookup names the interface method by its exact parameter types. A signature
			// change in RMIDomainDirectoryService must be mirrored here, in the operations entries
			// and in the matching stub method.
			$method_addPolicies_0 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService")))).getMethod("addPolicies",
									new java.lang.Class[] {
											(vectorClass != null ? vectorClass
													: (vectorClass = loadClass("java.util.Vector"))) });
			$method_addPolicy_1 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService"))))
									.getMethod("addPolicy", new java.lang.Class[] {
											(msgClass != null ? msgClass :
													(msgClass = loadClass("kaos.core.util.Msg"))) });
			$method_changePolicies_2 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService")))).getMethod("changePolicies",
									new java.lang.Class[] { (vectorClass != null ? vectorClass
											: (vectorClass = loadClass("java.util.Vector"))) });
			$method_changePolicy_3 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService"))))
									.getMethod("changePolicy", new java.lang.Class[] {
											(msgClass != null ? msgClass :
													(msgClass = loadClass("kaos.core.util.Msg"))) });
			$method_deregister_4 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService")))).getMethod("deregister",
									new java.lang.Class[] { (agentDescriptionClass != null ? agentDescriptionClass
											: (agentDescriptionClass = loadClass(
													"javax.agent.service.directory.AgentDescription"))) });
			// Parameterless methods are looked up with an empty type array, and their calls pass
			// null instead of an argument array.
			$method_getDomainStructure_5 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService")))).getMethod("getDomainStructure",
									new java.lang.Class[] {});
			$method_getPolicies_6 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService")))).getMethod("getPolicies",
									new java.lang.Class[] {});
			$method_getPoliciesByEntities_7 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService")))).getMethod("getPoliciesByEntities",
									new java.lang.Class[] {});
			// The String parameter type is cached in stringClass like the other parameter classes.
			$method_getPoliciesForEntity_8 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService")))).getMethod("getPoliciesForEntity",
									new java.lang.Class[] { (stringClass != null ? stringClass
											: (stringClass = loadClass("java.lang.String"))) });
			$method_modify_9 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService")))).getMethod("modify",
									new java.lang.Class[] { (agentDescriptionClass != null ? agentDescriptionClass
											: (agentDescriptionClass = loadClass(
													"javax.agent.service.directory.AgentDescription"))) });
			$method_register_10 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService")))).getMethod("register",
									new java.lang.Class[] { (agentDescriptionClass != null ? agentDescriptionClass
											: (agentDescriptionClass = loadClass(
													"javax.agent.service.directory.AgentDescription"))) });
			$method_removePolicies_11 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService"))))
									.getMethod("removePolicies", new java.lang.Class[] {
											(vectorClass != null ? vectorClass
													: (vectorClass = loadClass("java.util.Vector"))) });
			$method_removePolicy_12 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService")))).getMethod("removePolicy",
									new java.lang.Class[] { (msgClass != null ? msgClass
											: (msgClass = loadClass("kaos.core.util.Msg"))) });
			$method_search_13 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService")))).getMethod("search",
									new java.lang.Class[] { (agentDescriptionClass != null ? agentDescriptionClass
											: (agentDescriptionClass = loadClass(
													"javax.agent.service.directory.AgentDescription"))) });
			// Integer.TYPE selects the overload that takes a primitive int, which distinguishes it
			// from the one-argument search above.
			$method_search_14 = ((directoryServiceClass != null ? directoryServiceClass
					: (directoryServiceClass = loadClass(
							"kaos.core.domainManagement.RMIDomainDirectoryService")))).getMethod("search",
									new java.lang.Class[] {
											(agentDescriptionClass != null ? agentDescriptionClass
													: (agentDescriptionClass = loadClass(
															"javax.agent.service.directory.AgentDescription"))),
											Integer.TYPE });
		} catch (NoSuchMethodException e) {
			// A missing method on either RemoteRef or the interface puts every stub method on the
			// legacy path.
			useNewInvoke = false;
		}
	}

	/**
	 * Leaves ref null, and every remote method dereferences ref, so a stub built this way needs a
	 * reference before it is used.
	 */
	public RMIDomainDirectoryServiceImpl_Stub() {
		super();
	}

	/**
	 * The given reference becomes ref, the transport handle that every remote method delegates to.
	 */
	public RMIDomainDirectoryServiceImpl_Stub(RemoteRef ref) {
		super(ref);
	}

	/**
	 * Sends the Vector as its only argument and expects no return value.
	 */
	public void addPolicies(Vector $param_Vector_1) throws RemoteException {
		try {
			if (useNewInvoke) {
				// The argument array order must match the parameter list of $method_addPolicies_0.
				ref.invoke(this, $method_addPolicies_0, new java.lang.Object[] { $param_Vector_1 },
						3198821386346765883L);
			} else {
				// Legacy path: index 0 selects "void addPolicies(java.util.Vector)" from
				// operations.
				RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_Vector_1);
				} catch (java.io.IOException ex) {
					// MarshalException is a RemoteException, so the outer RemoteException clause
					// rethrows it unchanged instead of wrapping it.
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				// Reached only when invoke returns normally; void calls read no result before
				// releasing the call.
				ref.done(call);
			}
		} catch (java.lang.RuntimeException e) {
			// Unchecked exceptions are caught first so that the final Exception clause cannot wrap
			// them.
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			// ref.invoke is declared to throw Exception. Any checked exception the interface does
			// not declare is wrapped here, so callers see only declared types.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same flow as addPolicies, with a Msg argument and legacy index 1.
	 */
	public void addPolicy(Msg $param_Msg_1) throws RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_addPolicy_1, new java.lang.Object[] { $param_Msg_1 }, -5622882248758709658L);
			} else {
				RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_Msg_1);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same flow with a Vector argument and legacy index 2.
	 */
	public void changePolicies(Vector $param_Vector_1) throws RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_changePolicies_2, new java.lang.Object[] { $param_Vector_1 },
						-3610277879748081227L);
			} else {
				RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_Vector_1);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same flow with a Msg argument and legacy index 3.
	 */
	public void changePolicy(Msg $param_Msg_1) throws RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_changePolicy_3, new java.lang.Object[] { $param_Msg_1 }, 5864852185144713639L);
			} else {
				RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_Msg_1);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError. Because that is an Error, the static
	 * block's NoSuchMethodException handler does not catch it, and initialization of this class
	 * fails instead of falling back.
	 */
	static Class loadClass(String className) {
		try {
			return java.lang.Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Its declared service exceptions, DirectoryFailure and NotRegisteredException, are caught
	 * ahead of the generic Exception clause and rethrown as they are; otherwise they would be
	 * wrapped in UnexpectedException.
	 */
	public void deregister(AgentDescription $param_AgentDescription_1)
			throws RemoteException, DirectoryFailure, NotRegisteredException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_deregister_4, new java.lang.Object[] { $param_AgentDescription_1 },
						3299715843430232560L);
			} else {
				// Legacy index 4 matches "void
				// deregister(javax.agent.service.directory.AgentDescription)".
				RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_AgentDescription_1);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (javax.agent.service.directory.DirectoryFailure e) {
			throw e;
		} catch (javax.agent.service.directory.NotRegisteredException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Unlike void calls, it reads the result from the call's input stream after invoke and casts
	 * it to Map. done sits in finally, so the call is released whether the read succeeds, fails,
	 * or the cast throws.
	 */
	public Map getDomainStructure() throws RemoteException {
		try {
			if (useNewInvoke) {
				// There are no arguments, so null takes the place of the argument array.
				Object $result = ref.invoke(this, $method_getDomainStructure_5, null, -7241675244816827747L);
				return ((Map) $result);
			} else {
				RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
				// Nothing is written, so invoke follows newCall directly.
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					Object $result = in.readObject();
					return ((Map) $result);
				} catch (java.io.IOException e) {
					// Both read failures become UnmarshalException, a RemoteException, which the
					// outer clause rethrows unchanged.
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same read-and-cast flow as getDomainStructure, returning a Vector. A reply of another type
	 * throws ClassCastException, which passes through the RuntimeException clause.
	 */
	public Vector getPolicies() throws RemoteException {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_getPolicies_6, null, 7610459648726568845L);
				return ((Vector) $result);
			} else {
				RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					Object $result = in.readObject();
					return ((Vector) $result);
				} catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same flow as getDomainStructure, under legacy index 7.
	 */
	public Map getPoliciesByEntities() throws RemoteException {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_getPoliciesByEntities_7, null, 3260380835050887521L);
				return ((Map) $result);
			} else {
				RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					Object $result = in.readObject();
					return ((Map) $result);
				} catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Combines both halves: the String is written before invoke, and a Vector is read back after
	 * it.
	 */
	public Vector getPoliciesForEntity(String $param_String_1) throws RemoteException {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_getPoliciesForEntity_8, new java.lang.Object[] { $param_String_1 }, 2064734748487411327L);
				return ((Vector) $result);
			} else {
				RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_String_1);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				// done runs in finally here too, after the result has been read, so the call stays
				// open until the reply is consumed.
				try {
					java.io.ObjectInput in = call.getInputStream();
					Object $result = in.readObject();
					return ((Vector) $result);
				} catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends the description with no return value, and passes through the same two declared service
	 * exceptions as deregister.
	 */
	public void modify(AgentDescription $param_AgentDescription_1)
			throws RemoteException, DirectoryFailure, NotRegisteredException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_modify_9, new java.lang.Object[] { $param_AgentDescription_1 },
						4441812523143098675L);
			} else {
				// Legacy index 9 matches "void
				// modify(javax.agent.service.directory.AgentDescription)".
				RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_AgentDescription_1);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (javax.agent.service.directory.DirectoryFailure e) {
			throw e;
		} catch (javax.agent.service.directory.NotRegisteredException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Its declared service exceptions are AlreadyRegisteredException and DirectoryFailure; each is
	 * rethrown as it is before the generic clause.
	 */
	public void register(AgentDescription $param_AgentDescription_1)
			throws RemoteException, AlreadyRegisteredException, DirectoryFailure {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_register_10, new java.lang.Object[] { $param_AgentDescription_1 },
						3804621371207505620L);
			} else {
				// Legacy index 10 matches "void
				// register(javax.agent.service.directory.AgentDescription)".
				RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_AgentDescription_1);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (javax.agent.service.directory.AlreadyRegisteredException e) {
			throw e;
		} catch (javax.agent.service.directory.DirectoryFailure e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same flow as addPolicies, under legacy index 11.
	 */
	public void removePolicies(Vector $param_Vector_1) throws RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_removePolicies_11, new java.lang.Object[] { $param_Vector_1 },
						-2455617986084709486L);
			} else {
				RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_Vector_1);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same flow as addPolicy, under legacy index 12.
	 */
	public void removePolicy(Msg $param_Msg_1) throws RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_removePolicy_12, new java.lang.Object[] { $param_Msg_1 }, -5491200039549510854L);
			} else {
				RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_Msg_1);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the AgentDescription array from the reply; DirectoryFailure and SearchException pass
	 * through unchanged.
	 */
	public AgentDescription[] search(AgentDescription $param_AgentDescription_1)
			throws RemoteException, DirectoryFailure, SearchException {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_search_13, new java.lang.Object[] { $param_AgentDescription_1 },
						-7774597523182446270L);
				return ((AgentDescription[]) $result);
			} else {
				// Legacy index 13 selects the one-argument search entry, not the overload at 14.
				RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_AgentDescription_1);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					Object $result = in.readObject();
					return ((AgentDescription[]) $result);
				} catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (javax.agent.service.directory.DirectoryFailure e) {
			throw e;
		} catch (javax.agent.service.directory.SearchException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Argument order is the description, then the int.
	 */
	public AgentDescription[] search(AgentDescription $param_AgentDescription_1, int $param_int_2)
			throws RemoteException, DirectoryFailure, SearchException {
		try {
			if (useNewInvoke) {
				// The reflective path needs objects, so the int is boxed into an Integer.
				Object $result = ref.invoke(this, $method_search_14,
						new java.lang.Object[] { $param_AgentDescription_1, new Integer($param_int_2) }, 8970064945866654943L);
				return ((AgentDescription[]) $result);
			} else {
				RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_AgentDescription_1);
					// The legacy path writes the int as a primitive after the description. For
					// example, search(d, 5) sends d, then the four-byte value 5, under operation
					// index 14.
					out.writeInt($param_int_2);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					Object $result = in.readObject();
					return ((AgentDescription[]) $result);
				} catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				} finally {
					// Released in finally, as in the other result-returning methods, even if the
					// array read or cast fails.
					ref.done(call);
				}
			}
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (javax.agent.service.directory.DirectoryFailure e) {
			throw e;
		} catch (javax.agent.service.directory.SearchException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
}
