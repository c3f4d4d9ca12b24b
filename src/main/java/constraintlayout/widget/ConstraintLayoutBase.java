package constraintlayout.widget;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.Guideline;
import androidx.constraintlayout.solver.widgets.HelperWidget;

import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure;

/**
 * Base container that keeps margins and measures its child mWidgets.
 */
public abstract class ConstraintLayoutBase extends HelperWidget {

  ///////////////////////////////
  /// RTL
  ///////////////////////////////
  private int leftMargin = 0;
  private int topMargin = 0;
  private int rightMargin = 0;
  private int bottomMargin = 0 ;
  private int startMargin = 0;
  private int endMargin = 0;
  private int resolvedStart = 0;
  private int resolvedEnd = 0;
  /**
   * Start and end swap under RTL: start 8, end 0 with isRtl gives resolvedStart 0 and resolvedEnd
   * 8. When neither margin is positive, the resolved values keep whatever was set before.
   */
  public void resolveDirection(boolean isRtl) {
    if(startMargin > 0 || endMargin > 0) {
      if (isRtl) {
        resolvedStart = endMargin;
        resolvedEnd = startMargin;
      } else {
        resolvedStart = startMargin;
        resolvedEnd = endMargin;
      }
    }
  }

  /**
   * Flags every non-null widget among the first mWidgetsCount slots for re-measure. Null slots are
   * skipped.
   */
  public void invalidateChildren() {
    for(int i=0; i<mWidgetsCount; i++) {
      ConstraintWidget widget = mWidgets[i];
      if(widget != null) widget.setMeasureRequested(true);
    }
  }


  /**
   * Whether this layout is currently valid
   */
  private boolean valid = false;
  private int width = 0;
  private int height = 0;
  BasicMeasure.Measurer measurer = null;
  protected BasicMeasure.Measure measure = new BasicMeasure.Measure();

  /**
   * Utility function for subclasses to measure a single child
   *
   * @param child              child to measure
   * @param inHorizontalParent horizontal dimension behaviour used for the measure
   * @param widthSpec          Horizontal spec
   * @param inVerticalParent   vertical dimension behaviour used for the measure
   * @param heightSpec         Vertical spec
   */
  protected void measureChild(ConstraintWidget child, ConstraintWidget.DimensionBehaviour inHorizontalParent, int widthSpec,
                              ConstraintWidget.DimensionBehaviour inVerticalParent, int heightSpec) {
    // fetch the measurer from the parent container
    if(measurer == null && getParent() != null) {
      // The parent must be a ConstraintWidgetContainer for this cast. Once found, the measurer is cached in
      // the field and reused on later calls.
      measurer = ((ConstraintWidgetContainer)getParent()).getMeasurer();
    }
    if (measurer == null) {
      return;
    }
    // One Measure instance is shared by every call, so each result must be copied out before the
    // next measure overwrites it.
    BasicMeasure.Measure measure = this.measure;
    measure.horizontalBehavior = inHorizontalParent;
    measure.verticalBehavior = inVerticalParent;
    measure.horizontalDimension = widthSpec;
    measure.verticalDimension = heightSpec;
    measurer.measure(child, measure);
    // The measured size and baseline are copied back onto the child.
    child.setWidth(measure.measuredWidth);
    child.setHeight(measure.measuredHeight);
    child.setHasBaseline(measure.measuredHasBaseline);
    child.setBaselineDistance(measure.measuredBaseline);
  }


