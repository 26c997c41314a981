// Stand-in for androidx.databinding:databinding-runtime's ViewDataBinding (not served here): the
// base of the binding classes that the data-binding compiler writes for <layout> files. It keeps
// the layout's root, attaches itself to it for DataBindingUtil.getBinding, and runs the
// subclass's bindings on executePendingBindings. Only the members called in the tree.
package androidx.databinding;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {
    static final Map<View, ViewDataBinding> BOUND = new WeakHashMap<>();

    private final View mRoot;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        BOUND.put(root, this);
    }

    public View getRoot() {
        return mRoot;
    }

    public void executePendingBindings() {
        // Runs the bindings on every call, whereas the library runs them only while some are
        // pending and skips a nested call.
        executeBindings();
    }

    protected abstract void executeBindings();
}
