/*
 * Converts a camera frame's YUV planes to an opaque ARGB bitmap one pixel at a time, using each
 * plane's own row and pixel strides.
 */
package util

import android.graphics.Bitmap
import camerapipeline.FrameProxy

object FrameBitmaps {
    /** The frame's YUV_420_888 image as an ARGB bitmap. */
    @JvmStatic
    fun toBitmap(frame: FrameProxy): Bitmap {
        val image = frame.source.image()!!
        val (y, u, v) = image.planes
        val width = image.width
        val height = image.height
        val pixels = IntArray(width * height)
        for (row in 0 until height) {
            for (col in 0 until width) {
                val luma = y.buffer.get(row * y.rowStride + col * y.pixelStride).toInt() and 0xFF
                // Chroma has half the resolution, so pixel row 3, column 5 reads the U and V
                // samples at row 1, column 2.
                val chroma = (row / 2) * u.rowStride + (col / 2) * u.pixelStride
                val cb = (u.buffer.get(chroma).toInt() and 0xFF) - 128
                val cr = (v.buffer.get((row / 2) * v.rowStride + (col / 2) * v.pixelStride).toInt() and 0xFF) - 128
                // Worked values: luma 128 with cb and cr 0 gives grey 128 in every channel; luma
                // 250 with cr 50 gives r 320.1, which is truncated and clamped to 255.
                val r = (luma + 1.402f * cr).toInt().coerceIn(0, 255)
                val g = (luma - 0.344f * cb - 0.714f * cr).toInt().coerceIn(0, 255)
                val b = (luma + 1.772f * cb).toInt().coerceIn(0, 255)
                pixels[row * width + col] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
