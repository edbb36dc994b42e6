/*
 * Builds ActivityMainBinding from a root that is already inflated. mapBindings walks the tree and
 * puts each view whose id is in sViewsWithIds into the slot the table gives, filling a four-slot
 * array. The private constructor then casts slots 1 to 3 into the three fields.
 */
package de.pribera.safetynet.binding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ActivityMainBindingImpl extends ActivityMainBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot numbers must match the casts in the private constructor. Slot 0 is not read here.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(de.pribera.safetynet.R.id.adView, 1);
    sViewsWithIds.put(de.pribera.safetynet.R.id.bottom_navigation, 2);
    sViewsWithIds.put(de.pribera.safetynet.R.id.toolbar, 3);
  }

  public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (AdView) bindings[1],
        (BottomNavigationView) bindings[2],
        (Toolbar) bindings[3]);
    // Tags the root with this binding, so the binding can be looked up again from the view.
    setRootTag(root);
  }
}
