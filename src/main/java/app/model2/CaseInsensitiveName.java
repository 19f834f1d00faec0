package app.model2;

public final class CaseInsensitiveName {
    public String name;
    public String alias;
    public String code;
    public int index;

    public CaseInsensitiveName(){

    }

    public CaseInsensitiveName(String name) {
        this.name = name;
    }

    // Compares names ignoring case; the argument must be a CaseInsensitiveName
    @Override
    public boolean equals(Object object) {
        // Another type throws ClassCastException, and a null name on the argument throws
        // NullPointerException. A null name on this object gives false.
        boolean sameAttributes = ((CaseInsensitiveName) object).name.equalsIgnoreCase(name);
        return sameAttributes;
    }

    /* A table of the sync download: its name, sync type and columns as the JSON header gives them. */
    public String tableName;
    public int syncType;
    public String columnNames;
    public String columnTypes;
}
