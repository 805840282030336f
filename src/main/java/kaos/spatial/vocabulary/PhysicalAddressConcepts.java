/*
 * Holds the terms of a physical-address vocabulary as string constants. Each term is built by
 * appending a local name to one shared namespace string and passing the result once through
 * OntologyLanguageTagSelector.selectLanguageForTag. The static fields are set when the class is
 * first initialized, and their stored values are reused for every later read. Each term has a
 * matching static accessor method of the same name, so callers can use either
 * `PhysicalAddressConcepts.City` or `PhysicalAddressConcepts.City()`. The class holds no other
 * state and needs no call order.
 */
package kaos.spatial.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Java allows a field and a method to share a name, so each constant name below is both a field
 * and a no-argument accessor.
 */
public final class PhysicalAddressConcepts
{
	/**
	 * This is a compile-time constant, so it is inlined wherever it is used. That is why the
	 * constants below can use it during static initialization without seeing null, whatever their
	 * order in the file.
	 */
	private static final String PhysicalAddressOwlURL = "http://ontology.ihmc.us/Spatial/PhysicalAddress.owl#";
	/**
	 * Each constant is the namespace followed directly by the local name. The namespace already
	 * ends in '#', so no separator is added: for example, the namespace plus "Orientation" becomes
	 * one string ending in "#Orientation". That whole string, not the bare local name, is what
	 * goes to the selector. If the selector throws here, class initialization fails with
	 * ExceptionInInitializerError, and any later use of the class fails with NoClassDefFoundError.
	 */
	public static final String Orientation = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "Orientation");
	public static final String CoordinateSystem = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "CoordinateSystem");
	public static final String PhysicalAddress = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "PhysicalAddress");
	public static final String XYZCoordinateAddress = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "XYZCoordinateAddress");
	public static final String PostalAddress = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "PostalAddress");
	public static final String XYZCoordinateSystem = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "XYZCoordinateSystem");
	public static final String GeoAddress = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "GeoAddress");
	public static final String ZRadius = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "ZRadius");
	public static final String ZipCode = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "ZipCode");
	/**
	 * The appended local name keeps its case exactly, so lower-case terms such as this one are
	 * built the same way as the capitalized ones. In every constant the field name and the
	 * appended text are identical, and that match should hold if a term is added.
	 */
	public static final String hasCenter = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "hasCenter");
	public static final String Latitude = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "Latitude");
	public static final String ZCoordinate = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "ZCoordinate");
	public static final String Altitude = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "Altitude");
	public static final String hasOrientation = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "hasOrientation");
	public static final String Longitude = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "Longitude");
	public static final String YCoordinate = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "YCoordinate");
	public static final String State = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "State");
	public static final String hasLocation = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "hasLocation");
	public static final String YRadius = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "YRadius");
	public static final String Street = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "Street");
	public static final String hasCoordinateSystem = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "hasCoordinateSystem");
	public static final String City = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "City");
	public static final String Country = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "Country");
	public static final String XRadius = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "XRadius");
	public static final String County = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "County");
	public static final String XCoordinate = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "XCoordinate");
	/**
	 * The four orientation terms follow the same pattern; nothing in this class relates them to
	 * Orientation beyond their names.
	 */
	public static final String EastOrientation = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "EastOrientation");
	public static final String WestOrientation = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "WestOrientation");
	public static final String NorthOrientation = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "NorthOrientation");
	public static final String SouthOrientation = OntologyLanguageTagSelector
			.selectLanguageForTag(PhysicalAddressOwlURL + "SouthOrientation");

	/**
	 * Unlike the term accessors, this one calls the selector on every call and does not cache the
	 * result. It passes the bare namespace with no local name appended.
	 */
	public static String PhysicalAddressOwlURL()
	{
		return OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL);
	}

	/**
	 * Each term accessor returns the field computed at class initialization, so repeated calls
	 * give the same String reference and never call the selector again.
	 */
	public static String Orientation()
	{
		return Orientation;
	}

	public static String CoordinateSystem()
	{
		return CoordinateSystem;
	}

	public static String PhysicalAddress()
	{
		return PhysicalAddress;
	}

	public static String XYZCoordinateAddress()
	{
		return XYZCoordinateAddress;
	}

	public static String PostalAddress()
	{
		return PostalAddress;
	}

	public static String XYZCoordinateSystem()
	{
		return XYZCoordinateSystem;
	}

	public static String GeoAddress()
	{
		return GeoAddress;
	}

	public static String ZRadius()
	{
		return ZRadius;
	}

	public static String ZipCode()
	{
		return ZipCode;
	}

	public static String hasCenter()
	{
		return hasCenter;
	}

	public static String Latitude()
	{
		return Latitude;
	}

	public static String ZCoordinate()
	{
		return ZCoordinate;
	}

	public static String Altitude()
	{
		return Altitude;
	}

	public static String hasOrientation()
	{
		return hasOrientation;
	}

	public static String Longitude()
	{
		return Longitude;
	}

	public static String YCoordinate()
	{
		return YCoordinate;
	}

	public static String State()
	{
		return State;
	}

	public static String hasLocation()
	{
		return hasLocation;
	}

	public static String YRadius()
	{
		return YRadius;
	}

	public static String Street()
	{
		return Street;
	}

	public static String hasCoordinateSystem()
	{
		return hasCoordinateSystem;
	}

	public static String City()
	{
		return City;
	}

	public static String Country()
	{
		return Country;
	}

	public static String XRadius()
	{
		return XRadius;
	}

	public static String County()
	{
		return County;
	}

	public static String XCoordinate()
	{
		return XCoordinate;
	}

	public static String EastOrientation()
	{
		return EastOrientation;
	}

	public static String WestOrientation()
	{
		return WestOrientation;
	}

	public static String NorthOrientation()
	{
		return NorthOrientation;
	}

	/**
	 * Last accessor; any new term needs both a constant above and an accessor here to keep the
	 * field and method forms in step.
	 */
	public static String SouthOrientation()
	{
		return SouthOrientation;
	}

}
