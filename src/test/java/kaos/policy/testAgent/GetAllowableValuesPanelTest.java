/*
 * Sets up a local KAoSDirectoryService with a domain, an agent in that domain and two places. A
 * fresh KAoSGuardImpl receives one negative authorization policy that forbids communication at the
 * first place. The test then drives GetAllowableValuesPanel as a user would: it picks actor and
 * action in the combo boxes, adds hasPlace to the property lists, clicks the button on the event
 * thread and polls for the result dialog. That dialog's table must have one row whose value cell
 * names the second place and not the first.
 */
package kaos.policy.testAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.PolicyMsg;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PlaceConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.policy.guard.KAoSGuardImpl;
import kaos.policy.information.PolicyPreComputer;

import org.junit.Test;

/**
 * KPAT's "Get Allowable Values" asks a guard (default modality negative, no domain of its own)
 * about dave, who is in a domain that permits what no policy forbids; a policy forbids PlaceA
 * (needs a display, e.g. xvfb-run).
 */
public class GetAllowableValuesPanelTest {

	private static final String DAVE = "urn:KAoS#dave";
	private static final String POLICY = "urn:KAoS#policy-noPlaceA";

	/**
	 * Pre-order walk of the component tree; the combo box indexes used below depend on this order.
	 */
	private static void collect(Container c, List<Component> out) {
		for (Component child : c.getComponents()) {
			out.add(child);
			if (child instanceof Container)
				collect((Container) child, out);
		}
	}

	@Test
	public void listsThePlacesThePolicyLeaves() throws Exception {
		assumeFalse("no display", GraphicsEnvironment.isHeadless());
		// Derby files go to a fresh temporary directory on each run.
		System.setProperty("derby.system.home", Files.createTempDirectory("allowdb").toString());
		KAoSDirectoryService ds = new KAoSDirectoryService();
		DefaultDomainDescription domain = new DefaultDomainDescription();
		domain.setDomainName("urn:KAoS#PermissiveDomain");
		// The domain is registered before the agent that names it.
		ds.register(domain);
		DefaultKAoSAgentDescription dave = new DefaultKAoSAgentDescription();
		dave.setEntityNameAsString(DAVE);
		dave.addDomainName("urn:KAoS#PermissiveDomain");
		ds.register(dave);
		// Typing the agent as SoftwareAgent matches the performedBy range of the policy's control
		// class.
		ds.addOntologicalTypeToEntity(DAVE, ActorConcepts.SoftwareAgent(), null);
		// Both places are typed as Place, so the directory knows them as places.
		ds.addOntologicalTypeToEntity("urn:KAoS#PlaceA", PlaceConcepts.Place(), null);
		ds.addOntologicalTypeToEntity("urn:KAoS#PlaceB", PlaceConcepts.Place(), null);

		KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl(
				KAoSPolicyBuilderUtil.generateClassNameForPolicy(ActionConcepts.CommunicationAction(), "Control", POLICY));
		controls.setMainSuperClass(ActionConcepts.CommunicationAction());
		controls.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.SoftwareAgent());
		// hasPlace is limited to the single instance PlaceA, so the policy forbids communication
		// at that place only.
		controls.addPropertyRangeInstance(PlaceConcepts.hasPlace(), "urn:KAoS#PlaceA");
		KAoSPolicyBuilder builder = new KAoSPolicyBuilderImpl();
		builder.setPolicyIDAndModalityType(POLICY, PolicyConcepts.NegAuthorizationPolicy());
		builder.setPolicyName(POLICY);
		builder.setPriority(1);
		builder.setControlActionClass(controls);
		KAoSGuardImpl guard = new KAoSGuardImpl();
		guard.setGuardLoggingState(Boolean.FALSE);
		guard._kaosDirectoryService = ds; // as initialize sets it from the bootstrapper
		// The policy message is precomputed first, then handed over as the only added policy, with
		// the other two lists empty.
		guard.updatePolicies(Arrays.asList(PolicyPreComputer.precomputePolicyMsg(builder.getPolicyMsg())),
				new ArrayList<PolicyMsg>(), new ArrayList<PolicyMsg>());

		// The directory fills two parameters and the guard one; the remaining four are null.
		GetAllowableValuesPanel panel = new GetAllowableValuesPanel(ds, ds, null, null, null, guard, null);
		List<Component> all = new ArrayList<Component>();
		collect(panel, all);
		List<JComboBox> boxes = new ArrayList<JComboBox>();
		AbstractButton getValues = null;
		for (Component c : all) {
			if (c instanceof JComboBox)
				boxes.add((JComboBox) c);
			if (c instanceof AbstractButton && "Get Allowed Values".equals(((AbstractButton) c).getText()))
				getValues = (AbstractButton) c;
		}
		boxes.get(0).setSelectedItem(DAVE); // actor, then action
		boxes.get(1).setSelectedItem(ActionConcepts.CommunicationAction());
		// Every JList gets hasPlace added, so each list in the panel must use a DefaultListModel
		// or the cast throws ClassCastException.
		for (Component c : all)
			if (c instanceof JList)
				((DefaultListModel) ((JList) c).getModel()).addElement(PlaceConcepts.hasPlace());
		final AbstractButton button = getValues;
		// The click runs on the event dispatch thread via invokeLater, so this thread stays free
		// to poll for the dialog even if the click blocks.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});

		JDialog shown = null;
		// Polls every 100 ms for up to 300 rounds, about 30 seconds, until a showing JDialog with
		// the result title appears.
		for (int i = 0; i < 300 && shown == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Get Allowed Values Result".equals(((JDialog) w).getTitle()))
					shown = (JDialog) w;
		}
		assertNotNull("no result shown", shown);
		try {
			all.clear();
			collect(shown, all);
			for (Component c : all)
				if (c instanceof JTable) {
					JTable table = (JTable) c;
					// One row is expected, matching the single property added to the lists.
					assertEquals(1, table.getRowCount());
					// the places the directory knows (also its own host's), less PlaceA
					String values = ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1)).getText();
					// The cell text is read from the rendered component, so the check sees what is
					// displayed; values also serves as the failure message.
					assertTrue(values, values.contains("PlaceB") && !values.contains("PlaceA"));
				}
		} finally {
			// Runs even if an assertion fails; shown is non-null here because assertNotNull has
			// already passed.
			shown.dispose();
		}
	}
}
