/*
 * Holds typed references to the views of a provisioning settings layout, plus the
 * ProvisioningModeViewModel bound to it. A subclass finds the views and passes them to the
 * constructor, and it decides how a new view model is applied. The view fields are final and set
 * once, so after construction only the view model can change.
 */
package mdm.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import setup.provisioning.ProvisioningModeViewModel;

public abstract class SettingsBindingBase extends ViewDataBinding {
  public final Button actionButton;

  public final LinearLayout contentLayout;

  public final RadioButton firstRadioButton;

  public final RadioButton secondRadioButton;

  public final ScrollView settingsScrollView;

  public final TextView debugExtraTextView;

  /**
   * Subclasses read this when a click is handled. It stays null until setViewModel is called.
   */
  protected ProvisioningModeViewModel mViewModel;

  protected SettingsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, LinearLayout contentLayout, RadioButton firstRadioButton,
      RadioButton secondRadioButton, ScrollView settingsScrollView, TextView debugExtraTextView) {
    // The binding component, root view and local field count go to the data binding base before
    // any view reference is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.contentLayout = contentLayout;
    this.firstRadioButton = firstRadioButton;
    this.secondRadioButton = secondRadioButton;
    this.settingsScrollView = settingsScrollView;
    this.debugExtraTextView = debugExtraTextView;
  }

  /**
   * SettingsBindingImpl stores the given model in mViewModel, sets its dirty bit and requests a
   * rebind.
   */
  public abstract void setViewModel(ProvisioningModeViewModel viewModel);
}
