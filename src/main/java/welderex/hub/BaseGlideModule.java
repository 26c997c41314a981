/*
 * Abstract Glide module base whose isEnabled always returns true and whose applyOptions leaves the
 * GlideBuilder unchanged unless a subclass overrides it.
 */
package welderex.hub;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class BaseGlideModule extends GlideModuleBase implements GlideOptionsApplier {
   public boolean isEnabled() {
      return true;
   }

   @Override
   public void applyOptions(@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder builder) {

   }
}
