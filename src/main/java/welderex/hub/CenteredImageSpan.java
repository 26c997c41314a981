/*
 * An ImageSpan whose draw centers its drawable vertically on the middle of the text's glyph box,
 * computed from the paint's font metrics, instead of using ImageSpan's own drawing. Every
 * constructor forwards to the matching ImageSpan constructor and then null-checks its object
 * arguments with Kotlin's Intrinsics.
 */
package welderex.hub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CenteredImageSpan extends ImageSpan {
   @Override
   public void draw(@NotNull Canvas canvas, @Nullable CharSequence text, int start, int end, float x, int top, int y, int bottom, @NotNull Paint paint) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      Intrinsics.checkNotNullParameter(paint, "paint");
      Drawable drawable = this.getDrawable();
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      // Ascent is negative and descent positive relative to the baseline y, so this is the
      // midpoint between y+ascent and y+descent; for example y=100, ascent=-30, descent=10 gives
      // (70+110)/2 = 90.
      float textMid = (fontMetrics.ascent + (float)y + (float)y + fontMetrics.descent) / (float)2;
      // save and restore keep the translation local to this drawable, so text and spans drawn
      // later on the same canvas use unmoved coordinates.
      canvas.save();
      // Moves the origin so the drawable's own vertical center lands on textMid. The center uses
      // integer division, so bounds top 0 and bottom 41 give 20; with textMid 90 the drawable's
      // top is drawn at 70.
      canvas.translate(x, textMid - (float)((drawable.getBounds().bottom + drawable.getBounds().top) / 2));
      drawable.draw(canvas);
      canvas.restore();
   }

   public CenteredImageSpan(@NotNull Context context, @NotNull Bitmap b) {
      // The null checks run after super(...), so a null argument is passed to ImageSpan before the
      // Kotlin check sees it.
      super(context, b);
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(b, "bitmap");
   }

   /**
    * ImageSpan stores verticalAlignment, but this class's draw does not read it when placing the
    * drawable.
    */
   public CenteredImageSpan(@NotNull Context context, @NotNull Bitmap b, int verticalAlignment) {
      super(context, b, verticalAlignment);
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(b, "bitmap");
   }

   public CenteredImageSpan(@NotNull Drawable b) {
      super(b);
      Intrinsics.checkNotNullParameter(b, "drawable");
   }

   public CenteredImageSpan(@NotNull Drawable b, int verticalAlignment) {
      super(b, verticalAlignment);
      Intrinsics.checkNotNullParameter(b, "drawable");
   }

   public CenteredImageSpan(@NotNull Drawable b, @NotNull String source) {
      super(b, source);
      Intrinsics.checkNotNullParameter(b, "drawable");
      Intrinsics.checkNotNullParameter(source, "source");
   }

   public CenteredImageSpan(@NotNull Drawable b, @NotNull String source, int verticalAlignment) {
      super(b, source, verticalAlignment);
      Intrinsics.checkNotNullParameter(b, "drawable");
      Intrinsics.checkNotNullParameter(source, "source");
   }

   public CenteredImageSpan(@NotNull Context context, @NotNull Uri uri) {
      super(context, uri);
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(uri, "uri");
   }

   public CenteredImageSpan(@NotNull Context context, @NotNull Uri uri, int verticalAlignment) {
      super(context, uri, verticalAlignment);
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(uri, "uri");
   }

   public CenteredImageSpan(@NotNull Context context, int resourceId) {
      super(context, resourceId);
      Intrinsics.checkNotNullParameter(context, "context");
   }

   public CenteredImageSpan(@NotNull Context context, int resourceId, int verticalAlignment) {
      super(context, resourceId, verticalAlignment);
      Intrinsics.checkNotNullParameter(context, "context");
   }
}
