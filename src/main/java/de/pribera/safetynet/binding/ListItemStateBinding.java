/*
 * Typed references to one result row's mark image and text, which StateListAdapter fills for each
 * State. inflate builds an li_state row together with its binding. The adapter passes the
 * RecyclerView as the parent with attachToRoot false, so the row gets the parent's layout params
 * but is not added to it.
 */
package de.pribera.safetynet.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ListItemStateBinding extends PlainBinding {
  @NonNull
  public final ImageView mark;

  @NonNull
  public final TextView text;

  protected ListItemStateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView mark,
      TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mark = mark;
    this.text = text;
  }

  @NonNull
  public static ListItemStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, de.pribera.safetynet.R.layout.li_state, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
