package kaos.kpat.policyTemplates.editor;

import kaos.kpat.policyTemplates.TemplateComponentBinding;

/**
 * Callback interface for changes to the binding set of a ReferenceableTemplateComponent. Listeners
 * are called in registration order on the thread that changed the binding.
 */
public interface RTCBindingListener {

    /**
     * Informs the listener that a binding has occurred to this RTC.
     * @param binding bound TC binding
     */
	public void bindingAdded(TemplateComponentBinding binding);
    
    /**Informs the listener that a binding has changed.  Including if .equals changes since mutating it would
     * change the return of .hashCode() and .equals()
     * 
     * @param binding
     */
	public void bindingChanged(TemplateComponentBinding binding);
    
    /**
     * informs the listener that a binding has been removed
     * 
     * @param binding
     */
	public void bindingRemoved(TemplateComponentBinding binding);
}
