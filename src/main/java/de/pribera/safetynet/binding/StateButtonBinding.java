/*
 * Typed references to the button and the progress bar inside a StateButton. StateButton calls
 * inflate with itself as root and attachToRoot true, so both views become its children.
 * StateButton then keeps this binding in its binding field for as long as the control exists, and
 * drives both views through it.
 */
package de.pribera.safetynet.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class StateButtonBinding extends PlainBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final ProgressBar progress;

  protected StateButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button,
      ProgressBar progress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.progress = progress;
  }

  @NonNull
  public static StateButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, de.pribera.safetynet.R.layout.view_statebutton, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
