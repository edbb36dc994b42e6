/*
 * Builds StateButtonBinding from an inflated view_statebutton layout. mapBindings fills three
 * slots, and slots 1 and 2 are cast to the Button and the ProgressBar.
 */
package de.pribera.safetynet.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class StateButtonBindingImpl extends StateButtonBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // R.id.button is the view that gets StateButton's label and listener, and it is the one the
    // tests click.
    sViewsWithIds.put(de.pribera.safetynet.R.id.button, 1);
    sViewsWithIds.put(de.pribera.safetynet.R.id.progress, 2);
  }

  public StateButtonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private StateButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (Button) bindings[1],
        (ProgressBar) bindings[2]);
    setRootTag(root);
  }
}
