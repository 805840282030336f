/*
 * Runs a spatial-properties scenario as a KAoS actor. main builds the actor from the command-line
 * options and registers it with a location, orientation and block chosen by its -name. Only for
 * the agent named SpatialUsecase1, it then replaces those values three times through
 * modifySpatialProperties, which re-reads the actor's own description after each change and prints
 * the three stored properties. Afterwards testSpatialDatabase asks a SpatialReasoner what it holds
 * for this actor, for the other usecase agent and for an unregistered identifier. Fixed sleeps
 * separate all steps, so the ordering between two agents started together rests on timing alone.
 */
package kaos.spatial.usecase;

import java.io.Serializable;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.Transport;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.registration.ModificationType;
import kaos.core.csi.registration.Property;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.ontology.vocabulary.PlaceConcepts;
import kaos.spatial.Block3D;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;
import kaos.spatial.SpatialReasoner;
import kaos.spatial.vocabulary.PhysicalAddressConcepts;

/**
 * Relies on members it does not declare (_registration, _preferredTransportName,
 * getAgentDescription, getGUID, setMyDescription), which come from KAoSActorImpl.
 */
public class SpatialUsecase extends KAoSActorImpl {
    /**
     *  creates an actor.
     *
     *@param  name       agent's name
     *@param  id         agent's ID
     *@param  props      a vector whose elements are the agent's
     *      registration properties
     *@param  transport  the transport to use
     *@exception  Exception  thrown for returned errors
     */
    public SpatialUsecase( String name, String id, Vector props,
            Transport transport ) throws Exception {
        super( name, id, props, transport );
    }


    /**
     *  simplified creation method using command options.  see KAoSActorImpl() for details.
     */
    public SpatialUsecase( String[] options ) throws Exception {
        super( options );
    }


