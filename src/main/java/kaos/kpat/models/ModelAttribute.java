/*
 * A named attribute with an optional value and a selection flag that converts to and from
 * AttributeMsg. Ordering and toString use only the name, so two attributes with equal names
 * compare as 0 whatever their values or flags.
 */
package kaos.kpat.models;

import java.io.Serializable;

import kaos.core.util.AttributeMsg;

/**
 * Model for an attribute.
 *
 *
 *
 */
public class ModelAttribute
    implements iModelAttribute, Serializable, Comparable
{
    private String name_;
    private boolean isSelected_;
    private Object value_ = null;

    // constructor
    public ModelAttribute(String name, boolean isSelected)
    {
        // new String(name) stores a distinct String object, and a null name throws
        // NullPointerException here; setName stores its argument directly.
        name_ = new String(name);
        this.isSelected_ = isSelected;
    }

    public ModelAttribute(String name, Object value, boolean isSelected)
    {
        this(name, isSelected);
        this.value_ = value;
    }

    public ModelAttribute(AttributeMsg attMsg)
    {
        // Copies name, value and flag from the message; toAttributeMsg does the reverse with the
        // same three fields.
        this(attMsg.getName(), attMsg.getValue(), attMsg.isSelected());
    }

    public AttributeMsg toAttributeMsg()
    {
        return new AttributeMsg(this.name_,
                                this.value_,
                                this.isSelected_);
    }

    public void setValue(Object o)
    {
        value_ = o;
    }

    public Object getValue()
    {
        return value_;
    }

    public boolean isSelected()
    {
        return isSelected_;
    }

    public void setSelected(boolean isSelected)
    {
        this.isSelected_ = isSelected;
    }

    public String getName()
    {
        return name_;
    }

    public void setName(String name)
    {
        this.name_ = name;
    }

    public String toString()
    {
        return name_;
    }

    /**
     * Orders lexicographically by name, so "alpha" against "beta" gives a negative result; any
     * argument that is not a ModelAttribute raises ClassCastException.
     */
    public int compareTo(Object o) throws ClassCastException
    {
        if(o instanceof ModelAttribute)
        {
            return this.name_.compareTo(
                ((ModelAttribute)o).getName());
        }
        else
        {
            throw new ClassCastException();
        }
    }
}
