// Stand-in for androidx.databinding:databinding-runtime's DataBindingUtil (not served here).
// inflate inflates the layout and hands back the binding attached to its root; the bindings are
// written by the data-binding compiler for <layout> files, and the tree has none, so as with the
// real library a plain layout gives null. Only the members called in the tree.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        // A freshly inflated root is never in BOUND, so this gives null even for a <layout> file,
        // where the library would create the binding.
        return (T) getBinding(root);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) ViewDataBinding.BOUND.get(view);
    }
}
