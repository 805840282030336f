/*
 * Builds an HTTemplateEditor with no hypertext containers and a TemplateCompositionPanel on top of
 * it, then loads HTML whose text has two non-breaking spaces. It selects the word "two" and clicks
 * the panel's buttons to link it. It checks that the editor's plain text is unchanged and that the
 * HTML wraps just that word in an anchor, with the non-breaking spaces written as numeric
 * entities.
 */
package kaos.kpat.policyTemplates.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import kaos.kpat.gui.hypertext.HypertextContainer;

import org.junit.Test;

/** Underlining words of a template text in the template editor (needs a display, e.g. xvfb-run). */
public class TemplateCompositionPanelTest {

    @Test
    public void underlineAfterNonBreakingSpacesLinksTheSelectedWord() throws Exception {
        assumeFalse("no display", GraphicsEnvironment.isHeadless());
        final String[] result = new String[3];
        // All Swing work runs on the event thread. Results come out through the array, and
        // exceptions are rethrown unchecked so that invokeAndWait passes them on and the test
        // fails.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    HTTemplateEditor editor = new HTTemplateEditor(new JPanel()) {
                        public List<HypertextContainer> getHypertextContainers() {
                            return new ArrayList<HypertextContainer>();
                        }
                        public void handleLinkTo(String varBinding) {}
                        public void handleLinkFinished(String varBinding) {}
                    };
                    TemplateCompositionPanel panel = new TemplateCompositionPanel(editor);
                    editor.setText("<html><head></head><body>a&nbsp;&nbsp;b two three</body></html>");
                    result[0] = editor.getDocument().getText(0, editor.getDocument().getLength());
                    // Offsets come from the document text, where each &nbsp; is a single
                    // character, so the selection covers "two" even though the HTML source is
                    // longer.
                    int start = result[0].indexOf("two");
                    editor.select(start, start + 3);
                    // Every JButton that is a direct child of the panel is clicked, not just one
                    // picked by its label.
                    for (Component c : panel.getComponents())
                        if (c instanceof JButton)
                            ((JButton) c).doClick();
                    result[1] = editor.getDocument().getText(0, editor.getDocument().getLength());
                    result[2] = editor.getText();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(result[0], result[1]);
        assertTrue(result[2], result[2].matches("(?s).*a&#160;&#160;b <a href=\"[^\"]+\">two</a> three.*"));
    }
}
