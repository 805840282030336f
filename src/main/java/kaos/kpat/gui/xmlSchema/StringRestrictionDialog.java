/*
 * Modal dialog that wraps a StringRestrictionPanel with OK and Cancel buttons. OK asks the panel
 * to build its pattern restriction through doOKSelected. If that returns an error string, the
 * message is shown and the dialog stays open; otherwise the dialog hides with OK_SELECTED. After
 * showDlg returns OK_SELECTED, getRestrictions yields the panel's new restriction list.
 */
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

public class StringRestrictionDialog extends JDialog {
    public static final int CANCEL_SELECTED = 0;
    public static final int OK_SELECTED = 1;

    private StringRestrictionPanel _panel;
    private int _selection = CANCEL_SELECTED;

    public StringRestrictionDialog(Frame parent, XMLSchemaBuilderImpl schema) {
        super(parent);
        setModal(true);
        setTitle("String restriction");
        // The panel preloads its controls from the restrictions already present in the schema.
        _panel = new StringRestrictionPanel(schema);
    
        getContentPane().setLayout(new GridBagLayout());

        JPanel p = new JPanel(new GridBagLayout());
        JButton okBtn = new JButton("OK");
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String error = _panel.doOKSelected();
                if (error != null) {
                    JOptionPane.showMessageDialog(StringRestrictionDialog.this, error,
                                                  "Invalid restriction", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    _selection = StringRestrictionDialog.OK_SELECTED;
                    StringRestrictionDialog.this.setVisible(false);
                }
            }
        });
        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _selection = StringRestrictionDialog.CANCEL_SELECTED; 
                StringRestrictionDialog.this.setVisible(false);
            }
        });
    
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        p.add(okBtn,gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0,5,0,0);
        p.add(cancelBtn,gbc);

        // The panel takes row 0 and all extra space in both directions, while the button row below
        // keeps its natural size at the lower right.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(13,13,0,13);
        getContentPane().add(_panel,gbc);
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(10,13,13,13);
        getContentPane().add(p,gbc);

        pack();
    }

    /**
     * Blocks until a button hides the modal dialog, then returns OK_SELECTED or CANCEL_SELECTED.
     */
    public int showDlg() {
        setVisible(true);
        return _selection;
    }

    /**
     * Delegates to the panel, so after Cancel this holds whatever the panel last stored, which is
     * null if OK never succeeded.
     */
    public Vector getRestrictions() {
        return _panel.getRestrictions();
    }
}
