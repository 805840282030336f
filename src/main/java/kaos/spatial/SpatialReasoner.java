package kaos.spatial;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.query.QueryState;
import kaos.core.util.Logger;
import kaos.spatial.vocabulary.PhysicalAddressConcepts;
import kaos.spatial.vocabulary.SpatialRelationsConcepts;

/**
 * SpatialReasoner knows how to resolve spatial queries concerning
 * spatial relations among objects, based on their locations in 3D
 * space.
 * The location and orientation of objects is retrieved from the
 * spatial database (SpatialDB or LocalSpatialDB).
 */

public class SpatialReasoner implements SpatialDatabase, SpatialQuery
{
  /**
   * Set only after the static database fields are filled; once true, getInstance ignores its
   * arguments and returns the same instance, so the first caller decides central or local database
   * and transport name.
   */
  private static boolean __INITIALIZED=false;
  private static final SpatialReasoner __INSTANCE = new SpatialReasoner();

  protected List<String> knownBasicRelations;
  protected List<String> knownReferencedRelations;
  protected Location3D _locationGPS;

  /**
   * Static and shared by every SpatialReasoner, including ones built with the public constructor;
   * it stays null until getInstance has run once, and every delegating method depends on it.
   */
  private static SpatialDatabase mySpatialDatabase;
  private static boolean isCentralDB;
  private static String myTransportName;
  private Logger _logger = Logger.getLogger(this);

  public static SpatialReasoner getInstance(String tName, boolean isCentral) throws Exception {

      if (__INITIALIZED)
	return __INSTANCE;

      //----------------------------------------
      //connect to the SpatialDatabase (CentralDB or LocalSpatialDB)
      //----------------------------------------
      isCentralDB=isCentral;
      myTransportName=tName;


      if (isCentralDB) {
	  mySpatialDatabase=SpatialDB.getInstance(myTransportName);
      }
      else {
	  //work with a LocalSpatialDB
	  mySpatialDatabase=LocalSpatialDB.getLSRInstance(myTransportName);
      }

      __INITIALIZED=true;
      return __INSTANCE;
  }

  public SpatialReasoner() {
    initVars();
  }



  /**
   * Finds all objects that fulfill all spatial relations in the given
   * subjects list with reference to the specified object, within the
   * specified absolute distance. A distance of 0 or less disables the
   * distance check.
   * @param subjects the list of spatial relations that the to be
   * found objects should fulfill
   * @param object the object in relation to which the new spatial
   * relations are checked
   * @param distanceGiven the absolute distance within which the
   * relations are checked
   */

  public List<String> findObjectsInRelation(List<String> subjects, String object, float distanceGiven)
    throws NotRegisteredException, QueryState.UnknownConceptException, DirectoryFailure {
    List<String> containedObjects=new Vector<String>();
    String name;
    Location3D myLoc, oLoc;
    double distance;
    boolean satisfied;


    if (subjects.isEmpty())
      return containedObjects;

    Iterator<SpatialObject> it=getAllSpatialObjects().iterator();

    while (it.hasNext()) {

      //go through all SpatialObjects and check for each one, whether they satisfy
      //all of the given spatial relations with reference to object

      name=it.next().getMyId();

      //check if the relation is within the given distance
      if (!name.equals(object)) {
      	// The reference object's location is read again for each candidate; with a distance of 0
      	// or less no location is read at all.
      	if (distanceGiven>0) {
      	  oLoc=getObjectLocation(object);
       	  myLoc=getObjectLocation(name);
       	  // Euclidean distance in 3D. Example: (0,0,0) and (3,4,0) give 5.
       	  distance=Math.sqrt(
			     Math.pow((myLoc.getXCoordinate()-oLoc.getXCoordinate()),2)+
			     Math.pow((myLoc.getYCoordinate()-oLoc.getYCoordinate()),2)+
			     Math.pow((myLoc.getZCoordinate()-oLoc.getZCoordinate()),2));

      	  if (distance>distanceGiven)
      	    continue;
      	}


	satisfied=true;
      	//distance OK, now check the spatial relations
      	Iterator<String> itSub=subjects.iterator();
      	// Stops at the first relation that fails; an unknown relation throws and ends the whole
      	// search, unlike findSpatialRelationsBetween.
      	while (itSub.hasNext() && satisfied) {
      	  if (!testSpatialRelationBetween(itSub.next(),object,name))
      	    satisfied=false;
      	}

	if (satisfied)
	  containedObjects.add(name);
      }
    }

    return containedObjects;

  }

