package kaos.kpat.gui.util;

import java.text.CollationKey;
import java.text.Collator;

import kaos.policy.builder.KAoSPolicyBuilderUtil;

/**
 * A java.text.Collator that compares strings by their short names,
 * as given by KAoSPolicyBuilderUtil.getShortName.
 * 
 *
 */
public class JTPStringCollator extends Collator {

	private Collator _collator = Collator.getInstance();
	
	/**
	 * @see java.text.Collator#compare(java.lang.String, java.lang.String)
	 */
	public int compare(String arg0, String arg1) {
		// Sorting is by short name, so strings with different prefixes but the same short name
		// compare as equal.
		String key0 = KAoSPolicyBuilderUtil.getShortName(arg0);
		String key1 = KAoSPolicyBuilderUtil.getShortName(arg1);
		return _collator.compare(key0, key1);
	}

	/**
	 * @see java.text.Collator#getCollationKey(java.lang.String)
	 */
	public CollationKey getCollationKey(String arg0) {
		// The key is made from the full string, not the short name, so keys can order differently
		// from compare.
		return _collator.getCollationKey(arg0);
	}

	/**
	 * @see java.text.Collator#hashCode()
	 */
	public int hashCode() {
		return _collator.hashCode();
	}

}
