package app.model2;

import java.util.ArrayList;

/**
 * One qualification line of a QPS promotion: a product, category or hierarchy with its quantity
 * and unit, the group it belongs to and how it combines with the others (AND / OR); a category or
 * hierarchy line lists the products under it in childItems.
 */
public final class PromotionItem {
    public String code;
    public String description;
    public String quantity;
    public String unitOfMeasure;
    public int groupNumber;
    public String condition;
    public String hierarchyCode;
    public ArrayList<PromotionItem> childItems;
}