  /**
   * Utility function for subclasses, measures the children
   */
  protected boolean measureChildren() {
    // Returns false without measuring anything when there is no parent or the parent supplies no
    // measurer.
    ConstraintWidget container = mParent;
    BasicMeasure.Measurer measurer = null;
    if (container != null) {
      measurer = ((ConstraintWidgetContainer) container).getMeasurer();
    }
    if (measurer == null) {
      return false;
    }
    for(int i=0; i<mWidgetsCount; i++) {
      ConstraintWidget child = mWidgets[i];
      if (child == null) continue;
      // Guidelines are never measured here.
      if (child instanceof Guideline) {
        continue;
      }
      DimensionBehaviour dimensionBehaviourX = child.getDimensionBehaviour(0);
      DimensionBehaviour dimensionBehaviourY = child.getDimensionBehaviour(1);
      // A child that is MATCH_CONSTRAINT on both axes, with neither match mode equal to 1, is left
      // unmeasured here.
      boolean done = dimensionBehaviourX == DimensionBehaviour.MATCH_CONSTRAINT
          && child.mMatchConstraintDefaultWidth != 1
          && dimensionBehaviourY == DimensionBehaviour.MATCH_CONSTRAINT
          && (child.mMatchConstraintDefaultHeight != 1);
      if (done) {
        continue;
      }
      // Any remaining MATCH_CONSTRAINT axis is measured as WRAP_CONTENT.
      if (dimensionBehaviourX == DimensionBehaviour.MATCH_CONSTRAINT) {
        // no dimension - set wrap content
        dimensionBehaviourX = DimensionBehaviour.WRAP_CONTENT;
      }
      if (dimensionBehaviourY == DimensionBehaviour.MATCH_CONSTRAINT) {
        // no dimension - set wrap content
        dimensionBehaviourY = DimensionBehaviour.WRAP_CONTENT;
      }
      BasicMeasure.Measure measure = this.measure;
      measure.horizontalBehavior = dimensionBehaviourX;
      measure.verticalBehavior = dimensionBehaviourY;
      // The child's current size is passed to the measurer as the dimension for each axis.
      measure.horizontalDimension = child.getWidth();
      measure.verticalDimension = child.getHeight();
      measurer.measure(child, this.measure);
      child.setWidth(measure.measuredWidth);
      child.setHeight(measure.measuredHeight);
      child.setBaselineDistance(measure.measuredBaseline);
    }
    return true;
  }


  /**
   * Set the current dimensions of this layout
   *
   * @param width  width
   * @param height height
   */
  public void setDimensions(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Sets all six raw margins but not the resolved start/end values. Call resolveDirection
   * afterwards to update those.
   */
  public void setMargins(int margin) {
    this.rightMargin = this.leftMargin = this.bottomMargin = this.topMargin
        = this.startMargin = this.endMargin = margin;
  }

  /**
   * Writes rightMargin and resolvedStart only. leftMargin and startMargin are left unchanged.
   */
  public void setHorizontalMargin(int margin) {
    this.rightMargin = this.resolvedStart = margin;
  }

  /**
   * Writes bottomMargin and resolvedEnd only. topMargin and endMargin are left unchanged.
   */
  public void setVerticalMargin(int margin) {
    this.bottomMargin = this.resolvedEnd = margin;
  }

  /**
   * endMargin is not touched, so a later resolveDirection pairs this start value with the old
   * endMargin.
   */
  public void setRtlMargin(int margin) {
    this.startMargin = this.resolvedEnd = this.resolvedStart = margin;
  }

  /**
   * @return the current height of this layout
   */
  public int getHeight() {
    return this.height;
  }

  /**
   * @return the current width of this layout
   */
  public int getWidth() {
    return this.width;
  }

  public int getTopMargin() {
    return this.topMargin;
  }

  public int getResolvedStart() {
    return this.resolvedStart;
  }

  public int getResolvedEnd() {
    return this.resolvedEnd;
  }

  public int getLeftMargin() {
    return this.leftMargin;
  }

  public abstract void layout(int width, int height, int calcWidth, int calcHeight);


  ///////////////////////////////
  /// Layout
  ///////////////////////////////

  /**
   * report whether this layout is currently valid
   * @return true if the container is valid
   */
  public boolean isValid() {
    return valid;
  }

  /**
   * sets whether this layout is currently valid
   */
  protected void setValid(boolean valid) {
    this.valid = valid;
  }

  /**
   * Any container update marks all children for re-measure.
   */
  @Override
  public void updateConstraints(ConstraintWidgetContainer container) {
    invalidateChildren();
  }


  public void setTopMargin(int margin) {
    this.topMargin = margin;
  }

  public void setEndMargin(int margin) {
    this.endMargin = margin;
  }

  public void setLeftMargin(int margin) {
    this.leftMargin = margin;
  }
}
