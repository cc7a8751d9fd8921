/*
 * Adds a Gson-serialized language to the text configuration. A new instance has engine type 196609
 * and language 1, and setLanguage accepts any int unchecked.
 */
package textconfig;

import com.google.gson.annotations.SerializedName;

public class TextLanguageConfiguration extends TextConfiguration
{
    @SerializedName("language")
    private int language;

    public TextLanguageConfiguration() {
        super();
        this.setEngineType(196609);
        this.language = 1;
    }

    public int getLanguage() {
        return this.language;
    }

    public void setLanguage(int param) {
        this.language = param;
    }
}
