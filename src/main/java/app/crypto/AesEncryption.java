/*
 * Encrypts text with 128-bit AES blocks through AesCore. A hex key is checked and expanded into a
 * KeySchedule, and a CipherState is set to CBC with a hex IV or a zero IV. The UTF-8 bytes are
 * zero-padded to whole 16-byte blocks and encrypted, and the ciphertext is returned
 * Base64-encoded. Every call builds its own schedule and state, so nothing is shared between
 * calls.
 */
package app.crypto;

public abstract class AesEncryption {
    /**
     * With no IV, initParams zeroes the chaining block, so equal plaintexts under the same key
     * give equal output.
     */
    public static String encrypt(String plaintext, String hexKey) throws Exception {
        return encryptWithIv(plaintext, hexKey, null);
    }

    // Encrypts the UTF-8 bytes in CBC mode and returns them as Base64 text; key and IV are hex text.
    public static String encryptWithIv(String plaintext, String hexKey, String hexIv) throws Exception {
        byte[] encrypted = AesEncryption.encryptString(plaintext, hexKey, hexIv, CipherMode.EModeCBC);
        return new String(Base642.encode(encrypted, encrypted.length));
    }

    /**
     * Validates the key text before AesCore sees it. The text must have an even number of
     * hexadecimal characters, and length*4 must be 128, 192 or 256, which means 32, 48 or 64
     * characters. A null key raises NullPointerException from length().
     */
    private  static AesCore.KeySchedule createKey(String hexKey, CipherDirection direction) throws Exception {
        AesCore core =  new AesCore();

        AesCore.KeySchedule schedule = core.new KeySchedule();

        if ((hexKey.length() % 2) != 0 ) {
            throw new Exception("Bad key material length");
        }
        else {
            int index;

            for( index = 0; index < hexKey.length(); index = index + 1) {
                char current = hexKey.charAt(index);
                if (!(((current >= 65 ) && (current <= 70 )) || ((current >= 48 ) && (current <= 57 )) || ((current >= 97 ) && (current <= 102 )))) {
                    throw new Exception("Bad key material data");
                }
            }

            int keyBits = (hexKey.length() * 4);
            if (((keyBits != 128) && (keyBits != 192)) && (keyBits != 256)) {
                Exception lengthError = new Exception("Bad key material length");

                throw lengthError;
            }

            // expandKey needs the block length. It is always 128 here because processBlocks is
            // always run with 128-bit blocks.
            schedule.blockSize = 128;

            AesCore.initKey(schedule, direction.code, keyBits, hexKey);
            return schedule;
        }
    }


    private static byte[] encryptString(String plaintext, String hexKey, String hexIv, CipherMode mode) throws Exception {
        return  AesEncryption.encryptBytes(plaintext.getBytes("UTF-8"), hexKey, hexIv, mode);
    }

    private static byte[] encryptBytes(byte[] data, String hexKey, String hexIv, CipherMode mode) throws Exception {
        AesCore.KeySchedule schedule = AesEncryption.createKey(hexKey, CipherDirection.EEncrypt);
        AesCore core = new AesCore();
        AesCore.CipherState state = core.new CipherState();

        // This is the block length in bits, not the key length, so the key may still be 192 or 256
        // bits.
        state.keySize = 128;

        byte[] ivBytes = null;

        // Blank IV text counts as no IV. Any IV text that is given needs at least 32 hex
        // characters to fill the 16 IV bytes.
        if ((hexIv != null) && (hexIv.trim().length() > 0)) {
            ivBytes = hexIv.getBytes();
        }

        // initParams returns -7 on a non-hex IV character, which leads to the exception below.
        if (AesCore.initParams(state,mode.code,ivBytes) == 1) {
            int blockCount = data.length / 16;

            // The input is zero-padded to whole 16-byte blocks.
            if ((data.length % 16) != 0) {
                // 20 bytes give 2 blocks and 32 output bytes. 16 bytes give exactly one block with
                // no extra padding block, and empty input gives an empty result.
                blockCount = blockCount + 1;
            }

            byte[] padded = new byte[blockCount * 16];
            System.arraycopy(data,0,padded,0,data.length);
            byte[] output = new byte[blockCount * 16];

             // The bit count is blockCount*128, so processBlocks covers every padded block.
             AesCore.processBlocks(state,schedule,padded,blockCount * 128,output);
             return output;
        }
        Exception initError = new Exception("Error initializing cipher");

        throw initError;
    }



    /**
     * These codes are the direction values that initKey stores, and processBlocks accepts only 0.
     */
    private enum CipherDirection {
        EEncrypt((byte) 0),
        EDecrypt((byte) 1);

        public byte code;

        private CipherDirection(byte code) {
            this.code = code;
        }
    }

    /**
     * These codes are the mode values that initParams and processBlocks test for.
     */
    private enum CipherMode {
        EModeECB((byte) 1),
        EModeCBC((byte) 2);

        public byte code;

        private CipherMode(byte code) {
            this.code = code;
        }
    }
}
