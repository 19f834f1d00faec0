/*
 * Plain public-field row of customer, beat and order values, with no validation.
 */
package app.model2;

public final class UnbilledSkuRow {

  public String customerName;
  public String customerCode;
  public String beatName;
  public String orderNumber;
  public int internalDocumentNo;
  public String orderDate;
  public int unbilledSkuCount;
}