  /**
   * Finds all objects that fulfill all spatial relations in the given
   * subjects list with reference to the specified object, within the
   * specified distance referenced by one of the specified referencing
   * relations (e.g. within the next room);
   * @param subjects the list of spatial relations that the to be
   * found objects should fulfill
   * @param object the object in relation to which the new spatial
   * relations are checked
   * @param relation is used as reference for the distance to the src
   * object in which the query is resolved (e.g. nextRoom,
   * inGivenTime)
   * @param distance is the absolute distance within which the
   * relations are checked
   */
  public List<String> findObjectsInRelationReferencedBy(List<String> subjects,String object, String relation, float distance)
    throws NotRegisteredException, QueryState.UnknownConceptException {
    List<String> containedObjects=new Vector<String>();
    //check for impuls types (e.g. objects in the next room)
    //stub, needs to be implemented

    return containedObjects;

  }


  /**
   * Finds all spatial relations that hold between the subject and the
   * specified object.
   */
  public List<String> findSpatialRelationsBetween(String subject, String object)
    throws NotRegisteredException, DirectoryFailure {
    List<String> foundRelations=new Vector<String>();

    // An object is never in a relation with itself, so it gets an empty list.
    if (subject.equals(object))
      return foundRelations;

    //check for found relations
    Iterator<String> it=knownBasicRelations.iterator();
    String name;
    while (it.hasNext()) {
      name=it.next();
      // Unknown relations are skipped so one bad concept does not stop the other relations from
      // being checked.
      try {
	if (testSpatialRelationBetween(name,subject,object))
	  foundRelations.add(name);
      }
      catch (QueryState.UnknownConceptException e) {
	  //skip
      }
    }

    return foundRelations;
  }

  /*
   * Finds all spatial relations that fulfill the conditions for being
   * part of the specified impuls type TODO:check for impuls types
   * (e.g. newObject, partnerChange, startImpuls) for optimization
   */
  public List<String> findSpatialRelationsReferencedBy(String subject, String object, String impulsType)
    throws NotRegisteredException {
    List<String> results=new Vector<String>();

    return results;
  }

  /**
   * Finds the reference to the specified side of an object.
   * Is resolved by calculating the facings of the bounding points.
   * @param objectId the Name of the object who's side is to be found
   * @param sideOfObject the orientation of the side: north (front),
   * west (left) or south (back); any other value selects the east (right) side
   */
  public List<Location3D> findSpecificSideOfObject(String objectId, String sideOfObject)
    throws NotRegisteredException, DirectoryFailure {
    double rotation=0.0;
    List<Location3D> locs=getBoundingPoints(objectId);

    if (locs==null)
      return null;

    //find out how much we have to rotate the bounding points to get the requested facing to north
    if (sideOfObject.equals(PhysicalAddressConcepts.NorthOrientation())) //front=north (3Pi/2)
      rotation=(3*Math.PI/2);
    else if (sideOfObject.equals(PhysicalAddressConcepts.WestOrientation())) //left=west (Pi)
      rotation=(Math.PI);
    // This is a plain if, not an else-if, so the chain stays correct only while the orientation
    // concepts differ; any other value keeps rotation 0, which selects the east side.
    if (sideOfObject.equals(PhysicalAddressConcepts.SouthOrientation())) //back=south (Pi/2)
      rotation=(Math.PI/2);

    List<Location3D> rotated=rotateBoundingPoints(locs,rotation);

    List<Integer> indices=findXSideOfObject(rotated);
    List<Location3D> sidePoints=new Vector<Location3D>();
    Iterator<Integer> it = indices.iterator();
    while (it.hasNext()) {
      int i = it.next();
      // Indices from the rotated copy select the original points, which keep their order.
      sidePoints.add(locs.get(i));
    }

    return sidePoints;

  }

