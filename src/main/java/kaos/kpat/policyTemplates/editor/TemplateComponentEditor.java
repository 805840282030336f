/*
 * Edits a referenceable template component: a text field renames it, and a list lets the user flip
 * each of its values between included and excluded. Typing in the field writes the whole text back
 * as the component's label on every insertion or removal. The list model caches the component's
 * possible values ignoring the filter and draws each as HTML, a green "+" or a red "-". A click
 * flips that value's filter membership. The model also listens for binding events on the component
 * and reloads its cache, so the list follows added, changed or removed bindings.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentValue;

public class TemplateComponentEditor extends JPanel implements DocumentListener {
    
    /**
     * Preferred size in pixels, shared by every editor instance.
     */
    private static int width = 100;
    
    private static int height = 100;

    private ReferenceableTemplateComponent _refTempComp;

    private JTextField _labelFld;

    private JList _valuesList;

    /**
     * Included values are drawn green, bold and indented by three non-breaking spaces; excluded
     * ones are drawn dark red with no indent.
     */
    private static final String INCLUDE_WRAP_START = "<html><a color=\"#008000\">&nbsp;&nbsp;&nbsp;<b>+ ";
    private static final String INCLUDE_WRAP_END = "</b></a></html>";
    private static final String EXCLUDE_WRAP_START = "<html><a color=\"#800000\">- ";
    private static final String EXCLUDE_WRAP_END = "</a></html>";

    //constructor
    public TemplateComponentEditor(ReferenceableTemplateComponent refTempComp) {
        this(refTempComp, refTempComp.getLabel());
    }

    public TemplateComponentEditor(ReferenceableTemplateComponent refTempComp, String initName) {
        super();
        _refTempComp = refTempComp;

        setLayout(new BorderLayout());

        JLabel lblTempCompType = new JLabel(_refTempComp.getTypeLabelString() + ": ");
        _labelFld = new JTextField(10);
        
        // The text is set before the listener is attached, so the initial name does not trigger a
        // setLabel call.
        _labelFld.setText(initName);
        _labelFld.getDocument().addDocumentListener(this);

        JPanel nortPanel = new JPanel(new BorderLayout());
        nortPanel.setBorder(new EmptyBorder(0, 0, 2, 0));
        nortPanel.add(lblTempCompType, BorderLayout.WEST);
        nortPanel.add(_labelFld);
        add(nortPanel, BorderLayout.NORTH);

        // Final so that the anonymous mouse listener below can reach it.
        final ValueInclusionExclusionModel model = new ValueInclusionExclusionModel();

        MouseAdapter mouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // locationToIndex returns -1 when the list is empty, and switchItem ignores
                // negative indexes.
                int index = _valuesList.locationToIndex(e.getPoint());
                model.switchItem(index);
            }
        };

        _valuesList = new JList(model);
        _valuesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _valuesList.addMouseListener(mouseListener);
        add(new JScrollPane(_valuesList), BorderLayout.CENTER);

        
        setPreferredSize(new Dimension(width, height));
        _labelFld.requestFocus();
    } // end of constructor

    //implementation of DocumentListener
    public void insertUpdate(DocumentEvent e) {
        // Reads the full document, so the label always equals the field's whole text rather than
        // just the changed part.
        String docText = getDocumentText(e.getDocument());
        _refTempComp.setLabel(docText);
    }

    private String getDocumentText(Document doc) {
        try {
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException ble) {
            // Offsets 0 and getLength always lie inside the document, so this branch is not
            // expected to run.
            throw new RuntimeException(
                    "Problem in implementation of getDocumentText.  Debug it.");
        }
    }

    public void removeUpdate(DocumentEvent e) {
        // Deletions update the label the same way insertions do.
        insertUpdate(e);
    }

    public void changedUpdate(DocumentEvent e) {
        //don't think this ever happens
    }

    private class ValueInclusionExclusionModel extends AbstractListModel implements RTCBindingListener {

        private List _cachedValues;

        /** Creates a new instance of ValueInclusionExclusionModel */
        public ValueInclusionExclusionModel() {
            _cachedValues = _refTempComp.getPossibleValuesIgnoringFilter();
            _refTempComp.addBindingListener(this);
        }

        public Object getElementAt(int index) {
            TemplateComponentValue tcv = (TemplateComponentValue) _cachedValues.get(index);
            String frStr = tcv.getUserFriendlyString();
            // The inclusive flag inverts the meaning of filter membership. When not inclusive and
            // tcv is in the filter, true != false gives included. When inclusive and tcv is in the
            // filter, true != true gives excluded.
            boolean thisIsIncluded = _refTempComp.getFilterdValues().contains(tcv) != _refTempComp.isInclusive();
            return wrap(frStr, thisIsIncluded);
        }

        private String wrap(String in, boolean included) {
            if (included)
                return INCLUDE_WRAP_START + in + INCLUDE_WRAP_END;
            return EXCLUDE_WRAP_START + in + EXCLUDE_WRAP_END;
        }

        public int getSize() {
            return _cachedValues.size();
        }

        /**
         * Starts at 0, so a first click on row 0 repaints straight away.
         */
        private int lastSelected;

        public void switchItem(int index) {
            if (index < 0)
                return;
            TemplateComponentValue tcv = (TemplateComponentValue) _cachedValues.get(index);
            _refTempComp.haveFilterSwap(tcv);
            // A second click on the row clicked last changes no list selection, so the list is
            // repainted here to show the flipped mark.
            if (lastSelected == index) {
                _valuesList.repaint();
            }
            lastSelected = index;
        }

       
        public void bindingAdded(TemplateComponentBinding binding) {
            genericFire();
        }

        public void bindingChanged(TemplateComponentBinding binding) {
            genericFire();
        }

        public void bindingRemoved(TemplateComponentBinding binding) {
            genericFire();
        }

        private void genericFire() {
            // Reloaded because the possible values are the intersection of every binding's values,
            // so they change with each binding event.
            _cachedValues = _refTempComp.getPossibleValuesIgnoringFilter();
            // Reports the whole list as changed, since any value may have been added or dropped.
            fireContentsChanged(this, 0, _cachedValues.size());
        }
    }

}
