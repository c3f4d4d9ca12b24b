/*
 * Contract for objects that can report their name as a string.
 */
package app.model;

public interface Named
{
    String getName();
}
