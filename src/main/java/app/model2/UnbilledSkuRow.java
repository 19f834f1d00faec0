package app.model2;

/**
 * Neither Serializable nor Parcelable, so it cannot go into a Bundle as it stands.
 */
public final class UnbilledSkuRow {

  public String street;
  public String locality;
  public String state;
  public String postalCode;
  public int sortOrder;
  public String label;
  public int typeCode;
}
