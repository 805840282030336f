package kaos.ontology.util;

import java.util.StringTokenizer;

import jtp.fol.Symbol;

public class JTPStringFormatUtils {
	/**
	 * Splits at the first '#'. "ns#Foo" becomes the symbol "Foo" in namespace "ns#", and a string
	 * without '#' is the name in namespace "#". Null is returned as is.
	 */
	public static String convertStringToJTPFormat(String convertedString) {
		if (convertedString == null) return convertedString;
		
		int indexOfConvertedStr = convertedString.indexOf('#');
		String resultedString;
		if (indexOfConvertedStr == -1) {
			resultedString = Symbol.newSymbol(convertedString, "#").toString();
		} else {
			resultedString = Symbol.newSymbol(convertedString.substring(indexOfConvertedStr + 1),
											  convertedString.substring(0, indexOfConvertedStr + 1)).toString();
		}
		
		return resultedString;
	}
	
	/** JTP have two different string forms one is represented like 
	 *   |http://...#ontologyClass|
	 * 	  and the other is used in Symbol namaspace and stays like ::ontologyClass
	 * The other convertion is used to convert one of thos forms to the formal string,
	 * e.g, http://...#ontologyClass
	 */
	public static String convertJTPFormatToString(String convertedString) { 
		StringTokenizer myTokenizer = new StringTokenizer(convertedString, "|:", true);
		String currentToken;
		String resultString = new String("");
		boolean skipNextColon = false;
		
		while (myTokenizer.hasMoreTokens()) {
			currentToken = myTokenizer.nextToken();
			
			// Each '|' flips the flag, so a ':' directly after one bar is dropped. Any other token
			// clears the flag.
			if (currentToken.equals("|")) {
				if (skipNextColon == false)
					skipNextColon = true;
				else 
					skipNextColon = false;
				continue;
			} else if (currentToken.equals(":") && skipNextColon)
				continue;
			
			resultString += currentToken;
			skipNextColon = false;
		}
		
		if (resultString.length() == 0) return resultString;
		
		// A leading '#' left over from the bare "#" namespace is removed.
		if (resultString.charAt(0) == '#')
			resultString = resultString.substring(1);
		
		return resultString;
	}
	
	// strip off namespace from URI string
	public static String getLocalNameFromJTPString(String jtpString) {
		StringTokenizer myTokenizer = new StringTokenizer(jtpString, "|#:", true);
		
		String currentToken;
		boolean foundHash = false;
		
		while (myTokenizer.hasMoreTokens()) {
			currentToken = myTokenizer.nextToken();
			
			if (currentToken.equals("#")) {
				foundHash = true;
			}
			
			// Returns the first token after a ':' that follows a '#', skipping further colons and
			// bars. Without such a pair the result is empty.
			if (currentToken.equals(":") && foundHash) {
				while (true) {
					if (!myTokenizer.hasMoreTokens()) {
						break;
					}
					currentToken = myTokenizer.nextToken();				
					if (!currentToken.equals(":") && !currentToken.equals("|")) {
						return currentToken;
					}	
				}
			}		
		}
		return "";
	}
}
