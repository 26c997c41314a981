/*
 * Drawable that groups child SpriteDrawables and forwards drawing, bounds, alpha and start/stop
 * control to them. The child array comes from createChildren while the field initializers run. The
 * constructor then sets this composite as every child's callback and reports the array through
 * onChildrenChanged. draw paints this drawable's own layer through super and then each child in
 * array order.
 */
package welderex.hub;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * <p>allows multiple drawables.</p>
 * <p> forward all actions to children</p>
 *
 */
public abstract class CompositeDrawable extends SpriteDrawable {
    /**
     * This composite's own alpha, returned by getSpriteAlpha; setSpriteAlpha also pushes the value
     * to each child.
     */
    private int alpha = 0;
    /**
     * 子绘制
     */
    private SpriteDrawable[] childDrawables = createChildren();


    public CompositeDrawable() {
        attachCallbacks();
        onChildrenChanged(childDrawables);
    }

    private void attachCallbacks() {
        if (childDrawables != null) {
            for (SpriteDrawable item : childDrawables) {
                item.setCallback(this);
            }
        }
    }

    /**
     * Runs from this base class's field initializer, before any subclass field initializers have
     * run.
     */
    public abstract SpriteDrawable[] createChildren();


    public void onChildrenChanged(SpriteDrawable... childDrawables) {
    }

    @Override
    protected void drawSelf(Canvas canvas) {

    }

    /**
     * Called by draw(Canvas) in order to really draw contents onto the canvas
     *
     * @see #draw(Canvas)
     */
    public void drawChildren(Canvas canvas) {
        if (childDrawables != null) {
            for (SpriteDrawable item : childDrawables) {
                // Each child draws between save and restoreToCount, so a clip or transform it
                // leaves on the canvas does not reach the next child.
                final int saved = canvas.save();
                item.draw(canvas);
                canvas.restoreToCount(saved);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawChildren(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Every child receives the composite's full bounds.
        for (SpriteDrawable item : childDrawables) {
            item.setBounds(bounds);
        }
    }

    @Override
    public void start() {
        super.start();
        DrawableArrays.startAll(childDrawables);
    }

    @Override
    public void stop() {
        super.stop();
        DrawableArrays.stopAll(childDrawables);
    }

    @Override
    public boolean isRunning() {
        // Counts as running if any child runs or the composite's own animation does.
        return DrawableArrays.isAnyRunning(childDrawables) || super.isRunning();
    }

    @Override
    public int getSpriteAlpha() {
        return alpha;
    }

    @Override
    public void setSpriteAlpha(int alpha) {
        this.alpha = alpha;
        for (int i = 0; i < getChildCount(); i++) {
            getChild(i).setSpriteAlpha(alpha);
        }
    }

    @Override
    public ValueAnimator createAnimator() {
        // The composite has no animator of its own; motion comes from its children.
        return null;
    }

    public SpriteDrawable getChild(int index) {
        return childDrawables == null ? null : childDrawables[index];
    }

    public int getChildCount() {
        return childDrawables == null ? 0 : childDrawables.length;
    }
}
