/*
 * Modal dialog that asks for one number and accepts it only if it parses for the schema's numeric
 * base type and then passes the schema's own isValid check. The constructor strips everything up
 * to the last "#" from the base type name and picks a parsing mode and title from the rest. It
 * then lays out the restriction text, an input field and OK/Cancel buttons. Callers can preset the
 * text with setValue and block in showDlg until a button hides the dialog. When showDlg returns
 * OK_SELECTED, getValue holds the parsed number.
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

public class NumericValueDialog extends JDialog {
    public static final int CANCEL_SELECTED = 0;
    public static final int OK_SELECTED = 1;

    public static final int INT = 1;
    public static final int POS_INT = 2;
    public static final int DECIMAL = 3;
    public static final int NON_NEG_INT = 4;

    private XMLSchemaBuilderImpl _schema;
    private int _selection = CANCEL_SELECTED;
    private JTextField _valueFld;
    /**
     * Stays INT when the base type name matches none of the branches below, and in that case no
     * title is set.
     */
    private int _mode = INT;
    /**
     * Parsed number kept after a successful OK: an Integer in the integer modes, a Double in
     * DECIMAL mode, and null before any accepted OK.
     */
    private Object _value;
    private JLabel _restrictionValueLbl;

    public NumericValueDialog(Frame parent, XMLSchemaBuilderImpl schema) {
        super(parent);
        setModal(true);
        _schema = schema;
        String baseClassName = _schema.getBaseDataTypeName();

        // Keeps only the text after the last "#", so "xsd#positiveInteger" becomes
        // "positiveInteger"; names without "#" are used unchanged.
        int index = baseClassName.lastIndexOf("#");
        if (index > -1) {
            baseClassName = baseClassName.substring(index+1);
        }

        String baseClass = "";

        if (baseClassName.equals("integer")) {
            _mode = INT;
            setTitle("Integer value");
        } else if (baseClassName.equals("positiveInteger")) {
            _mode = POS_INT;
            setTitle("Positive integer value");
        } else if (baseClassName.equals("nonNegativeInteger")) {
            _mode = NON_NEG_INT;
            setTitle("Non-negative integer value");
        } else if (baseClassName.equals("decimal") || 
                   baseClassName.equals("float") || 
                   baseClassName.equals("double")) {
            _mode = DECIMAL; 
            // decimal, float and double all parse as a Double; the title capitalizes the first
            // letter, so "float" gives "Float value".
            String text = baseClassName.substring(0,1).toUpperCase();
            text = text + baseClassName.substring(1);
            setTitle(text+" value");
        }

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        JLabel restrictionLbl = new JLabel("Restriction:");

        // The same restriction text is reused in the range error message, so the label and the
        // message always agree.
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

        // Second column: the restriction text and the input field stretch horizontally with the
        // dialog width.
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
                // Parses the text according to _mode; any parse or sign error sets error and keeps
                // the dialog open. Integer.valueOf rejects surrounding spaces and values outside
                // the int range, and both are reported with the mode's message.
                String error = null;
                Number result = null;
                switch (_mode) {
                case INT:
                    try {
                        result = Integer.valueOf(_valueFld.getText());
                    } catch (NumberFormatException ex) {
                        error = "The value must be an integer";
                    }
                    break;
                case POS_INT:
                    try {
                        result = Integer.valueOf(_valueFld.getText());
                        // Parsing succeeded but the value is below 1, so "0" and "-3" fail here.
                        if (result.intValue() < 1) {
                            error = "The value must be a positive integer";
                        }
                    } catch (NumberFormatException ex) {
                        error = "The value must be a positive integer";
                    }                    
                    break;
                case DECIMAL:
                    try {
                        // Double.valueOf trims surrounding whitespace and also accepts forms such
                        // as "1e3" or "NaN".
                        result = Double.valueOf(_valueFld.getText());
                    } catch (NumberFormatException ex) {
                        error = "The value must be a decimal number";
                    }
                    break;
                case NON_NEG_INT:
                    try {
                        result = Integer.valueOf(_valueFld.getText());
                        // Only negatives fail here, so "0" passes and "-1" does not.
                        if (result.intValue() < 0) {
                            error = "The value must be a non-negative integer";
                        }
                    } catch (NumberFormatException ex) {
                        error = "The value must be a non-negative integer";
                    }                    
                    break;
                default:
                    error = "Unknown mode "+ _mode;
                }

                // The range check runs only after a clean parse, so result is non-null here. The
                // schema sees the number's toString form, not the typed text: "5" typed in DECIMAL
                // mode is checked as "5.0", and "007" in INT mode as "7".
                if (error == null && !_schema.isValid(result.toString())) {
                    error = "The value must be within the range "+ _restrictionValueLbl.getText();
                }

                if (error != null) {
                    // The message is shown and the dialog stays visible, so the user can correct
                    // the value and press OK again.
                    JOptionPane.showMessageDialog(NumericValueDialog.this, error,
                                                  "Invalid value", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // The value and the OK code are stored before hiding, because hiding is what
                    // releases the blocked showDlg call.
                    _value = result;
                    _selection = NumericValueDialog.OK_SELECTED;
                    NumericValueDialog.this.setVisible(false);
                }
            }
        });
        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel leaves _value as it was, so a value from an earlier accepted OK survives.
                _selection = NumericValueDialog.CANCEL_SELECTED; 
                NumericValueDialog.this.setVisible(false);
            }
        });
    
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        p.add(okBtn,gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0,5,0,0);
        p.add(cancelBtn,gbc);

        // Row 50 puts the button row below rows 0 and 1, since GridBagLayout gives empty rows in
        // between no space; the row is anchored to the lower right.
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.gridwidth = 5;
        gbc.gridy = 50;
        gbc.insets = new Insets(13,13,13,13);
        getContentPane().add(p,gbc);

        pack();
    }

    /**
     * Because the dialog is modal, setVisible(true) blocks until OK or Cancel hides it, and then
     * the stored code is returned. _selection is not reset here, so closing through the window
     * frame returns whatever it last held: CANCEL_SELECTED on first use.
     */
    public int showDlg() {
        setVisible(true);
        return _selection;
    }

    public void setValue(String value) {
        _valueFld.setText(value);
    }

    /**
     * Meaningful after showDlg returned OK_SELECTED; otherwise it is null or the value from an
     * earlier accepted OK.
     */
    public Object getValue() {
        return _value;
    }

}
