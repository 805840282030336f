/*
 * Tests static helpers of StringRestrictionPanel: escaping a literal value for use in a regular
 * expression, describing a pattern restriction in words, and detecting regex metacharacters.
 */
package kaos.kpat.gui.xmlSchema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Turning the string restriction panel's choices into patterns and back. */
public class StringRestrictionPanelTest {

    @Test
    public void aValueWithABracketIsEscapedOnce() {
        // Only the opening bracket gets a backslash, since a lone closing bracket is literal in
        // Java regex; the next assertion shows the escaped form still matches the original text.
        assertEquals("\\[draft]", StringRestrictionPanel.escapeForRegex("[draft]", true));
        assertTrue("[draft]".matches(StringRestrictionPanel.escapeForRegex("[draft]", true)));
    }

    @Test
    public void theMatchAnythingPatternIsDescribed() {
        assertEquals("matches the regular expression \".*\"",
                StringRestrictionPanel.getStringForPatternRestriction(".*", true));
    }

    @Test
    public void aPatternStartingWithADotIsARegex() {
        assertTrue(StringRestrictionPanel.containsMetaChars(".ext"));
    }
}
