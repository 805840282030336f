package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kaos.kpat.policyTemplates.IntersectionEmptyXcp;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateBuildingNotCompleted;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.kpat.policyTemplates.TemplateComponentValue;

/**
 * Display component must implement returning the component state correctly.
 *
 */
public abstract class ReferenceableTemplateComponent implements
        TemplateComponent, TemplateComponentReference {

    /**
     * Label for this particular RTC
     */
    private String _label;

    /**
     * Its meaning flips with _inclusive: the excluded values when inclusive, otherwise the
     * included ones.
     */
    private List _filter;

    private List _selection;

    /**
     * Transient fields are rebuilt as empty lists by clone and readObject, so they are never null
     * after construction.
     */
    private transient List _bindings;  //contains tcbs

    private transient List _bindingListeners;

    private transient List _templateComponentReferences; //{handles a one to many relationship in the model}
    //used by TC's on their own behalf

    private transient List _displayComponents;

    /**
     * Shared across all subclasses and never reset, so default labels keep counting upward for the
     * life of the JVM.
     */
    private static int componentCount = 0;

    protected boolean _inclusive;

    //constructors
    public ReferenceableTemplateComponent() {
        // Calls an abstract method from the constructor, so subclasses must not rely on their own
        // fields in getTypeLabelString.
        _label = getDefaultLabel();
        _inclusive = false;
        _filter = new ArrayList();
        _selection = new ArrayList();
        _bindings = new ArrayList();
        _bindingListeners = new ArrayList();
        _templateComponentReferences = new ArrayList();
        _displayComponents = new ArrayList();
    }

    private String getDefaultLabel() {
        return getTypeLabelString() + (componentCount++);
    }

    //need to ensure the new clone is 'emptied' of bindings and listeners
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so _filter and _selection are copied here to keep
        // them apart from the original.
        ReferenceableTemplateComponent comp = (ReferenceableTemplateComponent) super.clone();
        comp._filter = new ArrayList(_filter);
        comp._selection = new ArrayList(_selection);
        comp._bindings = new ArrayList();
        comp._bindingListeners = new ArrayList();
        comp._templateComponentReferences = new ArrayList();
        comp._displayComponents = new ArrayList();
        return comp;
    }

    /*
     * Ensure that bindings are not serialized
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The transient lists come back null from deserialization and must be recreated here
        // before any use.
        in.defaultReadObject();
        _bindings = new ArrayList();
        _bindingListeners = new ArrayList();
        _templateComponentReferences = new ArrayList();
        _displayComponents = new ArrayList();
    }

    /**
     * Gets the possible values of this component ignoring exclusive and the selection filter
     */
    public List getPossibleValuesIgnoringFilter() {
        // No bindings means no possible values; an empty list is returned rather than everything.
        if (_bindings.size() == 0)
            return new ArrayList();

        Iterator it = _bindings.iterator();
        TemplateComponentBinding binding = (TemplateComponentBinding) it.next();
        // Copied first so that retainAll does not change the binding's own list. Example: bindings
        // with {a,b,c} and {b,c,d} give {b,c}.
        List possibleValues = new ArrayList(binding.getPossibleValues());
        while (it.hasNext()) {
            binding = (TemplateComponentBinding) it.next();
            possibleValues.retainAll(binding.getPossibleValues());
        }

        return possibleValues;
    }

    /**
     * Used in the display of this component.  Appears correctly in the editor.
     * @return
     */
    public abstract String getTypeLabelString();

    /**
     * When inclusive, the filter holds the excluded values; otherwise it holds the included ones.
     */
    public boolean isInclusive() {
        return _inclusive;
    }

    /**
     * Generally this component is only called from the editor.
     */
    public void setLabel(String s) {
        _label = s;
    }

    /**
     * Please note that this method allows for "illegal selection".  It will be incumbent on any caller who creates an illegal
     * selection to correct it before reuse.
     */
    public void setSelectedValues(List goodValues) {
        // Only warns; the selection is stored even when it is not a subset of the possible values.
        List badValues = new ArrayList(goodValues);
        badValues.removeAll(this.getPossibleValues());
        if (badValues.size() > 0) {
            System.out
                    .println("selection is not a subset of possible values");
        }

        // Stores the caller's list itself, not a copy, so later changes to it change the
        // selection.
        _selection = goodValues;

        alertDisplayComponentsAboutSelectedValuesChange();

        for (Iterator iter = _bindings.iterator(); iter.hasNext();) {
            TemplateComponentBinding tcb = (TemplateComponentBinding) iter
                    .next();
            // Bindings are notified after display components have been updated.
            tcb.valueChanged(null);
        }
    }

    private void alertDisplayComponentsAboutSelectedValuesChange() {
        for (Iterator iter = _displayComponents.iterator(); iter.hasNext();) {
            WeakReference wr = (WeakReference) iter.next();
            Component cmp = (Component) wr.get();
            // Entries whose component has been collected are pruned here.
            if (cmp == null) {
                iter.remove();
            } else {
                handleDisplayComponentSelectionChange(cmp);
            }

        }
    }

    protected abstract void handleDisplayComponentSelectionChange(Component cmp);

    public void haveFilterInclude(TemplateComponentValue tcv)
            throws IntersectionEmptyXcp {
        // A value outside the unfiltered intersection cannot be included or excluded.
        if (getPossibleValuesIgnoringFilter().contains(tcv) == false) {
            throw new IntersectionEmptyXcp();
        }

        if (_inclusive) {
            _filter.remove(tcv);
        } else {
            _filter.add(tcv);
        }
    }

    public void haveFilterExclude(TemplateComponentValue tcv)
            throws IntersectionEmptyXcp {
        if (getPossibleValuesIgnoringFilter().contains(tcv) == false) {
            throw new IntersectionEmptyXcp();
        }

        if (_inclusive) {
            _filter.add(tcv);
        } else {
            _filter.remove(tcv);
        }
    }

    /**
     * Toggles membership only, whatever the mode. The change is not validated against the possible
     * values.
     */
    public void haveFilterSwap(TemplateComponentValue value) {
        if (_filter.contains(value)) {
            _filter.remove(value);
        } else {
            _filter.add(value);
        }
    }

    public void setSelectedValuesForAllTCRs() {
        for (Iterator iter = _templateComponentReferences.iterator(); iter
                .hasNext();) {
            Object obj = iter.next();
            if (obj instanceof ReferenceableTemplateComponent) {
                ReferenceableTemplateComponent rtc = (ReferenceableTemplateComponent) obj;
                rtc.setSelectedValues(getSelectedValues());
            }
        }
    }

    /**
     * Returns the live list, so callers can change the filter directly.
     */
    public List getFilterdValues() {
        return _filter;
    }

    /**
     * Used by the Editor.  Returns a component which indicates to the user
     * That the user may be able to select particular possable values.  Must
     * be able to change the Label etc.  Most often similar in look to a button
     * or a text field, waiting for a button press type action, but not neccisarily.
     * 
     */
    public Component getEditor() {
        return new TemplateComponentEditor(this, _label);
    }

    /**
     * Returns a <b>Swing</b> Component which represents the display of the Reference Template Component.
     * Note that the returned component should implement a way to bind a binding via a PopupBindingMenuController.
     */
    public abstract Component getDisplayComponent(PolicyTemplate pt);

    protected void addDisplayComponent(Component comp) {
        _displayComponents.add(new WeakReference(comp));
    }

    protected void addBindingPopupToDisplayComponent(Component comp,
            PolicyTemplate pt) {
        // The controller gets the live reference list, so later add and remove calls show up in
        // the next popup.
        new PopupBindingMenuController(comp, this, this
                ._templateComponentReferences, (EditablePolicyTemplate) pt);
    }

    //Refs
    public void addTemplateComponentReference(TemplateComponentReference ref) {
        this._templateComponentReferences.add(ref);
    }

    public void removeTemplateComponentReference(TemplateComponentReference ref) {
        this._templateComponentReferences.remove(ref);
    }

    /**
     * Replaces our Current Template Component References with newTCRs
     * @param newTCRs
     * @param pt
     */
    public void setTemplateComponentReferences(List newTCRs, PolicyTemplate pt) {
        
        // The template is null when restoring state; old bindings are then left alone and the list
        // is just replaced.
        if (pt != null && pt instanceof EditablePolicyTemplate) {
            
            //destroy each of the old bindings
            Iterator it = _templateComponentReferences.iterator();
            while (it.hasNext()) {
                EditablePolicyTemplate ept = (EditablePolicyTemplate) pt;
                ept.removeBindingsFrom((TemplateComponentReference) it.next());
            }
            _templateComponentReferences = newTCRs;
        } else { //load, just add in.
            _templateComponentReferences = newTCRs;
        }
    }

    //TemplateComponentReference Interface
    public String getLabel() {
        return _label;
    }

    /**
     * Adds the binding and fires bindingAdded event.
     */
    public void addBinding(TemplateComponentBinding binding)
            throws IntersectionEmptyXcp {
        _bindings.add(binding);
        // A first binding is always accepted. Later ones are rolled back, with no event fired, if
        // the filtered possible values become empty.
        if (_bindings.size() > 1 && getPossibleValues().size() == 0) {
            _bindings.remove(binding);
            throw new IntersectionEmptyXcp();
        }
        fireBindingAdded(binding);
    }

    public void changeBinding(TemplateComponentBinding binding)
            throws IntersectionEmptyXcp {
        /*
         * TODO: at some point this binding could become inconsitant persistance
         * of this relationship is needed _bindings.putAll(); //need ?? not
         * sure that anything actually needs to be done here.
         */
        fireBindingChanged(binding);
    }

    public void removeBinding(TemplateComponentBinding binding) {
        // The removed event is fired even if the binding was not present.
        _bindings.remove(binding);
        fireBindingRemoved(binding);
    }

    /**
     * Possable Values with filter and inclusive properties applied.
     */
    public List getPossibleValues() {

        // Inclusive mode returns a fresh list; exclusive mode returns the filter list itself, so
        // callers must not change it.
        if (_inclusive) {
            List prelim = getPossibleValuesIgnoringFilter();
            prelim.removeAll(_filter);
            return prelim;
        } else {
            return _filter;
        }
    }

    /**
     * Reutrns the values of this templateComponent selected by the user.  The
     * returned list should be a subset of the possable values , as is generally the
     * case.  However, I wouldn't breifly (or even do) assert it too bravely.
     * 
     * A friendly TemplateComponent might at sometime wish to "Pretzel up" the selected
     * values thereby providing an out of sync / invalid set of "selected value"
     */
    public List getSelectedValues() {
        return this._selection;
    }

    public List getBindings() {
        return _bindings;
    }
    
    public void addBindingListener(RTCBindingListener rbl) {
        _bindingListeners.add(rbl);
    }
    public void removeBindingListener(RTCBindingListener rbl) {
        _bindingListeners.remove(rbl);
    }
    
    public Object getState(boolean includeTCRs) {
        return new State(this, includeTCRs);
    }

    public void setState(Object obj) {
        State state = (State) obj;
        state.restore(this);
    }

    /**
     * Each state is matched to the next ReferenceableTemplateComponent from TCs, and invalid ones
     * are reported. States and components must therefore be in the same order, and
     * NoSuchElementException follows if TCs runs out.
     */
    public static TemplateBuildingNotCompleted validate(List states,
            Iterator TCs) {
        TemplateBuildingNotCompleted tbnc = new TemplateBuildingNotCompleted();
        Iterator stateIt = states.iterator();
        while (stateIt.hasNext()) {
            State oneState = (State) stateIt.next();
            //walk TCs looking for the appropriate component
            TemplateComponent obj = (TemplateComponent) TCs.next();
            while (!(obj instanceof ReferenceableTemplateComponent)) {
                obj = (TemplateComponent) TCs.next();
            }
            if (oneState.validate() == false) {

                tbnc.addReason((ReferenceableTemplateComponent) obj);
            }
        }

        return tbnc;
    }

    protected void fireBindingAdded(TemplateComponentBinding binding) {
        Iterator it = _bindingListeners.iterator();
        while (it.hasNext()) {
            RTCBindingListener rtcbl = (RTCBindingListener) it.next();
            rtcbl.bindingAdded(binding);
        }
    }

    protected void fireBindingChanged(TemplateComponentBinding binding) {
        Iterator it = _bindingListeners.iterator();
        while (it.hasNext()) {
            RTCBindingListener rtcbl = (RTCBindingListener) it.next();
            rtcbl.bindingChanged(binding);
        }
    }

    protected void fireBindingRemoved(TemplateComponentBinding binding) {
        Iterator it = _bindingListeners.iterator();
        while (it.hasNext()) {
            RTCBindingListener rtcbl = (RTCBindingListener) it.next();
            rtcbl.bindingRemoved(binding);
        }
    }

    /**
     * A snapshot that holds references to the component's live lists, not copies of them.
     */
    static class State {

        private List _selection;
        private List _templateComponentReferences;

        public State(ReferenceableTemplateComponent rtc, boolean includeTCRs) {
            _templateComponentReferences = null;
            _selection = rtc.getSelectedValues();

            if (!includeTCRs)
                return;
            _templateComponentReferences = rtc._templateComponentReferences;
        }

        public void restore(ReferenceableTemplateComponent rtc) {
            rtc.setSelectedValues(_selection);

            if (_templateComponentReferences == null)
                return;
            rtc.setTemplateComponentReferences(_templateComponentReferences,
                    null);
        }

        public boolean validate() {

            // A state is valid when it has a selection or was captured with references, even if
            // that list is empty.
            if (_selection != null && _selection.size() > 0) {
                return true;//its got selections
            }
            if (_templateComponentReferences != null) {
                return true;//we are bound
            }

            return false;
        }
    }
}
