package kaos.core.message;

import javax.agent.JasSerializer;
import javax.agent.message.AcrLocator;
import javax.agent.message.AcrSerializer;

public class JasAcrLocator extends JasAcrNode implements AcrLocator {

// ————————————————————————————————————————————————————————————————————————————————
// Public methods
//
// ————————————————————————————————————————————————————————————————————————————————
// Public methods from the AcrLocator interface
//

  public String getAddress() { return (String)get("javax.agent.locator.transport-address"); }
  /**
   * The address is trimmed before storage; a null address throws NullPointerException from trim.
   */
  public void setAddress(String a) { set("javax.agent.locator.transport-address", a.trim()); }

// ————————————————————————————————————————————————————————————————————————————————
// Public methods from the AcrNode interface (actually, methods inherited from the
// JasBean interface that are redefined in the AcrLocator interface)
//

  public void acceptSerializer(JasSerializer serializer) { serializer.serialize(this); }
  /**
   * Locators go through serializeLocator so the serializer can emit them differently from plain
   * nodes.
   */
  public void acceptSerializer(AcrSerializer serializer) { serializer.serializeLocator(this); }

//
//————————————————————————————————————————————————————————————————————————————————

  public JasAcrLocator() { super(); }
  /**
   * Runs the no-argument constructor first so the property table is ready before setAddress writes
   * to it.
   */
  public JasAcrLocator(String url) { this(); setAddress(url); }
}
