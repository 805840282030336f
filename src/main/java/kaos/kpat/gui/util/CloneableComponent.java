package kaos.kpat.gui.util;

/**
 * An interface for gui components that can be cloned.
 * 
 *
 */
public interface CloneableComponent {

	/**
	 * Implementations return a copy usable as a separate component.
	 */
	public Object clone();
}
