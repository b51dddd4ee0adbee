package com.bravaza.jthinksearch.client;

import com.bravaza.jthinksearch.client.schema.MusicBrainzNameParser;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.NameCredit;
import com.google.common.base.Strings;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the stand-in search client, no original: how closely a name asked for matches a name in
 * the catalogue. Names are compared without case, accents, punctuation or a leading "the", and "&amp;"
 * counts as "and"; then without bracketed parts; then by edit distance.
 */
final class Names
{
    /** Score a fuzzy search needs. */
    static final double FUZZY = 0.8;

    /** Score an exact search needs: the names are the same, perhaps but for bracketed parts. */
    static final double EXACT = 0.95;

    private Names()
    {
    }

    /**
     * @return the name in lower case, without accents and punctuation, with single spaces
     */
    static String normalise(String name)
    {
        String plain = Normalizer.normalize(Strings.nullToEmpty(name), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        plain = plain.toLowerCase(Locale.ROOT).replace("&", " and ").replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        return plain.startsWith("the ") ? plain.substring(4) : plain;
    }

    /**
     * @return 1 for the same name, 0.95 for the same name but for bracketed parts, otherwise the
     * share of characters that need no edit, but at least the fuzzy score if the name found has
     * every word of the name asked for, as a classical title "Work: Movement" has the movement
     */
    static double score(String asked, String found)
    {
        String a = normalise(asked);
        String f = normalise(found);
        if (a.isEmpty() || f.isEmpty())
        {
            return 0;
        }
        if (a.equals(f))
        {
            return 1;
        }
        if (normalise(MusicBrainzNameParser.getShortAlbum(asked)).equals(normalise(MusicBrainzNameParser.getShortAlbum(found))))
        {
            return EXACT;
        }
        double alike = 1 - (double) distance(a, f) / Math.max(a.length(), f.length());
        return wordScore(asked, found) == 1 ? Math.max(alike, FUZZY) : alike;
    }

    /**
     * @return the best score of any name asked for against any name found, 0 if there is none
     */
    static double best(Iterable<String> asked, Iterable<String> found)
    {
        double best = 0;
        for (String a : asked)
        {
            for (String f : found)
            {
                best = Math.max(best, score(a, f));
            }
        }
        return best;
    }

    /**
     * @return the share of the words of a name asked for (of three letters or more) that the name
     * found contains
     */
    static double wordScore(String asked, String found)
    {
        Set<String> foundWords = new HashSet<String>(Arrays.asList(normalise(found).split(" ")));
        int words = 0;
        int matched = 0;
        for (String word : normalise(asked).split(" "))
        {
            if (word.length() > 2)
            {
                words++;
                matched += foundWords.contains(word) ? 1 : 0;
            }
        }
        return words == 0 ? 0 : (double) matched / words;
    }

    /**
     * @return the names an artist credit can be searched by: the whole credit, and each artist's
     * credited name, name and sort name
     */
    static List<String> of(ArtistCredit credit)
    {
        List<String> names = new ArrayList<String>();
        if (credit != null)
        {
            StringBuilder whole = new StringBuilder();
            for (NameCredit next : credit.getNameCredit())
            {
                String name = next.getName();
                if (next.getArtist() != null)
                {
                    names.add(next.getArtist().getName());
                    names.add(next.getArtist().getSortName());
                    name = Strings.isNullOrEmpty(name) ? next.getArtist().getName() : name;
                }
                names.add(name);
                whole.append(Strings.nullToEmpty(name)).append(Strings.nullToEmpty(next.getJoinphrase()));
            }
            names.add(whole.toString());
        }
        return names;
    }

    private static int distance(String a, String b)
    {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++)
        {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++)
        {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++)
            {
                int substitution = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                current[j] = Math.min(substitution, Math.min(previous[j], current[j - 1]) + 1);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}
