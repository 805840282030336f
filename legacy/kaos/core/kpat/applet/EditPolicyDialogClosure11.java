/*
 * Mouse listener bound to an EditPolicyDialog that hands each click event to doListSelectedClick;
 * only mouseClicked is overridden, so other mouse events do nothing.
 */
package kaos.core.kpat.applet;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

class EditPolicyDialogClosure11 extends MouseInputAdapter
{

    public void mouseClicked(MouseEvent e)
    {
        dialog.doListSelectedClick(e);
    }

    EditPolicyDialogClosure11(EditPolicyDialog dialog)
    {
        this.dialog = dialog;

        init(dialog);
    }
    
     private final void init(EditPolicyDialog dialog)
    {
    }
    private final EditPolicyDialog dialog;

 }
