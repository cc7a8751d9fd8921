/*
 * Carries text detector options, built through Builder, converted to and from
 * TextLanguageConfiguration, and written into a Bundle by a(). fromConfiguration copies roi,
 * level, engine type and language into a builder. toConfiguration copies them back through the
 * configuration's checking setters. a() adds the four fields to the Bundle from the superclass and
 * writes 0 for detect mode, curve support, cloud mode and direction.
 */
package textconfig;

import android.graphics.Rect;
import android.os.Bundle;

import app.module.vision.common.log.Logger;

import com.huawei.hiai.vision.visionkit.common.c_2;

import java.util.Locale;

public class TextDetectorOptions extends c_2
{
    private static final String TAG = "c";
    private Rect roi = null;
    private int level = 0;
    private int detectType = 196609;
    private int language = 0;

    public TextDetectorOptions(Builder builder) {
        super(builder);
        this.roi = builder.roi;
        this.level = builder.level;
        this.detectType = builder.detectType;
        this.language = builder.language;
    }

    /**
     * configuration must not be null. Its roi may be null, which leaves the builder's roi null.
     */
    public static TextDetectorOptions fromConfiguration(TextLanguageConfiguration configuration) {
        Builder builder = new Builder()
                .setRoi(configuration.getRoi());
        builder = builder.setLevel(configuration.getLevel());
        builder = builder.setDetectType(configuration.getEngineType());
        builder = builder.setLanguage(configuration.getLanguage());
        return new TextDetectorOptions(builder);
    }

    /**
     * A null argument returns a default configuration. Values the setters reject, such as level 5,
     * keep the configuration's defaults (level 1, engine type 196609), and a null roi stays null.
     */
    public static TextLanguageConfiguration toConfiguration(TextDetectorOptions param) {
        TextLanguageConfiguration conf = new TextLanguageConfiguration();
        if (param != null) {
            conf.setRoi(param.roi);
            conf.setLevel(param.level);
            conf.setEngineType(param.detectType);
            conf.setLanguage(param.language);
        }
        return conf;
    }

    @Override
    public Bundle a() {
        // Logs tracking and direction support as 0, matching the constants written below.
        Logger.info(TAG, String.format(Locale.ENGLISH, "TextDetector support tracking: %d, support" +
                " direction: %d", 0, 0));
        Bundle bundle = super.a();
        bundle.putParcelable("roi", this.roi);
        bundle.putInt("level", this.level);
        bundle.putInt("detect_type", this.detectType);
        bundle.putInt("language", this.language);
        bundle.putInt("detect_mode", 0);
        bundle.putInt("curve_support", 0);
        bundle.putInt("detect_end_cloud_mode", 0);
        bundle.putInt("direction", 0);
        return bundle;
    }

    public int getDetectType() {
        return this.detectType;
    }

    public int getLanguage() {
        return this.language;
    }

    public static class Builder extends c_2.a<Builder> {
        private Rect roi = null;
        private int level = 0;
        private int detectType = 196609;
        private int language = 0;

        public Builder() {
            this.a = 0;
        }

        /**
         * No range check here; the value is stored as given, unlike
         * TextConfiguration.setEngineType.
         */
        public Builder setDetectType(int param) {
            this.detectType = param;
            return this;
        }

        public Builder setLanguage(int param) {
            this.language = param;
            return this;
        }

        public Builder setLevel(int param) {
            this.level = param;
            return this;
        }

        public Builder setRoi(Rect param) {
            // Unlike TextConfiguration.setRoi, this accepts null and clears the roi; a non-null
            // invalid Rect is logged and ignored, and the previous roi is kept.
            boolean res = false;
            if (param != null && (param.left < 0 || param.right <= param.left
                    || param.top < 0 || param.bottom <= param.top)) {
                res = true;
            }

            if (res) {
                Logger.error(TAG, "roi is invalid.");
                return this;
            } else {
                this.roi = param;
                return this;
            }
        }
    }
}
