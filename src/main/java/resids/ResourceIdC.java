/*
 * Holds a single integer resource identifier constant for other code to reference.
 */
package resids;

public abstract class ResourceIdC {

	public static final int id = 0x7f1100e9;
}
