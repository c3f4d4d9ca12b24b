/*
 * Wraps one Class reference, which is fixed at construction and read through getType.
 */
package app.util;

/*
 * Holds a class reference
 */

public class ClassHolder {

    private Class type;

    public ClassHolder(Class type) {
        this.type = type;
    }

    public Class getType() {
        return type;
    }
}
