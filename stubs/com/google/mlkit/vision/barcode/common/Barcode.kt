// Stand-in for ML Kit's Barcode: the decoded text and its format's name.
package com.google.mlkit.vision.barcode.common

/**
 * Here format is a ZXing name, while ML Kit gives an integer constant.
 */
data class Barcode(val rawValue: String?, val format: String)
