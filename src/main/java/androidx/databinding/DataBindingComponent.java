package androidx.databinding;

/**
 * Normally written by the data-binding compiler; this app's layouts have no binding adapters, so it
 * is empty.
 */
public interface DataBindingComponent {
}
