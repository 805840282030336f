/*
 * Dialog for creating a new ontology class or editing an existing one. Each constructor funnels
 * into the full one, which passes the namespace "urn:KAoSGeneratedClass#" and an
 * HTClassPropertySet to HTOntStructureDialog. Without a class builder, the dialog starts empty.
 * With one, it loads the builder's name, main superclass and properties. getResult builds a new
 * class builder from the current field values.
 */
package kaos.kpat.gui.hypertext;

import java.awt.Frame;
import java.util.Vector;

import kaos.core.csi.query.QueryKAoSOntologyService;
import kaos.core.service.directory.DirectoryService;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.xmlschema.repository.XMLRepository;

public class HTEditClassDialog extends HTOntStructureDialog {
	public HTEditClassDialog(Frame owner, TunnelClient serviceRegistry, String baseClass)
	{
		// The one TunnelClient is passed as the ontology query service, the directory and the
		// repository.
		this(owner, serviceRegistry, serviceRegistry, serviceRegistry, baseClass, null, false, null);
	}

	
	
	public HTEditClassDialog( Frame owner,
							  QueryKAoSOntologyService ontServ,
							  DirectoryService registrar,
							  XMLRepository ontReposServ,
							  String baseClass )
	{
		this( owner, ontServ, registrar, ontReposServ, baseClass, null, false, null );
	}

	

	public HTEditClassDialog(Frame owner, TunnelClient ontologyService, String baseClass, KAoSOntClassBuilder classBuilder)
	{
		this(owner, ontologyService, ontologyService, ontologyService, baseClass, classBuilder, false, null);
	}

	
	
	public HTEditClassDialog( Frame owner,
							  QueryKAoSOntologyService ontServ,
							  DirectoryService registrar,
							  XMLRepository ontReposServ,
  							  String baseClass,
							  KAoSOntClassBuilder classBuilder,
							  boolean isAgent,
							  Vector namespaces )
	{
		super( owner, ontServ, registrar, ontReposServ, baseClass, false, "urn:KAoSGeneratedClass#", new HTClassPropertySet( registrar, null ) );
		_classBuilder = classBuilder;
		if ( null == classBuilder )
		{
			setTitle( "New Class" );
			// isAgent matters only when creating a class: it preselects the base class and fills
			// in a name generated from it.
			if ( isAgent )
			{
				_baseClassBox.setSelectedItem( baseClass );
				setOntStructureName( generateName( baseClass ) );
			}
		}
		else
		{
			setTitle( "Edit Class" );
			try
			{
				setOntStructureName( classBuilder.getClassName() );
				_baseClassBox.setSelectedItem(classBuilder.getMainSuperClass());
				( (HTClassPropertySet)_propertySet ).setProperties( classBuilder );
				// Loading the builder's properties must not count as a user edit, so the flag is
				// cleared afterwards.
				_propsChanged = false;
			}
			catch( Exception x )
			{
				// If loading fails, the stack trace is printed and the dialog stays usable with
				// whatever had been filled in.
				x.printStackTrace();
			}
		}
	}
	public KAoSOntClassBuilder getResult()
	{
		boolean generatedUniqueName = false;
		// The full class name is the namespace followed by the name field's text, for example
		// "urn:KAoSGeneratedClass#" + "Foo".
		String className = _namespace + _nameFld.getSelectedText();
		if ( generatedUniqueName )
		{
			className += "_" + UniqueIdentifier.GenerateUID(); 
		}
		try
		{
			KAoSOntClassBuilder rv = new KAoSOntClassBuilderImpl( className );
			rv.setMainSuperClass( (String)_baseClassBox.getSelectedItem() );
			( (HTClassPropertySet)_propertySet ).getProperties( rv, true );
			return rv;
		}
		catch( Exception x )
		{
			x.printStackTrace();
		}
		// Returns null when building the result fails.
		return null;
	}

	private KAoSOntClassBuilder _classBuilder;

}
