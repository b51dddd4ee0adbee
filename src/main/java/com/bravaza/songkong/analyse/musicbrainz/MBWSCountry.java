/*
 * Converts between country codes and country descriptions. Each lookup tries the ISO country table
 * first, then the MusicBrainz special codes, then the historical codes, and the first table that
 * matches supplies the answer. Null, empty or unknown input gives an empty string.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.mb.release.MBWSHistoricalCountryCodes;
import com.bravaza.mb.release.MBWSSpecialCountryCodes;

import java.util.Locale;

import org.jaudiotagger.tag.reference.ISOCountry;

public class MBWSCountry {
	
	/**
	 * Matching is on the description exactly as given; this method does no case folding.
	 */
	public static String getCodeByDescription(String countryDesc) {
		String countryCode = "";
		if (countryDesc == null || countryDesc.length() == 0) {
			return countryCode;
		}
		if (countryDesc.length() > 0) {
			if (ISOCountry.getCountryByDescription(countryDesc) != null) {
				countryCode = ISOCountry.getCountryByDescription(countryDesc).getCode();
			} else if (MBWSSpecialCountryCodes.getCountryByDescription(countryDesc) != null) {
				countryCode = MBWSSpecialCountryCodes.getCountryByDescription(countryDesc).getCode();
			} else if (MBWSHistoricalCountryCodes.getCountryByDescription(countryDesc) != null) {
				countryCode = MBWSHistoricalCountryCodes.getCountryByDescription(countryDesc).getCode();
			}
		}
		return countryCode;
	}

    /**
     * If already an ISO country code returns it straight, otherwise treats it as a description
     * @param countryDesc
     * @return
     */
    public static String getCodeByDescriptionOrCode(String countryDesc) {

        // A value that is already a known ISO code, such as "GB", comes back unchanged; anything
        // else is looked up as a description. Unlike getDescriptionByCode, the input is not
        // upper-cased here.
        if (ISOCountry.getCountryByCode(countryDesc) != null) {
            return countryDesc;
        } else {
            return getCodeByDescription(countryDesc);
        }        
    }

	
	public static String getDescriptionByCode(String rawCode) {
		String desc = "";
		if (rawCode == null || rawCode.length() == 0) {
			return desc;
		}
		// Upper-casing lets lower-case input such as "gb" match. The fixed locale keeps the result
		// from changing with the system locale, for example under Turkish rules for the letter i.
		String code = rawCode.toUpperCase(Locale.UK);
		if (code.length() > 0) {
			if (ISOCountry.getCountryByCode(code) != null) {
				desc = ISOCountry.getCountryByCode(code).getDescription();
			} else if (MBWSSpecialCountryCodes.getCountryByCode(code) != null) {
				desc = MBWSSpecialCountryCodes.getCountryByCode(code).getDescription();
			} else if (MBWSHistoricalCountryCodes.getCountryByCode(code) != null) {
				desc = MBWSHistoricalCountryCodes.getCountryByCode(code).getDescription();
			}
		}
		return desc;
	}

}
