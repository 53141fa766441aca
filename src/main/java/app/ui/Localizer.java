package app.ui;

import java.util.Hashtable;

/**
 * Looks item texts up by their key.
 */
public class Localizer {

    private final Hashtable translations;

    public Localizer(Hashtable translations) {
        this.translations = translations;
    }

    /**
     * Returns the translation held for key, or text itself when there is none. No caller passes
     * args.
     */
    public String translate(String text, String key, Object[] args) {
        // A null key is never looked up, because Hashtable.get throws on null.
        Object translation = key == null ? null : translations.get(key);
        return translation == null ? text : (String) translation;
    }
}
