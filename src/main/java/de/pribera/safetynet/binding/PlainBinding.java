/*
 * Turns every data-binding hook into a no-op, so each layout binding needs only a constructor. No
 * work is ever pending, no variable is accepted, no field is observed and nothing runs when
 * bindings execute.
 */
package de.pribera.safetynet.binding;

import android.view.View;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * The part every binding here shares: the layouts have no data variables, so there is nothing to
 * bind or observe.
 */
public abstract class PlainBinding extends ViewDataBinding {
  protected PlainBinding(Object bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returning false tells the caller that this binding does not know the variable id.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