  /**
   * Computes the location in the world reference system that is in
   *	   the referencing relation to the object.
   *
   * @param relation the spatial relation to be resolved
   * @param theObject the object in relation referencing which the new location is to be found
   * @param theSrc the source object relative to which the relation is resolved
   * @param distance the distance of the new location from the side of theObject
   * @return the mid point of the side, the normal vector of the side and the found location
   */
  public List<Location3D> findLocationReferencedBy(String relation, String theObject, String theSrc, double distance)
    throws NotRegisteredException, QueryState.UnknownConceptException, DirectoryFailure {
    double rotation=0.0;
    //get the bounding points of theObject as the base of the new calculation
    List<Location3D> locs=getBoundingPoints(theObject);

    if (locs==null)
      return null;

    //move the bounding points and theObject to a coordinate system relative to theSrc. TheSrc is
    //in the center.

    Location3D objectLoc=getObjectLocation(theSrc);
    Location3D moved=moveLocation(getObjectLocation(theObject),objectLoc);
    List<Location3D> movedLocs=moveBoundingPoints(locs,objectLoc);

    //find out how much we have to rotate the bounding points
    if (relation.equals(SpatialRelationsConcepts.toTheLeft())) //3Pi/2
      rotation=(3*Math.PI/2);
    else if (relation.equals(SpatialRelationsConcepts.inFront())) //Pi
      rotation=(Math.PI);
    // A plain if, as in findSpecificSideOfObject; behind and any other relation keep rotation 0.
    if (relation.equals(SpatialRelationsConcepts.toTheRight())) //Pi/2
      rotation=(Math.PI/2);

    //subtract the angle of the location vector of theObject relative to the src (counterclockwise)
    double angle = StrictMath.atan2(moved.getYCoordinate(),moved.getXCoordinate());
    if (angle < 0.0)
      angle += 2*Math.PI;
    // Rotating by minus the object's bearing turns the src-to-object direction onto the positive x
    // axis before the relation offset applies. Example: object at (0,5) relative to src gives
    // angle pi/2, so toTheRight ends up with rotation 0.
    rotation -= angle;

    //look for the x sides of the rotated bounding points
    List<Integer> indices=findXSideOfObject(rotateBoundingPoints(movedLocs,rotation));
    //there has to be exactly one side
    if (indices.size()<2)
      return null;


    List<Location3D> locations=new Vector<Location3D>();
    //the side is given by the two original bounding points found above
    Location3D x2=locs.get(indices.get(1).intValue());
    Location3D x1=locs.get(indices.get(0).intValue());

    //the middle point of the side described by x1 and x2
    Location3D mid=new Location3D("Midpoint",(x1.getXCoordinate()+x2.getXCoordinate())/2,(x1.getYCoordinate()+x2.getYCoordinate())/2,(x1.getZCoordinate()+x2.getZCoordinate())/2);
    locations.add(mid);


    // get a vector of the normal to the line x1x2 if the slope of x1x2 is 0, else calculate the normal
    Location3D normal;
    Location3D newPoint1;
    Location3D newPoint2;

    // A side with equal y for both points is horizontal, so its normal is the y axis; handling it
    // apart avoids dividing by zero in the slope below.
    if (x1.getYCoordinate()-x2.getYCoordinate()==0) {
      //find two points that are on the normal with distance away from the mid point
      normal=new Location3D("NormalVector",0,1,0);
      locations.add(normal);
      newPoint1=new Location3D("pointOutside1",mid.getXCoordinate(),mid.getYCoordinate()+distance,0);
      newPoint2=new Location3D("pointOutside2",mid.getXCoordinate(),mid.getYCoordinate()-distance,0);
    } else {
      //calculate the coefficients of the equation y=mx+b of the normal through mid
      //i.e. m=(x2-x1)/(y1-y2), b=y-mx
      double m=(x2.getXCoordinate()-x1.getXCoordinate())/(x1.getYCoordinate()-x2.getYCoordinate());
      double b=mid.getYCoordinate()-mid.getXCoordinate()*m;

      normal=new Location3D("NormalVector",1.0,m,0);
      locations.add(normal);
      //intersect the normal with the circle around mid with radius distance

      //calculate a, d and c for the quadratic formula a*x^2+d*x+c=0
      double a=1+StrictMath.pow(m,2);
      double d=2*m*(b-mid.getYCoordinate())-2*mid.getXCoordinate();
      // With b from the line through mid, b-midY equals -m*midX, so the two roots are midX plus or
      // minus distance/sqrt(1+m^2). Example: m=0, mid=(3,1), distance 2 gives x=1 and x=5.
      double c=StrictMath.pow((b-mid.getYCoordinate()),2)+StrictMath.pow(mid.getXCoordinate(),2)-StrictMath.pow(distance,2);
      //calculate x for the first point
      double d1=StrictMath.pow(d,2)-4*a*c;
      // The two results lie on opposite sides of mid, one distance away along the normal; their z
      // is set to 0, not mid's z.
      double x=(-d-StrictMath.sqrt(d1))/(2*a);
      //solve the line equation to get y
      double y=m*x+b;
      newPoint1=new Location3D("pointOutside1",x,y,0);

      x=(-d+StrictMath.sqrt(d1))/(2*a);
      y=m*x+b;
      newPoint2=new Location3D("pointOutside2",x,y,0);
    }

    //choose the point with the higher x value after rotating both points
    if (rotateLocation(newPoint1,rotation).getXCoordinate()>rotateLocation(newPoint2,rotation).getXCoordinate())
      locations.add(newPoint1);
    else
      locations.add(newPoint2);

    return locations;

  }

