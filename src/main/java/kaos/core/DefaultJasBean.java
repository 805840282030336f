/*
 * Keeps a JasBean's named properties in a Hashtable that is created on the first write and rejects
 * null keys and values. Reads, key listings and removals treat a bean without a table as empty.
 * setAll copies another bean entry by entry through set, so the same null checks apply to it.
 * Equality and hashing are delegated to the table.
 */
package kaos.core;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.agent.JasBean;
import javax.agent.JasBeanVisitor;

public class DefaultJasBean implements JasBean, Serializable
{
  //==================================================
  // Properties
  
  private Hashtable properties ;
  
  //==================================================
  // Methods
  
  public void set (String key, Object value)
  {
    // Both checks throw IllegalArgumentException before the table is touched, so a rejected call
    // leaves the bean unchanged.
    check (key) ;
    check (value) ;
    
    // Until this first write the table is null, and every read path checks for that.
    if (properties == null) properties = new Hashtable () ;
    properties.put (key, value) ;
  }
  
  public void setAll (JasBean bean)
  {
    check (bean) ;
    
    Enumeration list = bean.keys () ;
    while (list.hasMoreElements())
    {
      // Keys from the source bean are cast to String, so a key of any other type throws
      // ClassCastException.
      String key = (String)list.nextElement () ;
      set (key, bean.get (key)) ;
    }
  }
  
  public Object get (String key)
  {
    check (key) ;
    if (properties == null) return null ;
    return properties.get (key) ;
  }
  
  public boolean containsKey (String key)
  {
    if (properties == null) return false ;
    return properties.containsKey (key) ;
  }
  
  public Enumeration keys ()
  {
    // Returns an empty enumeration instead of null, so callers such as removeAll can loop without
    // a check.
    if (properties == null) return new Hashtable().keys() ;
    return properties.keys () ;
  }
  
  public Object remove (String key)
  {
    if (properties == null) return null ;
    return properties.remove (key) ;
  }
  
  public void removeAll ()
  {
    Enumeration list = keys() ;
    while (list.hasMoreElements())
    {
      String key = (String)list.nextElement () ;
      remove (key) ;
    }
  }
  
  public void acceptVisitor (JasBeanVisitor visitor)
  {
    visitor.visit (this) ;
  }
  
  //==================================================
  // Essential methods for the collections framework
  // Easy because we can depend on the implementation
  // of Hashtable
  
  public int hashCode ()
  {
    // A bean that never had a value set hashes to a fixed constant instead of to an empty table's
    // hash code.
    if (properties == null) return 0xF0F0F0F ;
    return properties.hashCode () ;
  }
  
  public boolean equals (Object object)
  {
    if (object == this) return true ;
    if (!(object instanceof DefaultJasBean)) return false ;
    
    DefaultJasBean other = (DefaultJasBean)object ;
    // Two beans without tables are equal, but a bean without a table never equals one that has a
    // table, even an empty one.
    return equals (properties, other.properties) ;
  }
  
  //==================================================
  // Internal methods
  
  protected Object check (Object object)
  {
    if (object == null) throw new IllegalArgumentException() ;
    return object ;
  }
  
  protected boolean equals (Object object1, Object object2)
  {
    return object1 == null
    ? object2 == null
    : object1.equals (object2) ;
  }
}
