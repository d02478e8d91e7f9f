/*
 * Builds GPUImage filters for the PIP effect picker and sets a filter's main parameter from a
 * percentage. createFilter returns a new filter on each call. FilterRunner wraps one filter and
 * changes it in place through its setters. Only pixelation, box blur and glass sphere filters
 * react to adjust.
 */
package com.braralia.photoeditor.application.pip.util;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class FilterFactory {

    /** The GPUImage filter of the PIP screen's effect with this index (1.., as its picker lists them). */
    public static GPUImageFilter createFilter(Context context, int effectIndex) {
        // Indexes 1 to 6 pick an effect. 0, negatives and anything above 6 get the plain
        // GPUImageFilter, which draws the image unchanged. The context is not used.
        switch (effectIndex) {
            case 1:
                return new GPUImageGrayscaleFilter();
            case 2:
                return new GPUImageSepiaToneFilter();
            case 3:
                return new GPUImageColorInvertFilter();
            case 4:
                return new GPUImageSketchFilter();
            case 5:
                return new GPUImageToonFilter();
            case 6:
                return new GPUImageVignetteFilter();
            default:
                return new GPUImageFilter();
        }
    }

    /** Sets a filter's main value from a percentage (0..100; more goes past the range's end). */
    public static class FilterRunner {
        /**
         * This is the caller's own filter object, so adjust changes the filter the caller renders
         * with.
         */
        private final GPUImageFilter filter;

        public FilterRunner(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            // A filter of any other type is left as it is, so adjust does nothing for it.
            if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1.0f, 100.0f));
            } else if (filter instanceof GPUImageBoxBlurFilter) {
                ((GPUImageBoxBlurFilter) filter).setBlurSize(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageGlassSphereFilter) {
                ((GPUImageGlassSphereFilter) filter).setRadius(range(percentage, 0.0f, 1.0f));
            }
        }

        private float range(int percentage, float start, float end) {
            // Maps 0..100 linearly onto start..end. 50 on the pixel range 1..100 gives 99 * 50 /
            // 100 + 1 = 50.5.
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
