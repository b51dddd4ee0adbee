package org.jaudiotagger.tag.reference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the tag library's ISO 639-2 language list: the three letter codes and English names
 * of the languages the JDK knows.
 */
public final class Languages
{
    private static final Languages INSTANCE = new Languages();

    private final Map<String, String> idToValue = new TreeMap<>();

    private Languages()
    {
        for (String code : Locale.getISOLanguages())
        {
            Locale language = new Locale(code);
            idToValue.put(language.getISO3Language(), language.getDisplayLanguage(Locale.ENGLISH));
        }
    }

    /**
     * @return the one instance
     */
    public static Languages getInstanceOf()
    {
        return INSTANCE;
    }

    /**
     * @return the English names, sorted
     */
    public List<String> getAlphabeticalValueList()
    {
        List<String> values = new ArrayList<>(idToValue.values());
        values.sort(null);
        return values;
    }

    /**
     * @return the English name of the code, such as "English" for "eng", or null
     */
    public String getValueForId(String id)
    {
        return idToValue.get(id);
    }

    /**
     * @return the code of the English name, such as "eng" for "English", or null
     */
    public String getIdForValue(String value)
    {
        for (Map.Entry<String, String> e : idToValue.entrySet())
        {
            if (e.getValue().equals(value))
            {
                return e.getKey();
            }
        }
        return null;
    }
}
