/*
 * Typed references for the attestation screen: the check button, the error text and the results
 * list, set once by FragmentAttestationBindingImpl. The fields are final and there are no
 * variables, so a binding only gives access to views. inflate builds the view and its binding in
 * one call.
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

public abstract class FragmentAttestationBinding extends PlainBinding {
  @NonNull
  public final StateButton buttonAttest;

  @NonNull
  public final TextView stateError;

  @NonNull
  public final RecyclerView stateList;

  protected FragmentAttestationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      StateButton buttonAttest,
      TextView stateError,
      RecyclerView stateList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonAttest = buttonAttest;
    this.stateError = stateError;
    this.stateList = stateList;
  }

  @NonNull
  public static FragmentAttestationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Inflates fragment_attestation and returns the binding class registered for that layout. With
    // attachToRoot false the root comes back unattached, and the caller must add it itself.
    return ViewDataBinding.inflateInternal(inflater, de.pribera.safetynet.R.layout.fragment_attestation, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
