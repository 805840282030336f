/*
 * Static helpers for class-builder screens: bold fonts, label-like text areas, sorted property
 * descriptions from an OntologyService, readable text for role value maps and XML Schema
 * restrictions, name checking, and walks up the AWT parent chain. The methods keep no state apart
 * from the logger, so they can be called in any order. Pattern sentences go through getHTMLRegex,
 * and centerDialog finds its reference window with getFrameForComponent.
 */
package kaos.kpat.gui.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;
import kaos.core.util.Logger;
import kaos.kpat.gui.xmlSchema.StringRestrictionPanel;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

/**
 * Miscellaneous methods used in implementing
 * KAoSClassBuilders.
 * 
 *
 */
public abstract class ClassBuilderUtils {

	public static final String TO_CLASS_STRING = "is subset of";
	
	public static final String HAS_CLASS_STRING = "contains at least one";
	
	private static Logger _logger = Logger.getLogger(ClassBuilderUtils.class);
	
	/**
	 * Keeps the component's font family and size and changes only the style to bold; the component
	 * itself is left alone, unlike in setBoldFont.
	 */
	public static Font getBoldFontForComponent(Component comp) {
		Font ret = null;
		Font cmpFont = comp.getFont();
		ret = new Font(cmpFont.getName(), Font.BOLD, cmpFont.getSize());
		return ret;
	}
	
	public static void setBoldFont(Component comp) {
		comp.setFont(getBoldFontForComponent(comp));
	}
	
	/**
	 * Puts a point size into one of seven bands: up to 8 gives 0, up to 10 gives 1, up to 12 gives
	 * 2, up to 14 gives 3, up to 18 gives 4, up to 24 gives 5, and anything larger keeps the
	 * default 6. For example, 13 returns 3 and 30 returns 6.
	 */
	public static int getHTMLFontSizeIndex(int fontSize) {
		int ret = 6;
		if (fontSize <= 8) {
			ret = 0;
		}
		else if (fontSize <= 10) {
			ret = 1;
		}
		else if (fontSize <= 12) {
			ret = 2;
		}
		else if (fontSize <= 14) {
			ret = 3;
		}
		else if (fontSize <= 18) {
			ret = 4;
		}
		else if (fontSize <= 24) {
			ret = 5;
		}
		return ret;
	}
	
	/**
	 * Returns a JTextArea that is instantiated with a
	 * Font based off the default JLabel's font, but is
	 * enabled with setLineWrap and disabled with
	 * setEditable
	 * 
	 * @return a wrapping label
	 */
	public static JTextArea getWrappingLabel() {
		JTextArea ret = new JTextArea();
		ret.setLineWrap(true);
		// A fresh JLabel's font, and below a fresh JPanel's background, make the read-only,
		// borderless text area look like a plain label that wraps whole words.
		ret.setFont(new JLabel().getFont());
		ret.setWrapStyleWord(true);
		ret.setEditable(false);
		ret.setBorder(null);
		ret.setBackground(new JPanel().getBackground());
		return ret;
	}
	
	/**
	 * Turns each property of the named class into a (property name, range name) description,
	 * sorted by TCDCollator. A null class description gives an empty vector, and exceptions from
	 * the service propagate.
	 */
	public static Vector<ActionPropertyDescription> getTCDs(OntologyService os, String ontClassName) throws Exception {
		Vector<ActionPropertyDescription> ret = new Vector<ActionPropertyDescription>();
		OntClassDescription ocd = os.getClassDesc(ontClassName);
		if (ocd != null) {
			for (OntClassPropertyDescription ocpd : ocd.getAllProperties()) {
				ret.add(new ActionPropertyDescription(ocpd.getPropertyName(), ocpd.getRangeName()));
			}
		}
		Collections.sort(ret, new TCDCollator());
		return ret;
	}
	
