package kaos.spatial;

/** WGS84 Ellipsoid geometry.
 * <p>
 * Provides the flattening factor and the Earth equatorial radius, and
 * computations based on them.
 */
public class SphericalGeometry {

  private static double WGS84_EQ_RADIUS = 6378137;
  private static double WGS84_IFLATTENING = 298.257223563;
  private final double _flattening;
  private final double _eq_r;
  private final double _polar_r;
  private final double _sq_eccentricity;

  private static SphericalGeometry WGS84 = null;

  private SphericalGeometry(double eq_r, double iflah) {
    this._eq_r = eq_r;
    this._flattening = iflah;
    // Polar radius b = a - a/f, with the inverse flattening passed as f: about 6378137 - 21384.7 =
    // 6356752.3 metres for WGS84.
    this._polar_r = this._eq_r - (this._eq_r / this._flattening);
    // Squared eccentricity e² = 1 - b²/a², about 0.00669 for WGS84; toReducedLatitude relies on 1
    // - e² = (b/a)².
    this._sq_eccentricity = 1 - ((this._polar_r * this._polar_r) / (this._eq_r * this._eq_r));
  }

  /**
   * Retrieves the WGS84 Spherical Geometry.
   *
   * @return WGS84 Spherical Geometry.
   */
  public static SphericalGeometry getWGS84Geometry() {
    // Lazy creation is not synchronized, so two threads may each build an instance; both hold the
    // same values.
    if(WGS84 == null) {
      WGS84 = new SphericalGeometry(WGS84_EQ_RADIUS, WGS84_IFLATTENING);
    }
    return WGS84;
  }

  /**
   * Retrieves the String representation of the instance.
   *
   * @return String representation of the instance.
   */
  @Override
  public String toString() {
    return "[ Equatorial radius : " + this._eq_r + " , Polar radius : " + this._polar_r + " , Squared eccentricity : " + this._sq_eccentricity + "]";
  }

  /**
   * Computes the reduced latitude from the latitude.
   *
   * @param latitude Latitude to be transformed into a reduced latitude.
   * @return the reduced latitude from the latitude.
   */
  public double toReducedLatitude(double latitude) {
    // Reduced latitude is atan((b/a)·tan(latitude)) in radians; at ±π/2 tan is huge and the result
    // stays close to ±π/2.
    return Math.atan(Math.sqrt(1 - this._sq_eccentricity) * Math.tan(latitude));
  }

  /**
   * Computes the distance from the internal angle.
   *
   * @param angle Angle to be transformed into a distance.
   * @return The distance from the internal angle.
   */
  public double getDistanceFromInternalAngle(double angle) {
    // Multiplies by the equatorial radius, treating the angle in radians as an arc on a sphere of
    // that radius: 1 rad gives 6378137 m.
    return this._eq_r * angle;
  }

  /**
   * Retrieves the angle at the origin in the triangle formed amongst
   * the origin, Pi (1st location) and Pj (2nd location).
   *
   * If the surface locations are equal (vertices are confounded), arccos
   * used in this method should be called with +1 or -1, likely to result into
   * a NaN angle.
   *
   * @param origin Vertex at which the angle is computed.
   * @param loc_i First location.
   * @param loc_j Second location.
   * @return The angle at the origin.
   */
  public double getSurfaceAngle(SphericalLocation origin, SphericalLocation loc_i, SphericalLocation loc_j) {
    // I. Compute the central angles
    double a = loc_j.greatCircleDistance(loc_i);
    // All three sides are central angles in radians, not metres, as the spherical law of cosines
    // needs.
    double b = origin.greatCircleDistance(loc_j);
    double c = origin.greatCircleDistance(loc_i);

    // II. Apply Al-Kâshî formula
    double arccos_arg = (Math.cos(a) - (Math.cos(b) * Math.cos(c))) / (Math.sin(b) * Math.sin(c));
    // Returns NaN when sin(b)·sin(c) is zero (origin on a vertex) or rounding pushes the argument
    // outside [-1, 1].
    return Math.acos(arccos_arg);
  }
}