  /**
   * Tests whether the specified relation holds between the subject
   * and the object.
   */
  public boolean testSpatialRelationBetween(String relation, String subject, String object)
    throws NotRegisteredException, QueryState.UnknownConceptException, DirectoryFailure {
    //skip this, if not necessary
    if (subject.equals(object))
      return false;

    Location3D subLoc=getObjectLocation(subject);
    Location3D objLoc=getObjectLocation(object);

    if (relation.equals(SpatialRelationsConcepts.inside())) {

      // For spherical locations the bounding points are stored with latitude in y and longitude in
      // x, so they are swapped when converted to SphericalLocation.
      if (subLoc instanceof SphericalLocation) {

	SpatialObject so = getSpatialObject(object);
	List bounds = so.getMyBoundingPoints();
	List<SphericalLocation> boundingSLocs = new ArrayList<SphericalLocation>();

	Iterator<Location3D> it = bounds.iterator();
	while (it.hasNext()) {
	  Location3D loc = it.next();

	  // the coordinates are in fact saved like this...
	  boundingSLocs.add(SphericalLocation.fromDegree("tmp",loc.getYCoordinate(), loc.getXCoordinate()));
	}

	return ((SphericalLocation)subLoc).isInside(boundingSLocs);

      } else {

      	//check if inside is fulfilled regarding the occupied volume specified by the object itself
      	//bounds of the occupied space for the object in relation to which inside is checked

      	Block3D bounds=getOccupiedSpace(object);

      	Location3D bound1=bounds.getPivotalCornerLocation();
      	Location3D bound2=bounds.getOppositeCornerLocation();

      	//just check if subject is within the 6 bounding planes of the box
      	//check the extent of each coordinate:
      	if (((subLoc.getXCoordinate()>bound1.getXCoordinate())&&(subLoc.getXCoordinate()>bound2.getXCoordinate()))||
      	    ((subLoc.getXCoordinate()<bound1.getXCoordinate())&&(subLoc.getXCoordinate()<bound2.getXCoordinate())))
      	  return false;
      	if (((subLoc.getYCoordinate()>bound1.getYCoordinate())&&(subLoc.getYCoordinate()>bound2.getYCoordinate()))||
      	    ((subLoc.getYCoordinate()<bound1.getYCoordinate())&&(subLoc.getYCoordinate()<bound2.getYCoordinate())))
      	  return false;
      	if (((subLoc.getZCoordinate()>bound1.getZCoordinate())&&(subLoc.getZCoordinate()>bound2.getZCoordinate()))||
      	    ((subLoc.getZCoordinate()<bound1.getZCoordinate())&&(subLoc.getZCoordinate()<bound2.getZCoordinate())))
      	  return false;

      	//now check, if inside is fulfilled regarding the bounding points specified by the object itself
      	List<Location3D> boundingPoints=getBoundingPoints(object);
      	// With no bounding points the box test alone decides the result.
      	if (boundingPoints==null)
      	  return true;

      	//ray casting: count the crossings of a ray from the subject location with the polygon edges,
      	//an odd number of crossings means the point is inside the polygon
      	int crossings=0;
      	Location3D p1=boundingPoints.get(0);
      	// Going up to size and wrapping with modulo closes the polygon by adding the last-to-first
      	// edge. Example: 4 points check the edges 0-1, 1-2, 2-3 and 3-0.
      	for (int i=1;i<=boundingPoints.size();i++) {
      	  Location3D p2=boundingPoints.get(i%boundingPoints.size());
      	  // Half-open in y (greater than min, at most max) so a ray through a shared vertex is
      	  // counted only once; horizontal edges are left out because they would divide by zero
      	  // below.
      	  if ((subLoc.getYCoordinate()>Math.min(p1.getYCoordinate(),p2.getYCoordinate()))&&
      	      (subLoc.getYCoordinate()<=Math.max(p1.getYCoordinate(),p2.getYCoordinate()))&&
      	      (subLoc.getXCoordinate()<=Math.max(p1.getXCoordinate(),p2.getXCoordinate()))&&
      	      (p1.getYCoordinate()!=p2.getYCoordinate())) {
      	    double xIntersection=(subLoc.getYCoordinate()-p1.getYCoordinate())*(p2.getXCoordinate()-p1.getXCoordinate())/
      	      (p2.getYCoordinate()-p1.getYCoordinate())+p1.getXCoordinate();
      	    // For a vertical edge xIntersection equals p1's x, so the earlier max-x test is enough
      	    // to count the crossing.
      	    if ((p1.getXCoordinate()==p2.getXCoordinate())||(subLoc.getXCoordinate()<=xIntersection))
      	      crossings++;
      	  }
      	  p1=p2;
      	}

      	return crossings%2!=0;
      }
    }
    else if ((relation.equals(SpatialRelationsConcepts.inFront()))|| /* check for facing regions with the
								     existance of the centerpoints of the objects */
	     (relation.equals(SpatialRelationsConcepts.behind()))||
	     (relation.equals(SpatialRelationsConcepts.toTheLeft()))||
	     (relation.equals(SpatialRelationsConcepts.toTheRight()))) {


      // Equal positions leave the bearing undefined, so no directional relation is reported.
      if ((subLoc.getXCoordinate()==objLoc.getXCoordinate())&& (subLoc.getYCoordinate()==objLoc.getYCoordinate())&&(subLoc.getZCoordinate()==objLoc.getZCoordinate()))
	return false; //this should be handled better

      Orientation3D subOriLoc=getObjectOrientation(subject);

      if (subOriLoc==null)
	return false;

      System.out.println(getClass().getName()+".testSpatialRelationBetween subject orientation is "+subOriLoc+"\n");

      double diffAngle,angle,yawDiff;

      //check the angle difference of the two locations for the pitch
      angle=StrictMath.atan2((objLoc.getXCoordinate()-subLoc.getXCoordinate()),
		       (objLoc.getZCoordinate()-subLoc.getZCoordinate()));

      // The pitch and roll differences are only logged; the decision below uses the yaw difference
      // alone.
      diffAngle=angle-subOriLoc.getPitch();

      printDebugString(".testSpatialRelationBetween: calculated pitch difference - "+diffAngle,4);

      //check the angle difference of the two locations for the yaw
      angle=StrictMath.atan2((objLoc.getXCoordinate()-subLoc.getXCoordinate()),
		       (objLoc.getYCoordinate()-subLoc.getYCoordinate()));

      System.out.println(getClass().getName()+".testSpatialRelationBetween:  yawOfConnectingLine" +angle+"\n");


      // yawDiff can lie outside [-pi, pi] because the object yaw is not normalised, so it is
      // brought back into [-pi, pi] before the checks below.
      yawDiff=angle-subOriLoc.getYaw();
      yawDiff=Math.IEEEremainder(yawDiff,2*Math.PI);

      printDebugString(".testSpatialRelationBetween: calculated yaw difference - "+yawDiff,4);

      //check the angle difference of the two locations for the roll
      angle=StrictMath.atan2((objLoc.getYCoordinate()-subLoc.getYCoordinate()),
		       (objLoc.getZCoordinate()-subLoc.getZCoordinate()));

      diffAngle=angle-subOriLoc.getRoll();

      printDebugString(".testSpatialRelationBetween: calculated roll difference - "+diffAngle,4);


      //the relations are decided by the yaw difference
      if ((relation.equals(SpatialRelationsConcepts.inFront()))&&
	  (yawDiff>=-Math.PI/2)&&(yawDiff<=Math.PI/2))
	return true;
      else if ((relation.equals(SpatialRelationsConcepts.toTheLeft()))&&
	       (((yawDiff>=-Math.PI)&&(yawDiff<0.0))||((yawDiff>Math.PI))))
	return true;
      else if ((relation.equals(SpatialRelationsConcepts.behind()))&&
	       ((yawDiff>Math.PI/2)||(yawDiff<-Math.PI/2)))
	return true;
      else if ((relation.equals(SpatialRelationsConcepts.toTheRight()))&&
	       (((yawDiff>=0.0)&&(yawDiff<Math.PI))||(yawDiff<-Math.PI)))
	return true;
    }
    else if (relation.equals(SpatialRelationsConcepts.outside())) {
      // Always the exact opposite of inside, including the cases where inside returns true for an
      // object without bounding points.
      return !testSpatialRelationBetween(SpatialRelationsConcepts.inside(),subject,object);
    }
    else if (relation.equals(SpatialRelationsConcepts.currentlySee())) {
      // Both canSee and inFront must hold; canSee has no branch here, so it throws
      // UnknownConceptException, which passes up to the caller.
      if (testSpatialRelationBetween(SpatialRelationsConcepts.canSee(),subject,object))
	if (testSpatialRelationBetween(SpatialRelationsConcepts.inFront(),subject,object))
	  return true;

      return false;
    }

    else throw new QueryState.UnknownConceptException(relation);


    return false;
  }

