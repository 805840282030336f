/*
 * Marker type adding no methods, only Java serialization to implementers.
 */
package kaos.policy.util;

import java.io.Serializable;

public interface SerializableOntDescription extends Serializable
{
}