    /**
     * Registers the current agent description together with the three spatial values in one call.
     * A failure is printed and swallowed, so the caller continues and the second message is
     * printed even when registration did not succeed.
     */
    public void registerWithSpatialProperties( Location3D loc, Orientation3D or, Block3D blk ) {
System.out.println("\n\n    SpatialUsecase.registerWithSpatialProperties:  will registere with description: \n" + this.getAgentDescription());
        try {
            _registration.registerEntityWithSpatialProperties( this.getAgentDescription(), loc, or, blk, true, false );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
System.out.println("\n\n    SpatialUsecase.registerWithSpatialProperties:  REGISTERD! My description: \n " + this.getAgentDescription());
    }


    /**
     * Sends new spatial values keyed by this actor's GUID, waits, then fetches its own registered
     * description to print what was stored. Any argument may be null; a null argument gets no
     * modification type and is passed on as null.
     */
    public void modifySpatialProperties( Location3D loc, Orientation3D or, Block3D blk ) {
        // each new value replaces the registered one (a value without a modification type is dropped)
        if ( loc != null ) loc.setModificationType( ModificationType.REPLACE );
        if ( or != null ) or.setModificationType( ModificationType.REPLACE );
        if ( blk != null ) blk.setModificationType( ModificationType.REPLACE );
        try {
            _registration.modifyEntitySpatialProperties( this.getGUID(), loc, or, blk);
        } catch ( Exception e ) {
            e.printStackTrace();
        }        

System.out.println("\n\n    SpatialUsecase.modifySpatialProperties:  Updated spatial properties:\n  Location3D:" + loc + 
                "\n  Orientation3D: "+ or +
                "\n  Block3D: " + blk );

        //  re-fetch own description to see if the registration was successful!
        try {
            // Fixed 5 s pause on the calling thread before re-reading. The printed description
            // shows the change only if the change was applied within that time.
            Thread.currentThread().sleep( 5000 );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        KAoSAgentDescription specs = null;
        try {
            // Sets the factory's current transport to this actor's preferred one before the
            // lookup. testSpatialDatabase does the same before obtaining its reasoner.
            CSIFactory.setCurrentTransport( _preferredTransportName );
            QueryRegistration myQuery = CSIFactory.getQueryRegistration();

            //  check if registered - returns an KAoSAgentDescription object
            specs = myQuery.getActor( this.getGUID() );

System.out.println("\n\n    SpatialUsecase.modifySpatialProperties:  received my updated description:\n" + specs);

            // A null result skips both storing the description and the three property checks.
            if ( specs != null ) {
                // Stores the fetched description as this actor's own description.
                this.setMyDescription( specs );

                //  check the registered location property
                Property lp = (Property) specs.get( PhysicalAddressConcepts.hasLocation() );
                // Each property is printed only if the description holds it under that key; a
                // missing one is silently skipped.
                if ( lp != null ) {
                    Serializable locObj = lp.getPropertyObject();
System.out.println("\n\n    SpatialUsecase.modifySpatialProperties:  retrieved Location from desc:\n" + locObj);
                }


                //  check registered orientation
                Property op = (Property) specs.get( PhysicalAddressConcepts.hasOrientation() );
                if ( op != null ) {
                    Serializable orObj = op.getPropertyObject();
System.out.println("\n\n    SpatialUsecase.modifySpatialProperties:  retrieved Orientation from desc:\n" + orObj);
                }


                //  check the registered block
                Property bp = (Property) specs.get( PlaceConcepts.isEncompassedBy() );
                if ( bp != null ) {
                    Serializable blkObj = bp.getPropertyObject();
System.out.println("\n\n    SpatialUsecase.modifySpatialProperties:  retrieved Block from desc:\n" + blkObj);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * Prints the location, orientation, occupied block and ontological type set that the spatial
     * reasoner reports for objID. If no reasoner can be obtained, it prints one message and
     * returns. Otherwise each lookup has its own try block, so a failing lookup prints its message
     * and the remaining ones still run.
     */
    public void testSpatialDatabase( String objID ) {
        SpatialReasoner sReasoner = null;
        try {
            CSIFactory.setCurrentTransport( _preferredTransportName );
            sReasoner = CSIFactory.getSpatialReasoner();
        } catch ( Exception e ) {
            e.printStackTrace();
System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:    Unable to obtain SpatialReasoner for transport: " + _preferredTransportName + 
                    "\n   Unable to query properties for object: " + objID);
            return;
        }

        try {
            Location3D loc = sReasoner.getObjectLocation( objID );
System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:    Object: " + objID + " has Location:\n " + loc);
        } catch ( Exception e ) {
            e.printStackTrace();
System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:    Unable to obtain Location for Object: " + objID);
        }

        try {
            Orientation3D ori = sReasoner.getObjectOrientation( objID );
System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:    Object: " + objID + " has Orientation:\n " + ori);
        } catch ( Exception e ) {
            e.printStackTrace();
System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:    Unable to obtain Orientation for Object: " + objID);
        }

        try {
            Block3D bl = sReasoner.getOccupiedSpace( objID );
System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:    Object: " + objID + " has Block:\n " + bl);
        } catch ( Exception e ) {
            e.printStackTrace();
System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:    Unable to obtain Block for Object: " + objID);
        }

        try {
            Set types = sReasoner.getObjectOntologicalTypes( objID );
System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:    Object: " + objID + " has ontological types:\n " + types);
        } catch ( Exception e ) {
            e.printStackTrace();
System.out.println("\n\n    SpatialUsecase.testSpatialDatabase:    Unable to obtain ont types for Object: " + objID);
        }
    }




    /**
     *  @exception  Exception  if execution failed
     */
    public static void main( String[] args ) throws Exception {

        //  need to know which agent we are in order to assign a Location for
        //  testing purposes
        
        String agentName = null;
        // Takes the argument after -name as the agent name, and the whole args array is still
        // handed to the constructor. A -name with nothing after it ends main with an exception.
        if ( args.length > 0 ) {
            for ( int i = 0; i < args.length; i++ ) {
                if ( args[ i ].equalsIgnoreCase( "-name" ) ) {
                    if ( i + 1 < args.length ) {
                        agentName = args[ i + 1 ];
                        i++;
                    } else {
                        System.out.println( "\n\t**** Must specify Agent Name with -name" );
                        throw new Exception();
                    }
                }
            }
        }


        //  start the agent and register it with properties
        SpatialUsecase agent = null;
        try {
            agent = new SpatialUsecase( args );

            Location3D loc = null;
            Location3D blocLow = null;
            Location3D blocHi = null;
            Orientation3D orient = null;
            Block3D bl = null;
            // Only the exact, case-sensitive name SpatialUsecase1 gets the first fixture set;
            // every other name gets the second. In the first set, location (1.1, 2.2, 3.3) lies
            // inside the block from (1.0, 2.0, 3.0) to (2.1, 3.2, 4.3). In the second set, (41.1,
            // 42.2, 43.3) lies inside (41.0, 42.0, 43.0) to (62.1, 63.2, 64.3).
            if ( agentName.equals( "SpatialUsecase1" ) ) {
                loc = new Location3D( "Location_usecase1", 1.1f, 2.2f, 3.3f );
                blocLow = new Location3D( "Block_Location1_usecase1", 1.0, 2.0, 3.0 );
                blocHi  = new Location3D( "Block_Location2_usecase1", 2.1f, 3.2f, 4.3f );
                orient  = new Orientation3D( "Orientation_usecase1", 1.0, 2.0, 3.0 );
                bl = new Block3D( "Block_usecase1", blocLow, blocHi );
            } else {
                loc = new Location3D( "Location_usecase2", 41.1f, 42.2f, 43.3f );
                blocLow = new Location3D( "Block_Location1_usecase2", 41.0, 42.0, 43.0 );
                blocHi  = new Location3D( "Block_Location2_usecase2", 62.1f, 63.2f, 64.3f );
                orient  = new Orientation3D( "Orientation_usecase2", 41.0, 42.0, 43.0 );
                bl = new Block3D( "Block_usecase2", blocLow, blocHi );
            }
            agent.registerWithSpatialProperties( loc, orient, bl );
            System.out.println( "\n\n   *****  " + agentName + " ready to receive messages!!\n\n" );
        } catch ( Exception e ) {
            // A failure while constructing or registering is only printed, and main goes on with
            // the sleeps and queries.
            e.printStackTrace();
        }

        try {
            // 8 s pause after registration before any modification or query starts.
            Thread.currentThread().sleep( 8000 );
        } catch ( Exception e ) {
            e.printStackTrace();
        }



        // Only SpatialUsecase1 moves. It sends all three values, then the location alone, then
        // orientation and block, with 4 s between calls. Each call also sleeps 5 s internally, so
        // this branch blocks for at least 27 s (3 × 5 + 3 × 4), against 15 s in the other branch.
        if ( agentName.equals( "SpatialUsecase1" ) ) {
            //  time to go walking and change locations
            Location3D loc = new Location3D( "Location_usecase1", 1.55f, 2.55f, 3.55f );
            Location3D blocLow = new Location3D( "Block_Location1_usecase1", 10.55f, 20.55f, 30.55f );
            Location3D blocHi  = new Location3D( "Block_Location2_usecase1", 40.55f, 50.55f, 60.55f );
            agent.modifySpatialProperties( loc,
                                           new Orientation3D( "Orientation_usecase1", 11.55f, 22.55f, 33.55f ),
                                           new Block3D( "Block_usecase1", blocLow, blocHi ) );


            try {
                Thread.currentThread().sleep( 4000 );
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            //change location only
            loc = new Location3D( "Location_usecase1", 1.66f, 2.66f, 3.66f );
            // Orientation and block are null here, so only the location is sent as a replacement.
            agent.modifySpatialProperties( loc, null, null );

            try {
                Thread.currentThread().sleep( 4000 );
            } catch ( Exception e ) {
                e.printStackTrace();
            }


            //  change orientation and block only
            blocLow = new Location3D( "Block_Location1_usecase1", 10.66f, 20.66f, 30.66f );
            blocHi  = new Location3D( "Block_Location2_usecase1", 40.66f, 50.66f, 60.66f );
            agent.modifySpatialProperties( null,
                                           new Orientation3D( "Orientation_usecase1", 11.66f, 22.66f, 33.66f ),
                                           new Block3D( "Block_usecase1", blocLow, blocHi ) );

            try {
                Thread.currentThread().sleep( 4000 );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        } else {
            //  this agent does not move - just sleep
            try {
                // 15 s idle in place of the moving agent's modification sequence.
                Thread.currentThread().sleep( 15000 );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }

        //  query own properties
        agent.testSpatialDatabase( agent.getGUID() );

        //  query other agent's properties
        try {
            // 5 s gaps separate the self query, the query of the other agent and the unregistered
            // query.
            Thread.currentThread().sleep( 5000 );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // Each agent queries its counterpart by a fixed urn:KAoS# identifier derived from which
        // fixture branch it took.
        if ( agentName.equals( "SpatialUsecase1" ) )
            agent.testSpatialDatabase( "urn:KAoS#SpatialUsecase2" );
        else
            agent.testSpatialDatabase( "urn:KAoS#SpatialUsecase1" );


        //  query for non-existent agent
        try {
            Thread.currentThread().sleep( 5000 );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        // An identifier that was never registered drives every lookup in testSpatialDatabase
        // through its failure message.
        agent.testSpatialDatabase( "i-am-not-registered" );


        // Parks the main thread on its own monitor after the sequence, so main does not return.
        synchronized ( Thread.currentThread() ) {
            Thread.currentThread().wait();
        }
    }
}//  end class.
