/*
 * Builds and parses involved-people entries in two shapes: the ID3 form role, NUL character,
 * person, and the other form person followed by the role in parentheses. Role text is lowercased
 * and its parentheses turned into square brackets, so it cannot clash with the brackets of the
 * non-ID3 form. extractId3Pairs and getInvolvedPeopleAsSet join a flat list that alternates role
 * and person into the ID3 form.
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
 * Involved People List
 *
 */
public class InvolvedPeopleHelper
{
    /**
     * Example: artist "Ann" with attributes "Guitar (Lead)" gives "guitar [lead]", a NUL
     * character, then "Ann".
     */
    public static String formatForId3(String artist, String attributes)
    {
        return replaceBrackets(attributes.toLowerCase()) + "\0" + artist;
    }

    /**
     * Example: artist "Ann" with attributes "Guitar (Lead)" gives "Ann (guitar [lead])".
     */
    public static String formatForNonId3(String artist, String attributes)
    {
        return artist + " (" + replaceBrackets(attributes.toLowerCase()) + ")";
    }

    /**
     * The relation type is used as the role and the artist name comes from
     * ArtistCreditHelper.getCorrectArtistName.
     */
    public static String formatForDiscogsId3(Relation relation)
    {
        return replaceBrackets(relation.getType().toLowerCase()) + "\0" + ArtistCreditHelper.getCorrectArtistName(relation.getArtist());
    }

    public static String formatForDiscogsNonId3(Relation relation)
    {
        return ArtistCreditHelper.getCorrectArtistName(relation.getArtist()) + " (" + replaceBrackets(relation.getType().toLowerCase()) + ")";
    }

    private static String replaceBrackets(String text)
    {
        return text.replace('(', '[').replace(')', ']');
    }

    /**
     * JAudiotagger leaves ID3v23 in format [ROLE][PERSON] so join these to produce the combined format role\0person
     * 
     * @param origValues
     * @return List of items
     */
    public static List<String> extractId3Pairs(List<String> origValues)
    {
        List<String> pairs = new ArrayList<String>();
        // Integer division drops an odd trailing value: [producer, Bob, mix] yields one entry,
        // producer joined to Bob by a NUL.
        for(int i=0;i<origValues.size()/2;i++)
        {
            String val = origValues.get(2*i) + '\0' + origValues.get((2*i)+1);
            pairs.add(val);
        }
        return pairs;
    }

    /**
     * JAudiotagger leaves ID3v23 in format [ROLE][PERSON] so join these to produce the combined format role\0person
     *
     * @param origValues
     * @return
     */
    public static List<String> extractId3Pairs(String[] origValues)
    {
        List<String> values = new ArrayList<String>();
        for(String next:origValues)
        {
            values.add(next);
        }
        return extractId3Pairs(values);
    }

    /**
     * Allows us to remove duplicates
     * @param song
     * @return
     */
    public static Set<String> getInvolvedPeopleAsSet(Song song)
    {
        List<String> existingInvolvedPeopleList = new ArrayList<String>(song.getFieldValues(SongFieldKey.INVOLVED_PEOPLE));
        Set<String> existingInvolvedPeopleSet = new LinkedHashSet<String>();
        if(song.isId3())
        {
            // For ID3 the values alternate role then person; a final role with no person is
            // skipped, and the LinkedHashSet keeps first-seen order while removing repeated pairs.
            Iterator<String> i = existingInvolvedPeopleList.listIterator();
            while(i.hasNext())
            {
               String role = i.next();
               if(i.hasNext())
               {
                   String person =i.next();
                   existingInvolvedPeopleSet.add(role+'\0'+person);
               }
            }
        }
        else
        {
            // Non-ID3 values already hold whole entries, so they are only de-duplicated.
            existingInvolvedPeopleSet.addAll(existingInvolvedPeopleList);
        }
        return existingInvolvedPeopleSet;
    }


}