	/**
	 * Builds "domain path, map type, range path" from the given role's side of the map, with each
	 * path element shortened and joined by " -> ". Both paths must be non-empty, because
	 * firstElement throws on an empty Vector.
	 */
	public static String getRVMStrForRole(String fullRoleClassName, KAoSRoleValueMap rvm) {
		String ret = new String();
		
		// We copy these away, just in case we have to switch the domain/range 
		// by looking at map type.
		Vector<String> domain = new Vector<String>(rvm.getFirstPath());
		Vector<String> range = new Vector<String>(rvm.getSecondPath());
		String mapType = rvm.getMapType();
		
		// When the role is not at the head of the first path, the paths are swapped so that the
		// role's side prints first. The two containment directions are swapped as well, so the
		// sentence keeps its meaning; any other map type stays as it is.
		if (!domain.firstElement().equals(fullRoleClassName)) {
			Vector<String> tmp = domain; domain = range; range = tmp;
			if (mapType.equals(KAoSRoleValueMapImpl.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP)) {
				mapType = KAoSRoleValueMapImpl.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP;
			}
			else if (mapType.equals(KAoSRoleValueMapImpl.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP)) {
				mapType = KAoSRoleValueMapImpl.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP;
			}
		}
		// Only the domain loses its first element, the role class; the range keeps its own. For
		// example, domain [Role, hasTarget] and range [Target] print "hasTarget", then the map
		// type, then "Target".
		domain.removeElementAt(0);
		
		// Now we build the domain and range strings
		// Domain....
		Iterator<String> it = domain.iterator();
		while (it.hasNext()) {
			ret += KAoSPolicyBuilderUtil.getShortName(it.next());
			if (it.hasNext()) {
				ret += " -> ";
			}
		}
		// When the domain held only the role, no leading space is added, and the text starts with
		// the map type.
		if (ret.length() > 0) {
			ret += " ";
		}
		ret += mapType + " ";
		// Range....
		it = range.iterator();
		while (it.hasNext()) {
			ret += KAoSPolicyBuilderUtil.getShortName(it.next());
			if (it.hasNext()) {
				ret += " -> ";
			}
		}
		return ret;
	}

	public static String getHypertextStringForSchema(XMLSchemaBuilderImpl sb) {
		return getHypertextStringForSchema(sb, false);
	}

