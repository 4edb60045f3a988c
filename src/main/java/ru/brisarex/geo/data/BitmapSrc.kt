/*
 * Wraps an Android Bitmap as an ImageSrcValue image source.
 */
package ru.brisarex.geo.data

import android.graphics.Bitmap

class BitmapSrc(val bitmap: Bitmap) : ImageSrcValue
