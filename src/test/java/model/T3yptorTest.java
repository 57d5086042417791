/*
 * Checks T3yptor's round trip: encrypt output begins with the GCM_NONCE_LENGTH-byte nonce and
 * decrypts under the same key in any instance. With a null key, only the encrypting instance can
 * decrypt. Each rejected decrypt input must return null and log exactly one SEVERE record on the
 * logger named by the class's simple name.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class T3yptorTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PLAIN = "hello".getBytes(StandardCharsets.US_ASCII);

    @Test
    void encryptsUnderGivenKeyAndSecondInstanceDecrypts() {
        byte[] cipherText = new T3yptor(KEY).encrypt(PLAIN);
        // Five plain bytes grow to 33, so the output adds a fixed 28 bytes.
        assertEquals(33, cipherText.length);
        assertArrayEquals(PLAIN, new T3yptor(KEY).decrypt(cipherText));
    }

    @Test
    void privateKeyDecryptsOnlyInItsOwnInstance() {
        T3yptor own = new T3yptor(null);
        byte[] cipherText = own.encrypt(PLAIN);
        assertArrayEquals(PLAIN, own.decrypt(cipherText));
        assertNull(new T3yptor(null).decrypt(cipherText));
    }

    @Test
    void decryptFailuresGiveNullAndLogSevere() {
        byte[] cipherText = new T3yptor(KEY).encrypt(PLAIN);
        byte[] altered = cipherText.clone();
        // Flips one bit in the first byte after the nonce, so authentication must fail.
        altered[T3yptor.GCM_NONCE_LENGTH] ^= 1;
        byte[] wrongKey = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);

        Logger logger = Logger.getLogger(T3yptor.class.getSimpleName());
        List<Level> levels = new ArrayList<>();
        // The filter records each level and returns the add result, true, so records are still
        // published.
        logger.setFilter(record -> levels.add(record.getLevel()));
        try {
            T3yptor sameKey = new T3yptor(KEY);
            List<Supplier<byte[]>> failures = List.of(
                    () -> sameKey.decrypt(null),
                    () -> sameKey.decrypt(new byte[T3yptor.GCM_NONCE_LENGTH - 1]),
                    () -> sameKey.decrypt(altered),
                    () -> new T3yptor(wrongKey).decrypt(cipherText));
            for (Supplier<byte[]> failure : failures) {
                // Cleared per case so each failure must log exactly one SEVERE record.
                levels.clear();
                assertNull(failure.get());
                assertEquals(List.of(Level.SEVERE), levels);
            }
        } finally {
            // The logger is shared by name across the JVM, so the filter is removed even on
            // failure.
            logger.setFilter(null);
        }
    }

    @Test
    void eachEncryptionTakesAFreshNonce() {
        T3yptor t3yptor = new T3yptor(KEY);
        byte[] first = t3yptor.encrypt(PLAIN);
        byte[] second = t3yptor.encrypt(PLAIN);
        // Same key and plaintext must still give different nonce prefixes.
        assertFalse(Arrays.equals(Arrays.copyOf(first, T3yptor.GCM_NONCE_LENGTH),
                Arrays.copyOf(second, T3yptor.GCM_NONCE_LENGTH)));
        assertArrayEquals(PLAIN, t3yptor.decrypt(first));
        assertArrayEquals(PLAIN, t3yptor.decrypt(second));
    }
}
