package kaos.core.kpat.models;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import kaos.core.util.AttributeMsg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.UniqueIdentifier;

/**
 * ModelPolicy is a representation of
 * a KAOS policy which is used in the runtime.
 * Each policy lists its name, the number of domain
 * items which are a part of the policy, and is single valued or not.
 */
public class ModelPolicy implements iModelPolicy, Serializable, Cloneable {

	// The policy ID
	private String _id;
	// The policy name
	private String _name;
	// The policy description
	private String _description;
	// The policy scope.
	private String _scope;
	// The policy subject ID.
	private String _subjectId;
	// The policy subject name. 
	private String _subjectName;
	// The policy target id.
	private String _targetId;
	// The policy target name.
	private String _targetName;
	// The policy type.
	private String _type;
	// Is the policy in force.
	private boolean _inForce;
	// Is this policy a fixed set. 
	private boolean _isFixedSet;
	// Is the policy single-valued
	private boolean _isSingleValued;
	/*
	 * An instance of a policy has a list of attributes,
	 * each of which carries its own selected state.
	 */
	private ModelAttributeList _attributeList;

	/**
	 * clone method comment.
	 * @see Object
	 */
	public Object clone() {
		// Not a plain copy: the copy constructor gives the clone a fresh unique ID and rebuilt
		// attributes.
		return new ModelPolicy(this);
	}
	/**
	 * Convert this policy into a PolicyMsg object to be passed to
	 * a runtime object.
	 * @return PolicyMsg
	 */
	public PolicyMsg toPolicyMsg() {
		// PolicyMsg takes the flags in the order inForce, fixedSet, singleValued. This differs
		// from this class's constructor, which takes singleValued before fixedSet.
		PolicyMsg msg = 
			new PolicyMsg(_id, _name, _description, 
						_scope, _subjectId, _subjectName, _targetId, _targetName,
						_type, _inForce, _isFixedSet, _isSingleValued);
		// Transfer the attributes to the policy message.
		Iterator iter = _attributeList.iterator();
		// Each attribute is converted to its own message, selected or not.
		while (iter.hasNext()) {
			ModelAttribute modelAtt = (ModelAttribute)iter.next();
			AttributeMsg attMsg = modelAtt.toAttributeMsg();
			msg.setAttribute(attMsg);
		}
		return msg;
	}
	/**
	 * Return the sorted, comma separated names of the selected attributes.
	 */
	public String selectedAttributesString() {

		// Sort the selected attributes.
		TreeSet selectedNames = new TreeSet();
		// The TreeSet sorts the names and drops duplicate names.
		Iterator iter = _attributeList.iterator();
		while (iter.hasNext()) {
			ModelAttribute att = (ModelAttribute)iter.next();
			if (att.isSelected()) {
				selectedNames.add(att.getName());
			}
		}

		// Construct a list of selected attributes.
		StringBuffer buffer = new StringBuffer();
		// A separator is written only before the second and later names. For example, selected "b"
		// and "a" give "a, b", and no selected attributes give "".
		boolean formatList = false;
		iter = selectedNames.iterator();
		while (iter.hasNext()) {
			if (formatList) {
				buffer.append(", "); // Add a list separator.
			}
			String name = (String)iter.next();
			buffer.append(name);
			formatList = true;
		}
		return buffer.toString();
	}
	/**
	 * getDomainItemCount method comment.
	 * @see iModelPolicy
	 */
	public int getDomainItemCount() {
		// Counts every attribute, selected or not.
		return _attributeList.size();
	}
	/**
	 * getAttributeList method comment.
	 * @see iModelPolicy
	 */
	public ModelAttributeList getAttributeList() {
		return _attributeList;
	}
	/**
	 * setAttributeList method comment.
	 */
	public void setAttributeList(ModelAttributeList attributes) {
		// Stored by reference, so later edits to the passed set show up in this policy.
		_attributeList = attributes;
	}
	/**
	 * Get the policy ID.  
	 * @return String
	 */
	public String getID() {
		return _id;
	}
	/**
	 * setID method comment.
	 */
	public void setID(String id) {
		_id = id;
	}
	/**
	 * getName method comment.
	 * @see iModelPolicy
	 */
	public String getName() {
		return _name;
	}
	/**
	 * setName method comment.
	 */
	public void setName(String name) {
		_name = name;
	}
	/**
	 * getScope method comment.
	 * @return String
	 */
	public String getScope() {
		return _scope;
	}
	/**
	 * setScope method comment.
	 */
	public void setScope(String scope) {
		_scope = scope;
	}
	/**
	 * getSubjectID method comment.
	 */
	public String getSubjectID() {
		return _subjectId;
	}
	/**
	 * setSubjectID method comment.
	 */
	public void setSubjectID(String subjectId) {
		_subjectId = subjectId;
	}
	/**
	 * getSubjectName method comment.
	 */
	public String getSubjectName() {
		return _subjectName;
	}
	/**
	 * setSubjectName method comment.
	 */
	public void setSubjectName(String subjectName) {
		_subjectName = subjectName;
	}
	/**
	 * getTargetID method comment.
	 */
	public String getTargetID() {
		return _targetId;
	}
	/**
	 * setTargetID method comment.
	 */
	public void setTargetID(String targetId) {
		_targetId = targetId;
	}
	/**
	 * getTargetName method comment.
	 */
	public String getTargetName() {
		return _targetName;
	}
	/**
	 * setTargetName method comment.
	 */
	public void setTargetName(String targetName) {
		_targetName = targetName;
	}
	/**
	 * getType method comment.
	 */
	public String getType() {
		return _type;
	}
	/**
	 * setType method comment.
	 */
	public void setType(String type) {
		_type = type;
	}
	/**
	 * setInForce method comment.
	 * @see iModelPolicy
	 */
	public void setInForce(boolean inForce) {
		_inForce = inForce;
	}
	/**
	 * isInForce method comment.
	 * @see iModelPolicy
	 */
	public boolean isInForce() {
		return _inForce;
	}
	/**
	 * setSingleValued method comment.
	 * @see iModelPolicy
	 */
	public void setSingleValued(boolean isSingleValued) {
		_isSingleValued = isSingleValued;
	}
	/**
	 * isSingleValued method comment.
	 * @see iModelPolicy
	 */
	public boolean isSingleValued() {
		return _isSingleValued;
	}
	/**
	 * setFixedSet method comment.
	 * @see iModelPolicy
	 */
	public void setFixedSet(boolean isFixedSet) {
		_isFixedSet = isFixedSet;
	}
	/**
	 * isFixedSet method comment.
	 * @see iModelPolicy
	 */
	public boolean isFixedSet() {
		return _isFixedSet;
	}
	/**
	 * getDescription method comment.
	 */
	public String getDescription() {
		return _description;
	}
	/**
	 * setDescription method comment.
	 */
	public void setDescription(String description) {
		_description = description;
	}
	/**
	 * toString method comment.
	 */
	public String toString() {
		return _name;
	}
	/**
	 * ModelPolicy
	 * Create a ModelPolicy from a policy definition.
	 * @param id
	 * @param name
	 * @param description
	 * @param scope
	 * @param subjectID
	 * @param subjectName
	 * @param targetID
	 * @param targetName
	 * @param type
	 * @param inForce
	 * @param singleValued
	 * @param fixedSet
	 * @param attributeList
	 */
	public ModelPolicy(
			String id,
			String name,
			String description,
			String scope,
			String subjectID,
			String subjectName,
			String targetID,
			String targetName,
			String type,
			boolean inForce,
			boolean singleValued,
			boolean fixedSet,
			ModelAttributeList attributeList) {

		super();

		_id = id;
		_name = name;
		_description = description;			
		_scope = scope;
		_subjectId = subjectID;
		_subjectName = subjectName;
		_targetId = targetID;
		_targetName = targetName;
		_type = type;
		_inForce = inForce;
		_isSingleValued = singleValued;
		_isFixedSet = fixedSet;
		// The attribute set is kept by reference, not copied.
		_attributeList = attributeList;
	}
	/**
	 * ModelPolicy
	 * Convert a PolicyMsg into a ModelPolicy. 
	 * @param PolicyMsg
	 */
	public ModelPolicy(PolicyMsg msg) {
		super();

		// The subject name is read from the message along with the other fields.
		_id = msg.getId();
		_name = msg.getName();
		_description = msg.getDescription();			
		_scope = msg.getScope();
		_subjectId = msg.getSubjectId();
		_subjectName = msg.getSubjectName();
		_targetId = msg.getTargetId();
		_targetName = msg.getTargetName();
		_type = msg.getPolicyType();
		_inForce = msg.isInForce();
		_isSingleValued = msg.isSingleValued();
		_isFixedSet = msg.isFixedSet();
		
		// Copy attributes.
		Vector attList = msg.getAttributes();
		// Attributes are rebuilt into a fresh set from the message's Vector. A message with no
		// attributes gives an empty set, not null.
		_attributeList = new ModelAttributeList(); 
		for (int i = 0; i < attList.size(); i++) {
			AttributeMsg att = (AttributeMsg)attList.elementAt(i);
			_attributeList.add(new ModelAttribute(att));
		}
	}
	/**
	 * ModelPolicy
	 * Create a ModelPolicy from another.  The copy gets a new ID.
	 * @param ModelPolicy
	 */
	public ModelPolicy(ModelPolicy policy) {
		
		super();

		// Each copy gets its own ID, so a clone never matches the original by ID.
		_id = new UniqueIdentifier().toString(); // A policy instance has its own ID.
		// new String throws NullPointerException if the source has a null name or description.
		_name = new String(policy.getName());
		_description = new String(policy.getDescription());			
		_scope = policy.getScope();
		_subjectId = policy.getSubjectID();
		_subjectName = policy.getSubjectName();
		_targetId = policy.getTargetID();
		_targetName = policy.getTargetName();
		_type = policy.getType();
		_inForce = policy.isInForce();
		_isSingleValued = policy.isSingleValued();
		_isFixedSet = policy.isFixedSet();
		
		// Copy the attributes.
		Iterator iter = policy.getAttributeList().iterator();
		// Each attribute is recreated so that the copy's selection state is independent. The
		// values are still shared.
		_attributeList = new ModelAttributeList(); 
		while (iter.hasNext()) {
			ModelAttribute att = (ModelAttribute)iter.next();
			_attributeList.add(new ModelAttribute(att.getName(), att.getValue(), att.isSelected()));
		}
	}
}
