/*
 * Holds two integer resource identifier constants, idFirst and idSecond, for other code.
 */
package resids;

public abstract class ResourceIdB {

	public static final int idFirst = (int) 0x7f06002a;
	public static final int idSecond = (int) 0x7f06002b;

}
