/*
 * Encodes bytes as Base64 text with '=' padding, using tables built once when the class loads. The
 * static block fills the 64-character alphabet in standard order: uppercase letters, lowercase
 * letters, digits, '+' and '/'. It also fills a 128-entry reverse table that maps each alphabet
 * character's code to its index and every other code to -1.
 */
package app.crypto;

public abstract class Base642 {
    private static char[] alphabet;
    private static byte[] decodeTable;

    static {
        Base642.alphabet = new char[64];
        char upper = 65;
        int position;
            for(position = 0; upper <= 90; ++upper) {
                Base642.alphabet[position] = upper;
                ++position;
            }

        char lower = 97;
        while(lower <= 122) {
            Base642.alphabet[position] = lower;
            ++lower;
            ++position;
        }

        char digit = 48;

        while(digit <= 57) {
            Base642.alphabet[position] = digit;
            ++digit;
            ++position;
        }

        Base642.alphabet[position] = 43;
        Base642.alphabet[position + 1] = 47;
        Base642.decodeTable = new byte[128];
        int index;
        for(index = 0; index < Base642.decodeTable.length; ++index) {
                Base642.decodeTable[index] = -1;
        }
        for(index = 0; index < 64; ++index) {
                Base642.decodeTable[Base642.alphabet[index]] = ((byte)index);
        }
    }

    /**
     * Reads three bytes at a time and treats missing bytes past dataLength as zero. The 24 bits
     * are split into four 6-bit indices into the alphabet.
     */
    public static char[] encode(byte[] data, int dataLength) {
        // Counts the characters that carry data: 1 byte gives (4+2)/3 = 2, 2 bytes give 3 and 3
        // bytes give 4. Output positions at or beyond this count become '='.
        int out_len = (dataLength * 4 + 2) / 3;
        // The array length rounds up to whole groups of four characters, so 1 byte gives 4
        // characters ending in '=='.
        char[] out = new char[((dataLength + 2) / 3) * 4];
        int idx = 0, out_idx = 0;

        while(idx < dataLength) {
            int byte0 = data[idx++] & 0xFF;
            int byte2 = 0, byte1 = (idx < dataLength ? data[idx++] & 0xFF: 0);
            if(idx < dataLength) {
                byte2 = data[idx++] & 0xFF;
            }

            int idx0 = byte0 >>> 2;
            int idx1 = ((byte0 & 0x3) << 4) | (byte1 >>> 4);
            int idx2 = ((byte1 & 0xF) << 2) | (byte2 >>> 6);
            int idx3 = (byte2 & 0x3F);
            out[out_idx++] = Base642.alphabet[idx0];
            out[out_idx++] = Base642.alphabet[idx1];
            out[out_idx] = out_idx < out_len ? Base642.alphabet[idx2] : '=';
            out_idx++;
            out[out_idx] = out_idx < out_len ? Base642.alphabet[idx3] : '=';
            out_idx++;
        }

        return out;
    }
}
