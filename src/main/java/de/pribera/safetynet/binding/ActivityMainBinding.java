/*
 * Holds typed references to the main layout's ad banner, bottom navigation and toolbar.
 * ActivityMainBindingImpl sets them once from views found in the inflated tree. Nothing here binds
 * data, and there is no inflate, so the binding is built from an existing root.
 */
package de.pribera.safetynet.binding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class ActivityMainBinding extends PlainBinding {
  @NonNull
  public final AdView adView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Toolbar toolbar;

  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdView adView,
      BottomNavigationView bottomNavigation,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adView = adView;
    this.bottomNavigation = bottomNavigation;
    this.toolbar = toolbar;
  }
}
