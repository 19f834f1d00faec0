package app.util;

import java.security.SecureRandom;

/**
 * The key the app's database is encrypted with: the user's saved key, or a new random one
 * (CommonUtils.initEncryptionKey).
 */
public final class BaseActivity {
    private static String key = "";

    public static void setKey(String value) {
        key = value;
    }

    public static String getKey() {
        return key;
    }

    /** Makes a new random key (32 hexadecimal digits) and sets it. */
    public static KeyGenerator generateKey() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        KeyGenerator generated = new KeyGenerator(hex.toString());
        setKey(generated.value);
        return generated;
    }

    public static final class KeyGenerator {
        public final String value;

        public KeyGenerator(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
