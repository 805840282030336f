/*
 * Copies property rows between this property set and an OntInstanceDescription. getProperties
 * writes each row as a property whose values are converted to strings. setProperties adds one row
 * for each stored property.
 */
package kaos.kpat.gui.hypertext;

import java.util.Iterator;
import java.util.Vector;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.service.directory.DirectoryService;

public class HTInstancePropertySet extends HTPropertySet
{
	public HTInstancePropertySet( DirectoryService ontServ, String baseClass )
	{
		super( ontServ, baseClass, true );
	}
	public void getProperties( OntInstanceDescription instanceBuilder ) throws Exception
	{
		for( Iterator it = _properties.iterator() ; it.hasNext() ; )
		{
			HTProperty prop = (HTProperty)it.next();
			OntPropertyDescription newProp = new OntPropertyDescriptionImpl( prop.getName() );

			for (Iterator valIter = prop.getValues().iterator(); valIter.hasNext();) {
				Object dataValue = valIter.next();
				// Every value is stored through toString, whatever type the row holds.
				newProp.addValue(dataValue.toString());
			}
			instanceBuilder.addProperty( newProp );
		}
	}
	public void setProperties( OntInstanceDescription instanceBuilder ) throws Exception
	{

		
		for (Iterator it = instanceBuilder.getProperties().iterator(); it.hasNext();)
		{
			OntPropertyDescription prop = (OntPropertyDescription)it.next();
			HTProperty newProp = addProperty();
			
			// Each loaded property is shown with the "AllValuesFromRestriction" kind, both flags
			// false, and its values copied into a new Vector.
			newProp.setSelectedProperty( 
					prop.getName(),
					"AllValuesFromRestriction",
					false,
					false,
					new Vector(prop.getValues()) );
		}
	}
}
