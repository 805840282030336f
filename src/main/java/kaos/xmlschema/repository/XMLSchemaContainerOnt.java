/*
 * Converts a named XML Schema datatype definition to an ontology model and back.
 * getXMLSchemaOntModel parses the definition with a schema builder and describes it as an
 * individual with a basic type and one facet individual per supported restriction.
 * getXMLSchemaContainer reads those properties into a fresh builder, derives a datatype named by
 * the model's structure id, and writes it back as schema text. The two static methods share no
 * state, and failures give an empty model or null rather than an exception.
 */
package kaos.xmlschema.repository;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.XMLSchemaConcepts;
import kaos.xmlschema.util.XMLSchemaBuilder;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

import org.relaxng.datatype.DatatypeException;

/**
 * 
 * <p>Title: XMLSchemaContainerOnt </p>
 * <p>Description: Utilities to convert representations
 * of selected XSD types to and from OWL-based ontologies</p>
 *
 */
public class XMLSchemaContainerOnt {
	
	public static SerializableOntModelImpl getXMLSchemaOntModel(XMLSchemaContainer xsc) {
		
		// The spec leaves its other parts null and uses the ontology language currently selected.
		OntModelSpec ontModelSpecRDF
		  = new OntModelSpec(null, null, null, OntologyLanguageTagSelector.getCurrentOntologyLanguage());
		SerializableOntModelImpl xmlSchemaModel = new SerializableOntModelImpl(ontModelSpecRDF,null);
		Vector<String> schema = new Vector<String>();
		schema.addElement(xsc.getSchemaDefinition());
		XMLSchemaBuilder schemaBuilder;
		try {
			// Only the container's own definition is given to the builder, not any base
			// definitions.
			schemaBuilder = new XMLSchemaBuilderImpl(schema);
		} catch (DatatypeException e) {
			// A definition the builder rejects yields the empty model, with no individual and no
			// structure id.
			return xmlSchemaModel;
		}
		String schemaName = xsc.getSchemaName();
		// The normalized name names the individual, prefixes the facet individuals and becomes the
		// structure id.
		schemaName = NamespaceValidator.validateURI(schemaName);
		Individual ind = xmlSchemaModel.createIndividual(schemaName, xmlSchemaModel.createClass(XMLSchemaConcepts.XMLSchemaDatatype()));
		String dataType = schemaBuilder.getBaseDataTypeName();
		if (dataType != null) {
			ind.addProperty(xmlSchemaModel.createDatatypeProperty(XMLSchemaConcepts.hasBasicType()), dataType);
		}
		List<String> restrictions = schemaBuilder.getCurrentRestrictionNames();
		// Facets are written in a fixed order and numbered only as they occur: a schema with
		// minInclusive and maxLength gives individuals name+"F1" and name+"F2". Restrictions other
		// than these eight are not written.
		if (restrictions.size() > 0) {
			int count = 1;
			Individual facetInd = null;
			ObjectProperty facet = xmlSchemaModel.createObjectProperty(XMLSchemaConcepts.hasFacet());
			DatatypeProperty facetValue = xmlSchemaModel.createDatatypeProperty(XMLSchemaConcepts.facetValue());
			if (restrictions.contains("minInclusive")) {
				OntClass str = xmlSchemaModel.createClass(XMLSchemaConcepts.MinInclusiveFacet());	
				// Every facet individual shares the schema name as prefix, so the counter is what
				// keeps their names distinct within one model.
				facetInd = xmlSchemaModel.createIndividual(schemaName+'F'+count,str);
				facetInd.addProperty(facetValue, schemaBuilder.getRestrictionValue("minInclusive"));
				ind.addProperty(facet, facetInd);
				count++;
			}
			if (restrictions.contains("minExclusive")) {
				OntClass str = xmlSchemaModel.createClass(XMLSchemaConcepts.MinExclusiveFacet());	
				facetInd = xmlSchemaModel.createIndividual(schemaName+'F'+count,str);
				facetInd.addProperty(facetValue, schemaBuilder.getRestrictionValue("minExclusive"));
				ind.addProperty(facet, facetInd);
				count++;
			}
			if (restrictions.contains("maxInclusive")) {
				OntClass str = xmlSchemaModel.createClass(XMLSchemaConcepts.MaxInclusiveFacet());	
				facetInd = xmlSchemaModel.createIndividual(schemaName+'F'+count,str);
				facetInd.addProperty(facetValue, schemaBuilder.getRestrictionValue("maxInclusive"));
				ind.addProperty(facet, facetInd);
				count++;
			}
			if (restrictions.contains("maxExclusive")) {
				OntClass str = xmlSchemaModel.createClass(XMLSchemaConcepts.MaxExclusiveFacet());	
				facetInd = xmlSchemaModel.createIndividual(schemaName+'F'+count,str);
				facetInd.addProperty(facetValue, schemaBuilder.getRestrictionValue("maxExclusive"));
				ind.addProperty(facet, facetInd);
				count++;
			}
			if (restrictions.contains("length")) {
				OntClass str = xmlSchemaModel.createClass(XMLSchemaConcepts.LengthFacet());	
				facetInd = xmlSchemaModel.createIndividual(schemaName+'F'+count,str);
				facetInd.addProperty(facetValue, schemaBuilder.getRestrictionValue("length"));
				ind.addProperty(facet, facetInd);
				count++;
			}
			if (restrictions.contains("minLength")) {
				OntClass str = xmlSchemaModel.createClass(XMLSchemaConcepts.MinLengthFacet());	
				facetInd = xmlSchemaModel.createIndividual(schemaName+'F'+count,str);
				facetInd.addProperty(facetValue, schemaBuilder.getRestrictionValue("minLength"));
				ind.addProperty(facet, facetInd);
				count++;
			}
			if (restrictions.contains("maxLength")) {
				OntClass str = xmlSchemaModel.createClass(XMLSchemaConcepts.MaxLengthFacet());	
				facetInd = xmlSchemaModel.createIndividual(schemaName+'F'+count,str);
				facetInd.addProperty(facetValue, schemaBuilder.getRestrictionValue("maxLength"));
				ind.addProperty(facet, facetInd);
				count++;
			}
			if (restrictions.contains("pattern")) {
				OntClass str = xmlSchemaModel.createClass(XMLSchemaConcepts.PatternFacet());	
				facetInd = xmlSchemaModel.createIndividual(schemaName+'F'+count,str);
				facetInd.addProperty(facetValue, schemaBuilder.getRestrictionValue("pattern"));
				ind.addProperty(facet, facetInd);
				count++;
			}
		}
		// getXMLSchemaContainer reads the datatype name back from this id.
		xmlSchemaModel.setOntologyStructureId(schemaName);
		return xmlSchemaModel;
	}
	
