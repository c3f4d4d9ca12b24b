package app.crypto;

/**
 * The constant tables of the Rijndael reference implementation that Rijndael uses: GF(2^8)
 * log/antilog tables to generator 3, the S-box, the key-schedule round constants and the ShiftRow
 * offsets. The first four are computed from their definitions in the AES specification (FIPS-197)
 * when the class loads.
 */
final class RijndaelTables {
    /** logTable[x] = i with 3^i = x in GF(2^8); logTable[0] is unused. */
    static final int[] logTable = new int[256];

    /** alogTable[i] = 3^i in GF(2^8). */
    static final int[] alogTable = new int[256];

    /** The S-box: multiplicative inverse followed by the affine transform. */
    static final byte[] sbox = new byte[256];

    /** Round constants x^(i) in GF(2^8), as many as a 128-bit block with a 256-bit key needs. */
    static final byte[] rcon = new byte[30];

    /**
     * ShiftRow offsets by block size (4, 6, 8 columns), row and direction (0 encrypt, 1
     * decrypt).
     */
    static final byte[][][] shiftOffsets = {
            {{0, 0}, {1, 3}, {2, 2}, {3, 1}},
            {{0, 0}, {1, 5}, {2, 4}, {3, 3}},
            {{0, 0}, {1, 7}, {3, 5}, {4, 4}},
    };

    static {
        // 3^i: multiply by 3 = x ^ xtime(x), reducing by the AES polynomial 0x11b.
        int value = 1;
        for (int i = 0; i < 256; i++) {
            alogTable[i] = value;
            value ^= xtime(value);
        }
        for (int i = 0; i < 255; i++) {
            logTable[alogTable[i]] = i;
        }

        for (int x = 0; x < 256; x++) {
            int inverse = (x == 0) ? 0 : alogTable[(255 - logTable[x]) % 255];
            int s = inverse ^ rotateLeft(inverse, 1) ^ rotateLeft(inverse, 2)
                    ^ rotateLeft(inverse, 3) ^ rotateLeft(inverse, 4) ^ 0x63;
            sbox[x] = (byte) s;
        }

        int round = 1;
        for (int i = 0; i < rcon.length; i++) {
            rcon[i] = (byte) round;
            round = xtime(round);
        }
    }

    private RijndaelTables() {
    }

    private static int xtime(int value) {
        value <<= 1;
        if ((value & 0x100) != 0) {
            value ^= 0x11b;
        }
        return value;
    }

    private static int rotateLeft(int value, int bits) {
        return ((value << bits) | (value >> (8 - bits))) & 0xff;
    }
}
