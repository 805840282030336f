package kaos.kpat.gui.hypertext;

/**
 * Interface for listeners for changes in the state of a hypertext
 * component
 */
public interface HypertextListener
{
	public void textChanged(HypertextComponent c);
}
