/*
 * Glide ImageViewTarget that turns each loaded resource, including null, into a Drawable through
 * the subclass's createDrawable and shows it in the target ImageView.
 */
package welderex.hub;

import com.bumptech.glide.request.target.FixedSizeDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public abstract class ImageDrawableTarget<T> extends ImageViewTarget<T> {

    public ImageDrawableTarget(ImageView view) {
        super(view);
    }

    @Deprecated
    public ImageDrawableTarget(ImageView view, boolean waitForLayout) {
        super(view, waitForLayout);
    }

    @Override
    protected void setResource(@Nullable T resource) {

        ViewGroup.LayoutParams params = view.getLayoutParams();
        Drawable drawable = createDrawable(resource);
        Drawable result = drawable;
        // Only positive layout sizes are used. MATCH_PARENT (-1) and WRAP_CONTENT (-2) leave the
        // drawable unwrapped, while params of 120 by 80 wrap it in a FixedSizeDrawable of that
        // size.
        if (params != null && params.width > 0 && params.height > 0) {
            result = new FixedSizeDrawable(drawable, params.width, params.height);
        }
        view.setImageDrawable(result);
    }

    /**
     * 创建{@link Drawable}对象
     */
    protected abstract Drawable createDrawable(@Nullable T resource);

}
