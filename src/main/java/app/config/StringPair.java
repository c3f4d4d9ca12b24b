/*
 * A serializable pair of strings set at construction, of which only the second has a getter.
 */
package app.config;

import java.io.Serializable;

public class StringPair implements Serializable {

    private String first;
    private String second;

    public StringPair(String first2, String second2) {
        this.first = first2;
        this.second = second2;
    }

    public String getSecond() {
        return this.second;
    }
}