	/**
	 * Builds an HTML phrase such as "are within the range 1 &LT;= X &LT; 10"; singular switches
	 * "are" to "is", and a data type or restriction set that matches no branch gives an empty
	 * string.
	 */
	public static String getHypertextStringForSchema(XMLSchemaBuilderImpl sb, boolean singular) {
		// Only the part after the last '#' is compared, so a full type name ending in "#integer"
		// counts as "integer".
		String dataType = sb.getBaseDataTypeName();
		int lastHash = dataType.lastIndexOf("#");
		if (lastHash > -1) {
			dataType = dataType.substring(lastHash+1);
		}
		String ret = new String("");
		String numVal = "are";
		if (singular) {
			numVal = "is";
		}
		Vector<String> currentRestrictionNames = sb.getCurrentRestrictionNames();
		if (dataType.equals("integer") || dataType.equals("positiveInteger") || dataType.equals("nonNegativeInteger") || 
				dataType.equals("decimal") || dataType.equals("float")) {
			ret += numVal + " ";
			// Exactly two restrictions are read as a lower and an upper bound. With any other
			// count, each bound that is present is appended on its own; for example, minExclusive
			// 0 alone gives "are &GT; 0".
			if (currentRestrictionNames.size() == 2) {
				ret += "within the range ";
				if (currentRestrictionNames.contains("minInclusive")) {
					ret += sb.getRestrictionValue("minInclusive") + " &LT;= ";
				}
				else if (currentRestrictionNames.contains("minExclusive")) {
					ret += sb.getRestrictionValue("minExclusive") + " &LT; ";
				}
				ret += "X";
				if (currentRestrictionNames.contains("maxInclusive")) {
					ret += " &LT;= " + sb.getRestrictionValue("maxInclusive");
				}
				else if (currentRestrictionNames.contains("maxExclusive")) {
					ret += " &LT; " + sb.getRestrictionValue("maxExclusive");
				}
			}
			else {
				if (currentRestrictionNames.contains("minInclusive")) {
					ret += "&GT;= " + sb.getRestrictionValue("minInclusive");
				}
				else if (currentRestrictionNames.contains("minExclusive")) {
					ret += "&GT; " + sb.getRestrictionValue("minExclusive");
				}
				if (currentRestrictionNames.contains("maxInclusive")) {
					ret += "&LT;= " + sb.getRestrictionValue("maxInclusive");
				}
				else if (currentRestrictionNames.contains("maxExclusive")) {
					ret += "&LT; " + sb.getRestrictionValue("maxExclusive");
				}
			}
		}
		else if (dataType.equals("string")) {
			// Only the first matching case is described, in this order: length, both length
			// bounds, a single bound, then pattern.
			if (currentRestrictionNames.contains("length")) {
				ret += numVal + " exactly " + sb.getRestrictionValue("length") + " characters long";
			}
			else if (currentRestrictionNames.contains("minLength") && currentRestrictionNames.contains("maxLength")) {
				ret += numVal + " between " + sb.getRestrictionValue("minLength") + " and "
						+ sb.getRestrictionValue("maxLength") + " characters long";
			}
			else if (currentRestrictionNames.contains("minLength")) {
				ret += numVal + " at least " + sb.getRestrictionValue("minLength") + " characters long";
			}
			else if (currentRestrictionNames.contains("maxLength")) {
				ret += numVal + " at most " + sb.getRestrictionValue("maxLength") + " characters long";
			}
			else if (currentRestrictionNames.contains("pattern")) {
				// A pattern replaces everything built so far, including the "is"/"are" prefix,
				// with StringRestrictionPanel's sentence made HTML-friendly.
				ret = getHTMLRegex(StringRestrictionPanel.getStringForPatternRestriction(sb.getRestrictionValue("pattern"), singular));
			}
		}
		else if (dataType.equals("boolean")) {
			if (currentRestrictionNames.contains("pattern")) {
				ret += numVal + " " + sb.getRestrictionValue("pattern");
			}
		}
		return ret;
	}

	/**
	 * Spaces become non-breaking spaces so the sentence stays on one line in HTML, and angle
	 * brackets become entities so that they show as characters and are not read as tags. No
	 * replacement adds a character that a later replacement changes again.
	 */
	public static String getHTMLRegex(String patternAsSentence) {
		return patternAsSentence.replaceAll(" ", "&nbsp;").replaceAll(">", "&gt;").replaceAll("<", "&lt;");
	}

