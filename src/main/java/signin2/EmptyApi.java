/*
 * Declares a final class with no members that implements the interface it names.
 */
package signin2;

public final class EmptyApi implements i3.a_2 {
}
