/*
 * Serializable label with a boxed Boolean, so its state may also be null.
 */
package app.model2;

import java.io.Serializable;

public final class ToggleFlag implements Serializable {

  public Boolean checked;
  public String label;
}
