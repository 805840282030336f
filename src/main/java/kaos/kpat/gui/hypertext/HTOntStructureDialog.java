/*
 * Shows a modal editor for naming an ontology structure, picking its class from the subclasses of
 * a base class and attaching attributes through a shared HTPropertySet. The three parts are laid
 * out as one hypertext line: name field, class combo box, then property set. Picking a class loads
 * that class's property descriptions into the property set as its targets, and any property edit
 * marks the dialog as changed. showDlg blocks until OK or Cancel hides the dialog and returns
 * which one closed it. On OK, a new name is checked for XML form and against every property,
 * instance and class already defined in the namespace, and that name set is loaded once and then
 * reused.
 */
package kaos.kpat.gui.hypertext;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.query.QueryKAoSOntologyService;
import kaos.core.csi.query.QueryState;
import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.kpat.gui.util.JTPStringCollator;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.xmlschema.repository.XMLRepository;

/**
 * A dialog area used to select an activity or process ontology definition
 * 
 */

public class HTOntStructureDialog extends JDialog {
    /**
     * Values returned by showDlg.
     */
    public static final int OK_SELECTED = 1;
    public static final int CANCEL_SELECTED = 2;

    public static final String BASE_CLASS_BINDING = "baseClassBinding";
    public static final String CLASS_NAME = "className";
    public static final String PROP_PANEL_BINDINGS = "propPanelBindings";
    public static final String PROP_PANEL_RESULT = "propPanelResult";
    public static final String PROP_PANEL_BINDING = "propPanelBinding";

    protected Hashtable _bindings;
    protected String _name;
    protected String _baseClass;
    protected HypertextContainerImpl _container;
    protected HTPropertySet _propertySet;
    protected HTComboBox _baseClassBox;
    protected HypertextEditor _editor;
    protected String _namespace;
    /**
     * Full names already defined in the namespace; null until initNames first runs, then reused.
     */
    protected HashSet _allNames;
    /**
     * Only doOKBtnPressed sets OK_SELECTED, and only after its checks pass; its no-change path
     * hides the dialog without touching this field.
     */
    protected int _selection = CANCEL_SELECTED;
    protected HTTextField _nameFld;
    protected QueryKAoSOntologyService _ontQueryServ;
    protected OntologyRepositoryService _ontReposServ;
    protected XMLRepository _xmlRepository;
    /**
     * Set by any text change of the property set; OK skips validation only when name, class and
     * properties are all unchanged.
     */
    protected boolean _propsChanged = false;

