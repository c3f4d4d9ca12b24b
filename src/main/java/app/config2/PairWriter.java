package app.config2;

import java.io.IOException;

/**
 * Interface for writing key-value pair
 */
public interface PairWriter<T extends Object, E extends Object> {
    /**
     * Writes a pair
     *
     * @param key item's key
     * @param value item's value
     */
    void write(T key, E value) throws IOException;
}
