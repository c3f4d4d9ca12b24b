/*
 * Encrypts data with AES by filling two state objects from hex text and then passing blocks
 * through Rijndael. initKey turns a hex key into a column-major 4x8 matrix and has Rijndael expand
 * it into the KeySchedule's round keys. initParams stores the cipher mode and the IV in a
 * CipherState. processBlocks then reads both objects and encrypts the input block by block, in ECB
 * or CBC. Both objects must be prepared first: initKey needs schedule.blockSize set beforehand,
 * and initParams needs state.keySize set beforehand, because keySize decides how many IV bytes are
 * read. Results come back as integers, with 1 or a bit count on success and negative codes on
 * error.
 */
package app.crypto;

class AesCore
{
      /**
       * Holds the settings for one call. keySize is used as the block length in bits, not the key
       * length. buffer holds the first keySize/8 IV bytes, so its 16 bytes fit the 128 that
       * AesEncryption sets.
       */
      class CipherState {
        public byte[] buffer = new byte[16];
        /**
         * 1 selects ECB and 2 selects CBC. initParams also accepts 3, but processBlocks answers
         * that value with -5.
         */
        public byte mode = 0;
        public int keySize = 0;

        public CipherState() {
        }
    }
     /**
      * Holds the key material and the expanded round keys for one key.
      */
     class KeySchedule
    {
        /**
         * Stores the direction code given to initKey, where 0 encrypts and 1 decrypts.
         * processBlocks accepts only 0.
         */
        public byte mode = 0;
        public int keySize = 0;
        /**
         * initKey replaces this with the ASCII bytes of the hex key text. Two characters are read
         * per key byte, so a 256-bit key uses 64 of them.
         */
        public byte[] keyBytes = new byte[65];
        /**
         * Block length in bits. -1 marks it as unset, and expandKey answers that with -2, so
         * callers must set it before initKey.
         */
        public int blockSize = -1;
        /**
         * At most 14 rounds need 15 round keys, each 4 rows by up to 8 columns. The constructor
         * allocates every plane because ArrayChecks.checkSize3D requires the full 15x4x8 shape.
         */
        public byte[][][] roundKeys = new byte[15][][];

        public KeySchedule() {
            for(int round = 0; round < 15; ++round) {
                this.roundKeys[round] = new byte[4][];
                for(int row = 0; row < 4; ++row) {
                        this.roundKeys[round][row] = new byte[8];
                }
            }
        }
    }


    // The IV is hex text; each pair of characters gives one byte. Without an IV the buffer is zeroed.
    static int initParams(CipherState state, byte mode, byte[] iv) {
        // Any other mode returns -4 and leaves the state untouched.
        if((mode != 1) && (mode != 2) && (mode != 3)) {
            return -4;
        }
        else {
            state.mode = mode;
            if(iv != null) {
                    // keySize/8 bytes are read, so the IV text must hold at least keySize/4
                    // characters, which is 32 for a 128-bit block. Shorter text ends in
                    // ArrayIndexOutOfBoundsException, and extra characters are ignored.
                    for(int index = 0; index < state.keySize / 8; ++index) {
                            int high = iv[index * 2];
                            // Converts the first character of the pair. A digit has 48 subtracted.
                            // A letter a–f or A–F has its base subtracted and 10 added, so 'c'
                            // (99) gives 99-97+10 = 12.
                            if((high >= 48) && (high <= 57)) {
                                high -= 48;
                            }
                            else {
                                if((high >= 97) && (high <= 102)) {
                                    high -= 97;
                                }
                                else {
                                    if((high < 65) || (high > 70)) {
                                        // Any non-hex character stops the loop with -7, and bytes
                                        // already written to buffer stay there.
                                        return -7;
                                    }

                                    high -= 65;
                                }
                                high += 10;
                            }
                        // Moves the first nibble into the upper four bits, which leaves room for
                        // the second nibble.
                        high <<= 4;
                        int low = iv[index * 2 + 1];
                        if((low >= 48) && (low <= 57)) {
                                low -= 48;
                        }
                        else {
                            if((low >= 97) && (low <= 102)) {
                                low -= 97;
                            }
                            else {
                                if((low < 65) || (low > 70)) {
                                    return -7;
                                }

                                low -= 65;
                            }
                            low += 10;
                        }
                        // low is below 16 and the low bits of high are clear, so XOR acts as OR
                        // here. The pair "3c" gives 0x30 ^ 0x0c = 0x3c.
                        state.buffer[index] = ((byte)(low ^ high));
                    }
            }
            else {
                    for(int index = 0; index < state.keySize / 8; ++index) {
                        state.buffer[index] = ((byte)0);
                    }
            }
            // Success is reported as 1, unlike the 0 that the Rijndael methods return.
            return  1;
        }
    }

