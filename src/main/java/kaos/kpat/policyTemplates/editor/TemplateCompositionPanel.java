package kaos.kpat.policyTemplates.editor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.StringReader;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import kaos.core.util.UniqueIdentifier;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.gui.util.ClassBuilderUtils;

/**
 * Panel holding an instruction label and underline button on row 0, the hypertext editor filling
 * row 10, and a label below it; the button wraps the selected text in an anchor carrying a uid.
 */
public class TemplateCompositionPanel extends JPanel {

	private JButton _underlineBtn;
	private HypertextEditor _htEditor;

	private final JLabel _belowLabel;

	public TemplateCompositionPanel(final HTTemplateEditor editor) {
		_htEditor = editor;

		this.setLayout(new GridBagLayout());

		_underlineBtn = new JButton("<html><u>U</u></html>");
		_underlineBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				/////////////////////////////////////////////////////////////////////////////////////
				// First parse the selection, textbox text, and cursor position from the text box. //
				/////////////////////////////////////////////////////////////////////////////////////

				// First, get the selection and the first & last index.
				String selected = _htEditor.getSelectedText();
				// With no selection there is nothing to underline, so the editor text is left
				// untouched.
				if(selected == null) return;
				String trimmed = selected.trim();
				// These offsets count visible characters only; tag lengths are added back to them
				// below before they can index the markup.
				int start = _htEditor.getSelectionStart() + selected.indexOf(trimmed);
				int end = start + trimmed.length();
				selected = trimmed;

				// Get long html text string (straight from text box).
				String htmlString = _htEditor.getText();

				// Now we strip out linebreaks added for formatting.
				BufferedReader br = new BufferedReader(new StringReader(htmlString.replaceAll("<br>", "\n")));
				// Head lines are dropped; body lines are joined so the result holds the body
				// markup without the line breaks used for formatting.
				String htmlTemp = null;
				StringBuffer textBuffer = new StringBuffer();

				try {

					boolean inHead = false;
					boolean inBody = false;
					while((htmlTemp = br.readLine()) != null) {

						String htmlLine = htmlTemp.trim();

						// When we reach the head, remove the stuff inside it.
						if(htmlLine.equals("<head>")) {
							inHead = true;
							continue;
						}
						if(htmlLine.equals("</head>")) {
							inHead = false;
							continue;
						}
						if(htmlLine.equals("<body>")) {
							inBody = true;
							continue;
						}
						if(htmlLine.equals("</body>")) {
							// Anything after the closing body tag is ignored, including the
							// closing html tag.
							break;
						}

						// We don't want to let the cursor count newlines in the head.
						if(inHead && htmlLine.length() == 0 && htmlTemp.length() != 0) {
							// A head line that is only whitespace still moved the caret, so both
							// offsets are pulled back by one for it.
							start += -1;
							end += -1;
						}

						// Append text.
						if(inBody) {
							// Unless we're at the beginning of the buffer, keep a blank line as a
							// paragraph break and a leading space as a single space.
							if(!(textBuffer.length() == 0)) {
								// A blank line becomes a paragraph break, and a line that started
								// with a space keeps one space before it; neither applies to the
								// first line appended.
								if(htmlLine.length() == 0) { textBuffer.append("\n\n"); }
								else if(htmlTemp.startsWith(" ")) {
									textBuffer.append(" ");
								}
							}
							textBuffer.append(htmlLine);
						}
					}
				}
				catch (Exception ex) { ex.printStackTrace(); return; }

				String textString = textBuffer.toString();
				// Non-breaking space entities become a placeholder tag plus a plain space, so tag
				// scanning sees one character where the view shows one and counts the rest as a tag.
				String strippedString = textString.replaceAll("&#160;", "<   > ");

				/////////////////////////////////////////////////////////////////////////////////////////////
				// At this point, textString is the body text with its tags, and strippedString is the   //
				// same with non-breaking spaces replaced; its tags are removed below.                   //
				/////////////////////////////////////////////////////////////////////////////////////////////

				// fix cursor by adding the length of all tags that occur before it
				int newStart = start;
				int newEnd = end;

				// Make up a uid to be associated with the next blob of selected text.
				String uid = UniqueIdentifier.GenerateUID();
				// Kept to tell whether uid still holds the fresh value, meaning no existing anchor
				// has yet supplied one.
				String oldUID = uid;
				int oldStart; 
				int oldEnd;
				int tagStart = 0;

				// Find anchor-tag uid's for selected text.
				while((tagStart = strippedString.indexOf("<")) >= 0) {
					int tagEnd = strippedString.indexOf(">", tagStart);

					if(tagEnd < 0) {
						System.err.println(
								"tagEnd not found after position " + 
								tagStart + " in " + strippedString
						);
						// An unclosed tag makes the offsets unreliable, so the edit is abandoned.
						return;
					}

					int tagLength = tagEnd - tagStart + 1;

					if(tagStart < start) {
						newStart += tagLength;
					}

					// Tags at or past the selection end shift neither offset and end the scan.
					if(tagStart >= end) {
						break;
					}

					newEnd += tagLength;

					if(tagStart >= start) {
						// If it's the first anchor at or after start,
						// look for the tag's uid.  If it's not the
						// first tag we come to at or after start then
						// we are overriding the old uid value with the
						// newest.
						if(uid.equals(oldUID)) {
							// Locate the anchor and the end of its uid.
							oldStart = strippedString.indexOf("<a href=", tagStart);
							oldEnd = strippedString.indexOf("\">", oldStart + 9); 
							// Make sure this is an anchor start tag and not just a
							// discardable stray.  If it's the latter then we don't
							// want to use the uid included inside it.
							if((oldStart == tagStart)) {
								// Also, if the start and end tags of the old
								// uid are the same as the current selection,
								// repeatedly selecting the same underlined
								// text will serve to remove the underlining.
								int closeTag = strippedString.indexOf("</a>");
								// When the selection exactly matches an existing anchor's text,
								// the uid is cleared so the text is reinserted without a link,
								// toggling underlining off.
								if((tagStart == start) && (closeTag - (oldEnd+2) == end - start)) {
									// Turn off oldUID flag so we won't include a link when we're done. 
									uid = null;
								} else {
									// An anchor at the selection start contributes its own uid, so
									// the link identity is kept.
									uid = strippedString.substring(oldStart+9, oldEnd);
								}
							}
							else if(oldStart >= 0 && oldStart < end) {
								// The first anchor found later inside the selection has its uid
								// reused.
								uid = strippedString.substring(oldStart+9, oldEnd);
							}
						}
					}


					// Now chop tag out and let's continue the loop.
					strippedString = 
						strippedString.substring(0, tagStart) +
						strippedString.substring(tagEnd + 1);
				}

				///////////////////////////////////////////////////////////////////////
				// Now for inserting the selected text into the body text.          //
				///////////////////////////////////////////////////////////////////////

				String textStringPlusUID = selected;
				if(uid != null) {
					textStringPlusUID = "<a href=\"" + uid + "\">" + textStringPlusUID + "</a>"; 
				}

				// newStart and newEnd now index textString with its tags, so the selected span,
				// tags included, is replaced by the new fragment.
				String newString = "<html><head></head><body>" + textString.substring(0,newStart) + 
				textStringPlusUID + textString.substring(newEnd) + "</body></html>";

				// Newlines are turned back into breaks so the paragraph breaks added while parsing
				// survive.
				_htEditor.setText(newString.replaceAll("\n", "<br>"));
			}

		});

		JLabel topLabel = new JLabel(
			"Write in the space below, and underline words which will become variables:"
		);
		ClassBuilderUtils.setBoldFont(topLabel);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 0;
		gbc.gridx = 0;
		this.add(topLabel,gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 1;
		this.add(_underlineBtn,gbc);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		// Row 10 leaves a gap after row 0; GridBagLayout ignores empty rows, and the label below
		// goes in row 11.
		gbc.gridy = 10;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		this.add(new JScrollPane(_htEditor),gbc);

		_belowLabel = 
			new JLabel("Right-click underlined words to link values below:");
		ClassBuilderUtils.setBoldFont(_belowLabel);
		gbc.gridy++;

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		
		this.add(_belowLabel, gbc);
	}
	
	/** Sets the text of the label below the editor. */
	public void setBelowText(String text) {
		_belowLabel.setText(text);
	}
}
