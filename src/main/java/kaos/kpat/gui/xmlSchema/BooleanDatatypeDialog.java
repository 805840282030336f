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
import javax.swing.JPanel;

import kaos.xmlschema.util.XMLSchemaBuilderImpl;

/**
 * Dialog for dealing with a Boolean datatype
 *
 */
public class BooleanDatatypeDialog extends JDialog {

	private BooleanDatatypePanel _panel;

	public static final int CANCEL_SELECTED = 0;
	public static final int OK_SELECTED = 1;

	private int _selection;

	/**
	 * Construct a new dialog.  Construct one and then use the showDlg method.  If the return is BooleanDatatypeDialog.OK_SELECTED,
	 * then you can query this dialog for a boolean restriction
	 * @param frame The parent frame
	 * @param schema The schema containing the XML schema information
	 */
	public BooleanDatatypeDialog(Frame frame, XMLSchemaBuilderImpl schema) {
		super(frame);
		// Starts as cancel so closing the window from its frame, without either button, reports
		// CANCEL_SELECTED.
		_selection = CANCEL_SELECTED;
		// Modal, so showDlg blocks in setVisible(true) until a button hides the dialog, and only
		// then reads _selection.
		setModal(true);
		setTitle("Boolean Restriction");
		_panel = new BooleanDatatypePanel(schema);

		getContentPane().setLayout(new GridBagLayout());
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		JButton okBtn = new JButton("OK");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The OK path never checks the returned error string, so it must run before the
				// selection is set and the dialog closes; getRestrictions stays null until this
				// has run.
				_panel.doOKSelected();
				_selection = OK_SELECTED;
				setVisible(false);
			}
		});
		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		// The button row sits below the panel, right aligned, and takes no extra space when the
		// dialog grows.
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
	 * @return the return field (BooleanDatatypeDialog.CANCEL_SELECTED or BooleanDatatypeDialog.OK_SELECTED)
	 */
	public int showDlg() {
		setVisible(true);
		return _selection;
	}

	/**
	 * Get the new restrictions
	 */
	public Vector getRestrictions() {
		// Returns null when the dialog was cancelled, because only OK builds the restriction list.
		return _panel.getRestrictions();
	}
	
	public Object getValue() {
		return _panel.getValue();
	}
	
	public void setValue(String newVal) {
		_panel.setValue(newVal);
	}
}
