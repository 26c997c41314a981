/*
 * Wraps Glide behind static helpers that put bitmaps, URLs, resource ids and thumbnails into an
 * ImageView. Each loader does the same steps in order: stop on a null view, optionally clear the
 * view's pending request, build a request with placeholder, error and fallback images, optionally
 * force a size, add at most one shape or blur transform, then start it with into. Helpers for
 * reading image bounds, clearing Glide's memory cache, resuming requests and tinting the current
 * drawable sit beside the loaders. No state is shared except the lazily built log tag.
 */
package welderex.hub

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.core.graphics.drawable.DrawableCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.Glide as GlideApp
import com.bumptech.glide.RequestBuilder as GlideRequest
import com.welderex.log.api.WelderexLogApi

import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.CropCircleTransformation as CircleTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ImageLoader {
    companion object {

        /**
         * The class's simple name, computed on first use and passed to every exception log here.
         */
        private val tag by lazy { ImageLoader::class.java.simpleName }

        fun getImageSize(absolutePath: String?): Point? {
            if (absolutePath.isNullOrEmpty()) {
                return null
            }
            try {
                // Only the bounds are decoded, not the pixels
                val bitmapOptions = BitmapFactory.Options()
                bitmapOptions.inJustDecodeBounds = true
                BitmapFactory.decodeFile(absolutePath, bitmapOptions)
                // If the file can't be decoded, BitmapFactory leaves outWidth and outHeight at -1,
                // so the caller gets Point(-1, -1) rather than null.
                return Point(bitmapOptions.outWidth, bitmapOptions.outHeight)
            } catch (e: Exception) {
                // Failures are logged, not thrown, and fall through to the null return below.
                WelderexLogApi.exception(tag, e)
            }
            return null
        }

        /**
         * The results of override and transform are not reassigned, so the same builder object is
         * configured and then passed to into.
         */
        @SuppressLint("CheckResult")
        fun loadBitmap(
            view: ImageView?, bitmap: Bitmap?, placeholder: Int,
            clearFirst: Boolean = false, circle: Boolean = false, cornerRadius: Int = 0,
            blur: Boolean = false, width: Int = 0, height: Int = 0
        ) {
            if (view == null) return
            val glide = Glide.with(view.context)
            // Clearing first cancels any request still bound to this view before the new one is
            // attached.
            if (clearFirst) {
                glide.clear(view)
            }
            // The same placeholder resource is shown while loading, on error and when the bitmap
            // is null.
            val builder: RequestBuilder<Drawable> = glide.load(bitmap)
                .placeholder(placeholder)
                .error(placeholder)
                .fallback(placeholder)
            // Both sizes must be positive to force a size; with width 300 and height 0 the natural
            // size is kept.
            if (width > 0 && height > 0) {
                builder.override(width, height)
            }
            // Only one transform is applied, in the order circle, then corner radius, then blur;
            // with circle and blur both true, only the circle crop is used.
            if (circle) {
                builder.transform(CircleTransformation())
            } else if (cornerRadius > 0) {
                builder.transform(RoundedCornersTransformation(cornerRadius, 0))
            } else if (blur) {
                // The blur arguments are fixed and can't be set by callers.
                builder.transform(BlurTransformation(25, 30))
            }
            builder.into(view)
        }

        /**
         * Same as loadBitmap with width and height set to 0, so no size is forced.
         */
        fun loadBitmapBasic(
            view: ImageView?, bitmap: Bitmap?, placeholder: Int,
            clearFirst: Boolean = false, circle: Boolean = false,
            cornerRadius: Int = 0, blur: Boolean = false
        ) = this.loadBitmap(
            view,
            bitmap,
            placeholder,
            clearFirst,
            circle,
            cornerRadius,
            blur,
            0,
            0
        )

        /**
         * Same steps as loadBitmap but loads from a URL string and has no size override.
         */
        fun loadUrl(
            view: ImageView?, url: String?, placeholder: Int,
            clearFirst: Boolean = false, circle: Boolean = false,
            cornerRadius: Int = 0, blur: Boolean = false
        ) {
            if (view == null) return
            val glide = Glide.with(view.context)
            if (clearFirst) {
                glide.clear(view)
            }
            val builder: RequestBuilder<Drawable> = glide.load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .fallback(placeholder)
            if (circle) {
                builder.transform(CircleTransformation())
            } else if (cornerRadius > 0) {
                builder.transform(RoundedCornersTransformation(cornerRadius, 0))
            } else if (blur) {
                builder.transform(BlurTransformation(25, 30))
            }
            builder.into(view)
        }

        /**
         * Loads a URL as a Bitmap forced to a size by size square; unlike the other loaders it
         * never clears the view first.
         */
        fun loadThumbnail(
            view: ImageView?, url: String?, size: Int, placeholder: Int,
            circle: Boolean = false, cornerRadius: Int = 0, blur: Boolean = false,
        ) {
            if (view == null) return
            val builder = Glide.with(view.context).asBitmap()
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .fallback(placeholder)
                .override(size, size)
            if (circle) {
                builder.transform(CircleTransformation())
            } else if (cornerRadius > 0) {
                builder.transform(RoundedCornersTransformation(cornerRadius, 0))
            } else if (blur) {
                builder.transform(BlurTransformation(25, 30))
            }
            builder.into(view)
        }


        /**
         * Matches loadBitmap's steps for a URL; GlideApp and GlideRequest are import aliases of
         * Glide and RequestBuilder.
         */
        fun loadImage(
            view: ImageView?, url: String?, placeholder: Int,
            clearFirst: Boolean = false, circle: Boolean = false,
            cornerRadius: Int = 0, blur: Boolean = false,
            width: Int = 0, height: Int = 0
        ) {
            if (view == null) return
            val requestManager = GlideApp.with(view.context)
            if (clearFirst) {
                requestManager.clear(view)
            }
            val builder: GlideRequest<Drawable> = requestManager.load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .fallback(placeholder)
            if (width > 0 && height > 0) {
                builder.override(width, height)
            }
            if (circle) {
                builder.transform(CircleTransformation())
            } else if (cornerRadius > 0) {
                builder.transform(RoundedCornersTransformation(cornerRadius, 0))
            } else if (blur) {
                builder.transform(BlurTransformation(25, 30))
            }
            builder.into(view)
        }


        /**
         * Loads a drawable resource id with no placeholder, error or fallback image.
         */
        fun loadResource(
            view: ImageView?, resId: Int, clearFirst: Boolean = false,
            circle: Boolean = false, cornerRadius: Int = 0, blur: Boolean = false
        ) {
            if (view == null) return
            // A zero or negative id empties the view and starts no Glide request.
            if (resId <= 0) {
                view.setImageBitmap(null)
                return
            }
            val glide = Glide.with(view.context)
            if (clearFirst) {
                glide.clear(view)
            }
            val builder: RequestBuilder<Drawable> = glide.load(resId)
            if (circle) {
                builder.transform(CircleTransformation())
            } else if (cornerRadius > 0) {
                builder.transform(RoundedCornersTransformation(cornerRadius, 0))
            } else if (blur) {
                builder.transform(BlurTransformation(25, 30))
            }
            builder.into(view)
        }

        /**
         * A null context is ignored; otherwise Glide's in-memory cache is cleared.
         */
        fun clearMemory(context: Context?) {
            if (context == null) return
            Glide.get(context).clearMemory()
        }

        /**
         * Calls onStart on the request manager for this context, which resumes its requests.
         */
        fun resumeRequests(context: Context?) {
            if (context == null) return
            Glide.with(context).onStart()
        }

        /**
         * Tints whatever drawable the view shows right now with the given color int; a null view
         * or color does nothing.
         */
        fun setTint(view: ImageView?, integer: Int?) {
            if (view == null || integer == null) return
            try {
                // A view with no drawable is left as it is, and any exception from tinting is
                // logged instead of thrown.
                view.drawable?.let {
                    DrawableCompat.setTint(it, integer)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }
    }
}