    // Mode 1 is ECB, mode 2 is CBC; returns the number of processed bits or a negative error code.
    static int processBlocks(CipherState state, KeySchedule schedule, byte[] input, int inputBits, byte[] output) throws Exception {
        // Working block as a column-major 4x8 matrix, of which only the first keySize/32 columns
        // are used. In CBC it also carries the chaining value from one block to the next.
        byte[][] block = new byte[][]{new byte[8],new byte[8],new byte[8],new byte[8]};
                    if(schedule != null) {
                        // Only encryption schedules (mode 0) are accepted. A decrypt schedule, a
                        // null schedule or an unexpected key size all give -2.
                        if(schedule.mode == 0) {
                            switch(schedule.keySize) {
                                case 128: 
                                case 192: 
                                case 256: {
                                    if(state != null) {
                                        if((state.mode != 1) && (state.mode != 2) && (state.mode != 3)) {
                                            return -5;
                                        }
                                        else {
                                            // state.keySize serves as the block length here.
                                            // Values other than 128, 192 or 256 give -5, as do a
                                            // null state and an unknown mode.
                                            switch(state.keySize) {
                                                case 128: 
                                                case 192: 
                                                case 256: {
                                                    // Only whole blocks are processed, and trailing bits
                                                    // that do not fill a block are left out. For
                                                    // example, 384 input bits with 128-bit blocks give
                                                    // three blocks and a return value of 384.
                                                    int blockCount = inputBits / state.keySize;
                                                    switch(state.mode) {
                                                        case 1: {
                                                            for(int blockIndex = 0; blockIndex < blockCount; ++blockIndex) {
                                                                for(int column = 0; column < state.keySize / 32; ++column) {
                                                                    for(int row = 0; row < 4; ++row) {
                                                                        // Input byte column*4+row of each block goes to
                                                                        // block[row][column], so the 16 bytes fill the
                                                                        // matrix column by column, which is the layout
                                                                        // encryptBlock works on.
                                                                        block[row][column] = ((byte)(input[state.keySize / 8 * blockIndex + column * 4 + row] & 255));
                                                                    }
                                                                }

                                                                    // encryptBlock rewrites block in place, using the
                                                                    // round keys expanded for schedule.keySize.
                                                                    Rijndael.encryptBlock(block, schedule.keySize, state.keySize, schedule.roundKeys);
                                                                    for(int column = 0; column < state.keySize / 32; ++column) {
                                                                        for(int row = 0; row < 4; ++row) {
                                                                            output[state.keySize / 8 * blockIndex + column * 4 + row] = block[row][column];
                                                                        }
                                                                    }
                                                                }
                                                            return blockCount * state.keySize;
                                                        }
                                                        case 2: {
                                                            // CBC leaves the switch here and continues below,
                                                            // since ECB has already returned.
                                                            break;
                                                        }
                                                        default: {
                                                            return -5;
                                                        }
                                                    }
                                                    // CBC seeds block with the IV from state.buffer.
                                                    // state.buffer is only read, never written, so every
                                                    // call restarts the chain from the same IV.
                                                    for(int column = 0; column < state.keySize / 32; ++column) {
                                                        for(int row = 0; row < 4; ++row) {
                                                            block[row][column] = ((byte)(state.buffer[column * 4 + row] & 255));
                                                        }
                                                    }
                                                    for(int blockIndex = 0; blockIndex < blockCount; ++blockIndex) {
                                                        for(int column = 0; column < state.keySize / 32; ++column) {
                                                            for(int row = 0; row < 4; ++row) {
                                                                // Each plaintext block is XORed into the previous
                                                                // ciphertext, which block still holds from the last
                                                                // pass. On the first pass it is XORed into the IV
                                                                // instead.
                                                                block[row][column] ^= ((byte)(input[state.keySize / 8 * blockIndex + column * 4 + row] & 255));
                                                            }
                                                        }

                                                        Rijndael.encryptBlock(block, schedule.keySize, state.keySize, schedule.roundKeys);
                                                        for(int column = 0; column < state.keySize / 32; ++column) {
                                                            for(int row = 0; row < 4; ++row) {
                                                                // The ciphertext is written to output and also stays
                                                                // in block as the chaining value for the next block.
                                                                output[state.keySize / 8 * blockIndex + column * 4 + row] = block[row][column];
                                                            }
                                                        }
                                                    }
                                                    return blockCount * state.keySize;
                                                }
                                                default: {
                                                    return -5;
                                                }
                                            }
                                        }
                                    }
                                    // This return is reached only when state is null.
                                    return -5;
                                }
                                default: {
                                    return -2;
                                }
                            }
                        }
                        else {
                            return -2;
                        }
                    }
        return -2;
    }



