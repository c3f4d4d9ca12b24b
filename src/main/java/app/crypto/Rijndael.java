/*
 * Implements the AES encryption rounds on a column-major 4x8 byte matrix, where the block length
 * sets how many columns are used. expandKey fills the round-key array from the key matrix.
 * encryptBlock then applies addRoundKey, followed by substituteBytes, shiftRows, mixColumns and
 * addRoundKey for each round, leaving out mixColumns in the last round. Signed Java bytes are
 * moved into 0..255 before each table lookup, and the tables come from RijndaelTables. The helpers
 * throw when ArrayChecks finds a wrong shape, while expandKey and encryptBlock report unsupported
 * sizes with negative codes.
 */
package app.crypto;

import app.util.Logger;

abstract class Rijndael
{
    // Multiplication in GF(2^8) through the log and antilog tables.
    static byte gfMultiply(byte first, byte second) {
        int right = second;
        int left = first;
        // Java bytes are signed, so negative values are shifted into 0..255 before they index the
        // tables.
        if(left < 0) {
            left += 256;
        }

        if(right < 0) {
            right += 256;
        }

        int logSum = 0;
        // Zero has no logarithm, so any product with zero is returned as 0 directly.
        if((left <= 0) || (right <= 0)) {
            return 0;
        }
        else {
            int product;
            try {
                int[] logTable = RijndaelTables.logTable;
                // Adding the logarithms multiplies the values. The sum is taken mod 255 because
                // the 255 nonzero field elements form a cyclic group.
                logSum = (logTable[left] + logTable[right]) % 255;
                product = RijndaelTables.alogTable[logSum];
            }
            catch(Exception e) {
                Logger.debug("RijindaelAlg", "" + logSum);
                throw e;
            }
            return ((byte)product);
        }
    }

