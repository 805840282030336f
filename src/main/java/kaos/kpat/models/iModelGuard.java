package kaos.kpat.models;

import kaos.core.service.directory.KAoSGuardDescription;

/**
 * KPAT model guard.
 * @see ModelGuard
 */
public interface iModelGuard extends iModelObject {

	/**
	 * Return the guard ID.
	 *
	 * @return String
	 */
	public String getGuardID();

	/**
	 * Return the description the guard registered with.
	 *
	 * @return KAoSGuardDescription
	 */
	public KAoSGuardDescription getGuardDescription();
}
