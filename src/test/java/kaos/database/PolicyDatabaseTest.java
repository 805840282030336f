/*
 * Exercises the policy database end to end: a policy is built with the policy builder, precomputed
 * into PolicyInformation, stored, read back by id and removed. Each test opens its own
 * PolicyDatabase and calls reset before adding anything, so rows left by another test cannot
 * change the counts it checks. Each test closes its connection at the end. The class setup points
 * the embedded Derby home at a fresh temporary directory and creates a directory service before
 * any test runs.
 */
package kaos.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import kaos.core.service.directory.KAoSDirectoryService;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.policy.information.PolicyInformation;
import kaos.policy.information.PolicyPreComputer;

import org.junit.BeforeClass;
import org.junit.Test;

/** A precomputed policy stored in the policy database, read back and removed. */
public class PolicyDatabaseTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Derby reads derby.system.home when it boots, so this must be set before the first
		// PolicyDatabase opens a connection; a new temporary directory keeps each run from seeing
		// databases left by earlier runs.
		System.setProperty("derby.system.home", Files.createTempDirectory("policydb").toString());
		new KAoSDirectoryService(); // the ontology the precomputation asks
	}

	@Test
	public void addReadRemove() throws Exception {
		String id = "urn:KAoS#policy-db-1";
		// The control action class is named from the policy id, and that same name is compared
		// with the class name the database returns.
		KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.CommunicationAction(), "Control", id));
		controls.setMainSuperClass(ActionConcepts.CommunicationAction());
		controls.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.SoftwareAgent());
		KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
		builder.setPolicyIDAndModalityType(id, PolicyConcepts.NegAuthorizationPolicy());
		builder.setPolicyName("db");
		builder.setPriority(4);
		builder.setControlActionClass(controls);
		PolicyInformation info = PolicyPreComputer.precomputePolicyMsg(builder.getPolicyMsg()).getPolicyInformation();

		PolicyDatabase db = new PolicyDatabase();
		// Resetting first makes the count of one below depend only on this test's insert.
		db.reset();
		db.addPolicy(info);
		assertEquals(1, db.getAllPolicies().size());
		// Reads the row back by policy id into a new PolicyInformation; modality, priority and the
		// control action class name must all survive storage.
		PolicyInformation read = db.generatePolicyInformation(id);
		assertEquals(PolicyConcepts.NegAuthorizationPolicy(), read.getModality());
		assertEquals(4, read.getPriority());
		assertEquals(controls.getClassName(), read.getControlActions().getClassName());

		db.remove(id);
		assertTrue(db.getAllPolicies().isEmpty());
		db.closeConnection();
	}

	@Test
	public void removingOnePolicyKeepsTheActionClassOfAnother() throws Exception {
		// One control action class with a fixed name is shared by both policies below, so removing
		// one policy must leave the class the other still uses.
		KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl("urn:KAoS#SharedControlAction");
		controls.setMainSuperClass(ActionConcepts.CommunicationAction());
		controls.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.SoftwareAgent());
		PolicyDatabase db = new PolicyDatabase();
		db.reset();
		for (String id : new String[] { "urn:KAoS#policy-db-2", "urn:KAoS#policy-db-3" }) {
			KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
			builder.setPolicyIDAndModalityType(id, PolicyConcepts.NegAuthorizationPolicy());
			builder.setPolicyName(id);
			builder.setPriority(4);
			builder.setControlActionClass(controls);
			db.addPolicy(PolicyPreComputer.precomputePolicyMsg(builder.getPolicyMsg()).getPolicyInformation());
		}
		// Taken before the removal as the baseline; a positive count shows the class was stored
		// with its performedBy restriction.
		int properties = db.generatePolicyInformation("urn:KAoS#policy-db-3").getControlActions().numberOfProperties();
		assertTrue(properties > 0);

		db.remove("urn:KAoS#policy-db-2");
		assertEquals(properties,
				db.generatePolicyInformation("urn:KAoS#policy-db-3").getControlActions().numberOfProperties());
		db.closeConnection();
	}

	@Test
	public void insertRowStoresTheControlledActionAndNulls() throws Exception {
		PolicyDatabase db = new PolicyDatabase();
		db.reset();
		// insertRow writes one row directly, without a precomputed policy; the two null arguments
		// check that the read-back keeps missing values as null, as the description shows.
		db.insertRow("urn:KAoS#policy-db-4", 1L, 2, PolicyConcepts.PosAuthorizationPolicy(),
				"urn:KAoS#RowControlAction", "row", null, null, 1);
		PolicyInformation read = db.generatePolicyInformation("urn:KAoS#policy-db-4");
		assertEquals("urn:KAoS#RowControlAction", read.getControlActions().getClassName());
		assertNull(read.getDescription());
		db.closeConnection();
	}
}
