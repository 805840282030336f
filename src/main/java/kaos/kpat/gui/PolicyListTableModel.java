/*
 * Adapts a list of policies to a Swing table with five columns, and supplies a table whose first
 * column renders each policy's readable text while the cell value stays the policy id. Rows are
 * the vector's entries in order; setPolicies swaps in a new vector and removeAllPolicies empties
 * the current one, each firing a full data change so the table redraws.
 */
package kaos.kpat.gui;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.PolicyListener;
import kaos.kpat.gui.util.PolicyTableCellRenderer;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

/**
 * The policies of a tab as a table: Policy (the value is the policy id; the table shows the
 * policy's description or its text), Priority, In force?, Control action, Author.
 */
public class PolicyListTableModel extends AbstractTableModel
{
	private static final String[] COLUMN_NAMES = {"Policy", "Priority", "In force?", "Control action", "Author"};

	private Vector<ModelPolicy> _policies;
	private PolicyListener _owner;
	private KPATApplet _kpat;
	private TunnelClient _tunnelClient;

	public PolicyListTableModel(Vector<ModelPolicy> policies, PolicyListener owner)
	{
		_policies = policies;
		_owner = owner;
	}

	public void init(KPATApplet kpat, TunnelClient tunnelClient)
	{
		_kpat = kpat;
		_tunnelClient = tunnelClient;
	}

	/**
	 * A table for the model, showing each policy by its text.
	 */
	public static JTable createPolicyTable(final PolicyListTableModel model)
	{
		JTable table = new JTable(model);
		table.getColumnModel().getColumn(0).setCellRenderer(new PolicyTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable t, Object obj, boolean isSelected,
					boolean hasFocus, int row, int column) {
				// The view row is converted to the model row, so the right policy is shown even
				// when the table is sorted or filtered.
				ModelPolicy policy = model.getPolicyForRow(t.convertRowIndexToModel(row));
				return super.getTableCellRendererComponent(t, getPolicyText(policy), isSelected, hasFocus, row, column);
			}
		});
		table.getColumnModel().getColumn(0).setPreferredWidth(400);
		return table;
	}

	private static String getPolicyText(ModelPolicy policy)
	{
		// Falls back in order: a non-empty description, then the cached policy text, then the
		// policy name.
		if (policy.getDescription() != null && !policy.getDescription().equals("")) {
			return policy.getDescription();
		}
		if (policy.getCachedPolicyText() != null) {
			return policy.getCachedPolicyText();
		}
		return policy.getName();
	}

	public int getRowCount()
	{
		return _policies.size();
	}

	public int getColumnCount()
	{
		return COLUMN_NAMES.length;
	}

	public String getColumnName(int column)
	{
		return COLUMN_NAMES[column];
	}

	public Object getValueAt(int row, int column)
	{
		ModelPolicy policy = _policies.get(row);
		switch (column) {
		case 0:
			return policy.getID();
		case 1:
			return policy.getPriority();
		case 2:
			return policy.isInForce() ? "Yes" : "No";
		case 3:
			return getControlAction(policy);
		// Column 4, the author, shows the administrator of the original policy message, or an
		// empty string when either is missing.
		default:
			return (policy._originalPolicyMsg != null && policy._originalPolicyMsg.getAdministrator() != null)
					? policy._originalPolicyMsg.getAdministrator() : "";
		}
	}

	private static String getControlAction(ModelPolicy policy)
	{
		// Any exception along this chain of calls, such as a missing control action, gives an
		// empty cell instead of failing the render.
		try {
			return KAoSPolicyBuilderUtil.getShortName(
					policy._originalPolicyMsg.getPolicyInformation().getControlActions().getClassName());
		} catch (Exception e) {
			return "";
		}
	}

	public ModelPolicy getPolicyForRow(int row)
	{
		return _policies.get(row);
	}

	public void setPolicies(ModelPolicyList policies)
	{
		// Copies into a new vector, so the vector handed to the constructor is no longer read
		// after this.
		_policies = new Vector<ModelPolicy>();
		for (Iterator it = policies.iterator(); it.hasNext();) {
			_policies.add((ModelPolicy) it.next());
		}
		fireTableDataChanged();
	}

	public void removeAllPolicies()
	{
		// Clears the held vector itself; before any setPolicies call, that is the caller's vector
		// from the constructor.
		_policies.clear();
		fireTableDataChanged();
	}
}
