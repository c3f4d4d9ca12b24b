package app.config2;

import java.io.IOException;

/**
 * Interface for writing a single item
 */
public interface FieldWriter {
    /**
     * Writes a name
     *
     * @param name item's name to be written
     */
    FieldWriter writeName(String name) throws IOException;

    /**
     * Writes a flag
     *
     * @param value item's value to be written
     */
    FieldWriter writeFlag(boolean value) throws IOException;
}
