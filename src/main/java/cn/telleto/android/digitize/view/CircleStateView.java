/*
 * Draws a round state badge from values set through setters: colours are resolved from resource
 * ids when set, progress is clamped, and nothing redraws until refresh is called. Each draw
 * paints, back to front, the outer disc, the inner disc, the water clipped to the inner circle,
 * the ring, and then either the icon or the text, with the icon winning when both are set. All
 * sizes scale from the smaller half of the view's width and height.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round state badge: an outer ring on a foreground disc, an inner disc filled like water up to
 * the progress, and a text or an icon in the middle. Colours are given as colour resource ids.
 */
public class CircleStateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private int foregroundColor;
    private int innerBackgroundColor;
    private int innerTextColor;
    private int strokeColor;
    private int waterColor;
    /**
     * Held in 0 to 100 because setProgress clamps it, so 150 is stored as 100 and -5 as 0.
     */
    private int progress;
    private String innerText;
    private Drawable icon;

    public CircleStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForegroundColor(int colorRes) {
        foregroundColor = color(colorRes);
    }

    public void setInnerBackgroundColor(int colorRes) {
        innerBackgroundColor = color(colorRes);
    }

    public void setInnerTextColor(int colorRes) {
        innerTextColor = color(colorRes);
    }

    public void setStrokeColor(int colorRes) {
        strokeColor = color(colorRes);
    }

    public void setWaterColor(int colorRes) {
        waterColor = color(colorRes);
    }

    /** The share filled with water, 0 to 100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
    }

    public void setInnerText(String innerText) {
        this.innerText = innerText;
    }

    /** An icon shown instead of the text; null for none. */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * The setters only store values, so call this after changing them or the view keeps showing
     * the old look.
     */
    public void refresh() {
        invalidate();
    }

    private int color(int colorRes) {
        // An id of 0 gives the colour 0, which is fully transparent, so that part does not show.
        return colorRes == 0 ? 0 : getContext().getColor(colorRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float inner = radius * 0.85f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(foregroundColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(innerBackgroundColor);
        canvas.drawCircle(cx, cy, inner, paint);
        clip.reset();
        clip.addCircle(cx, cy, inner, Path.Direction.CW);
        // Saving and restoring the canvas keeps the clip to the water alone, so the ring and text
        // draw unclipped.
        canvas.save();
        canvas.clipPath(clip);
        paint.setColor(waterColor);
        // The water's top rises from the inner circle's bottom by its diameter times progress:
        // inner 85 and progress 40 put it at cy + 85 − 68 = cy + 17.
        canvas.drawRect(cx - inner, cy + inner - 2 * inner * progress / 100f, cx + inner, cy + inner, paint);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 0.08f);
        paint.setColor(strokeColor);
        canvas.drawCircle(cx, cy, radius * 0.96f, paint);
        if (icon != null) {
            int half = (int) (inner / 2);
            icon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            icon.draw(canvas);
        } else if (innerText != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(innerTextColor);
            paint.setTextSize(inner * 0.6f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(innerText, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
