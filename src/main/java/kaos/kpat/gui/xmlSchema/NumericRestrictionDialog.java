package kaos.kpat.gui.xmlSchema;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import kaos.xmlschema.util.XMLSchemaBuilderImpl;

/**
 * Dialog for dealing with a numeric restriction
 *
 */
public class NumericRestrictionDialog extends JDialog {

	private NumericRestrictionPanel _panel;

	public static final int CANCEL_SELECTED = 0;
	public static final int OK_SELECTED = 1;

	private int _selection;

	/**
	 * Construct a new dialog.  Construct one and then use the showDlg method.  If the return is NumericRestrictionDialog.OK_SELECTED,
	 * then you can query this dialog for a numeric restriction
	 * @param frame The parent frame
	 * @param schema The schema containing the XML schema information
	 */
	public NumericRestrictionDialog(Frame frame, XMLSchemaBuilderImpl schema) {
		super(frame);
		_selection = CANCEL_SELECTED;
		setModal(true);
		_panel = new NumericRestrictionPanel(schema);
		// The title comes from the panel, which picks it from the schema's base type.
		setTitle(_panel.getTitle());

		getContentPane().setLayout(new GridBagLayout());
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		JButton okBtn = new JButton("OK");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A non-null error keeps the dialog open with its values so the user can correct
				// them; only a valid entry closes it with OK.
				String error = _panel.doOKSelected();
				if (error != null) {
					// Owned by this dialog, so the message shows over it rather than over the
					// parent frame.
					JOptionPane.showMessageDialog(NumericRestrictionDialog.this, error, "Invalid restriction", JOptionPane.INFORMATION_MESSAGE);
				} else {
					_selection = OK_SELECTED;
					setVisible(false);
				}
			}
		});
		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Restrictions from an earlier OK stay in the panel, so callers must check
				// showDlg's return before reading them.
				_selection = CANCEL_SELECTED;
				setVisible(false);
			}
		});

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		buttonPanel.add(okBtn, constraints);
		constraints.gridx = 1;
		constraints.insets = new Insets(0,5,0,0);
		buttonPanel.add(cancelBtn, constraints);

		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = new Insets(13,13,0,13);
		getContentPane().add(_panel, constraints);
		constraints.gridy ++;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(10,13,13,13);
		getContentPane().add(buttonPanel, constraints);
		pack();
	}

	/**
	 * Show this dialog and return the selection
	 * @return the return field (NumericRestrictionDialog.CANCEL_SELECTED or NumericRestrictionDialog.OK_SELECTED)
	 */
	public int showDlg() {
		setVisible(true);
		return _selection;
	}

	/**
	 * Get the new restrictions
	 */
	public Vector getRestrictions() {
		// Null until OK has succeeded at least once.
		return _panel.getRestrictions();
	}
}
