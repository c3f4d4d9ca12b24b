package geometry.math;

/** Vector math utilities. */
public abstract class VectorMath {

  /**
   * Calculate the max distance from given x,y to any of the four corners of the given rectangle.
   */
  public static float maxDistanceToCorners(float x, float y, float cornerX1, float cornerY1,
      float cornerX2, float cornerY2) {
    float[] distances = new float[] {
        distance(x, y, cornerX1, cornerY1),
        distance(x, y, cornerX2, cornerY1),
        distance(x, y, cornerX2, cornerY2),
        distance(x, y, cornerX1, cornerY2)};
    return maxOfFour(distances[0], distances[1], distances[2], distances[3]);
  }

  /**
   * Calculate the distance from given x1,y1 to x2,y2.
   */
  public static float distance(float x1, float y1, float x2, float y2) {
    return (float) Math.hypot(x2 - x1, y2 - y1);
  }

  /**
   * Modulo function that yields results compatible with those from floorMod.
   */
  public static float floatMod(float length, int frame) {
    float divisor = frame;
    int preMod = (int) (length / divisor);
    // For example, floatMod(-7.5, 3): truncation gives -2, which is adjusted to -3, so the result
    // is 1.5.
    int mod = preMod - ((Math.signum(length) * divisor < 0 && preMod * frame != length) ? 1 : 0); // So we round consistently towards negative infinity
    return length - mod * frame;
  }

  /**
   * Compute length modulo frame, with the quotient rounded towards negative infinity.
   */
 public static int floorMod(int length, int frame) {
   int preMod = length / frame; // truncates towards zero.
   // When the signs differ and the division isn't exact, the truncated quotient is lowered by one.
   // For example, floorMod(-7, 3) gives 2. A frame of 0 throws ArithmeticException.
   int mod = preMod - (((length ^ frame) < 0 && preMod * frame != length) ? 1 : 0); // So we round consistently towards negative infinity.
   return length - mod * frame;
 }

  public static boolean canReach(float a, float b, float reach) {
    // The check is inclusive: b exactly reach above a counts as reachable.
    return a + reach >= b;
  }

  public static float lerp(float min, float max, float ratio) {
    // The ratio is not clamped. For example, lerp(10, 20, 0.25) gives 12.5, and ratios outside 0
    // to 1 extrapolate.
    return (1.0F - ratio) * min + ratio * max;
  }

  private static float maxOfFour(float v1, float v2, float v3, float v4) {
    // Comparisons are strict, so ties fall through to a later argument with the same value.
    return v1 > v2 && v1 > v3 && v1 > v4 ? v1 : (v2 > v3 && v2 > v4) ? v2 : (v3 > v4) ? v3 : v4;
  }
}
