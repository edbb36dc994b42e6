/*
 * Binding for a layout with no id'd views; it carries only the root through PlainBinding.
 */
package de.pribera.safetynet.binding;

import android.view.View;
import androidx.annotation.NonNull;

public abstract class WebViewBinding extends PlainBinding {
  protected WebViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
