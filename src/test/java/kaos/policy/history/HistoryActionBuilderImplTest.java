/*
 * Round-trips one history builder through its ontology container and compares the hasEvent range
 * before and after.
 */
package kaos.policy.history;

import static org.junit.Assert.assertEquals;

import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;

import org.junit.Test;

public class HistoryActionBuilderImplTest {

	/** A builder rebuilt from a container keeps the hasEvent restriction in its own class model. */
	@Test
	public void containerRoundTripKeepsRegisteredAction() throws Exception {
		// The builder is given only the history class name here; the registered action and the
		// cardinality follow.
		HistoryActionBuilderImpl history = new HistoryActionBuilderImpl("urn:KAoS#History1");
		KAoSOntClassBuilder registered = new KAoSOntClassBuilderImpl("urn:KAoS#Registered1");
		registered.setMainSuperClass(ActionConcepts.AccessAction());
		history.setRegisteredAction(registered);
		// The container is taken after both the registered action and the minimum cardinality are
		// set, so it carries both.
		history.setMinCardinality(2);

		HistoryActionBuilderImpl rebuilt = new HistoryActionBuilderImpl(history.getOntologyActionHistoryContainer());

		// The range is compared as class-name strings, the registered builder's name against what
		// the rebuilt builder reports.
		assertEquals(registered.getClassName(), rebuilt.getCurrentPropertyRangeClass(ActionConcepts.hasEvent()));
	}
}
