package app.model2;

/**
 * Holds only primitives and strings, so the shallow copy made by clone shares nothing that can
 * change.
 */
public final class Metrics2 implements Cloneable {
    public double totalDistance;
    public double averageSpeed;
    public double maxSpeed;
    public double minSpeed;
    public int index;
    public double speedLimit;
    public double targetSpeed;
    public String notes;
    public String cityName;
    public String regionName;
    public String addressLine;
    public String zone;
    public boolean locked;
    public int step;
    public double sumSpeed;
    public String countryName;
    public int capacity;
    public int cycle;
    public int rowCount;
    public int flags;
    public double sumTime;
    public int version;
    public int mode = 0;
    public int id;
    public int rank;
    public int level;
    public boolean enabled;
    public int countValue;
    public int attempts = 0;

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public String getCityName() { return cityName; }

    public String getRegionName() { return regionName; }

    public double getAverageSpeed() { return this.averageSpeed; }

    public int getCapacity() { return this.capacity; }

    public double getMinSpeed() { return this.minSpeed; }

    public int getCountValue() { return this.countValue; }

    /**
     * Narrows the return type to Metrics2. Because the class implements Cloneable, super.clone
     * succeeds, but callers still have to handle the declared exception.
     */
    @Override
    public Metrics2 clone() throws CloneNotSupportedException {
        return (Metrics2) super.clone();
    }
}
