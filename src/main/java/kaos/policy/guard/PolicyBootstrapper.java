package kaos.policy.guard;

import java.util.List;

import kaos.core.util.PolicyMsg;

/**
 * This interface defines two methods for applications to define:
 * (1) the default modality for the entire domain, and
 * (2) a set of policies to be set at the time a KAoS is first started.
 */
public interface PolicyBootstrapper {

  /** Determines the default modality for this domain.
	Return value true indicates positive by default (allow actions that are not explicitly forbidden) and
	return value false indicates negative by default (forbid action not explicitly allowed).
   */
  public boolean getDefaultModality ();

  /**
	Gets the set of PolicyMsg specifying policies that need to be set at startup.
	This set of policies is in addition to those that, if they exist, have been previously
	saved from a previous run of KAoS.
	The argument specifies the fully-qualified path name of the JAR file containing the policies.
   */
  public List<PolicyMsg> getBootPolicies (String policyFilePath);

}
