/*
 * XOR with 0x00FFFFFF flips the colour bits and keeps alpha, so 0xFF102030 becomes 0xFFEFDFCF; the
 * source bitmap is only read.
 */
package util

import android.graphics.Bitmap

object BitmapInverter {
    /** A copy of the bitmap with each colour inverted and alpha kept. */
    @JvmStatic
    fun invert(bitmap: Bitmap): Bitmap {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (i in pixels.indices) pixels[i] = pixels[i] xor 0x00FFFFFF
        return Bitmap.createBitmap(pixels, bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    }
}
