package kaos.kpat.gui.hypertext;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import kaos.core.service.directory.DirectoryService;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

/**
 * This class is an extension of HTPropertySet that provides support for building/editing class
 * restrictions.  Subclasses of this class such as HTActionClassPropertySet should be used for
 * building/editing authorization policies but this class can be used for representing communication
 * and speech constraints.
 */
public class HTClassPropertySet extends HTPropertySet
{
    /**
     * Constructor for HTClassPropertySet
     * @param ontInt ontology interface
     * @param ontType the type of ontology
     */
    public HTClassPropertySet(DirectoryService ontInt, String ontType)
    {
        super(ontInt, ontType);
    }

    /*
     *  Fill in the given class builder with the range restrictions of the current properties.
     *
     *  @param classBuilder - class builder being constructed.
     *  @param generatePolicy - whether a policy is being generated.
     *  @throws Exception Any exception thrown when building the restrictions.
     */
    public void getProperties(KAoSOntClassBuilder classBuilder,
       boolean generatePolicy)
       throws Exception
    {
        // Role value maps are skipped and never become range restrictions here.
        for (HTProperty prop : _properties)
        {
           if (prop.isRoleValueMap())
              continue;
           
           String roleName = prop.getName();

            boolean addClass = false;

            if (prop.isXMLDatatype())
            {
                // An XML datatype with no restriction value is stored as a schema under its
                // datatype name, then used as a class range. With a value, its values become range
                // instances. This path needs the ontology interface to be an XMLRepository.
                if (prop.getXMLSchemaRestriction().getValue() == null)
                {
                    addClass = true;
                    XMLSchemaBuilderImpl schemaBuilder = prop.getSchema();
                    String schema = schemaBuilder.convertToSchema();
                    ((XMLRepository) _ontInt).putSchema(
                       schemaBuilder.getCurrentDataTypeName(), schema);
                }
                else
                    addClass = false;
            }
            else
                addClass = prop.isClass();
                
            Set<String> classOrIndInfo = prop.getValues();
            if (addClass)
                // classOrIndInfo is expected to have only one element since the property is a class
                classBuilder.setPropertyRangeClass(roleName,
                   classOrIndInfo.iterator().next(), prop.getRestricitionType());
            else
                for (String classOrInstName : classOrIndInfo)
                    classBuilder.addPropertyRangeInstance(roleName, classOrInstName,
                       prop.getRestricitionType());

            // Applied after the range is set, against the property's target class.
            if (prop.isComplement())
                classBuilder.makeRangeComplement(roleName, prop._tcd.getTargetClassName());
        }
    }

    /*
     *  Set current properties for a given action class.
     */
    public void setProperties(KAoSOntClassBuilder classBuilder)
        throws Exception
    {
        Hashtable<String, HTProperty> propertyHash = new Hashtable<String, HTProperty>();

        int counter = 0;
        for (HTProperty property : _properties)
        {
            String roleName = property.getName();
            if (roleName == null)
            {
                // Unnamed properties get distinct keys such as "emptyProp_0" and "emptyProp_1" so
                // none overwrite another. Unless the builder has a role of that name, they are
                // removed at the end.
                roleName = "emptyProp_" + counter;
                counter ++;
            }
            propertyHash.put(roleName, property);
        }

        // Properties already in the set are reused and taken out of the hash. Anything left
        // afterwards has no role in the builder and is removed. That includes a property named
        // performedBy or hasObligationConstraint, which is never matched.
        for (String roleName : classBuilder.getPropertyNames())
        {
            // we don't want to show up performedBy and hasObligationConstraint properties
            if (!(roleName.equals(ActionConcepts.performedBy()) ||
                roleName.equals(PolicyConcepts.hasObligationConstraint())))
            {
                Vector classOrIndInfo = new Vector();
                String retType = classBuilder.getRestrictionTypeName(roleName);
                boolean isClass = classBuilder.isPropertyRangeBasedOnClass(roleName);
                if (isClass)
                    classOrIndInfo.add(classBuilder.getBasePropertyRangeClass(roleName));
                else
                    classOrIndInfo.addAll(classBuilder.getPropertyRangeInstance(roleName));

                // try to find if we already have a created property for the given one
                // to avoid unnecessary deletion && creation
                HTProperty prop;
                if (propertyHash.containsKey(roleName))
                   prop = propertyHash.remove(roleName);
                else
                {
                   prop = new HTProperty(_ontInt, _ontType);
                   addProperty(prop);
                }

                // set the state of the property according to the retrieved parameters.
                prop.setSelectedProperty(roleName, retType, isClass, classBuilder.isRangeComplement(roleName),
                        classOrIndInfo);
            }
        }

        // some properties have been removed, delete them from the set
        for (HTProperty prop : propertyHash.values())
            removeProperty(prop);
    }

}
