/*
 * Serializable bag of four contact strings, all null until assigned.
 */
package app.model2;

import java.io.Serializable;

public final class ContactInfo implements Serializable {

  public String phone;
  public String email;
  public String address;
  public String name;
}
