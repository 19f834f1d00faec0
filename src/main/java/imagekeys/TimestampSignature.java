package imagekeys;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;

import java.security.MessageDigest;

/**
 * The signature of a cached image: a value that changes when the image does (a modification
 * time, or the current time to load afresh). Two signatures of equal values stand for the same
 * cached image. It is Glide's ObjectKey for that value.
 */
public final class TimestampSignature implements Key {
    private final ObjectKey key;

    public TimestampSignature(Object value) {
        this.key = new ObjectKey(value);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        key.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimestampSignature && key.equals(((TimestampSignature) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