	/**
	 * Gives the same restrictions in plain text inside braces, for example "{integer :: 1 <= X <
	 * 10}" or "{string :: 2 <= length <= 8}". Numeric bounds print whenever they are present; no
	 * bounds gives "{integer :: X}", and an unmatched type gives "{date :: }".
	 */
	public static String getStringForSchema(XMLSchemaBuilderImpl sb) {
		String dataType = sb.getBaseDataTypeName();
		int lastHash = dataType.lastIndexOf("#");
		if (lastHash > -1) {
			dataType = dataType.substring(lastHash+1);
		}
		String ret = new String("{" + dataType);
		ret += " :: ";
		Vector<String> currentRestrictionNames = sb.getCurrentRestrictionNames();
		if (dataType.equals("integer") || dataType.equals("positiveInteger") || dataType.equals("nonNegativeInteger") || 
				dataType.equals("decimal") || dataType.equals("float")) {
			if (currentRestrictionNames.contains("minInclusive")) {
				ret += sb.getRestrictionValue("minInclusive") + " <= ";
			}
			else if (currentRestrictionNames.contains("minExclusive")) {
				ret += sb.getRestrictionValue("minExclusive") + " < ";
			}
			ret += "X";
			if (currentRestrictionNames.contains("maxInclusive")) {
				ret += " <= " + sb.getRestrictionValue("maxInclusive");
			}
			else if (currentRestrictionNames.contains("maxExclusive")) {
				ret += " < " + sb.getRestrictionValue("maxExclusive");
			}
		}
		else if (dataType.equals("string")) {
			if (currentRestrictionNames.contains("length")) {
				ret += "length == " + sb.getRestrictionValue("length");
			}
			else if (currentRestrictionNames.contains("minLength") || currentRestrictionNames.contains("maxLength")) {
				if (currentRestrictionNames.contains("minLength")) {
					ret += sb.getRestrictionValue("minLength") + " <= ";
				}
				ret += "length";
				if (currentRestrictionNames.contains("maxLength")) {
					ret += " <= " + sb.getRestrictionValue("maxLength");
				}
			}
			else if (currentRestrictionNames.contains("pattern")) {
				ret += "regex = " + sb.getRestrictionValue("pattern");
			}
		}
		else if (dataType.equals("boolean")) {
			if (currentRestrictionNames.contains("pattern")) {
				ret += sb.getRestrictionValue("pattern");
			}
		}
		ret += "}";
		return ret;
	}

	
   /**
    * Returns null when the name is acceptable and a user message otherwise. Anything java.net.URI
    * can parse is accepted; only unparsable names, such as ones containing a space, go through the
    * XML-name rules.
    */
   public static String checkXMLName(String name) {
      String ret = null;
      try {
			new URI(name);
      }
		catch (URISyntaxException e) {
			_logger.logMessage("This is not URI " + name, 4);
			if (name.toLowerCase().startsWith("xml")) {
				ret = "The name must not begin with 'xml' or 'XML' or any combination";
			} else {
				// The first character must be an ASCII letter or '_', and each later one a letter,
				// digit, '-', '_' or '.'. For example, "my name" stops at the space with the third
				// message.
				char c = name.charAt(0);
				if (!(('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || c == '_')) {
					ret = "The name must begin with a letter or an underscore";
				} else {
					for (int i = 1; i < name.length(); i++) {
						c = name.charAt(i);
						if ((!(('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || c == '_' || ('0' <= c && c <= '9') || c == '-' || c == '.'))) {
							ret = "The name has gto be a correct URI if not it can only contain letters, digits, dashes, underscores, and periods";
							return ret;
						}
					}
				}
			}
		}
		return ret;
   }
	
	/**
	 * Uses only the Frame's size: for an 800x600 frame and a 400x200 preferred dialog size, the
	 * location becomes (200, 200). Without a Frame ancestor the dialog is not moved.
	 */
	public static void centerDialog(JDialog dialog) {
		Frame frame = getFrameForComponent(dialog);
		if (frame == null) {
			return;
		}
		Rectangle frameBounds = frame.getBounds();
		dialog.setLocation(
				(frameBounds.width - dialog.getPreferredSize().width) / 2,
				(frameBounds.height - dialog.getPreferredSize().height) / 2
		);
	}
	
	/**
	 * Starts at the component's parent, not the component itself, and returns the first Dialog
	 * found, or null if there is none.
	 */
	public static Dialog getParentDialog(Component component) {
		Component tmp = component.getParent();
		while (tmp != null) {
			if (tmp instanceof Dialog) {
				break;
			}
			else {
				tmp = tmp.getParent();
			}
		}
		return((Dialog)tmp);
	}

	/**
	 * Does the same walk as getParentDialog but stops at the first Frame.
	 */
	public static Frame getFrameForComponent(Component component) {
		Component tmp = component.getParent();
		while (tmp != null) {
			if (tmp instanceof Frame) {
				break;
			}
			else {
				tmp = tmp.getParent();
			}
		}
		return((Frame)tmp);
	}
}