    // Expands the key into the round keys; returns 0 or a negative error code.
    static int expandKey(byte[][] key, int keyBits, int blockBits, byte[][][] roundKeys) throws Exception {
        // The key must be 4x8 and roundKeys must be 15x4x8, or an Exception is thrown before any
        // size code can be returned.
        ArrayChecks.checkSize(key, 4, 8);
        ArrayChecks.checkSize3D(roundKeys, 15, 4, 8);

        byte[][] temp = new byte[][]{new byte[8],new byte[8],new byte[8],new byte[8]};
        int keyColumns;

        // The key has 4, 6 or 8 columns of 32 bits each. Any other key size gives -1, and any
        // other block size gives -2.
        if(keyBits == 128) {
            keyColumns = 4;
        }
        else if(keyBits == 192) {
            keyColumns = 6;
        }
        else if(keyBits == 256) {
            keyColumns = 8;
        }
        else {
            return -1;
        }

        int blockColumns;
        if(blockBits == 128) {
            blockColumns = 4;
        }
        else if(blockBits == 192) {
            blockColumns = 6;
            }
        else if(blockBits == 256) {
            blockColumns = 8;
            }
        else {
            return -2;
        }

        int rounds;
        // The larger of the key and block lengths sets the round count: 128 gives 10, 192 gives 12
        // and 256 gives 14. A 256-bit key with 128-bit blocks therefore uses 14 rounds.
        if(keyBits >= blockBits) {
            blockBits = keyBits;
        }

        if(blockBits == 128) {
            rounds = 10;
        }
        else if(blockBits == 192) {
            rounds = 12;
            }
        else if(blockBits == 256) {
            rounds = 14;
            }
        else {
            return -3;
        }

        int rconIndex = 0;

        int column;

        // temp holds the latest keyColumns words of the expanded key, and it starts as a copy of
        // the key.
        for(column = 0; column < keyColumns; ++column) {
            int row;
            for(row = 0; row < 4; ++row) {
                        temp[row][column] = key[row][column];
            }
        }

        column = 0;

        int word;
        // The expansion produces (rounds+1)*blockColumns words in total, which is 44 for a 128-bit
        // key and block. Word w goes to round key w/blockColumns, column w%blockColumns, so with 4
        // columns word 5 lands in round key 1, column 1.
        for(word = 0; column < keyColumns && word < ((rounds + 1) * blockColumns); ++column) {
            int row;
            for(row = 0; row < 4; ++row) {
                roundKeys[word / blockColumns][row][word % blockColumns] = temp[row][column];
            }

            ++word;
        }

        while(word < ((rounds + 1) * blockColumns)) {
            int row;
            for(row = 0; row < 4; ++row) {
                // Reading row (row+1)%4 of the last column rotates that word up by one byte. The
                // S-box then substitutes each byte before it is XORed into the first column.
                int value = temp[(row + 1) % 4][keyColumns - 1];
                if(value < 0) {
                    value += 256;
                }
                temp[row][0] = ((byte)(temp[row][0] ^ RijndaelTables.sbox[value]));
            }
            // Each pass uses one round constant. With a 128-bit key, the 40 words after the first
            // 4 take 10 passes, using rcon[0] to rcon[9].
            temp[0][0] = ((byte)(temp[0][0] ^ RijndaelTables.rcon[rconIndex]));
            ++rconIndex;
            int col;
            // With a 256-bit key, the fifth word also goes through the S-box before its XOR, and
            // the remaining words chain from their left neighbour.
            if(keyColumns == 8) {
                int half = keyColumns / 2;
                for(col = 1; col < half; ++col) {
                    for(row = 0; row < 4; ++row) {
                        temp[row][col] = ((byte)(temp[row][col] ^ temp[row][col - 1]));
                    }
                }

                for(row = 0; row < 4; ++row) {
                    temp[row][half] = ((byte)(temp[row][half] ^ RijndaelTables.sbox[temp[row][half - 1] & 0xff]));
                }

                for(col = half + 1; col < keyColumns; ++col) {
                    for(row = 0; row < 4; ++row) {
                        temp[row][col] = ((byte)(temp[row][col] ^ temp[row][col - 1]));
                    }
                }
            }
            else {
                // For the other key sizes, every word is XORed with the word to its left, in
                // order, so each word uses its neighbour's freshly updated value.
                for(col = 1; col < keyColumns; ++col) {
                    for(row = 0; row < 4; ++row) {
                        temp[row][col] = ((byte)(temp[row][col] ^ temp[row][col - 1]));
                    }
                }
            }

            // The new words are copied out until the total is reached, so the last pass may copy
            // only part of temp.
            for(col = 0; col < keyColumns && word < (rounds + 1) * blockColumns; ++col) {
                for(row = 0; row < 4; ++row) {
                    roundKeys[word / blockColumns][row][word % blockColumns] = temp[row][col];
                }
                ++word;
            }
        }

        return 0;
    }

    /**
     * Mixes each used column with a fixed matrix. Output row r is 2*a[r] ^ 3*a[r+1] ^ a[r+2] ^
     * a[r+3] in GF(2^8), with indices taken mod 4.
     */
    static void mixColumns(byte[][] state, byte columns) throws Exception {
        ArrayChecks.checkSize(state, 4, 8);
        // Results go into temp first because every output byte of a column needs all four original
        // bytes.
        byte[][] temp = new byte[][]{new byte[8],new byte[8],new byte[8],new byte[8]};
                for (int column = 0; column < columns; ++column) {
                    for (int row = 0; row < 4; ++row) {
                        temp[row][column] = ((byte) ((((gfMultiply((byte) 2, state[row][column]) ^ gfMultiply((byte) 3, state[(row + 1) % 4][column])) ^ state[(row + 2) % 4][column]) ^ state[(row + 3) % 4][column])));
                    }
                }
        for(int row = 0; row < 4; ++row) {
            for(int column = 0; column < columns; ++column) {
                state[row][column] = temp[row][column];
            }
        }
    }