  public boolean testSpatialRelationsReferencedBy(String relation1, String relation2, String subject, String object)
    throws NotRegisteredException, QueryState.UnknownConceptException {

    return false;

  }

  /**
   * Returns the rotation (yaw, in the range [0, 2pi)) the subject needs
   * to face the object, if the given relation holds between the two.
   * @throws UnsatisfiedOrientationRelation if both objects are at the same
   * location, the subject has no orientation or the relation does not hold
   */
  public double getValueOfOrientationRelation(String relation, String subject, String object)
    throws NotRegisteredException, QueryState.UnknownConceptException, UnsatisfiedOrientationRelation, DirectoryFailure {

    double diffAngle=0.0;
    double yawRequired;
    Location3D subLoc=getObjectLocation(subject);
    Location3D objLoc=getObjectLocation(object);

    // if subject and object are at the same point, no orientation calculation necessary
    if ((subLoc.getXCoordinate()==objLoc.getXCoordinate())&& (subLoc.getYCoordinate()==objLoc.getYCoordinate())&&(subLoc.getZCoordinate()==objLoc.getZCoordinate())) {
      throw new UnsatisfiedOrientationRelation(diffAngle);
    }

    Orientation3D subOriLoc=getObjectOrientation(subject);

    if (subOriLoc==null) {
      throw new UnsatisfiedOrientationRelation(diffAngle);
    }


    double angle;

    //the yaw of the line connecting the subject and the object location
    angle=StrictMath.atan2((objLoc.getXCoordinate()-subLoc.getXCoordinate()),
		     (objLoc.getYCoordinate()-subLoc.getYCoordinate()));

    // fix range for the yaw [0...2pi]
    if(angle < 0.0) {
      // Moves the bearing from (-pi, pi] into [0, 2pi). Example: -pi/2 becomes 3pi/2.
      angle = 2*Math.PI + angle;
    }

    // the difference between the connecting line and the subject yaw is the required rotation
    yawRequired=angle-subOriLoc.getYaw();
    if (yawRequired < 0.0) {
      // One wrap brings the result into [0, 2pi) only when the subject yaw is within [0, 2pi).
      yawRequired = 2*Math.PI + yawRequired;
    }

    printDebugString(".getValueOfOrientationRelation: calculated needed rotation is - "+yawRequired,4);

    // The rotation is worked out before the test so that the exception can carry it as well when
    // the relation does not hold.
    if (testSpatialRelationBetween(relation,subject,object)) {
      return yawRequired;
    } else {
      throw new UnsatisfiedOrientationRelation(yawRequired);
    }
  }





