/*
 * Queries a spatial reasoner without running an agent. main reads a transport name and an optional
 * object ID from the command line and calls testSpatialDatabase, which points CSIFactory at that
 * transport, obtains a SpatialReasoner and prints the location, orientation, occupied block and
 * ontological types it reports. Without -object, it checks the two usecase agents by their
 * urn:KAoS# identifiers and then one unregistered identifier, 5 s apart. With -object, it checks
 * only that ID. Either way main then blocks its thread.
 */
package kaos.spatial.usecase;

import java.util.Set;

import kaos.core.csi.CSIFactory;
import kaos.spatial.Block3D;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;
import kaos.spatial.SpatialReasoner;

public class SpatialUsecaseTester {
    public SpatialUsecaseTester() throws Exception {
    }


    /**
     * Runs the same four independent lookups as the actor's version, but the transport name is
     * passed in instead of coming from an actor. If no reasoner can be obtained for that
     * transport, one message is printed and nothing is queried.
     */
    public void testSpatialDatabase( String objID, String transportName ) {
        SpatialReasoner sReasoner = null;
        try {
            CSIFactory.setCurrentTransport( transportName );
            sReasoner = CSIFactory.getSpatialReasoner();
        } catch ( Exception e ) {
            e.printStackTrace();
            System.out.println( "\n\n    SpatialUsecaseTester.testSpatialDatabase:    Unable to obtain SpatialReasoner for transport: " + transportName + 
                    "\n   Unable to query properties for object: " + objID );
            return;
        }

        try {
            Location3D loc = sReasoner.getObjectLocation( objID );
            System.out.println( "\n\n    SpatialUsecaseTester.testSpatialDatabase:    Object: " + objID + " has Location:\n " + loc );
        } catch ( Exception e ) {
            e.printStackTrace();
            System.out.println( "\n\n    SpatialUsecaseTester.testSpatialDatabase:    Unable to obtain Location for Object: " + objID );
        }

        try {
            Orientation3D ori = sReasoner.getObjectOrientation( objID );
            System.out.println( "\n\n    SpatialUsecaseTester.testSpatialDatabase:    Object: " + objID + " has Orientation:\n " + ori );
        } catch ( Exception e ) {
            e.printStackTrace();
            System.out.println( "\n\n    SpatialUsecaseTester.testSpatialDatabase:    Unable to obtain Orientation for Object: " + objID );
        }

        try {
            Block3D bl = sReasoner.getOccupiedSpace( objID );
            System.out.println( "\n\n    SpatialUsecaseTester.testSpatialDatabase:    Object: " + objID + " has Block:\n " + bl );
        } catch ( Exception e ) {
            e.printStackTrace();
            System.out.println( "\n\n    SpatialUsecaseTester.testSpatialDatabase:    Unable to obtain Block for Object: " + objID );
        }

        try {
            Set types = sReasoner.getObjectOntologicalTypes( objID );
            System.out.println( "\n\n    SpatialUsecaseTester.testSpatialDatabase:    Object: " + objID + " has ontological types:\n " + types );
        } catch ( Exception e ) {
            e.printStackTrace();
            System.out.println( "\n\n    SpatialUsecaseTester.testSpatialDatabase:    Unable to obtain ont types for Object: " + objID );
        }
    }


    /**
     * <strong>main</strong> queries the spatial properties of the two usecase agents,
     * or of the object given with -object
     * @param args 
     *   -transport <transport_name> [-object <object_id>]
     */
    public static void main( String [] args ) throws Exception {
        String transport = null;
        String objID = null;

        if ( args.length > 0 ) {
            for ( int i = 0; i < args.length; i++ ) {
                // -transport as the last argument prints a message and exits the JVM with status
                // 0. -object as the last argument is ignored, leaving objID null.
                if ( args[ i ].equalsIgnoreCase( "-transport" ) ) {
                    if ( i + 1 < args.length ) {
                        transport = args[ i + 1 ];
                        i++;
                    } else {
                        System.out.println( "Must specify transport with -transport" );
                        System.exit( 0 );
                    }
                }
                if ( args[ i ].equalsIgnoreCase( "-object" ) ) {
                    if ( i + 1 < args.length ) {
                        objID = args[ i + 1 ];
                        i++;
                    }
                }
            }
        }
        
        // Without a transport nothing is created or queried. The message names corba, grid and
        // tcp.
        if (transport == null) {
            System.out.println("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
            return;
        }
        System.out.println("\n     <>  Requested transport:        " + transport );
        
        SpatialUsecaseTester agent = new SpatialUsecaseTester();


        //  make sure both agents are registered
        if ( objID == null ) {
            agent.testSpatialDatabase( "urn:KAoS#SpatialUsecase1", transport );
            try {
                Thread.currentThread().sleep( 5000 );
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            agent.testSpatialDatabase( "urn:KAoS#SpatialUsecase2", transport );
            try {
                Thread.currentThread().sleep( 5000 );
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            //  non-existent agent
            agent.testSpatialDatabase( "i-am-not-registered", transport );
        } else {
            agent.testSpatialDatabase( objID, transport );
            try {
                Thread.currentThread().sleep( 5000 );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }

        // Blocks the main thread on its own monitor after the queries, so main does not return.
        synchronized ( Thread.currentThread() ) {
            Thread.currentThread().wait();
        }
    }
}//  end class
