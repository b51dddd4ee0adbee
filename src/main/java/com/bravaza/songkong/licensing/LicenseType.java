/*
 * Maps the first character of the stored first license key to a license tier and answers tier
 * questions for the rest of the program. Most predicates first check that key 1 is non-empty,
 * mapping a RuntimeException from the preferences read to their default answer, and only then call
 * getLicenseType, which uses that character as an index into values(). The Lite checks also read
 * the device configuration (isN1New) and SongKong's unable-to-check-license flag, which
 * LicenseVerifier sets when an online check fails. isLicenseReverted ignores the key and only
 * reports whether version updates have expired.
 */
package com.bravaza.songkong.licensing;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.LicensePreferences;

public enum LicenseType
{
    /**
     * Declaration order is the key format: getLicenseType indexes values() by the leading digit,
     * so FULL is 0, PREMIUM 1, BETA 2, LITE 3, PRO 4 and MELCO 5; reordering or inserting
     * constants changes the tier every existing key maps to.
     */
    FULL("Standard"),
    PREMIUM("Premium"),
    BETA("Beta"),
    LITE("Lite"),
    PRO("Pro"),
    //Licence Type 5
    MELCO("Melco");

    /**
     * Display text for the tier, which is not always the constant name: FULL shows as "Standard".
     */
    private String msg;

    LicenseType(String msg)
    {
        this.msg = msg;
    }

    public String getMsg()
    {
        return msg;
    }

    public static boolean isLicenseReverted()
    {
        if(SongKong.isVersionUpdatesExpired())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean isMelcoLite()
    {
        // Only the N1New configuration can report this; every other configuration returns false
        // without reading the key.
        if(SongKong.songKong.config.isN1New())
        {
            try
            {
                // An empty key or a failed license check gives false here, while isLite answers
                // true for the same cases.
                if (Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1()))
                {
                    return false;
                }
                else if(SongKong.isUnableToCheckLicense())
                {
                    return false;
                }
            }
            catch (RuntimeException re)
            {
                return false;
            }
            // Reached only with a non-empty key and no failed online check, so the leading digit
            // decides.
            LicenseType lt = LicenseType.getLicenseType();
            return lt.equals(LITE);
        }
        return false;
    }
    /**
     * Is this license Lite
     */
    public static boolean isLite()
    {
        // On N1New the leading digit is not read: a non-empty key that was not marked
        // unable-to-check is never Lite here, even one starting with 3.
        if(SongKong.songKong.config.isN1New())
        {
            if (Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1()))
            {
                return true;
            }
            else if(SongKong.isUnableToCheckLicense())
            {
                return true;
            }
            return false;
        }
        else if(!SongKong.songKong.config.isN1New())
        {
            try
            {
                // Outside N1New an empty key, a failed check or a preferences error all count as
                // Lite, and both the LITE (3) and BETA (2) digits also count.
                if (Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1()))
                {
                    return true;
                }
                else if(SongKong.isUnableToCheckLicense())
                {
                    return true;
                }
            }
            catch (RuntimeException re)
            {
                return true;
            }
            LicenseType lt = LicenseType.getLicenseType();
            return lt.equals(LITE) || lt.equals(BETA);
        }
        return false;
    }

    /**
     * Same guard as the tier checks below: no key or an error reading it means false, then only
     * the PREMIUM digit (1) matches.
     */
    public static boolean getPremium()
    {
        try
        {
            if (Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1()))
            {
                return false;
            }
        }
        catch (RuntimeException re)
        {
            return false;
        }
        LicenseType lt = LicenseType.getLicenseType();
        return lt.equals(PREMIUM);
    }

    /**
     * Is this license Standard
     */
    public static boolean isStandard()
    {
        try
        {
            if (Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1()))
            {
                return false;
            }
        }
        catch (RuntimeException re)
        {
            return false;
        }
        LicenseType lt = LicenseType.getLicenseType();
        return lt.equals(FULL);
    }

    public static boolean getPro()
    {
        try
        {
            if (Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1()))
            {
                return false;
            }
        }
        catch (RuntimeException re)
        {
            return false;
        }
        LicenseType lt = LicenseType.getLicenseType();
        return lt.equals(PRO);
    }

    public static boolean isPremiumOrProOrMelco()
    {
        try
        {
            if (Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1()))
            {
                return false;
            }
        }
        catch (RuntimeException re)
        {
            return false;
        }
        LicenseType lt = LicenseType.getLicenseType();
        // Matches digits 1, 4 and 5.
        return lt.equals(PREMIUM) || lt.equals(PRO)|| lt.equals(MELCO);
    }

    public static boolean isPremiumOrPro()
    {
        try
        {
            if (Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1()))
            {
                return false;
            }
        }
        catch (RuntimeException re)
        {
            return false;
        }
        LicenseType lt = LicenseType.getLicenseType();
        return lt.equals(PREMIUM) || lt.equals(PRO);
    }

    public static boolean isMelco()
    {
        try
        {
            if (Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1()))
            {
                return false;
            }
        }
        catch (RuntimeException re)
        {
            return false;
        }
        LicenseType lt = LicenseType.getLicenseType();
        // PRO also matches here, so a key starting with 4 passes both getPro and isMelco.
        return lt.equals(MELCO) || lt.equals(PRO);
    }



    /**
     * First character of the first license key is the ordinal of the license type
     */
    private static LicenseType getLicenseType()
    {
        // Callers must make sure key 1 is non-empty, since substring(0, 1) throws on an empty
        // string. For a key starting "4ab", Integer.valueOf("4") is 4 and values()[4] is PRO.
        String licenseType =LicensePreferences.getInstance().getLicenseKey1().substring(0, 1);
        try
        {
            LicenseType lt = LicenseType.values()[Integer.valueOf(licenseType)];
            return lt;
        }
        catch(NumberFormatException nfe)
        {
            // A non-digit first character, such as 'a', falls back to LITE.
            return LITE;
        }
    }

}
