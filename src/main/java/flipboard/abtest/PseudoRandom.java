/*
 * Decides whether a device falls into an experiment's slice of buckets by hashing, so the answer
 * needs no stored state and repeats across launches.
 */
package flipboard.abtest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stable bucketing of devices for experiments. */
public class PseudoRandom {

    /**
     * The device's bucket (1..buckets) for an experiment comes from the first 4 bytes of the MD5 of
     * "experimentId:udid", so it is the same on every call and differs between experiments.
     * @return whether that bucket lies in [rangeStart, rangeEnd]
     */
    public static boolean isInRange(int experimentId, String udid, int buckets, int rangeStart, int rangeEnd) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest((experimentId + ":" + udid).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // Packs the four bytes big-endian into a signed int, so the value can be negative.
        int value = (hash[0] & 0xff) << 24 | (hash[1] & 0xff) << 16 | (hash[2] & 0xff) << 8 | (hash[3] & 0xff);
        // floorMod keeps the result in 0..buckets-1 even for negative values: a value of -7 with
        // 100 buckets gives 93, which is bucket 94. A buckets value of zero throws
        // ArithmeticException.
        int bucket = Math.floorMod(value, buckets) + 1;
        return bucket >= rangeStart && bucket <= rangeEnd;
    }
}
