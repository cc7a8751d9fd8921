/*
 * Converts a detection result Bundle into a TextResult and copies one TextResult into another.
 * fromBundle reads the top-level keys "rect", "value", "probability", "pageLanguage" and
 * "cornerPoints" into fields. It builds one TextBlock per "blocks" entry, walking the nested
 * "lines" and "elements" bundles. setText copies every field from another instance; TextCallback
 * uses it to fill a result object owned by the waiting caller. The SerializedName annotations fix
 * the JSON names Gson uses for each field.
 */
package app.vision.text.result;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextResult {
    /**
     * Defaults to an empty string, but fromBundle stores null when the bundle lacks "value".
     */
    @SerializedName("value")
    private String value = "";

    @SerializedName("blocks")
    private List<TextBlock> blocks = new ArrayList<TextBlock>();

    /**
     * Starts as an empty Rect and becomes null when a non-null bundle has no "rect" entry.
     */
    @SerializedName("textRect")
    private Rect textRect = new Rect();

    /**
     * A zero-length default that fromBundle replaces only when the bundle carries a "cornerPoints"
     * array.
     */
    @SerializedName("cornerPoints")
    private Point[] cornerPoints = new Point[0];

    /**
     * Stays 0.0 when built from a null bundle, and also when a bundle lacks the key, because
     * Bundle.getFloat falls back to 0.
     */
    @SerializedName("probability")
    private float probability = 0.0F;

    /**
     * Same fallback as probability: a missing "pageLanguage" key reads as 0.
     */
    @SerializedName("pageLanguage")
    private int pageLanguage = 0;

    public TextResult() {
    }

    /**
     * A null bundle returns an instance with every default untouched. For a non-null bundle,
     * missing object keys read as null and missing numeric keys read as 0, so the defaults can be
     * overwritten with null.
     */
    public static TextResult fromBundle(Bundle resultBundle) {
        TextResult textResult = new TextResult();
        if (resultBundle == null) {
            return textResult;
        } else {
            textResult.textRect = resultBundle.getParcelable("rect");
            textResult.value = resultBundle.getString("value");
            textResult.probability = resultBundle.getFloat("probability");
            textResult.pageLanguage = resultBundle.getInt("pageLanguage");
            // The array arrives typed as Parcelable, and copyOf with Point[].class converts it,
            // throwing ArrayStoreException if any element is not a Point; for example, four points
            // give a Point[4].
            Object[] pointsArray = resultBundle.getParcelableArray("cornerPoints");
            Point[] cornerPoints;
            if (pointsArray != null) {
                cornerPoints = Arrays.copyOf(pointsArray, pointsArray.length, Point[].class);
                // clone copies only the array, so the Point objects stay shared with the bundle's
                // array.
                textResult.cornerPoints = cornerPoints == null ? null : cornerPoints.clone();
            }

            // Without a "blocks" list the default empty list stays in place; with one, a new list
            // gets one TextBlock per entry, so three entries give three blocks.
            ArrayList blocksList = resultBundle.getParcelableArrayList("blocks");
            if (blocksList != null) {
                textResult.blocks = new ArrayList<>(blocksList.size());
                // Block, line and element details are read but not kept in the result.
                for (Object blockItem : blocksList) {
                    // Each entry is cast to Bundle, so any other type throws ClassCastException,
                    // while a null entry still adds a default TextBlock at the end of the loop.
                    Bundle block = (Bundle) blockItem;
                    TextBlock textBlock = new TextBlock();
                    if (block != null) {
                        Parcelable boundingBox = block.getParcelable("rect");
                        com.huawei.hiai.vision.visionkit.common.a blockBounds;
                        // A null or non-Rect value fails this test, and both branches create a
                        // fresh bounds object of the same type to pass to setBoundingBox.
                        if (boundingBox instanceof Rect) {
                            Rect boundingRect = (Rect) boundingBox;
                            blockBounds = new com.huawei.hiai.vision.visionkit.common.a();
                            if (boundingRect != null) {
                                int boundingBoxTop = boundingRect.top;
                                Math.abs(boundingRect.bottom - boundingBoxTop);
                                Math.abs(boundingRect.right - boundingRect.left);
                            }
                        } else {
                            blockBounds = new com.huawei.hiai.vision.visionkit.common.a();
                        }

                        textBlock.setBoundingBox(blockBounds);
                        block.getString("value");
                        block.getFloat("probability");
                        Object[] blockCornerPointsArray = block.getParcelableArray("cornerPoints");
                        if (blockCornerPointsArray != null) {
                            Point[] blockCornerPoints = Arrays.copyOf(blockCornerPointsArray, blockCornerPointsArray.length, Point[].class);
                            if (blockCornerPoints != null) {
                                blockCornerPoints.clone();
                            }
                        }

                        // Lines follow the same rule as blocks: each entry is cast to Bundle and
                        // yields one TextLine, null entries included.
                        ArrayList linesList = block.getParcelableArrayList("lines");
                        if (linesList != null) {
                            ArrayList<TextLine> textLines = new ArrayList<>(linesList.size());
                            for (Object lineItem : linesList) {
                                Bundle line = (Bundle) lineItem;
                                TextLine textLine = new TextLine();
                                if (line != null) {
                                    Rect lineBoundingBox = line.getParcelable("rect");
                                    line.getString("value");
                                    line.getFloat("probability");
                                    line.getInt("languageType");
                                    line.getInt("clusterId");
                                    line.getString("prefixId");
                                    line.getInt("direction");
                                    Object[] lineCornerPointsArray = line.getParcelableArray("cornerPoints");
                                    if (lineCornerPointsArray != null) {
                                        Point[] lineCornerPoints = Arrays.copyOf(lineCornerPointsArray, lineCornerPointsArray.length, Point[].class);
                                        if (lineCornerPoints != null) {
                                            lineCornerPoints.clone();
                                        }
                                    }

                                    // Elements are handled the same way, one TextElement per
                                    // entry, with each entry cast to Bundle.
                                    ArrayList lineElements = line.getParcelableArrayList("elements");
                                    if (lineElements != null) {
                                        ArrayList<TextElement> lineAllElements = new ArrayList<>(lineElements.size());
                                        for (Object elementItem : lineElements) {
                                            Bundle element = (Bundle) elementItem;
                                            TextElement textElement = new TextElement();
                                            if (element != null) {
                                                Rect elementBoundingBox = element.getParcelable("rect");
                                                element.getString("value");
                                                element.getFloat("probability");
                                                Object[] elementCornerPointsArray = element.getParcelableArray("cornerPoints");
                                                if (elementCornerPointsArray != null) {
                                                    Point[] elementCornerPoints = Arrays.copyOf(elementCornerPointsArray, elementCornerPointsArray.length, Point[].class);
                                                    if (elementCornerPoints != null) {
                                                        elementCornerPoints.clone();
                                                    }
                                                }
                                            }

                                            lineAllElements.add(textElement);
                                        }
                                    }
                                }

                                textLines.add(textLine);
                            }
                        }
                    }

                    textResult.blocks.add(textBlock);
                }
            }

            return textResult;
        }
    }

    public String getValue() {
        return this.value;
    }

    /**
     * A null argument leaves this object unchanged. The blocks list and textRect are shared by
     * reference, while the cornerPoints array is cloned with its Points still shared, and a null
     * array stays null.
     */
    public void setText(TextResult text) {
        if (text != null) {
            this.value = text.value;
            this.blocks = text.blocks;
            this.textRect = text.textRect;
            this.cornerPoints = text.cornerPoints == null ? null : text.cornerPoints.clone();
            this.probability = text.probability;
            this.pageLanguage = text.pageLanguage;
        }

    }
}
