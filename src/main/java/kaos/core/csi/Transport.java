package kaos.core.csi;

import java.io.Serializable;

/**
 * A message transport an actor can be reached over, known by its name (for example "TCP").
 */
public interface Transport extends Serializable {

	public String getName();

	public void setName(String name);
}
