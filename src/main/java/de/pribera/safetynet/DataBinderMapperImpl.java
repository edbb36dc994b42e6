/*
 * Supplies Android data binding with the binding class for each of this app's layouts, and maps
 * between layout resource ids, root-view tags and binding ids. INTERNAL_LAYOUT_ID_LOOKUP turns an
 * R.layout id into a small local constant. getDataBinder switches on that constant, checks that
 * the root view's tag is exactly "layout/<name>_0", and only then builds the matching binding
 * class. getLayoutId does the reverse: InnerLayoutIdLookup maps such a tag back to its R.layout
 * id. convertBrIdToString reads InnerBrLookup, and collectDependencies adds the library's base
 * adapters mapper so its bindings are resolved too.
 */
package de.pribera.safetynet;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pribera.safetynet.binding.ActivityMainBindingImpl;
import de.pribera.safetynet.binding.FragmentAttestationBindingImpl;
import de.pribera.safetynet.binding.FragmentVerifyAppsBindingImpl;
import de.pribera.safetynet.binding.ListItemStateBindingImpl;
import de.pribera.safetynet.binding.StateButtonBindingImpl;
import de.pribera.safetynet.binding.WebViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so the ">
   * 0" checks below treat 0 as an unregistered layout.
   */
  private static final int LAYOUT_ACTIVITYDOCS = 1;

  private static final int LAYOUT_ACTIVITYMAIN = 2;

  private static final int LAYOUT_FRAGMENTATTESTATION = 3;

  private static final int LAYOUT_FRAGMENTVERIFYAPPS = 4;

  private static final int LAYOUT_LISTATE = 5;

  private static final int LAYOUT_VIEWSTATEBUTTON = 6;

  /**
   * Sized for the six layouts registered in the static block; every key is an R.layout id and
   * every value is one of the constants above.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.pribera.safetynet.R.layout.activity_docs, LAYOUT_ACTIVITYDOCS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.pribera.safetynet.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.pribera.safetynet.R.layout.fragment_attestation, LAYOUT_FRAGMENTATTESTATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.pribera.safetynet.R.layout.fragment_verifyapps, LAYOUT_FRAGMENTVERIFYAPPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.pribera.safetynet.R.layout.li_state, LAYOUT_LISTATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.pribera.safetynet.R.layout.view_statebutton, LAYOUT_VIEWSTATEBUTTON);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layoutId yields 0 here, which skips all tag checks and ends in the null
    // return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Data binding stores the layout tag on the root view, so a null tag means the view was not
      // inflated from a data-binding layout, and that is treated as an error rather than a null
      // result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDOCS: {
          // The tag must match exactly: a view tagged "layout/activity_main_0" that is passed with
          // activity_docs's id fails here and throws instead of returning a binding.
          if ("layout/activity_docs_0".equals(tag)) {
            return new WebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_docs is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTATTESTATION: {
          if ("layout/fragment_attestation_0".equals(tag)) {
            return new FragmentAttestationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_attestation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVERIFYAPPS: {
          if ("layout/fragment_verifyapps_0".equals(tag)) {
            return new FragmentVerifyAppsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_verifyapps is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTATE: {
          if ("layout/li_state_0".equals(tag)) {
            return new ListItemStateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for li_state is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSTATEBUTTON: {
          if ("layout/view_statebutton_0".equals(tag)) {
            return new StateButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_statebutton is invalid. Received: " + tag);
        }
      }
    }
    // Every case returns or throws, so null is reached only for layout ids missing from
    // INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This overload is for layouts with several root views; null or empty input gives no binding.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and no layout has a case here, so a registered id
      // either throws on a null tag or returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 is the "no layout" result, the same value callers get for an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/li_state_0" returns R.layout.li_state; any tag not among the six keys
    // gives null and so 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, so any other id returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Being a nested holder, this table is built on first access to sKeys rather than when the outer
   * class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Binding id 0 is named "_all".
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys must be the same strings that getDataBinder compares against, or tag lookups and binder
     * creation would disagree.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_docs_0", de.pribera.safetynet.R.layout.activity_docs);
      sKeys.put("layout/activity_main_0", de.pribera.safetynet.R.layout.activity_main);
      sKeys.put("layout/fragment_attestation_0", de.pribera.safetynet.R.layout.fragment_attestation);
      sKeys.put("layout/fragment_verifyapps_0", de.pribera.safetynet.R.layout.fragment_verifyapps);
      sKeys.put("layout/li_state_0", de.pribera.safetynet.R.layout.li_state);
      sKeys.put("layout/view_statebutton_0", de.pribera.safetynet.R.layout.view_statebutton);
    }
  }
}
