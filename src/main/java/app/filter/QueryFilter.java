package app.filter;

/**
 * Extra conditions of the parameter queries.
 */
public final class QueryFilter {
    /**
     * Further restriction of the business-type parameter rows beyond business and route type; the
     * query keeps every such row, so it adds none.
     */
    public static String getBusinessTypeCondition() {
        return "";
    }
}
