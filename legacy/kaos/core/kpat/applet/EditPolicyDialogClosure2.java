/*
 * Mouse listener that passes each click to the given EditPolicyDialog's doListAllClick; the other
 * mouse callbacks keep the adapter's empty bodies.
 */
package kaos.core.kpat.applet;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

class EditPolicyDialogClosure2 extends MouseInputAdapter
{

    public void mouseClicked(MouseEvent e)
    {
        dialog.doListAllClick(e);
    }

    EditPolicyDialogClosure2(EditPolicyDialog dialog)
    {
        this.dialog = dialog;

        init(dialog);
    }
    
     private final void init(EditPolicyDialog dialog)
    {
    }
    private final EditPolicyDialog dialog;

 }
