/*
 * Holds text engine settings under Gson field names: engine type, region of interest and a
 * deprecated level. Each setter validates its argument; on failure it logs an error, returns false
 * and keeps the old value.
 */
package textconfig;

import android.graphics.Rect;

import app.module.vision.common.log.Logger;
import app.vision.service.call.CallInfoHolder;

import com.google.gson.annotations.SerializedName;

public class TextConfiguration extends CallInfoHolder
{
    @SerializedName("engine_type")
    protected int engineType;

    @SerializedName("roi")
    private Rect roi = null;

    @SerializedName("level")
    @Deprecated
    private int level = 1;

    public int getEngineType() {
        return this.engineType;
    }

    @Deprecated
    public int getLevel() {
        return this.level;
    }

    public Rect getRoi() {
        return this.roi;
    }

    public boolean setEngineType(int param) {
        boolean res = true;
        // Accepts 196609 to 196616 inclusive; 196617, for example, is rejected and the old type is
        // kept.
        if (param < 196609 || param > 196616) {
            Logger.error("TextConfiguration", "engineType is invalid.");
            res = false;
        }
        if (res) this.engineType = param;
        return res;
    }

    @Deprecated
    public boolean setLevel(int param) {
        boolean res = true;
        // Accepts 0, 1 or 2; the field starts at 1.
        if (param < 0 || param > 2) {
            Logger.error("TextConfiguration", "level is invalid.");
            res = false;
        }
        if (res) this.level = param;
        return res;
    }

    public boolean setRoi(Rect param) {
        boolean res = false;
        // Rejects null, a negative left or top, and zero or negative width or height; Rect(0, 0,
        // 0, 10) fails because right equals left.
        if (param == null || param.left < 0 || param.right <= param.left
                || param.top < 0 || param.bottom <= param.top) {
            res = true;
        }

        if (res) {
            Logger.error("TextConfiguration", "roi is invalid.");
            return false;
        } else {
            this.roi = param;
            return true;
        }
    }
}
