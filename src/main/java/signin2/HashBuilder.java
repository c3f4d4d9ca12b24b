/*
 * Accumulates a hash by hash = 31 * hash + value, starting from 1, with null counted as 0 and true
 * as 1: add(null) then addBoolean(true) gives 31, then 962.
 */
package signin2;

public class HashBuilder {
	private static int MULTIPLIER = 31;
	private int hash = 1;

	public HashBuilder add(Object object) {
		int j = MULTIPLIER;
		int i;
		if (object == null) {
			i = 0;
		} else {
			i = object.hashCode();
		}

		this.hash = (j * this.hash + i);
		return this;
	}

	public int result() {
		return this.hash;
	}

	public final HashBuilder addBoolean(boolean value) {
		this.hash = (this.hash * MULTIPLIER + (value ? 1 : 0));
		return this;
	}
}
