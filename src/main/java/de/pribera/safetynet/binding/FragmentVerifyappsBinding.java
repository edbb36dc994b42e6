/*
 * Typed references for the verify-apps screen: the error text, the check button and the result
 * list, set once by FragmentVerifyAppsBindingImpl. inflate builds the fragment_verifyapps view and
 * its binding together. The concrete class comes from the mapper registered for that layout.
 */
package de.pribera.safetynet.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import de.pribera.safetynet.util.StateButton;

public abstract class FragmentVerifyappsBinding extends PlainBinding {
  @NonNull
  public final TextView stateError;

  @NonNull
  public final StateButton verifyButton;

  @NonNull
  public final RecyclerView verifyList;

  protected FragmentVerifyappsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView stateError,
      StateButton verifyButton,
      RecyclerView verifyList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.stateError = stateError;
    this.verifyButton = verifyButton;
    this.verifyList = verifyList;
  }

  @NonNull
  public static FragmentVerifyappsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false the root comes back unattached, so the caller adds it where it is
    // needed.
    return ViewDataBinding.inflateInternal(inflater, de.pribera.safetynet.R.layout.fragment_verifyapps, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
