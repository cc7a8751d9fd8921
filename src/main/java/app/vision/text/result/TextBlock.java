/*
 * One entry of TextResult's block list, created by fromBundle for each bundled block.
 */
package app.vision.text.result;

import java.util.ArrayList;

public class TextBlock {

    public TextBlock() {
        new ArrayList<>(0);
    }

    @Deprecated
    public void setBoundingBox(com.huawei.hiai.vision.visionkit.common.a boundingBox) {
    }
}
