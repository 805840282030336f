/*
 * Checked exception for a symbol that cannot be found, with or without a message.
 */
package KAoS.Util;

public class SymbolNotFoundException extends Exception {

  public SymbolNotFoundException() {
    super();
  }

  public SymbolNotFoundException(String s) {
    super(s);
  }

}