  /**
   * Returns the absolute distance between the subject and the object
   */
  public double getDistanceBetween(String subject, String object) throws NotRegisteredException, DirectoryFailure {
    double distance=0.0;

    //get locations and calculate the distance
    Location3D subLoc=getObjectLocation(subject);
    Location3D objLoc=getObjectLocation(object);

    distance=
      Math.sqrt(Math.pow((objLoc.getXCoordinate()-subLoc.getXCoordinate()),2)+
		Math.pow((objLoc.getYCoordinate()-subLoc.getYCoordinate()),2)+
		Math.pow((objLoc.getZCoordinate()-subLoc.getZCoordinate()),2));

    return distance;

  }

  /**
   * returns a list of all registered SpatialObjects from the spatial database.
   */
  public List<SpatialObject> getAllSpatialObjects() throws DirectoryFailure {
    return mySpatialDatabase.getAllSpatialObjects();
  }


  /**
   * returns the spatial object including all info stored in the spatial database
   */
  public SpatialObject getSpatialObject(String objectID)
    throws NotRegisteredException, DirectoryFailure {
    return mySpatialDatabase.getSpatialObject(objectID);
  }

  /**
   * Returns the ontological types of the specified object
   */
  public Set getObjectOntologicalTypes(String objectID)
    throws NotRegisteredException, DirectoryFailure {
    return mySpatialDatabase.getObjectOntologicalTypes(objectID);
  }


  /**
   * Returns the location of the specified object
   */
  public Location3D getObjectLocation(String objectID)
    throws NotRegisteredException, DirectoryFailure {
    return mySpatialDatabase.getObjectLocation(objectID);
  }

  /**
   * Returns the orientation of the specified object
   */
  public Orientation3D getObjectOrientation(String objectID)
    throws NotRegisteredException, DirectoryFailure {
    return mySpatialDatabase.getObjectOrientation(objectID);
  }

  /**
   * Returns the occupied space of  the specified object
   */
  public Block3D getOccupiedSpace(String objectID)
    throws NotRegisteredException, DirectoryFailure {
    return mySpatialDatabase.getOccupiedSpace(objectID);
  }

  /**
   * Returns the bounding Box Points of  the specified object
   */
  public List<Location3D> getBoundingPoints(String objectID)
    throws NotRegisteredException, DirectoryFailure {
    return mySpatialDatabase.getBoundingPoints(objectID);
  }

