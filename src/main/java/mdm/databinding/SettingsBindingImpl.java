/*
 * Binds a provisioning-mode settings layout to ProvisioningModeViewModel. The constructor maps the
 * layout's views, creates one ClickHandler for each clickable view and marks everything for
 * binding. executeBindings then attaches those handlers to the action button and both radio
 * buttons. Each click comes back through handleClick with a source id, and that id picks which
 * view model method runs. A 64-bit dirty mask, guarded by synchronized(this), records what needs
 * rebinding between setViewModel, invalidateAll and executeBindings.
 */
package mdm.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.syneren.android.mdm.R;

import callback.ClickHandler;
import setup.provisioning.ProvisioningModeViewModel;

public class SettingsBindingImpl extends SettingsBindingBase implements ClickHandler.Listener {

  /**
   * Gives the scroll view and the debug text view fixed slots 5 and 6 in the bindings array, so
   * that mapBindings can place them.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.settings_scrollview, 5);
    sViewsWithIds.put(R.id.text_view_debug_extra_bundle, 6);
  }
  // views
  private final android.widget.LinearLayout mboundView1;

  /**
   * Source id 3. It is attached to the action button and ends in confirmSelection.
   */
  private final android.view.View.OnClickListener mCallback1;

  /**
   * Source id 1. It is attached to the first radio button and ends in selectDeviceOwner.
   */
  private final android.view.View.OnClickListener mCallback3;

  /**
   * Source id 2. It is attached to the second radio button and ends in selectWorkProfile.
   */
  private final android.view.View.OnClickListener mCallback2;

  public SettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Resolves 7 views into an array indexed by binding slot: slots 0 to 4 come from tagged views
    // in the layout, and slots 5 and 6 come from sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }
  private SettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[4]
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.RadioButton) bindings[2]
        , (android.widget.RadioButton) bindings[3]
        , (android.widget.ScrollView) bindings[5]
        , (android.widget.TextView) bindings[6]
        );
    this.mboundView1 = (android.widget.LinearLayout) bindings[1];
    // The binding tags on the resolved views are cleared once the views are found.
    this.mboundView1.setTag(null);
    this.actionButton.setTag(null);
    this.contentLayout.setTag(null);
    this.firstRadioButton.setTag(null);
    this.secondRadioButton.setTag(null);
    setRootTag(root);
    // listeners
    mCallback1 = new ClickHandler(this, 3);
    mCallback3 = new ClickHandler(this, 1);
    mCallback2 = new ClickHandler(this, 2);
    // Sets flag 0x2, so the first executeBindings attaches the click handlers.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public void invalidateAll() {
    synchronized(this) {
      // Assigns only 0x2, the flag that executeBindings checks before attaching listeners.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public void setViewModel(ProvisioningModeViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Flag 0x1 marks the view model as changed. executeBindings reads nothing from the model,
      // and clicks reach the new model because mViewModel is read at click time.
      mDirtyFlags |= 0x1L;
    }
    // variable id of viewModel
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public final void handleClick(int sourceId, android.view.View callbackArg_0) {
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        ProvisioningModeViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

          viewModel.selectDeviceOwner();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        // viewModel
        ProvisioningModeViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

          viewModel.selectWorkProfile();
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        ProvisioningModeViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

          viewModel.confirmSelection();
        }
        break;
      }
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The mask is copied and cleared under the lock, so bits set during this pass are kept for
      // the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Listeners are attached only when 0x2 is set, which happens at construction and on
    // invalidateAll. Calling setViewModel alone leaves them unchanged.
    if ((dirtyFlags & 0x2L) != 0) {
      this.actionButton.setOnClickListener(mCallback1);
      this.firstRadioButton.setOnClickListener(mCallback3);
      this.secondRadioButton.setOnClickListener(mCallback2);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): null
    flag mapping end*/
}
