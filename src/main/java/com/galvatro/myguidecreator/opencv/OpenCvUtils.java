/*
 * Makes a gray copy of an Android bitmap by drawing it onto a new bitmap of the same size through
 * a zero-saturation color filter.
 */
package com.galvatro.myguidecreator.opencv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class OpenCvUtils {


    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        // The output is always ARGB_8888 whatever the source config, so any alpha in the source is
        // carried over while the color channels are flattened.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpGrayscale);
        Paint grayscalePaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 makes the matrix map R, G and B of each pixel to one weighted luminance
        // value and leaves alpha unchanged.
        colorMatrix.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // Drawing at 0,0 with no scaling fills the same-sized target exactly; the source bitmap is
        // only read.
        canvas.drawBitmap(bmpOriginal, 0, 0, grayscalePaint);
        return bmpGrayscale;
    }
}
