/*
 * Lists the separators that join co-artists in a credit, each stored with its surrounding spaces,
 * and checks strings against them through a lookup map built once when the enum loads.
 */
package com.bravaza.songkong.analyse.general;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CoArtistJoinPhrase {
    COMMA(" , ")
    ,AMPERSAND(" & ")
    ,SLASH(" / ")
    ,AND(" and ")
     ;

    private String phrase;
    /**
     * Keys are the exact phrases, so "&" without spaces, or " AND ", is not found.
     */
    private static final Map<String,CoArtistJoinPhrase> lookup = new HashMap();
    static
    {
        for(CoArtistJoinPhrase s : EnumSet.allOf(CoArtistJoinPhrase.class))
        {
            lookup.put(s.getPhrase(), s);

        }
    }

    CoArtistJoinPhrase(String phrase)
    {
        this.phrase = phrase;
    }

    public String getPhrase() {
        return phrase;
    }

    public static boolean isCoArtistJoinPhrase(String phrase)
    {
        CoArtistJoinPhrase wt = lookup.get(phrase);
        if(wt!=null)
        {
            return true;
        }
        return false;
    }
}
