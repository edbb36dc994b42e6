/*
 * Creates FragmentVerifyappsBinding from an inflated fragment_verifyapps root. mapBindings
 * collects the three id'd views into slots 1 to 3 of a four-slot array. The private constructor
 * casts them in the parent constructor's order: error text, button, list.
 */
package de.pribera.safetynet.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import de.pribera.safetynet.util.StateButton;

public class FragmentVerifyAppsBindingImpl extends FragmentVerifyappsBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The slot order follows the parameter order of FragmentVerifyappsBinding's constructor.
    // Swapping entries here makes the casts below fail when the binding is built.
    sViewsWithIds.put(de.pribera.safetynet.R.id.state_error, 1);
    sViewsWithIds.put(de.pribera.safetynet.R.id.verify_button, 2);
    sViewsWithIds.put(de.pribera.safetynet.R.id.verify_list, 3);
  }

  public FragmentVerifyAppsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private FragmentVerifyAppsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (TextView) bindings[1],
        (StateButton) bindings[2],
        (RecyclerView) bindings[3]);
    setRootTag(root);
  }
}
