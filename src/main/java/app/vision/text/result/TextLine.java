/*
 * Created by TextResult.fromBundle for each line bundle inside a block.
 */
package app.vision.text.result;

import android.graphics.Rect;

import java.util.ArrayList;

public class TextLine {

    public TextLine() {
        new Rect();
        new ArrayList<>(0);
    }
}
