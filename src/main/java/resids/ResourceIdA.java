/*
 * Holds a single integer resource identifier constant for other code to reference.
 */
package resids;

public abstract class ResourceIdA {
	public static final int id = 0x7f04007e;
}
