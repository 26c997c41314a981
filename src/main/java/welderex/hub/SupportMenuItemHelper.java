/*
 * Static helpers that set a content description or tooltip on a SupportMenuItem and return the
 * MenuItem its own setter returns. Null text is passed straight through.
 */
package welderex.hub;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

public final class SupportMenuItemHelper {

    @NonNull
    public static MenuItem setContentDescriptionCompat(SupportMenuItem item, @Nullable CharSequence contentDescription) {
        return item.setContentDescription(contentDescription);
    }

    @NonNull
    public static MenuItem setTooltipTextCompat(SupportMenuItem item, @Nullable CharSequence tooltipText) {
        return item.setTooltipText(tooltipText);
    }

}
