// Stand-in for the Mindswap OWL-S API (org.mindswap.owls.process.ProcessComponentList).
package org.mindswap.owls.process;

import java.util.ArrayList;

public class ProcessComponentList extends ArrayList {
}
