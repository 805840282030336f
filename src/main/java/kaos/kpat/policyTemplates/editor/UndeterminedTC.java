/*
 * Placeholder template component with no display form. Its editor is a small etched box that
 * carries a popup menu of component kinds. Choosing an entry builds the matching template
 * component and asks the enclosing composition panel to swap it in for the box, so the placeholder
 * replaces itself. Both display methods return null, so a caller must not show this component as
 * it is.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.EtchedBorder;

import kaos.kpat.policyTemplates.PolicyTemplate;

public class UndeterminedTC implements TemplateComponent {

	private static final String COPY_COMPONENT = "copy component";
	
	private static String[] CLASSES = {
		"make text",
		"make radio button",
		"make combo box",
		"make check box",
		"make list panel",
		COPY_COMPONENT
	};
	
	UndeterminedTC() { }
	
	public Component getEditor() {
		return new Editor();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Component getDisplayComponent() {
		return null;
	}

	public Component getDisplayComponent(PolicyTemplate context) {
		return null;
	}

	public static class Editor 
			extends JComponent 
			implements ActionListener {
		public static final int WIDTH = 50;
		public static final int HEIGHT = 17;
		public Editor() {
			super();
			this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			this.setPreferredSize(new Dimension(WIDTH,HEIGHT));
			new PopupMenuController(this,this,CLASSES);		
		}
		
		public void actionPerformed(ActionEvent event) {
			String cmd;
			TemplateComponent tc = null;
			cmd = event.getActionCommand();
			// Each command compared here is one of the CLASSES entries handed to the popup
			// controller. Any unmatched command leaves tc null and nothing changes.
			if("make text".equals(cmd)) {
				tc = new TextTC();
			} else if("make radio button".equals(cmd)) {
				tc = new RadioButtonTC();
			} else if("make combo box".equals(cmd)) {
				tc = new ComboBoxTC();
			} else if("make check box".equals(cmd)) {
				tc = new CheckBoxTC();
			} else if("make list panel".equals(cmd)) {
				tc = new ListPanelTC();
			} else if(COPY_COMPONENT.equals(cmd)) {
				tc = new ComponentTC();
			}
			if(tc == null) return;
				
			// The cast expects the box to sit directly inside a composition panel. The null check
			// covers a box not yet added to any parent.
			PolicyTemplateEditor.TemplateCompositionPanel tcp =
				(PolicyTemplateEditor.TemplateCompositionPanel) this.getParent();
			if(tcp == null) return;
			tcp.swapTC(this,tc);
		}
		
	}
}
