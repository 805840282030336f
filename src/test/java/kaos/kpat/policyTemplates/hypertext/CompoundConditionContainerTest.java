package kaos.kpat.policyTemplates.hypertext;

import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import kaos.kpat.gui.hypertext.HTComboBox;
import kaos.kpat.gui.util.HTPeerRVMCoordinator;

import org.junit.Test;

/** The condition panel's compound condition, as the policy editor saves it. */
public class CompoundConditionContainerTest {

    @Test
    public void compoundHoldingAnEmptyCompoundIsSaved() throws Exception {
        // No editor and an empty table suffice to build the panel.
        ConditionPanel panel = new ConditionPanel(null, new Hashtable(), new HTPeerRVMCoordinator());
        panel.selectCondition(ConditionPanel.COMPOUND_CONDITION);
        CompoundConditionContainer top = (CompoundConditionContainer) panel.getConditionContainer();
        // the compound's header entry "Add compound condition" adds a compound with no conditions yet
        ((HTComboBox) top.getComponentAt(0)).setSelectedIndex(5);

        // A compound holding only an empty compound saves as a null state instead of throwing.
        assertNull(panel.getState());
    }
}
