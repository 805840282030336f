package kaos.kpat.policyTemplates;

import kaos.core.util.SubjectMsg;
import kaos.kpat.applet.KPATApplet;

/**
 * This is a template for specifying policy elements that is modeled after
 * a policy wizard.  This template takes the user through step-by-step
 * guide to specifying the policy elements.
 * 
 * 
 */
public class WizardPolicyTemplate extends HypertextPolicyTemplate {
	
	public static final String NAME = "Policy Wizard";
	public static final String DESC = "A step-by-step dialog to easily create new policies";

    public WizardPolicyTemplate() {
        super();
    }
    
    public void createPolicy(SubjectMsg subject) throws Exception {
    	// The superclass step runs first; if it throws, the wizard dialog is never shown.
    	super.createPolicy(subject);

        HTPolicyWizard wizard = new HTPolicyWizard(KPATApplet.getAppletFrame(), this);
        // Any result other than 1 falls through, and the policy is then created normally.
        int result = wizard.showDialog();
        // 1 means the dialog was cancelled
        if(result == 1) {
        	//need to throw an exception out here to indicate that
        	//the policy shouldn't be instantiated...
        	throw new Exception("cancelSelected");
        }
    }

    /**
     * Returns the name of this policy template.
     */
    public String getName()
    {
        return NAME;
    }

    /**
     * Returns the description of this policy template.
     */
    public String getDescription() {
         return DESC;
    }
}
