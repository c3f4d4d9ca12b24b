package constraintlayout.widget;

import java.util.ArrayList;

import core.Visitor;

/**
 * Widget that holds a list of child widgets as a group
 */
public abstract class ConstraintWidgetGroup extends ConstraintWidget {
  public ArrayList children = new ArrayList();

  /**
   * Add a child to the group - it is removed from its previous group and its parent is set to
   * this group
   *
   * @param widget the widget to add
   */
  public void addChild(ConstraintWidget widget) {
    // The widget is appended before it leaves its old parent. If the old parent is this same
    // group, removeChild drops the first occurrence, so the child moves to the end of the list.
    // The old parent must be a ConstraintWidgetGroup.
    children.add(widget);
    if (widget.getParent() != null) {
      ((ConstraintWidgetGroup)widget.getParent()).removeChild(widget);
    }
    widget.setParent(this);
  }

  /**
   * Remove a child from the group  - it will set its parent to null
   *
   * @param widget the widget to remove
   */
  public void removeChild(ConstraintWidget widget) {
    children.remove(widget);
    widget.setParent(null);
  }

  /**
   * remove all its children
   */
  public void removeAllChildren() {
    // Unlike removeChild, this leaves each former child's parent reference in place.
    children.clear();
  }

  /**
   * Reset the group, removing any children
   */
  @Override
  public void reset() {
    children.clear();
    super.reset();
  }

  /**
   * passes the visitor to this widget and all the children.
   */
  @Override
  public void accept(Visitor visitor) {
    // Depth-first: this widget is visited before its children, and the children are visited in
    // list order.
    super.accept(visitor);
    int count = children.size();
    for (int i = 0; i < count; i++) {
      ConstraintWidget widget = (ConstraintWidget) children.get(i);
      widget.accept(visitor);
    }
  }

  public ArrayList getChildren() {
    // Returns the live list, so changes made by the caller alter the group directly.
    return children;
  }

  public abstract void layoutChildren();


}
