/*
 * A Binder-capable listener whose asBinder handle VisionService.annotate sends to the service; it
 * takes ErrorResult, AnnotateResult and InfoResult objects.
 */
package app.vision.service;

import android.os.IInterface;

import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.ErrorResult;
import com.huawei.hiai.vision.visionkit.internal.InfoResult;

public interface VisionResultCallback extends IInterface {

    void onDetectedError(ErrorResult result);

    void onDetectedResult(AnnotateResult result);

    void onDetectedInfo(InfoResult result);
}
