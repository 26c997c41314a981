/*
 * View binding for the scroll layout. inflate builds the view tree, and bind finds the button,
 * image, content layout and footer layout by id, storing them with the ScrollView root. The first
 * missing view stops binding with an exception that names its resource.
 */
package welderex.hub;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollLayoutBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final ImageView image;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final LinearLayout footerLayout;

    /**
     * Only bind calls this, after all four views have been found.
     */
    private ScrollLayoutBinding(@NonNull ScrollView rootView, @NonNull Button button,
                                @NonNull ImageView image, @NonNull LinearLayout contentLayout,
                                @NonNull LinearLayout footerLayout) {
        this.rootView = rootView;
        this.button = button;
        this.image = image;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout params and attaching is done separately, so
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_scroll, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollLayoutBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each search, so after a break it holds the id of the view that was
        // missing.
        missingId: {
            id = R.id.btn_action;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            // This layout uses the iv_icon id that the header binding uses for its left icon; each
            // lookup searches only under the root passed to bind.
            id = R.id.iv_icon;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.ll_content;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.ll_footer;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            // The root must be a ScrollView for this cast to succeed.
            return new ScrollLayoutBinding((ScrollView) rootView, button, image, contentLayout,
                    footerLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
