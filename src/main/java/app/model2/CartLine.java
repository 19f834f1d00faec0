/*
 * Holds one promotion offer line as public fields, plus getters that each return a single field
 * under another name. Several getters read a field whose name differs from theirs, so a value set
 * by field name may not be what a getter returns: getCategoryId reads groupNumber, not categoryId,
 * and getGroupCode reads itemNumber. Numbers start at 0 except packSize, which starts at 1, and
 * String fields start as empty strings.
 */
package app.model2;

/**
 * A line of a promotion offer: the item bought or given free and its quantities.
 */
public final class CartLine {

    public String itemCode = "";
    public int itemTypeCode;
    public int categoryCode1;
    public int categoryCode2;
    public int categoryCode3;
    public int categoryCode4;
    public int categoryCode5;
    public int categoryCode6;
    public int categoryCode7;
    public int categoryCode8;
    public int categoryCode9;
    public int categoryCode10;
    public int groupNumber;
    public int itemNumber;
    public String description = "";
    public String altDescription = "";
    public int isBaseUom;
    public double itemWeight;
    public int useFixedConversion;
    public int useAlternativeUom;
    public int numerator;
    public int denominator;
    public int useInOr;
    public double qualificationQuantity;
    public int taxId;
    public int taxId1;
    public double mrp;
    public String thumbnailUrl = "";
    public String modifiedDateTime = "";
    public String hierarchyCode = "";
    public String friendlyUom = "";
    public int productCategoryLevel;
    public int productCategoryNumber;
    public String baseUom = "";
    public int conversion1;
    public String productGroupUom = "";
    public String stockKey = "";
    public int itemId;
    /**
     * freeQuantity and buyQuantity are doubles, while quantity, which getQuantity returns, is an
     * int; a fractional value kept in the double fields is not seen through getQuantity.
     */
    public double freeQuantity;
    public double buyQuantity;
    public int schemeId;
    public int freeItemType;
    public int planNumber;
    public String secondaryCode = "";
    public int categoryId;
    public int levelId1;
    public int levelId2;
    public int levelId3;
    public int levelId4;
    public int levelId5;
    public int levelId6;
    public int levelId7;
    public int levelId8;
    public int levelId9;
    public int levelId10;
    public int itemFlag;
    public String itemName = "";
    public String itemDescription = "";
    public String secondaryDescription = "";
    public int unitNumerator;
    public int unitDenominator;
    public int lineCode;
    public int lineGroup;
    public int itemClass;
    public int uomId;
    public int priceFlag;
    public int priceMode;
    public double unitPrice;
    public String providerInfo = "";
    public String providerCode = "";
    public String uomCode = "";
    public double uomQuantity;
    public int groupId;

    public int quantity;
    /**
     * Starts at 1 rather than 0, so a line whose pack size is never set reports a pack of one
     * through getPackSize, not zero.
     */
    public int packSize = 1;
    public int attributeValue;
    public int attributeIndex;
    public int limitType;

    public int getCategoryId() { return groupNumber; }
    public String getItemCode() { return itemCode; }
    public int getItemType() { return itemTypeCode; }
    /**
     * getPricingType reads priceFlag; priceMode is a separate field with no getter.
     */
    public int getPricingType() { return priceFlag; }
    public double getUnitPrice() { return unitPrice; }
    public int getQuantity() { return quantity; }
    public int getPackSize() { return packSize; }
    public int getGroupCode() { return itemNumber; }
    /**
     * Returns planNumber; schemeId is a separate field and is not consulted.
     */
    public int getPromotionId() { return planNumber; }
    public double getRequiredQty() { return qualificationQuantity; }
    public int getUnitType() { return isBaseUom; }
    /**
     * These read numerator and denominator, not unitNumerator and unitDenominator, which are
     * separate fields with no getters.
     */
    public int getNumerator() { return numerator; }
    public int getDenominator() { return denominator; }
    public String getCategoryPrefix() { return hierarchyCode; }
    public int getAttributeValue() { return attributeValue; }
    public int getAttributeIndex() { return attributeIndex; }
    /**
     * Reads uomCode; baseUom, friendlyUom and productGroupUom play no part.
     */
    public String getUnitCode() { return uomCode; }
    public int getLimitType() { return limitType; }
}
