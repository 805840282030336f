package kaos.spatial;

import java.util.List;

public class SphericalLocation extends Location3D {

  /**
   * Degrees-to-radians factor, π/180 truncated to ten digits, so conversions carry a small
   * relative error.
   */
  private static final double D2R = 0.0174532925;
  /**
   * Tolerance of about 5 degrees (0.0873 rad) subtracted from the 2π winding total.
   */
  private static final double EPSILON = 0.08726646249999999;

  /** Constructor.
   *
   * @param loc_name Name identifying the created spatial location.
   * @param latitude_rad Latitude (in radians) identifying the spatial location.
   * @param longitude_rad Longitude (in radians) identifying the spatial location.
   */
  public SphericalLocation(String loc_name, double latitude_rad, double longitude_rad) {
    // Location3D takes longitude as x and latitude as y; the getters below read them back in that
    // order.
    super(loc_name, longitude_rad, latitude_rad, 0.0);
    this._type = "koas.spatial.location3d.wgs84";
  }

  /**
   * Creates a spherical location from latitude and longitude in radians.
   *
   * @param loc_name Name identifying the created spatial location.
   * @param latitude_rad Latitude (in radians) identifying the spatial location.
   * @param longitude_rad Longitude (in radians) identifying the spatial location.
   */
  public static SphericalLocation fromRadian(String loc_name, double latitude_rad, double longitude_rad) {
    return new SphericalLocation(loc_name, latitude_rad, longitude_rad);
  }

  /**
   * Creates a spherical location from latitude and longitude in degrees.
   *
   * @param loc_name Name identifying the created spatial location.
   * @param latitude_deg Latitude (in degrees) identifying the spatial location.
   * @param longitude_deg Longitude (in degrees) identifying the spatial location.
   */
  public static SphericalLocation fromDegree(String loc_name, double latitude_deg, double longitude_deg) {
    return new SphericalLocation(loc_name, Degree2Radian(latitude_deg), Degree2Radian(longitude_deg));
  }

  /**
   * Retrieves the latitude of the spatio-temporal location.
   *
   * NB : This will not get the "reduced latitude" (if the Earth is considered
   * flattened at its pole).
   *
   * @return Latitude of the spatio-temporal location.
   */
  public double getLatitude() {
    return this.yCoordinate;
  }

  /**
   * Retrieves the "reduced latitude" of the spatio-temporal location.
   *
   * @return "Reduced latitude" of the spatio-temporal location.
   */
  public double getReducedLatitude() {
    // Uses the shared WGS84 ellipsoid, so every location is treated as lying on it.
    return SphericalGeometry.getWGS84Geometry().toReducedLatitude(this.yCoordinate);
  }

  /**
   * Retrieves the longitude of the spatio-temporal location.
   *
   * @return Longitude of the spatio-temporal location.
   */
  public double getLongitude() {
    return this.xCoordinate;
  }

  /**
   * Computes the Great Circle Distance distance between the current instance
   * and the one passed in parameter.
   *
   * @param gcd_location Other 3D location to be use ton compute the Great Circle Distance.
   * @return The Great Circle Distance distance between the instance and the one passed in parameter.
   */
  public double greatCircleDistance(SphericalLocation gcd_location) {
    // Colatitudes come from reduced latitudes, so the distance is an angle on the auxiliary
    // sphere.
    double our_colatitude = (Math.PI / 2.0) - this.getReducedLatitude();
    double parameter_colatitude = (Math.PI / 2.0) - gcd_location.getReducedLatitude();
    double delta_longitude = this.getLongitude() - gcd_location.getLongitude();
    // Spherical law of cosines returning a central angle in radians; for identical points rounding
    // can put the argument just above 1 and yield NaN.
    return Math.acos((Math.cos(parameter_colatitude) * Math.cos(our_colatitude)) + (Math.sin(parameter_colatitude) * Math.sin(our_colatitude) * Math.cos(delta_longitude)));
  }

  /**
   * Converts degrees in radians.
   *
   * @param degree Angle value in degrees.
   * @return Angle value in radians.
   */
  public static double Degree2Radian(double degree) {
    return degree * D2R;
  }

  /**
   * Converts radians in degrees.
   *
   * @param radian Angle value in radians.
   * @return Angle value in degrees.
   */
  public static double Radian2Degree(double radian) {
    // Divides by the same truncated factor, so Radian2Degree(Degree2Radian(x)) returns x up to
    // rounding.
    return radian / D2R;
  }

  /** Check if the considered locations is inside the polygon described by
   * the locations passed in parameter, by summing the signed angles under
   * which each polygon edge is seen from the current location.
   *
   * @param polygon_locations Locations of the polygon in which the current
   * location is searched to be inside.
   * @return True is the current location lies inside the polygon, else false.
   */
  public boolean isInside(List<SphericalLocation> polygon_locations) {

    // Check if the potential inside point longitude is outside of the
    // area first. If this is the case, the point cannot be inside.
    double min_longitude = Math.PI;
    // Bounds start inverted so any polygon vertex replaces them; with an empty list they stay
    // inverted and the method returns false.
    double max_longitude = -Math.PI;
    for(SphericalLocation c_loc : polygon_locations) {
      double loc_longitude = c_loc.getLongitude();
      min_longitude = loc_longitude < min_longitude ? loc_longitude : min_longitude;
      max_longitude = loc_longitude > max_longitude ? loc_longitude : max_longitude;
    }

    // A longitude bounding test only; polygons crossing the ±π meridian are not handled by it.
    if(!((this.getLongitude() < min_longitude) || (max_longitude < this.getLongitude()))) {
      double angular_sum = 0.0;
      int i_polygon = 0;
      int next_i_polygon = 1;
      while(i_polygon < polygon_locations.size()) {
        // Wraps the second index to 0 so the last edge closes the polygon back to its first
        // vertex.
        if(next_i_polygon == polygon_locations.size()) {
          next_i_polygon = 0;
        }

        SphericalLocation c_pole_loc = polygon_locations.get(i_polygon);
        SphericalLocation next_c_pole_loc = polygon_locations.get(next_i_polygon);

        Double c_angle;
        // Get the angle, ignoring undefined ones
        if(!(c_angle = SphericalGeometry.getWGS84Geometry().
          getSurfaceAngle(this, c_pole_loc, next_c_pole_loc))
          .isNaN() ) {

          // Sign the angle according to the edge orientation
          double trigo_sign = ((c_pole_loc.getLongitude() - this.getLongitude()) * (next_c_pole_loc.getLatitude() - this.getLatitude()))
            - ((c_pole_loc.getLatitude() - this.getLatitude()) * (next_c_pole_loc.getLongitude() - this.getLongitude()));
          // Sign comes from the planar cross product in latitude/longitude, so clockwise and
          // counter-clockwise edges cancel when the point is outside.
          if(trigo_sign < 0.0) {
            c_angle = -(c_angle);
          }
          angular_sum += c_angle;
        }
        ++i_polygon;
        ++next_i_polygon;
      }

      // Prints to standard output on every call that passes the bounding test.
      System.out.println("Angle : " + angular_sum);
      // Some epsilon so that we do not count points which are outside of
      // the ellipsoid of revolution.
      return Math.abs(angular_sum) > ((2.0 * Math.PI) - EPSILON);

    }

    return false;
  }
}
