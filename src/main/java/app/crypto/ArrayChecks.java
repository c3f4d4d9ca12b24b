/*
 * Guards the fixed-shape byte matrices that Rijndael uses, throwing a plain Exception unless a
 * jagged array has exactly the requested dimensions. A null top-level array gives the message
 * "aArray". A wrong length, or an inner array that is null or the wrong size, gives "Invalid size
 * - aArray".
 */
package app.crypto;

abstract class ArrayChecks
{
    /**
     * The row count must match exactly, and every row must be non-null with exactly columns
     * entries. Rijndael passes 4 and 8 even when a 128-bit block uses only 4 of the columns.
     */
    static void checkSize(byte[][] array, int rows, int columns) throws Exception {
        if(array != null) {
            if(array.length == rows) {
                for(byte[] row : array) {
                    if(row != null) {
                        if(row.length != columns) {
                            throw new Exception("Invalid size - aArray");

                        }
                    }
                    else {
                        throw new Exception("Invalid size - aArray");
                    }
                }
                return;
            }
            throw new Exception("Invalid size - aArray");
        }
        throw new Exception("aArray");
    }

    /**
     * Applies the same rule one level deeper, which for the round keys means 15 planes of 4x8,
     * checked plane by plane and row by row.
     */
    static void checkSize3D(byte[][][] array, int planes, int rows, int columns) throws Exception {
        if(array != null) {
            if(array.length == planes) {
                for(byte[][] plane : array) {
                    if(plane != null) {
                        if(plane.length != rows) {
                            throw new Exception("Invalid size - aArray");
                        }
                        for(byte[] row : plane) {
                            if(row != null) {
                                if(row.length != columns) {
                                    throw new Exception("Invalid size - aArray");
                                }
                            }
                            else {
                                throw new Exception("Invalid size - aArray");
                            }
                        }
                    }
                    else {
                        throw new Exception("Invalid size - aArray");
                    }
                }
                return;
            }
            throw new Exception("Invalid size - aArray");
        }
        throw new Exception("aArray");
    }
}
