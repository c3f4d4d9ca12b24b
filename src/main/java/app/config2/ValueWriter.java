package app.config2;

import java.io.IOException;

/**
 * Interface for writing key-value pairs.
 */
public interface ValueWriter {
    /**
     * Writes a boolean value under the given key
     *
     * @param key item's key
     * @param value item's value
     */
    ValueWriter putBoolean(String key, boolean value) throws IOException;

    /**
     * Writes a long value under the given key
     *
     * @param key item's key
     * @param value item's value
     */
    ValueWriter putLong(String key, long value) throws IOException;

    /**
     * Writes an int value under the given key
     *
     * @param key item's key
     * @param value item's value
     */
    ValueWriter putInt(String key, int value) throws IOException;

    /**
     * A generic put method to support object value
     *
     * @param key item's key
     * @param value item's value
     */
    public ValueWriter putObject(String key, Object value) throws IOException;
}
