/*
 * Creates FragmentAttestationBinding from an inflated fragment_attestation root. mapBindings fills
 * a four-slot array, one slot beyond the three ids, using the slot numbers in sViewsWithIds. The
 * private constructor casts slots 1 to 3 into the button, the error text and the list.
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

public class FragmentAttestationBindingImpl extends FragmentAttestationBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // These numbers must match the cast order below. A mismatch fails with a ClassCastException
    // when the binding is built.
    sViewsWithIds.put(de.pribera.safetynet.R.id.button_attest, 1);
    sViewsWithIds.put(de.pribera.safetynet.R.id.state_error, 2);
    sViewsWithIds.put(de.pribera.safetynet.R.id.state_list, 3);
  }

  public FragmentAttestationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private FragmentAttestationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (StateButton) bindings[1],
        (TextView) bindings[2],
        (RecyclerView) bindings[3]);
    setRootTag(root);
  }
}
