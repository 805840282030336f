/*
 * Fills the tab's default tab map with four tab names in a fixed order, chooses the Policy Manager
 * role, and checks that exactly the policies and configuration tabs end up selected in the tab
 * list, in map order.
 */
package kaos.kpat.tabs;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;

/** The tabs the user administration tab marks as granted when a role is chosen. */
public class UserAdministrationTabTest {

    @Test
    public void policyManagerIsGrantedOnlyItsTabs() {
        UserAdministrationTab tab = new UserAdministrationTab();
        // A LinkedHashMap keeps insertion order, which is the order the expected selection list
        // follows.
        tab._defaultTabsArray = new LinkedHashMap();
        String[] tabs = {"DomainViewTab", "PoliciesTab", "UserAdministrationTab", "ConfigurationTab"};
        for (String name : tabs)
            tab._defaultTabsArray.put(name, "kaos.kpat.tabs." + name);

        tab.setSelectionTabByPrivileges("Policy Manager");

        assertEquals(Arrays.asList("PoliciesTab", "ConfigurationTab"),
                     Arrays.asList(tab._tabList.getSelectedValues()));
    }
}
