/*
 * Three fixed drawable resource identifiers held as compile-time integer constants.
 */
package app.resources.ids;

public abstract class DrawableIds {
    public static final int iconSmallId = 2131165326;
    public static final int iconMediumId = 2131165327;
    public static final int iconLargeId = 2131165328;
}