    /**
     * Rotates rows 1 to 3 left within the used columns, and row 0 stays as it is. The offset comes
     * from RijndaelTables.shiftOffsets, selected by (columns-4)>>1 (0, 1 or 2 for 4, 6 or 8
     * columns), then by row and by direction. encryptBlock always passes direction 0.
     */
    static void shiftRows(byte[][] state, byte direction, byte columns) throws Exception {
        ArrayChecks.checkSize(state, 4, 8);
        // Each row is copied into temp first so that the rotation reads only original values.
        byte[] temp = new byte[8];


        for( int row = 1; row < 4; ++row ) {
            for (int column = 0; column < columns; ++column) {
                 temp[column] = state[row][(column + RijndaelTables.shiftOffsets[(columns - 4) >> 1][row][direction]) % columns];
            }
            for (int column = 0; column < columns; ++column) {
                 state[row][column] = temp[column];
            }
        }
    }


        /**
         * Replaces each used byte with box[value], moving the signed byte into 0..255 first. The
         * box must have 256 entries, or an Exception is thrown.
         */
        static void substituteBytes(byte[][] state, byte[] box, byte columns) throws Exception {
                    ArrayChecks.checkSize(state, 4, 8);
                    if(box.length != 256) {
                        throw new Exception("Incorrect size - box");
                    }
                    else {
                        byte current = 0;
                        for(int row = 0; row < 4; ++row) {
                            int column = 0;
                            while(column < columns) {
                                try {
                                    byte[] stateRow = state[row];
                                    current = stateRow[column];
                                    stateRow[column] = box[current < 0 ? current + 256 : (int) current];
                                    ++column;
                                }
                                catch(Exception e) {
                                    Logger.debug("RijndaelAlg", "" + (int) current);
                                    throw e;
                                }
                            }
                        }
                    }
                }


    /**
     * XORs the round key into the state, over the used columns only.
     */
    static void addRoundKey(byte[][] state, byte[][] roundKey, byte columns) throws Exception {
        ArrayChecks.checkSize(state, 4, 8);
        ArrayChecks.checkSize(roundKey, 4, 8);
            for(int row = 0; row < 4; ++row) {
                for(int column = 0; column < columns; ++column) {
                    state[row][column] = ((byte) (state[row][column] ^ roundKey[row][column]));
                }
            }
        }

    /**
     * Encrypts one block in place. blockBits sets the used columns (4, 6 or 8, otherwise -2), and
     * the larger of keyBits and blockBits sets the rounds (otherwise -3). keyBits should match the
     * length the round keys were expanded for, because rounds+1 keys are read.
     */
    public static int encryptBlock(byte[][] state, int keyBits, int blockBits, byte[][][] roundKeys) throws Exception {
        int blockColumns = 4;
        ArrayChecks.checkSize(state, 4, 8);
        ArrayChecks.checkSize3D(roundKeys, 15, 4, 8);
        if (blockBits != 128) {
            if (blockBits == 192) {
                blockColumns = 6;
            } else if (blockBits == 256) {
                blockColumns = 8;
            } else {
                return -2;
            }
        }
        int rounds;
        int maxBits = keyBits >= blockBits ? keyBits : blockBits;
        if (maxBits == 128) {
            rounds = 10;
        } else if (maxBits == 192) {
            rounds = 12;
        } else if (maxBits != 256) {
            return -3;
        } else {
            rounds = 14;
        }
        byte columns = (byte) blockColumns;
        Rijndael.addRoundKey(state, roundKeys[0], columns);
        // Rounds 1 to rounds-1 are full rounds. The final round after the loop leaves out
        // mixColumns and uses roundKeys[rounds], for example roundKeys[10] for 128 bits.
        for (int round = 1; round < rounds; round++) {
            Rijndael.substituteBytes(state, RijndaelTables.sbox, columns);
            Rijndael.shiftRows(state, ((byte) 0), columns);
            Rijndael.mixColumns(state, columns);
            Rijndael.addRoundKey(state, roundKeys[round], columns);
        }
        Rijndael.substituteBytes(state, RijndaelTables.sbox, columns);
        Rijndael.shiftRows(state, ((byte) 0), columns);
        Rijndael.addRoundKey(state, roundKeys[rounds], columns);
        return 0;
    }
}
