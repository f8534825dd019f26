package androidx.databinding;

import android.view.View;

/**
 * Stand-in for the data binding runtime, which can't be had here: a binding holds its layout's root view.
 */
public abstract class ViewDataBinding {
    protected final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }
}
