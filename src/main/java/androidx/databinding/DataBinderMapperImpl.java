/*
 * Registers the app's own mapper in the merged mapper when constructed, so the app's layouts
 * resolve to their binding classes.
 */
package androidx.databinding;

/**
 * Normally written by the data-binding compiler: the mapper DataBindingUtil loads, which merges the
 * app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new de.pribera.safetynet.DataBinderMapperImpl());
  }
}
