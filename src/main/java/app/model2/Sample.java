package app.model2;

public final class Sample {
    public int index;
    public String code;
    public char grade;
    public String name;
    public double weight;
    public String label;
    public String note;
}
