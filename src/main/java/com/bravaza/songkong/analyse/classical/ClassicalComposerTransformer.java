/*
 * Maps a composer full name to a short surname through a fixed table, as a Guava Function. It
 * holds the same name pairs as the shortener in this package but matches only the whole input
 * exactly, not substrings.
 */
package com.bravaza.songkong.analyse.classical;

import com.google.common.base.Function;

import java.util.HashMap;

public class ClassicalComposerTransformer implements Function<String,String>
{
    /**
     * Keys are lowercase full names; values are the shortened forms.
     */
    private static HashMap<String,String> longnameShortnameMap = new HashMap<String,String>();

    static
    {
        longnameShortnameMap.put("ludwig van beethoven", "beethoven");
        longnameShortnameMap.put("ludwig beethoven", "beethoven");
        longnameShortnameMap.put("johann sebastian bach", "bach");
        longnameShortnameMap.put("johann bach", "bach");
        longnameShortnameMap.put("joseph haydn", "haydn");
        longnameShortnameMap.put("johannes brahms", "brahms");
        longnameShortnameMap.put("j.s. bach", "bach");
        longnameShortnameMap.put("j.s bach", "bach");
        longnameShortnameMap.put("пётр ильич чайковский", "tchaikovsky");
        longnameShortnameMap.put("pyotr ilyich tchaikovsky", "tchaikovsky");
        longnameShortnameMap.put("george frideric handel", "handel");
        longnameShortnameMap.put("george frederic handel", "handel");
        longnameShortnameMap.put("wolfgang amadeus mozart", "mozart");
        longnameShortnameMap.put("franz schubert","schubert");
        longnameShortnameMap.put("igor stravinsky","stravinsky");
        longnameShortnameMap.put("игорь фёдорович стравинский","stravinsky");
        longnameShortnameMap.put("franz liszt","liszt");
        longnameShortnameMap.put("giuseppe verdi","verdi");
        longnameShortnameMap.put("antonio vivaldi","vivaldi");
        longnameShortnameMap.put("дмитрий дмитриевич шостакович","shostakovich");
    }

    @Override
    public String apply(String input)
    {
        // The lookup is exact and case-sensitive: "ludwig van beethoven" gives "beethoven", but
        // "Ludwig van Beethoven" or "ludwig van beethoven op. 1" are returned unchanged; a null
        // input also comes back as null.
        String result = longnameShortnameMap.get(input);
        if(result != null)
        {
            return result;
        }
        else
        {
            return input;
        }
    }
}