  /**
   * Returns the names of all objects that use the specified name in
   * their optional list of alternative names.
   */
  public List<String> findUsingAlternativeName(String altName) throws NotRegisteredException, DirectoryFailure {
    return mySpatialDatabase.findUsingAlternativeName(altName);
  }


  /**
   * Retrieves and returns the alternative names of the specified object
   */
  public List<String> getAlternativeNames(String objectID)
    throws NotRegisteredException, DirectoryFailure {
    return mySpatialDatabase.getAlternativeNames(objectID);
  }

  /*
   * implementation of methods required by the SpatialDatabase interface, which just call the
   * methods of the underlying spatial database
   */

  /**
   * Registers a spatial object with its ontological types, current
   * location, orientation and occupied space.
   *
   * @param objectId the String Object ID used to associate the given
   * spatial properties with.
   *
   * @param ontologicalTypes the ontological types of the object
   *
   * @param currentLocation the current location of the object
   *
   * @param orientation the orientation of the object
   *
   * @param objectBlock the space occupied by the object
   *
   * @throws AlreadyRegisteredException in case the objectID has
   * already been registered,
   *
   * @throws DirectoryFailure in case there is a naming or directory
   * service problem.
   */
  public void registerSpatialObject(String objectId,
				    Set ontologicalTypes,
				    Location3D currentLocation,
				    Orientation3D orientation,
				    Block3D objectBlock)
    throws AlreadyRegisteredException, DirectoryFailure {
    mySpatialDatabase.registerSpatialObject(objectId, ontologicalTypes, currentLocation, orientation, objectBlock);
  }

  /**
   * Registers a spatial object with its ontological types, orientation
   * and bounding points.
   *
   * @param objectId the String Object ID used to associate the given
   * spatial properties with.
   *
   * @param ontologicalTypes the ontological types of the object
   *
   * @param orientation the orientation (including yaw, pitch and
   * roll) of this object.
   *
   * @param boundingPoints the list of bounding points specifying the
   * bounding shape of this object.
   *
   * @throws AlreadyRegisteredException in case the objectID has
   * already been registered,
   *
   * @throws DirectoryFailure in case there is a naming or directory
   * service problem.
   */
  public void registerSpatialObject(String objectId,
				    Set<String> ontologicalTypes,
				    Orientation3D orientation,
				    List<Location3D> boundingPoints)
    throws AlreadyRegisteredException, DirectoryFailure {
    mySpatialDatabase.registerSpatialObject(objectId, ontologicalTypes, orientation, boundingPoints);
  }

  /**
   * Deregister from this spatial database.
   */
  public void deregisterSpatialObject(String objectId)
    throws NotRegisteredException, DirectoryFailure{
    mySpatialDatabase.deregisterSpatialObject(objectId);
  }

  /**
   * Method that allows updating of spatial properties of an object
   * like its current (changed) location.
   *
   * @param objectId the String Object ID
   *
   * @param currentLocation the new current location of the object
   *
   * @param orientation the new orientation of the object
   *
   * @param objectBlock the new occupied space of the object
   *
   * @throws NotRegisteredException in case the objectID is unknown
   * in this spatial database.
   *
   * @throws DirectoryFailure in case there is a naming or directory
   * service problem.
   */
  public void updateSpatialObject(String objectId,
				  Location3D currentLocation,
				  Orientation3D orientation,
				  Block3D objectBlock)
    throws NotRegisteredException, DirectoryFailure {
    mySpatialDatabase.updateSpatialObject(objectId, currentLocation, orientation, objectBlock);
  }

  /**
   * Method that allows updating of spatial properties of an object
   * like its current (changed) location.
   *
   * @param objectId the String Object ID
   *
   * @param orientation the new current orientation of the object
   *
   * @param newBoundingShape the list of new bounding points
   * specifying the new bounding shape of this object.
   *
   * @throws NotRegisteredException in case the objectID is unknown
   * in this spatial database.
   *
   * @throws DirectoryFailure in case there is a naming or directory
   * service problem.
   */
  public void updateSpatialObject(String objectId,
				  Orientation3D orientation,
				  List<Location3D> newBoundingShape)
    throws NotRegisteredException, DirectoryFailure {
    mySpatialDatabase.updateSpatialObject(objectId, orientation, newBoundingShape);
  }

  /**
   * Assigns an alternative name to an existing spatial object.
   */
  public void setAlternativeName(String objectId, String altName)
    throws NotRegisteredException, DirectoryFailure {
    mySpatialDatabase.setAlternativeName(objectId,altName);
  }