	/**
	 * Returns null when the model cannot be described, has no basic type, holds a base type the
	 * builder rejects, or the derivation fails.
	 */
	public static XMLSchemaContainer getXMLSchemaContainer(SerializableOntModelImpl som) {
		
		String schemaName = som.getOntologyStructureId();
		OntInstanceDescription od = null;
		try {
			od = new OntInstanceDescriptionImpl(som);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
		if (od == null)
			return null;
		
		// The builder starts with no datatype; its base comes only from the hasBasicType value.
		XMLSchemaBuilder schemaBuilder = new XMLSchemaBuilderImpl((XSDatatype)null);
		OntPropertyDescription basicType = od.getProperty(XMLSchemaConcepts.hasBasicType());

		if (basicType != null) {
			String value;
			try {
				value = od.getProperty(XMLSchemaConcepts.hasBasicType()).getFirstValue();
				// Keeps the local name, so "ns#integer" becomes "integer".
				int indP = value.indexOf("#");
				if (indP >= 0) {
					value = value.substring(value.indexOf("#")+1);
				}
				schemaBuilder.setBaseDataType(value);
			} catch (DatatypeException e) {
				return null;
			}
			Iterator propDescs = od.getProperties().iterator();
			OntPropertyDescription propDesc;
			while(propDescs.hasNext()) {
				propDesc = (OntPropertyDescription) propDescs.next();
				// Only hasFacet values described as instances carrying a facetValue are used; the
				// facet kind comes from that instance's first type, and unknown kinds are ignored.
				if (propDesc.getName().equals(XMLSchemaConcepts.hasFacet())) {
					Iterator vals = propDesc.getValues().iterator();
					while(vals.hasNext()) {
						value = (String)vals.next();
						if (propDesc.getValueDescForValue(value) != null) {
							if (propDesc.getValueDescForValue(value) instanceof OntInstanceDescription) {
								OntInstanceDescription facetOD = (OntInstanceDescription)propDesc.getValueDescForValue(value);
								if (facetOD.getProperty(XMLSchemaConcepts.facetValue()) != null) {
									value = facetOD.getProperty(XMLSchemaConcepts.facetValue()).getFirstValue();
									if (value == null)
										continue;
									String type = facetOD.getFirstType();
									try {
										if (type.equals(XMLSchemaConcepts.MaxExclusiveFacet()))
											schemaBuilder.setRestrictionValue("maxExclusive", value);
										else if (type.equals(XMLSchemaConcepts.MinExclusiveFacet()))
											schemaBuilder.setRestrictionValue("minExclusive", value);
										else if (type.equals(XMLSchemaConcepts.MinInclusiveFacet()))
											schemaBuilder.setRestrictionValue("minInclusive", value);
										else if (type.equals(XMLSchemaConcepts.MaxInclusiveFacet()))
											schemaBuilder.setRestrictionValue("maxInclusive", value);
										else if (type.equals(XMLSchemaConcepts.LengthFacet()))
											schemaBuilder.setRestrictionValue("length", value);
										else if (type.equals(XMLSchemaConcepts.PatternFacet()))
											schemaBuilder.setRestrictionValue("pattern", value);
										else if (type.equals(XMLSchemaConcepts.MinLengthFacet()))
											schemaBuilder.setRestrictionValue("minLength", value);
										else if (type.equals(XMLSchemaConcepts.MaxLengthFacet()))
											schemaBuilder.setRestrictionValue("maxLength", value);
									} catch (DatatypeException e) {
										// A facet value the builder rejects is dropped instead of
										// failing the whole conversion.
										continue;
									}							
								}
							}
						}
					}
				}
			}
			// If setting the base left no datatype name, there is nothing to derive from and null
			// is returned.
			if (schemaBuilder.getBaseDataTypeName() == null) {
				return null;
			}
			try {
				// Splits the id at '#': "ns#Age" gives namespace "ns" and local name "Age"; with
				// no '#', z is -1, so the namespace is empty and the local name is the whole id.
				int z = schemaName.indexOf('#');
				schemaBuilder.deriveDataType(schemaName.substring(0, Math.max(z, 0)),schemaName.substring(z+1));
			} catch (DatatypeException e) {
				return null;
			}
			// The stored name is the one the builder reports after derivation, with its definition
			// produced by convertToSchema.
			return new XMLSchemaContainer(schemaBuilder.getCurrentDataTypeName(),schemaBuilder.convertToSchema());
		}
		// A model without hasBasicType gives null.
		return null;
	}
}
