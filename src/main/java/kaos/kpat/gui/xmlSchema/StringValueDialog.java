/*
 * Modal dialog that asks for a free string value and accepts it only when the schema's isValid
 * approves the exact typed text. It shows the schema's restriction text beside the input field. On
 * rejection it keeps the dialog open with a message; on acceptance it hides with OK_SELECTED.
 * Callers can preset the text with setValue, block in showDlg, then read getValue.
 */
package kaos.kpat.gui.xmlSchema;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

public class StringValueDialog extends JDialog {
    public static final int CANCEL_SELECTED = 0;
    public static final int OK_SELECTED = 1;

    private XMLSchemaBuilderImpl _schema;
    private int _selection = CANCEL_SELECTED;
    private JTextField _valueFld;
    private Object _value;
    private JLabel _restrictionValueLbl;

    public StringValueDialog(Frame parent, XMLSchemaBuilderImpl schema) {
        super(parent);
        setModal(true);
        _schema = schema;
        setTitle("String value");

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        JLabel restrictionLbl = new JLabel("Restriction:");

        // The same text appears in the rejection message, so the label and the message agree.
        _restrictionValueLbl = new JLabel(ClassBuilderUtils.getStringForSchema(_schema));
        JLabel valueLbl = new JLabel("Value:");
        _valueFld = new JTextField();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(13,13,0,0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        getContentPane().add(restrictionLbl, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(5,13,0,0);
        getContentPane().add(valueLbl, gbc);

        gbc.gridy = 0;
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(13,5,0,13);
        getContentPane().add(_restrictionValueLbl, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(5,5,0,13);
        getContentPane().add(_valueFld, gbc);

        JPanel p = new JPanel(new GridBagLayout());
        JButton okBtn = new JButton("OK");
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String error = null;
                // The untrimmed text goes to isValid, so leading or trailing spaces count as part
                // of the value.
                if (!_schema.isValid(_valueFld.getText())) {
                    error = "The value must be within the range "+ _restrictionValueLbl.getText();
                }

                if (error != null) {
                    JOptionPane.showMessageDialog(StringValueDialog.this, error,
                                                  "Invalid value", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // The code is stored before hiding, because hiding is what lets the blocked
                    // showDlg call return.
                    _selection = StringValueDialog.OK_SELECTED;
                    StringValueDialog.this.setVisible(false);
                }
            }
        });
        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _selection = StringValueDialog.CANCEL_SELECTED; 
                StringValueDialog.this.setVisible(false);
            }
        });
    
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        p.add(okBtn,gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0,5,0,0);
        p.add(cancelBtn,gbc);

        // Row 50 places the buttons below the two rows above; the empty rows in between take no
        // space.
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.gridwidth = 5;
        gbc.gridy = 50;
        gbc.insets = new Insets(13,13,13,13);
        getContentPane().add(p,gbc);

        pack();
    }

    /**
     * Blocks while the modal dialog is visible and returns the code stored by the button handlers.
     * _selection is not reset, so closing through the window frame returns its previous value:
     * CANCEL_SELECTED on first use.
     */
    public int showDlg() {
        setVisible(true);
        return _selection;
    }

    public void setValue(String value) {
        _valueFld.setText(value);
    }

    /**
     * Reads the field live rather than a saved copy, so after Cancel it still returns the last
     * typed text, whether or not it was validated.
     */
    public String getValue() {
        return _valueFld.getText();
    }

}
