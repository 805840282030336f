package kaos.kpat.gui.hypertext;

import kaos.kpat.applet.KPATApplet;

/**
 * An editor component that is bound to one property and refreshed when its value changes.
 */
public interface HTPropertyEditor extends HypertextComponent {
    /** Initialize the editor with the property and applet to be edited */
    public void initialize(HTProperty tcd, KPATApplet applet);
    
    /** Notifies the editor that the edited value has changed. */
    public void valueChanged(); 
}
