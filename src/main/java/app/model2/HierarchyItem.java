package app.model2;

import java.io.Serializable;

/**
 * An entry of the product hierarchy the order screens filter by; instance is the one selected.
 */
public final class HierarchyItem implements Serializable {

    public static HierarchyItem instance;
    public String code = "";
    public String parentCode = "";
    public String name = "";
    public String key = "";
    public String secondaryCode = "";
    public String secondaryName = "";
    public boolean fromOrderList;
    public String hierarchyName = "";
    public String brandCode = "";
    public String brandName = "";
    public String lastQuery = "";
    public String searchText = "";
    public boolean allProductSearch;
}