    // The key is hex text; each pair of characters gives one key byte.
    static int initKey(KeySchedule schedule, byte direction, int keyBits, String hexKey) throws Exception {
        // Holds the key bytes in column-major order, 4 rows by up to 8 columns, which is the shape
        // expandKey checks.
        byte[][] keyMatrix = new byte[][]{new byte[8],new byte[8],new byte[8],new byte[8]};
                    if(schedule != null) {
                        // The checks run in this order: a null schedule gives -3, a direction
                        // other than 0 or 1 gives -1, and a key length other than 128, 192 or 256
                        // gives -2. mode and keySize are stored as soon as each check passes.
                        if((direction == 0) || (direction == 1)) {
                            schedule.mode = direction;
                            if((keyBits == 128) || (keyBits == 192) || (keyBits == 256)) {
                                schedule.keySize = keyBits;
                                // Null or blank key text keeps whatever keyBytes the schedule
                                // already holds.
                                if((hexKey != null) && (hexKey.trim().length() > 0)) {
                                    schedule.keyBytes = hexKey.getBytes();
                                }

                                // keyBits/8 bytes are read from twice as many characters, which is
                                // 32 for a 128-bit key. Fewer characters raise
                                // ArrayIndexOutOfBoundsException.
                                for(int index = 0; index < schedule.keySize / 8; ++index) {
                                    int high = schedule.keyBytes[index * 2];

                                    if((high >= 48) && (high <= 57)) {
                                        high -= 48;
                                    }
                                    else {
                                        if((high >= 97) && (high <= 102)) {
                                            high -= 97;
                                        }
                                        else {
                                            if((high < 65) || (high > 70)) {
                                                // A non-hex character gives -2, the same code as a
                                                // bad length, and it does so before any round keys
                                                // are computed.
                                                return -2;
                                            }

                                            high -= 65;
                                        }
                                        high += 10;
                                    }
                                    high <<= 4;
                                    int low = schedule.keyBytes[index * 2 + 1];
                                    if((low >= 48) && (low <= 57)) {
                                        low -= 48;
                                    }
                                    else {
                                        if((low >= 97) && (low <= 102)) {
                                            low -= 97;
                                        }
                                        else {
                                            if((low < 65) || (low > 70)) {
                                                return -2;
                                            }

                                            low -= 65;
                                        }
                                        low += 10;
                                    }

                                    // Byte index goes to row index%4 and column index/4, so byte 5
                                    // lands in row 1, column 1.
                                    keyMatrix[index % 4][index / 4] = ((byte)(low ^ high));
                                }

                                // Expansion uses the schedule's blockSize, which must already be
                                // set. expandKey's own return code is not passed on, and 1 is
                                // returned whatever it reports.
                                Rijndael.expandKey(keyMatrix, schedule.keySize, schedule.blockSize, schedule.roundKeys);
                                return 1;
                            }
                            return -2;
                        }
                        return -1;
                    }
        return -3;
    }
}
