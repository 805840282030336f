package kaos.kpat.gui.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** A dialog that displays a panel and the buttons listed in the given array.
 * Returns the string of the button which was pressed */
public class ButtonDialog extends JDialog implements ActionListener {
    private JPanel _buttonPanel;
    private String _selectedBtn = null;

    /**
     * Construct a ButtonDialog attached to the given frame, with the given set
     * of button labels, and containing the given component.
     */
	public ButtonDialog(Frame f, String[] button_labels, 
		Component comp) {
		// The dialog is modal, so showDlg blocks until a button hides it.
		super(f);
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		
		_buttonPanel = new JPanel();
		
		gbc.weightx = gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5,5,0,5);
		this.add(comp, gbc);
		
		gbc.gridy++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.insets = new Insets(5,5,5,5);

		this.add(_buttonPanel, gbc);
		
        // Each button reports its own label as the result, so labels should be unique.
        for (int i = 0; i < button_labels.length; i++) {
		    JButton btn = new JButton(button_labels[i]);
		    btn.addActionListener(this);
		    _buttonPanel.add(btn);
		}

		this.setModal(true);
	}
	
	/** Modally show the dialog */
	public String showDlg() {
	    // Returns null if the dialog is closed without pressing a button.
	    _selectedBtn = null;
	    show();
	    
	    // returning from show() when hide() is called, as in the
	    // actionPerformed() method
	    return _selectedBtn;
	}

	/** Returns the button in the button panel with the given label, 
	 * or null if no such button */
	public JButton getButton(String label) {
		Component[] components = _buttonPanel.getComponents();
		for (int i = 0, n = components.length; i < n; i++) {
			// Every component in the button panel is assumed to be a JButton.
			JButton btn = (JButton) components[i];
			if (label.equals(btn.getText())) {
				return btn;
			}
		}
		return null;
	}
	
	public void actionPerformed(ActionEvent e) {
		_selectedBtn = ((JButton)e.getSource()).getText();
		this.hide();
	}
}
