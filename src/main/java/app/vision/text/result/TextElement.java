/*
 * Created by TextResult.fromBundle for each element bundle inside a line.
 */
package app.vision.text.result;

import android.graphics.Rect;

public class TextElement {

    public TextElement() {
        new Rect();
    }
}
