package kaos.core.message;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.agent.JasBean;
import javax.agent.JasBeanVisitor;
import javax.agent.message.AcrNode;
import javax.agent.message.AcrSerializer;

import kaos.core.DefaultJasBean;

import ri.message.JasAcrDefaultSerializer;

/**
 * Base ACR node holding all attributes in a lazily created Hashtable; every accessor treats a null
 * table as empty.
 */
public abstract class JasAcrNode implements AcrNode, Serializable {

  private Hashtable properties;

// ————————————————————————————————————————————————————————————————————————————————
// Public methods
//
// ————————————————————————————————————————————————————————————————————————————————
// Public methods from the JasBean interface
//

//
// Modifying this bean
//

  public void set(String key, Object value) {
    // Hashtable rejects null keys and values; checking first turns that into
    // IllegalArgumentException and leaves the table unchanged.
    check(key);
    check(value);
    if (properties == null) properties = new Hashtable();
    properties.put(key,value);
  }

  public void setAll(JasBean other) {

  // Copies key by key through set, so a null value in other stops the copy partway with earlier
  // keys already stored.
  check(other);
  Enumeration e = other.keys();
  while (e.hasMoreElements()) {
    String key = (String)e.nextElement();
    set(key, other.get(key));
  }
}

//
// Querying this bean
//

  public Object get(String key) {
  // A null key throws even when the table is empty, unlike remove and containsKey.
  check(key);
  if (properties == null) return null;
  else return properties.get(key);
}

  public Object remove(String key){
  if (properties == null) return null;
  return properties.remove(key);
}

  public void removeAll(){
  if (properties == null) return;
  properties.clear();
}

  public boolean containsKey(String key) {
  if (properties == null) return false;
  else return properties.containsKey(key);
}

  public Enumeration keys() {
  // Returns an empty enumeration instead of null so callers can always iterate.
  if (properties == null) return (new Hashtable()).keys();
  else return properties.keys();
}

//
// Visiting this object (Introduced by the JasVisitee interface)
//

public void acceptVisitor(JasBeanVisitor v) { v.visit(this); }

// ————————————————————————————————————————————————————————————————————————————————
// Public methods from the AcrNode interface (actually, methods inherited from the
// JasBean interface that are redefined in the AcrNode interface)
//

//
// Included in the AcrNode interface
//

abstract public void acceptSerializer(AcrSerializer s);

//
// Included in the "AcrNodeView" view of a AcrNode —— methods to query and modify
// the "Properties" reserved attribute, which is structured and treated in a
// specific way by the ACR classes
//

  public void addProperty(String name, AcrNode value) {
    // The nested properties bean is created on first add; reads never create it.
    if (!containsKey("javax.agent.message.node.properties")) set("javax.agent.message.node.properties", new DefaultJasBean());
    ((JasBean)get("javax.agent.message.node.properties")).set(name,value);
  }

  public JasBean getProperties() {
    // Returns a fresh empty bean when none is stored, so changes to the result are not kept on
    // this node.
    if (!containsKey("javax.agent.message.node.properties")) return new DefaultJasBean();
    else return (JasBean)get("javax.agent.message.node.properties");
    }

  public AcrNode getPropertyByName(String name) {
    if (!containsKey("javax.agent.message.node.properties")) return null;
    else return (AcrNode)getProperties().get(name);
  }

// ————————————————————————————————————————————————————————————————————————————————
// Public methods from the Object interface
//

  public int hashCode() {
  // Fixed hash for a node with no table yet; a node whose table was created and then emptied
  // hashes as an empty Hashtable instead.
  if (properties == null) return 0x0f0f0f0f;
  else return properties.hashCode();
}

  public boolean equals(Object other) {
  // Falls back to Object.equals, so two distinct nodes with equal properties are not equal, while
  // hashCode depends on content.
  if (other == this) return true;
  else if (!(other instanceof JasAcrNode)) return false;
  else return super.equals(other);
}

// A default toString implementation that invokes the default serializer.

  public String toString() {
  // Renders through the default serializer; subclasses whose acceptSerializer ignores it produce
  // that serializer's empty output.
  JasAcrDefaultSerializer serializer = new JasAcrDefaultSerializer();
  this.acceptSerializer(serializer);
  return serializer.toString();
}

//
//————————————————————————————————————————————————————————————————————————————————
// Protected helper methods
//
//

protected Object check(Object o) {
  // Returns its argument so it can be used inline.
  if (o == null) throw new IllegalArgumentException();
  else return o;
}

protected boolean equals(Object o1, Object o2) {
  // Null-tolerant comparison: two nulls are equal.
  if (o1 == null) return (o2 == null);
  else return o1.equals(o2);
}


//
//————————————————————————————————————————————————————————————————————————————————

protected JasAcrNode() { super(); }
}
