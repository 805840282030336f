/*
 * Instance chooser for a base class: its values are the class's sorted instances, with "[New
 * Instance...]" first. Each inserted combo box gets two actions. Choosing the new-instance entry
 * opens a creation dialog, and the popup "Edit" action opens a dialog for the selected instance. A
 * saved area is written to the spatial database and any other instance is added to the ontology as
 * a constructed structure. When a new entry results, it goes in at box index 2 and is selected.
 */
package kaos.kpat.gui.hypertext;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.query.QueryState;
import kaos.kpat.gui.util.JTPStringCollator;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.SerializableOntModelImpl;

public class HTInstanceSet extends HypertextSet
{
	public void initValues( OntologyService ontServ, String baseClass )
	{
		_ontServ = ontServ;
		_baseClass = baseClass;
		try
		{
			// If loading fails, initialized stays false and no values are set.
			Vector items = new Vector( _ontServ.getInstancesOf( _baseClass ) );
			Collections.sort( items, new JTPStringCollator() );
			items.insertElementAt( "[New Instance...]", 0 );
			setPossibleValues( items );
			initialized = true;
		}
		catch( Exception x )
		{
			x.printStackTrace();
		}
	}
	public HTComboBox insertValueAt( int index )
	{
		HTComboBox box = super.insertValueAt( index );
		// _ontServ must be a TunnelClient here, or the cast throws.
		HTInstanceSet.setupInstanceBoxForEditing( box, (TunnelClient)_ontServ, new HTInstanceSet.StringContainer( _baseClass ) );
		return box;
	}
	public static void setupInstanceBoxForEditing( final HTComboBox box, final TunnelClient ontServ, final HTInstanceSet.StringContainer baseClass )
	{
		box.addListener( new HypertextListener()
		{
			public void textChanged( HypertextComponent comp )
			{
				// The listener treats box index 1 as the new-instance entry and index 0 as the
				// default item.
				if ( box.getSelectedIndex() == 1 )
				{
					HTEditInstanceDialog dlg = new HTEditInstanceDialog( JOptionPane.getFrameForComponent( box.getDisplayComponent() ),
																		 ontServ, baseClass.str );
					box.setDlgLocation( dlg );
					// Only a dialog result of 1 saves; any other result puts the box back on index
					// 0.
					if ( dlg.showDlg() == 1 )
					{
						OntInstanceDescription newInst = dlg.getResult();
						if ( dlg.isArea() ) // register area-based instances using the spatial editor
						{
							try {
								// Area instances go only to the spatial database and are not added
								// as an ontology structure. A failure resets the box to index 0.
								if ( !dlg.registerAreaInSpatialDB() ) {
									box.setSelectedIndex( 0 );
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								box.setSelectedIndex( 0 );
								return;
							}
						}
						else
						{
							try
							{
								ontServ.addConstructedOntologyStructure( newInst.getInstanceOntModel() );
							}
							catch ( Exception x )
							{
								x.printStackTrace();
								box.setSelectedIndex( 0 );
								return;
							}
						}
						// Selecting index 2 fires this listener again, but it acts only on index
						// 1, so nothing loops.
						box.insertValue( newInst.getName(), 2 );
						box.setSelectedIndex( 2 );
					}
					else
					{
						box.setSelectedIndex( 0 ); // Choose the default item!
					}
				}
			}
		} );
		// The Edit action goes in at position 1 of the box's popup menu.
		box.getPopupMenu().insert( new AbstractAction( "Edit" )
		{
			public void actionPerformed( ActionEvent ev )
			{
				String selectedItem = (String)box.getSelectedItem();
				OntInstanceDescriptionImpl instanceBuilder = null;
				try
				{
					// An instance that is not a constructed structure leaves instanceBuilder null,
					// so the dialog opens as a new instance.
					SerializableOntModelImpl omi = ontServ.getConstructedOntologyStructure( selectedItem );
					instanceBuilder = new OntInstanceDescriptionImpl( omi );
				}
				catch ( QueryState.UnknownConceptException x )
				{
					// not a constructed instance; the dialog opens without a description
				}
				catch ( Exception x )
				{
					x.printStackTrace();
				}
				HTEditInstanceDialog dlg = new HTEditInstanceDialog( JOptionPane.getFrameForComponent(box.getDisplayComponent()),
																	 ontServ, baseClass.str, instanceBuilder );
				box.setDlgLocation( dlg );
				if ( dlg.showDlg() == 1 )
				{
					OntInstanceDescription newInst = dlg.getResult();
					if ( dlg.isArea() ) // register area-based instances using the spatial editor
					{
						try {
							if ( !dlg.registerAreaInSpatialDB() ) return;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
					else
					{
						try
						{
							ontServ.addConstructedOntologyStructure( newInst.getInstanceOntModel() );
						}
						catch ( Exception x )
						{
							x.printStackTrace();
							return;
						}
					}
					// A renamed instance is added as a new entry at index 2 and selected; the old
					// entry stays in the box.
					if ( !newInst.getName().equals( selectedItem ) )
					{
						box.insertValue( newInst.getName(), 2 );
						box.setSelectedIndex( 2 );
					}
				}
			}
		}, 1 );
	}
	/**
	 * Mutable holder: the listeners read str when an event happens, so a later change to str
	 * changes the class used by new dialogs.
	 */
	public static class StringContainer
	{
		public StringContainer( String s )
		{
			str = s;
		}

		public String str;
	}
	private OntologyService _ontServ;
	private String _baseClass;
	public boolean initialized = false;
}
