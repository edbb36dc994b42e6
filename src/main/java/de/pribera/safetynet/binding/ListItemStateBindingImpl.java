/*
 * Builds ListItemStateBinding from an inflated li_state row. mapBindings fills a three-slot array,
 * one slot beyond the two ids. Slots 1 and 2 are then cast to the mark and the text.
 */
package de.pribera.safetynet.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class ListItemStateBindingImpl extends ListItemStateBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // A wrong slot number here makes the cast fail as soon as a row is created.
    sViewsWithIds.put(de.pribera.safetynet.R.id.mark, 1);
    sViewsWithIds.put(de.pribera.safetynet.R.id.text, 2);
  }

  public ListItemStateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private ListItemStateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (ImageView) bindings[1],
        (TextView) bindings[2]);
    setRootTag(root);
  }
}
