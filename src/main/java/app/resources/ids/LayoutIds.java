/*
 * One fixed layout resource identifier held as a compile-time integer constant.
 */
package app.resources.ids;

public abstract class LayoutIds {

    public static final int contentLayoutId = 2130969234;
}
