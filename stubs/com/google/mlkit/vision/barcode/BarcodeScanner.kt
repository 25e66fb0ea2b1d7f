// Stand-in for ML Kit's barcode scanner: decodes the image with ZXing, from the bitmap or from the
// Y plane of a camera image, and completes a Play services task with the barcodes found.
package com.google.mlkit.vision.barcode

import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import tasks.TaskImpl
import tasks.TaskResult

class BarcodeScanner {
    private var closed = false

    fun process(image: InputImage): TaskResult {
        // Here the task is complete on return, while ML Kit completes it later, off the calling
        // thread.
        val task = TaskImpl()
        try {
            check(!closed) { "This detector is already closed!" }
            val barcodes = try {
                // This finds at most one barcode, while ML Kit returns every barcode it detects.
                val result = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(luminance(image))))
                listOf(Barcode(result.text, result.barcodeFormat.name))
            } catch (e: NotFoundException) {
                emptyList<Barcode>()
            }
            task.setResult(barcodes)
        } catch (e: Exception) {
            task.setException(e)
        }
        return task
    }

    fun close() {
        closed = true
    }

    private fun luminance(image: InputImage): LuminanceSource {
        val bitmap = image.bitmap
        if (bitmap != null) {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        }
        val media = image.mediaImage!!
        val plane = media.planes[0]
        val buffer = plane.buffer.duplicate()
        val data = ByteArray(buffer.remaining()).also { buffer.get(it) }
        return PlanarYUVLuminanceSource(data, plane.rowStride, media.height, 0, 0, media.width, media.height, false)
    }
}
