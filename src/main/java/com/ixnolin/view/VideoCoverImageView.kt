/*
 * Draws the view's drawable as a bitmap: when it is narrower than tall, it is scaled to cover the
 * view, centered, and painted through a BitmapShader; otherwise normal ImageView drawing is used.
 * onDraw gets the bitmap, setUpShader builds the shader and matrix and stores viewHeight, and the
 * rectangle drawn next uses that height. Saved state wraps the superclass state in a Bundle that
 * restoring unwraps.
 */
package com.ixnolin.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 自定义ImageView
 */
class VideoCoverImageView : AppCompatImageView {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Kotlin runs property initializers before a secondary constructor body, so paint already
        // exists here.
        paint.isAntiAlias = true
    }

    /**
     * Assigned in setUpShader before it is read, so onDraw never touches it uninitialized.
     */
    private lateinit var shader: BitmapShader
    private var clipRect: RectF? = null
    private var viewHeight = 0F
    private var shaderMatrix: Matrix = Matrix()
    private val paint: Paint = Paint()


    private fun setUpShader(bmp: Bitmap) {
        shader = BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val scaleX = this.width * 1f / bmp.width
        val scaleY = this.height * 1f / bmp.height
        // The larger ratio makes the bitmap cover both dimensions, e.g. view 200x100 and bitmap
        // 100x400 give 2 and 0.25, so scale 2 makes it 200x800 and the next translation shifts it
        // up by 350.
        val scale = if (scaleX > scaleY) scaleX else scaleY //新的缩放比
        viewHeight = height.toFloat()
        shaderMatrix.setScale(scale, scale)
        shaderMatrix.postTranslate(-(bmp.width * scale - this.width) / 2, -(bmp.height * scale - this.height) / 2) //居中显示裁剪区域
        shader.setLocalMatrix(shaderMatrix)
        paint.shader = shader
    }

    override fun onDraw(canvas: Canvas) {
        val drawable = this.drawable ?: return
        var bitmap: Bitmap
        if (drawable is BitmapDrawable) {
            bitmap = drawable.bitmap
        } else {
            val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else width.coerceAtLeast(1)
            val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else height.coerceAtLeast(1)

            // Drawables that are not bitmaps are drawn into a new bitmap at their intrinsic size,
            // or the view's size when they have none, on every draw. Opaque ones use RGB_565, which has no alpha.
            bitmap = Bitmap.createBitmap(
                    w,
                    h,
                    if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, w, h)
            drawable.draw(canvas)
        }
        val w = bitmap.width
        val h = bitmap.height
        // Square or wider bitmaps take the superclass path.
        if (w < h) {
            //宽小于高的时候进行裁剪，否则直接显示原图
            setUpShader(bitmap)
            // viewHeight was just set from height by setUpShader.
            clipRect = RectF(0f, 0f, width.toFloat(), 0f + viewHeight)
            canvas.drawRect(clipRect!!, paint)
        } else {
            super.onDraw(canvas)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            // Unwraps the superclass state stored under the key written in onSaveInstanceState.
            super.onRestoreInstanceState(state.getParcelable("state_instance"))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable("state_instance", super.onSaveInstanceState())
        return bundle
    }

    companion object
}
