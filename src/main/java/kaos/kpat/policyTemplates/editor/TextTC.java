/*
 * Holds a template's fixed text and keeps it in step with the text field used to edit it. Each
 * editor field listens to its own document and copies the whole document text into the shared text
 * field on every insert or removal. Labels built afterwards therefore show the latest typing, and
 * every editor made by getEditor writes to the same string.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import kaos.kpat.policyTemplates.PolicyTemplate;

public class TextTC implements TemplateComponent {

	private String text;
	
	private class SyncTextField extends JTextField implements DocumentListener {
		
		public SyncTextField(int cols) {
			super(cols);
			getDocument().addDocumentListener(this);
		}
	
		public void insertUpdate(DocumentEvent event) {
			text = getDocumentText(event.getDocument());
		}
	
		public void removeUpdate(DocumentEvent event) {
			insertUpdate(event);
		}

		/**
		 * Attribute-only changes leave the characters unchanged, so nothing needs copying here.
		 */
		public void changedUpdate(DocumentEvent event) { } 
		
		private String getDocumentText(Document d) {
			try {
				return d.getText(0,d.getLength());
			} catch (BadLocationException e) {
				throw new RuntimeException("Problem in implementation of getDocumentText.  Debug it.");
			}
		}
	}
	
	TextTC() {
		text = "";
	}
	
	public Component getEditor() {
		SyncTextField field = new SyncTextField(10);
		// Setting the initial text fires the document listener, which writes the same value back
		// into text.
		field.setText(text);
		return field;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Component getDisplayComponent() {
		return new JLabel(text);
	}

	public Component getDisplayComponent(PolicyTemplate context) {
		return new JLabel(text);
	}
}
