/*
 * Binds the list_item layout, a LinearLayout root holding a check box, a title and a subtitle.
 * inflate creates the view and passes it to bind. bind looks up each child by ID and fails with
 * the resource name of the first missing one.
 */
package welderex.hub;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListItemBinding implements ViewBinding {

    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final AppCompatCheckBox checkBox;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView subtitleView;

    /**
     * root and content receive the same LinearLayout from bind.
     */
    private ListItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content, @NonNull AppCompatCheckBox checkBox, @NonNull TextView title, @NonNull TextView subtitle) {
        this.root = rootView;
        this.content =  content;
        this.checkBox = checkBox;
        this.titleView = title;
        this.subtitleView = subtitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached, so attachment happens only through addView below. With
        // attachToParent true, parent must be non-null.
        View root = inflater.inflate(R.layout.list_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ListItemBinding bind(@NonNull View rootView) {

        // rootView must be a LinearLayout or this cast throws ClassCastException.
        LinearLayout parent = (LinearLayout) rootView;
        // id always holds the ID currently being looked up, so the exception below names the child
        // that was missing.
        int id = R.id.check_box;
        AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
        if (checkBox != null) {

            id = R.id.title;
            TextView title  = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {

                id = R.id.subtitle;
                TextView subtitle  = ViewBindings.findChildViewById(rootView, id);
                if (subtitle != null) {
                    return new ListItemBinding(parent, parent, checkBox, title, subtitle);
                }
            }
        }

        // Reached only when a lookup returned null; getResourceName turns id into a readable name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
