/*
 * Plain data holder: start and end longs plus an untyped item list.
 */
package diagnostics;

import java.util.List;

public class TimeRange {
    public long end;
    public List items;

    public long start;
}