    public HTOntStructureDialog(
        Frame parent,
        QueryKAoSOntologyService ontQueryServ,
        OntologyRepositoryService ontReposServ,
        XMLRepository xmlRepository,
        String baseClass,
        boolean instanceMode,
        String namespace,
        HTPropertySet propertySet) {

        // Modal, so the setVisible(true) in showDlg does not return until a button hides the
        // dialog.
        super(parent, true);
        _ontQueryServ = ontQueryServ;
        _ontReposServ = ontReposServ;
        _xmlRepository = xmlRepository;
        _baseClass = baseClass;
        _namespace = namespace;
        _propertySet = propertySet;
        getContentPane().setLayout(new GridBagLayout());

        /* Create the container for all components that will be added to the editor */
        _container = new HypertextContainerImpl();

        /** Insert the contents */
        GridBagConstraints gbc = new GridBagConstraints();

        /** Insert the action name component */
        _nameFld = new HTTextField("[Name]");
        _container.addComponent(_nameFld);

        _baseClassBox = new HTComboBox("Class");
        _baseClassBox.setPrefix(" is of type ");

        _baseClassBox.addListener(new HypertextListener() {
            public void textChanged(HypertextComponent comp) {
                // Index 0 is not taken as a class choice, so no targets are loaded for it; a
                // failed lookup is printed and the old targets stay.
                if (_baseClassBox.getSelectedIndex() > 0) {
                    try {
                        _propertySet.setTargets(
                            ClassBuilderUtils.getTCDs(
                                _ontReposServ,
                                (String) _baseClassBox.getSelectedItem()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        _baseClassBox.setRenderer(new HTJenaRenderer());

        _container.addComponent(_baseClassBox);

        _propertySet.addListener(new HypertextListener() {
            public void textChanged(HypertextComponent comp) {
                _propsChanged = true;
            }
        });
        _propertySet.setPrefix(" with ");
        _container.addComponent(_propertySet);

        _editor = new HypertextEditor();
        _editor.setHypertext(_container);

        _editor.setPreferredSize(new Dimension(300, 100));

        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(13, 13, 0, 13);
        gbc.gridwidth = 2;

        JScrollPane sp = new JScrollPane(_editor);
        getContentPane().add(sp, gbc);

        JPanel btnPanel = new JPanel(new GridBagLayout());

        JButton okBtn = new JButton("OK");
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    doOKBtnPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        JButton cancelBtn = new JButton("Cancel");

        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _selection = CANCEL_SELECTED;
                setVisible(false);
            }
        });

        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridx = 0;
        btnPanel.add(okBtn, gbc2);
        gbc2.gridx = 1;
        gbc2.insets = new Insets(0, 5, 0, 0);
        btnPanel.add(cancelBtn, gbc2);

        gbc2.gridx = 0;
        gbc2.anchor = GridBagConstraints.SOUTHEAST;
        gbc2.gridwidth = 2;
        // A large row index keeps the button panel below the editor, which sits in row 0.
        gbc2.gridy = 50;
        gbc2.insets = new Insets(5, 13, 13, 13);
        getContentPane().add(btnPanel, gbc2);

        pack();

        // The class list is filled after pack; a failed subclass query is printed and leaves the
        // combo box with an empty list.
        if (baseClass != null) {
            Vector classList = new Vector();

            try {
                List subClasses = new java.util.ArrayList(_ontReposServ.getSubClassesOf(baseClass));
                for (Iterator it = subClasses.iterator(); it.hasNext();) {
                    classList.addElement(it.next());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            setClassList(classList);
        }
    }

    /**
     * Splits a full name into short name and namespace: for ns#Foo whose short name is Foo, the
     * last index of Foo is 3, so the namespace becomes ns#. If the short name starts at index 0,
     * the namespace is kept.
     */
    protected void setOntStructureName(String name) {
        _name = KAoSPolicyBuilderUtil.getShortName(name);
        int ndx = name.lastIndexOf(_name);
        if (ndx > 0) _namespace = name.substring(0, ndx);
        _nameFld.setText(_name);
    }

    public void setBindings(Hashtable bindings) {
        //TODO: Implement
    }

    public Hashtable getBindings() {
        //TODO: Implement
        return null;
    }

    /**
     * The display HTML is turned into plain text: breaks become newlines, runs of "&nbsp" become a
     * space, tags are dropped, and the uppercase entities are restored.
     */
    public String getTextDescription() {
        return _container
            .getDisplayText()
            .replaceAll("<br>", "\n")
            .replaceAll("&nbsp;*", " ")
            .replaceAll("<[^>]+>", "")
            .replaceAll("&GT;", ">")
            .replaceAll("&LT;", "<");
    }

    /**
     * Sorts the caller's list in place with the string collator before handing it to the combo
     * box.
     */
    public void setClassList(List names) {
        Collections.sort(names, new JTPStringCollator());
        _baseClassBox.setValues(names, true);
    }

    /**
     * Returns OK_SELECTED or CANCEL_SELECTED once the modal dialog is hidden.
     */
    public int showDlg() {
        setVisible(true);
        return _selection;
    }

    protected void initNames() {
        if (_allNames == null) _allNames = initNames(_ontReposServ, _namespace);
    }

    /**
     * Collects the names of properties, instances and classes defined in the namespace, querying
     * with the namespace minus its last character. An unknown namespace yields an empty set
     * silently. Other failures, including a null or empty namespace, are printed and return
     * whatever was gathered so far.
     */
    protected static HashSet initNames(OntologyRepositoryService ontReposServ, String namespace) {
        HashSet allNames = new HashSet();
        try {
            namespace = namespace.substring(0, namespace.length() - 1);
            allNames.addAll(ontReposServ.getPropertiesDefInNamespace(namespace));
            allNames.addAll(ontReposServ.getInstancesDefInNamespace(namespace));
            allNames.addAll(ontReposServ.getClassesDefInNamespace(namespace));
        } catch (QueryState.UnknownNamespaceException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allNames;
    }

    /**
     * Builds a fresh name set on every call, so it sees the repository's current contents.
     */
    public static String generateName(String baseName, OntologyRepositoryService ontReposServ, String namespace) {
        return generateName(baseName, namespace, initNames(ontReposServ, namespace));
    }

    /**
     * Appends _1, _2 and so on to namespace plus short name until a name is free. With namespace
     * ns#, short name Move, and ns#Move_1 and ns#Move_2 taken, it returns ns#Move_3. The full
     * namespace is prepended here, not the trimmed one used for lookups.
     */
    private static String generateName(String baseName, String namespace, HashSet allNames) {
        baseName = KAoSPolicyBuilderUtil.getShortName(baseName);
        int suffix;
        baseName = namespace + baseName + "_";
        for (suffix = 1; allNames.contains(baseName + suffix); suffix++)
            ;
        return baseName + suffix;
    }

    /**
     * Uses the cached name set, so names defined after the first initNames call are not seen.
     */
    protected String generateName(String baseName) {
        initNames();
        return generateName(baseName, _namespace, _allNames);
    }

    protected void doOKBtnPressed() throws Exception {
        // The field's text is trimmed before every comparison and check below.
        String name = _nameFld.getSelectedText().trim();

        // Nothing changed: the dialog closes without altering _selection, so showDlg reports
        // whatever it held before.
        if (name.equals(_name)
            && _baseClassBox.getSelectedItem().equals(_baseClass)
            && !_propsChanged) {
            setVisible(false);
            return;
        }

        String errMsg = null;
        // Checks run in order: class, non-empty name, then XML form and uniqueness. The last two
        // apply only to a renamed entry, so keeping the loaded name skips them.
        if (_baseClassBox.getSelectedIndex() < 1) errMsg = "Please select a base class";
        else if (name.length() == 0) errMsg = "Please enter a name";
        else if (!name.equals(_name)) {
            errMsg = ClassBuilderUtils.checkXMLName(name);
            if (errMsg == null) {
                initNames();
                String fullName = _namespace + name;
                // Uniqueness is tested on namespace plus name, the same form that generateName
                // produces.
                if (_allNames.contains(fullName)) errMsg =
                    "The given name is already in use, please enter a different name";
            }
        }

        // On any error the dialog stays open and shows the message.
        if (errMsg == null) {
            _selection = OK_SELECTED;
            setVisible(false);
        } else
            JOptionPane.showMessageDialog(this, errMsg, "Building Not Completed", JOptionPane.INFORMATION_MESSAGE);
    }
}
