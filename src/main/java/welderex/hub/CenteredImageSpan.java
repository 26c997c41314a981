package welderex.hub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws the image centred on the text line rather than sitting on the baseline. The
 * verticalAlignment given to a constructor has no effect on this draw.
 */
public final class CenteredImageSpan extends ImageSpan {
   @Override
   public void draw(@NotNull Canvas canvas, @Nullable CharSequence text, int start, int end, float x, int top, int y, int bottom, @NotNull Paint paint) {
      ParamChecks.checkNotNull(canvas, "canvas");
      ParamChecks.checkNotNull(paint, "paint");
      Drawable drawable = this.getDrawable();
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      // This is the midpoint between the ascent and descent lines, both offset from baseline y.
      // With y=100, ascent=-40 and descent=10, it is (60+110)/2 = 85.
      float textMid = (fontMetrics.ascent + (float)y + (float)y + fontMetrics.descent) / (float)2;
      // save and restore keep the translation from leaking into later drawing on the same canvas.
      canvas.save();
      // Shifts the drawable so its vertical centre lands on textMid. Bounds top 0 and bottom 30
      // give centre 15 by integer division, so it spans 70 to 100 around 85.
      canvas.translate(x, textMid - (float)((drawable.getBounds().bottom + drawable.getBounds().top) / 2));
      drawable.draw(canvas);
      canvas.restore();
   }

   public CenteredImageSpan(@NotNull Context context, @NotNull Bitmap b) {
      ParamChecks.checkNotNull(context, "context");
      ParamChecks.checkNotNull(b, "bitmap");
      super(context, b);
   }

   public CenteredImageSpan(@NotNull Context context, @NotNull Bitmap b, int verticalAlignment) {
      ParamChecks.checkNotNull(context, "context");
      ParamChecks.checkNotNull(b, "bitmap");
      super(context, b, verticalAlignment);
   }

   public CenteredImageSpan(@NotNull Drawable b) {
      ParamChecks.checkNotNull(b, "drawable");
      super(b);
   }

   public CenteredImageSpan(@NotNull Drawable b, int verticalAlignment) {
      ParamChecks.checkNotNull(b, "drawable");
      super(b, verticalAlignment);
   }

   public CenteredImageSpan(@NotNull Drawable b, @NotNull String source) {
      ParamChecks.checkNotNull(b, "drawable");
      ParamChecks.checkNotNull(source, "source");
      super(b, source);
   }

   public CenteredImageSpan(@NotNull Drawable b, @NotNull String source, int verticalAlignment) {
      ParamChecks.checkNotNull(b, "drawable");
      ParamChecks.checkNotNull(source, "source");
      super(b, source, verticalAlignment);
   }

   public CenteredImageSpan(@NotNull Context context, @NotNull Uri uri) {
      ParamChecks.checkNotNull(context, "context");
      ParamChecks.checkNotNull(uri, "uri");
      super(context, uri);
   }

   public CenteredImageSpan(@NotNull Context context, @NotNull Uri uri, int verticalAlignment) {
      ParamChecks.checkNotNull(context, "context");
      ParamChecks.checkNotNull(uri, "uri");
      super(context, uri, verticalAlignment);
   }

   public CenteredImageSpan(@NotNull Context context, int resourceId) {
      ParamChecks.checkNotNull(context, "context");
      super(context, resourceId);
   }

   public CenteredImageSpan(@NotNull Context context, int resourceId, int verticalAlignment) {
      ParamChecks.checkNotNull(context, "context");
      super(context, resourceId, verticalAlignment);
   }
}
