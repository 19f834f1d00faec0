package app.model2;

/**
 * A norm's id and its image URL, with read-only getters. The public fields can still be changed directly.
 */
public final class NormImage {
    public String imageUrl;
    public int normId;

    public final int getNormId() {
        return this.normId;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }
}
