/*
 * Builds and reads involved-people entries, each pairing a role with a person. For ID3 tags an
 * entry is the lower-cased role, a null character, then the artist; for other tags it is the
 * artist followed by the role in round brackets, with any round brackets inside the role turned
 * into square ones so only the outer pair is round. extractPairs joins a flat alternating list
 * into entries, and getInvolvedPeopleAsSet reads a song's existing values into the same shapes,
 * dropping duplicates while keeping their order.
 */
package com.bravaza.songkong.analyse.general;

import com.bravaza.musicschema.Relation;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * When adding involved people to the id3 tag need to use a null separator
 */
public class SongKongInvolvedPeopleHelper {
    public static String formatForId3(String artist, String attributes)
    {
        // For example, artist "A" with attributes "Guitar (Bass)" gives "guitar [bass]\0A".
        return replaceBrackets(attributes.toLowerCase())+"\0"+artist;
    }

    public static String formatForNonId3(String artist, String attributes)
    {
        return  artist+" ("+replaceBrackets(attributes.toLowerCase())+")";
    }

    /**
     * Format for use with Id3 tag
     *
     * @param relation
     * @return
     */
    public static String formatForDiscogsId3(Relation relation) {
        // The artist name goes through ArtistCreditHelper rather than being taken raw from the
        // relation.
        return replaceBrackets(relation.getType().toLowerCase()) + "\0" + ArtistCreditHelper.getCorrectArtistName(relation.getArtist());
    }

    /**
     * Format for use with non-Id3 tag
     * @param relation
     * @return
     */
    public static String formatForDiscogsNonId3(Relation relation) {
        return ArtistCreditHelper.getCorrectArtistName(relation.getArtist()) + " (" + replaceBrackets(relation.getType().toLowerCase()) + ")";
    }


    /**
     * Replaces round brackets with square brackets.
     *
     * @return
     */
    private static String replaceBrackets(String s)
    {
        return s.replace('(','[').replace(')',']');
    }


    public static List<String> extractPairs(List<String> origValues)
    {
        List<String> pairs = new ArrayList<String>();
        // Integer division drops a trailing unpaired value, so five values give two pairs.
        for(int i=0; i<origValues.size() / 2; i++)
        {
            // The even index is the first part of each pair and the following odd index the
            // second.
            String val = origValues.get(2*i) + "\0" + origValues.get((2*i)+1);
            pairs.add(val);
        }
        return pairs;
    }


    public static List<String> extractPairs(String[] origValues)
    {
        List<String> values = new ArrayList<String>();
        for(String next:origValues)
        {
            values.add(next);
        }
        return extractPairs(values);
    }

    /**
     * Get Involved People as set
     * @param song
     * @return
     */
    public static Set<String> getInvolvedPeopleAsSet(Song song)
    {
        //Existing List
        List<String> existingInvolvedPeopleList = new ArrayList<String>(song.getFieldValues(SongFieldKey.INVOLVED_PEOPLE));


        //Existing Set, removes duplicates
        Set<String> existingInvolvedPeopleSet = new LinkedHashSet<String>();
        //Id3Tag
        if(song.isId3())
        {
            for (Iterator<String> i = existingInvolvedPeopleList.listIterator(); i.hasNext();) {
                String role = i.next();
                // A final role with no person after it is skipped.
                if (i.hasNext()) {
                    String person = i.next();
                    existingInvolvedPeopleSet.add(role + "\0" + person);
                }
            }
        }
        //NonID3Tag
        else
        {
            // Non-ID3 values are already whole entries, so they are added unchanged.
            existingInvolvedPeopleSet.addAll(existingInvolvedPeopleList);
        }

        return existingInvolvedPeopleSet;
    }
}
