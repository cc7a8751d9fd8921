package com.huawei.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.widget.ImageView;

import com.huawei.filemanager.helpers.Utils;

import java.util.Optional;

/**
 * Picks the image (or typed array of images) made for the device form: the unfolded foldable
 * ("zdp"), the tablet ("pad", -1 for none) or the phone.
 */
public final class ImageAnimationUtils {
    private ImageAnimationUtils() {
    }

    private static int pickByDevice(int zdpRes, int phoneRes, int padRes) {
        if (Utils.isFoldableDevice() && Utils.getFoldDisplayMode() == 1) {
            return zdpRes;
        }
        return (Utils.isTablet() && padRes != -1) ? padRes : phoneRes;
    }

    public static void setImageByDeviceType(ImageView imageView, int zdpRes, int phoneRes, int padRes) {
        if (imageView != null) {
            imageView.setImageResource(pickByDevice(zdpRes, phoneRes, padRes));
        }
    }

    public static Optional<TypedArray> obtainTypedArrayByDevice(Context context, int zdpArray, int phoneArray,
            int padArray) {
        try {
            return Optional.of(context.getResources().obtainTypedArray(pickByDevice(zdpArray, phoneArray, padArray)));
        } catch (Resources.NotFoundException e) {
            PcUtils.logError("ImageAnimationUtils", "typed array not found");
            return Optional.empty();
        }
    }

    /**
     * The colour a theme attribute resolves to, 0 when the theme lacks it.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }
}