  /**
   * Initialise variables.
   */
  protected void initVars() {

    // The only relations findSpatialRelationsBetween tries; a relation added here also needs a
    // branch in testSpatialRelationBetween, or it is skipped as unknown.
    knownBasicRelations=new ArrayList<String>();
    knownBasicRelations.add(SpatialRelationsConcepts.inside());
    knownBasicRelations.add(SpatialRelationsConcepts.outside());
    knownBasicRelations.add(SpatialRelationsConcepts.inFront());
    knownBasicRelations.add(SpatialRelationsConcepts.behind());
    knownBasicRelations.add(SpatialRelationsConcepts.toTheLeft());
    knownBasicRelations.add(SpatialRelationsConcepts.toTheRight());


    knownReferencedRelations=new Vector<String>();


  }


  /**
   * This method moves a list of locations by moving each single location
   */
  private List<Location3D> moveBoundingPoints(List<Location3D> locs,Location3D rot) {
    List<Location3D> moved=new Vector<Location3D>();

    if ((locs==null)||(rot==null))
      return null;

    Iterator<Location3D> it=locs.iterator();
    while (it.hasNext()) {
      moved.add(moveLocation(it.next(),rot));
    }

    return moved;
  }

  /**
   * This method moves a location by subtracting the coordinates of
   * the given location from it
   */
  private Location3D moveLocation(Location3D loc,Location3D rot) {


    double x=loc.getXCoordinate();
    double y=loc.getYCoordinate();
    double z=loc.getZCoordinate();

    // Subtracts rot, so rot becomes the new origin; the id gets "Moved" added.
    return new Location3D(loc.getMyId()+"Moved",x-rot.getXCoordinate(),y-rot.getYCoordinate(),z-rot.getZCoordinate());
  }

  /**
   * This method rotates a list of locations by rotating each single
   * location
   */
  private List<Location3D> rotateBoundingPoints(List<Location3D> locs,double rot) {
    List<Location3D> rotated=new Vector<Location3D>();

    if (locs==null)
      return null;

    Iterator<Location3D> it=locs.iterator();
    while (it.hasNext()) {
      rotated.add(rotateLocation(it.next(),rot));
    }

    return rotated;
  }

  /**
   * This method rotates a location around the origin [000] of a
   * coordinate system by rotating both x und y coordinate by the same
   * degree to the left (counterclockwise).
   * The method needs the rotation in radians.
   */
  private Location3D rotateLocation(Location3D loc,double deg) {


    double x=loc.getXCoordinate();
    double y=loc.getYCoordinate();

    // Standard counterclockwise rotation about the z axis; z stays the same. Example: (1,0)
    // rotated by pi/2 gives about (0,1).
    return new Location3D(loc.getMyId()+"Rotated"+deg,x*StrictMath.cos(deg)-y*StrictMath.sin(deg),
			  x*StrictMath.sin(deg)+y*StrictMath.cos(deg),loc.getZCoordinate());
  }

  /**
   * Looks for the two origin points that represent the most extreme
   * points of the object in xdirection and returns their indices in
   * the bounding point vector.
   */
  private List<Integer> findXSideOfObject(List<Location3D> locs)
  {
    int index=0;
    double x=0.0;
    double old;
    List<Integer> indices=new Vector<Integer>();

    if (locs==null)
      return null;

    //find the point with the highest X coordinate value
    if (locs.size()>0) {
      // An empty list leaves index 0, and the neighbour lookup below then fails with an index
      // error.
      x=locs.get(0).getXCoordinate();
    }


    for (int i=1;i<locs.size();i++) {
      old=x;
      // Only a strictly larger x moves index, so on a tie the first of the equal points is kept.
      x=StrictMath.max(x,locs.get(i).getXCoordinate());

      //if this is a new highest x, the index of the field of the
      //greatest value is stored in index
      if (old!=x) {
	index=i;
      }

    }


    indices.add(Integer.valueOf(index));

    //of the two neighbours of the extreme point choose the one with the higher x coordinate
    int i1=index-1;
    int i2=index+1;

    // The bounding points are treated as a closed ring, so the first point's neighbours are the
    // last point and the second.
    if (i1<0)
      i1=locs.size()-1;
    if (i2>(locs.size()-1))
      i2=0;

    // On a tie with the neighbour, the following neighbour i2 is chosen.
    if ((locs.get(i1)).getXCoordinate()>(locs.get(i2)).getXCoordinate())
      indices.add(Integer.valueOf(i1));
    else
      indices.add(Integer.valueOf(i2));


    return indices;
  }

  private void printDebugString(String errStr, int debugLevel) {
    _logger.logMessage("**** "+getClass().getName()+"\n                "+errStr,debugLevel);
  }

}
