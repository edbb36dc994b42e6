/*
 * A compound view: the constructor inflates StateButtonBinding's layout into this frame and shows
 * the NORMAL label with no listener. setState swaps the label and the listener. setLoading drives
 * the button and the progress together. The two are independent, so changing the state while
 * loading keeps the button disabled.
 */
package de.pribera.safetynet.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import de.pribera.safetynet.R;
import de.pribera.safetynet.binding.StateButtonBinding;

/**
 * A button with its progress: while loading, the progress shows and the button is disabled.
 */
public class StateButton extends FrameLayout {

    public enum ButtonState {
        NORMAL(R.string.button_check),
        MISSING_PERMISSION(R.string.button_enable);

        /**
         * A string resource id, which setState passes to setText.
         */
        private final int label;

        ButtonState(int label) {
            this.label = label;
        }
    }

    private final StateButtonBinding binding;
    private boolean loading;

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated button and progress become children of this frame.
        binding = StateButtonBinding.inflate(LayoutInflater.from(context), this, true);
        setState(ButtonState.NORMAL, null);
    }

    public void setState(ButtonState state, View.OnClickListener listener) {
        binding.button.setText(state.label);
        binding.button.setOnClickListener(listener);
    }

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        binding.button.setEnabled(!loading);
        // GONE takes the progress out of the layout, not just out of sight. Until the first
        // setLoading call, its visibility is whatever the layout declares.
        binding.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
