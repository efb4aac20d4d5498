package app.keystore;

/**
 * Flags that the check modules set, one bit per {@link Storage.Keys} value.
 */
public final class BitFlags {
    public final byte[] bits;

    public BitFlags(int count) {
        // Rounds up to whole bytes: 7 flags fit in 1 byte, 9 would need 2.
        this.bits = new byte[(count + 7) / 8];
    }

    public synchronized void setFlag(int key, boolean value) {
        if (value) {
            bits[key / 8] |= (byte) (1 << (key % 8));
        } else {
            bits[key / 8] &= (byte) ~(1 << (key % 8));
        }
    }

    public synchronized byte[] toBytes() {
        return bits.clone();
    }
}
