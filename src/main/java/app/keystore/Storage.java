/*
 * Pairs an installation's id store with one set of flag bits, Keys giving each bit's index;
 * callers read the flags through a read-only snapshot.
 */
package app.keystore;

import java.nio.ByteBuffer;

/**
 * Holds the flags of one installation; the buffer shows them as the modules last set them.
 */
public final class Storage {

    public static final class Keys {
        public static final int CHECK_FLAG = 0;
        public static final int DETECT_FLAG = 1;
        public static final int WARNING = 2;
        public static final int BLOCK = 3;
        public static final int DETECTED = 4;
        public static final int ROOTED = 5;
        public static final int TAMPERED = 6;
        /**
         * Number of flags; with seven, BitFlags needs (7 + 7) / 8 = 1 byte.
         */
        public static final int COUNT = 7;

        private Keys() {
        }
    }

    public final StorageManager.IdStore idStore;
    public final BitFlags flags = new BitFlags(Keys.COUNT);

    public Storage(StorageManager.IdStore idStore) {
        this.idStore = idStore;
    }

    public BitFlags getFlags() {
        return flags;
    }

    public ByteBuffer getBuffer() {
        // toBytes copies the bits, so a buffer already handed out does not change when flags are
        // set later.
        return ByteBuffer.wrap(flags.toBytes()).asReadOnlyBuffer();
    }
}
