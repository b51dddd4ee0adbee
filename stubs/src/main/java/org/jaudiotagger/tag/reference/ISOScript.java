package org.jaudiotagger.tag.reference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the tag library's ISO 15924 script list: the common scripts with their four letter
 * code and English name (the name the JDK gives, the two Han variants named here).
 */
public final class ISOScript
{
    private static final List<Script> SCRIPTS = new ArrayList<>();

    static
    {
        for (String code : ("Arab Armn Beng Brai Cher Copt Cyrl Deva Ethi Geor Goth Grek Gujr Guru Hang Hani Hebr "
                + "Hira Jpan Kana Khmr Knda Kore Laoo Latn Mlym Mong Mymr Orya Runr Sinh Syrc Taml Telu Thaa Thai Tibt "
                + "Zyyy").split(" "))
        {
            SCRIPTS.add(new Script(code, new Locale.Builder().setScript(code).build().getDisplayScript(Locale.ENGLISH)));
        }
        SCRIPTS.add(new Script("Hans", "Han (Simplified variant)"));
        SCRIPTS.add(new Script("Hant", "Han (Traditional variant)"));
    }

    /**
     * A script with its code and name.
     */
    public static final class Script
    {
        private final String code;
        private final String description;

        private Script(String code, String description)
        {
            this.code = code;
            this.description = description;
        }

        /**
         * @return the four letter code, such as "Latn"
         */
        public String getCode()
        {
            return code;
        }

        /**
         * @return the English name, such as "Latin"
         */
        public String getDescription()
        {
            return description;
        }
    }

    private ISOScript()
    {
    }

    /**
     * @return the script with the code (any case), or null
     */
    public static Script getScriptByCode(String code)
    {
        for (Script s : SCRIPTS)
        {
            if (s.code.equalsIgnoreCase(code))
            {
                return s;
            }
        }
        return null;
    }

    /**
     * @return the script with the English name (any case), or null
     */
    public static Script getScriptByDescription(String description)
    {
        for (Script s : SCRIPTS)
        {
            if (s.description.equalsIgnoreCase(description))
            {
                return s;
            }
        }
        return null;
    }
}
