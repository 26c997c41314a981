/*
 * Draws a run of text as a rounded, coloured box with its own text colour and horizontal padding
 * on each side. getSize reserves the measured text width plus both paddings, so the layout leaves
 * room for the box that draw paints.
 */
package welderex.hub

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

import com.welderex.log.api.WelderexLogApi

import kotlin.math.abs

class HighlightSpan(private val backgroundColor: Int, private val textColor: Int, private val padding: Float) :
    ReplacementSpan() {
    private val tag: String by lazy { javaClass.simpleName }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint,
    ) {
        text ?: return

        // Half the difference between the font height and the line height
        val offset = (abs(paint.fontMetrics.descent - paint.fontMetrics.ascent) - abs(bottom - top)) / 2
        WelderexLogApi.debug(tag, "lineHeight=${paint.fontMetrics.descent - paint.fontMetrics.ascent} top=$top bottom=$bottom offset=$offset")

        val origColor = paint.color
        paint.color = backgroundColor
        // The box extends offset*2 past top and bottom. For example, a font height of 30 on a line
        // height of 40 gives an offset of -5, so the box shrinks by 10 at each edge and the corner
        // radius becomes padding - 5.
        canvas.drawRoundRect(
            RectF(x, top - offset * 2, paint.measureText(text, start, end).toInt() + padding * 2 + x, bottom + offset * 2),
            padding + offset,
            padding + offset,
            paint
        )
        paint.color = textColor
        canvas.drawText(text, start, end, x + padding, y + offset / 2f, paint)
        // Restore the caller's colour so that later drawing with this Paint is unaffected.
        paint.color = origColor
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fmi: Paint.FontMetricsInt?,
    ): Int {
        return (paint.measureText(text, start, end) + padding * 2).toInt()
    }
}
