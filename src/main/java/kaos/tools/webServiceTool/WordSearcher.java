package kaos.tools.webServiceTool;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Highlights every occurrence of a word in a text component, replacing the highlights of an
 * earlier search.
 */
public class WordSearcher {

	protected JTextComponent _comp;

	protected Highlighter.HighlightPainter _painter =
		new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);

	public WordSearcher(JTextComponent comp) {
		_comp = comp;
	}

	/** Returns the offset of the first match, or -1 if there is none. */
	public int search(String word) {
		int firstOffset = -1;
		Highlighter highlighter = _comp.getHighlighter();
		// Only this searcher's highlights are removed; highlights painted by others stay.
		for (Highlighter.Highlight h : highlighter.getHighlights()) {
			if (h.getPainter() == _painter)
				highlighter.removeHighlight(h);
		}
		// A null or empty word just clears the highlights.
		if (word == null || word.length() == 0)
			return -1;
		String content;
		try {
			Document d = _comp.getDocument();
			// Both the text and the word are lowercased, so matching ignores case.
			content = d.getText(0, d.getLength()).toLowerCase();
		}
		catch (BadLocationException e) {
			return -1;
		}
		word = word.toLowerCase();
		int lastIndex = 0;
		while ((lastIndex = content.indexOf(word, lastIndex)) != -1) {
			int endIndex = lastIndex + word.length();
			try {
				highlighter.addHighlight(lastIndex, endIndex, _painter);
			}
			catch (BadLocationException e) {
				// outside the text: ignore
			}
			if (firstOffset == -1)
				firstOffset = lastIndex;
			// The search resumes after each match, so matches never overlap: "aa" in "aaaa"
			// matches at 0 and 2.
			lastIndex = endIndex;
		}
		return firstOffset;
	}
}
