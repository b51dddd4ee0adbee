/*
 * Screens artist values for placeholders, reduces names to a simplified form for comparison, and
 * fuzzily compares two artist credits. isArtistNameValid rejects placeholder or digit-led values.
 * simplifyArtistName runs character, case, diacritic and replacement simplifiers, then composer
 * normalisation per person, then drops common words and plurals. fuzzyMatches scores the whole
 * values first; when the number of people differs and one side holds a single person, it scores
 * that person against each person on the other side.
 */
package com.bravaza.songkong.analyse.general;

import com.google.common.collect.Sets;
import com.bravaza.songkong.analyse.classical.ClassicalComposerTransformer;
import com.bravaza.songkong.analyse.classical.ClassicalMusicArtistCreditChecker;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.match.simmetrics.ArtistReplacementsSimplifier;
import com.bravaza.songkong.match.simmetrics.EquivalentCharsSimplifier;
import com.bravaza.songkong.match.simmetrics.RemovalPlurals;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.SongFieldKey;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.simmetrics.simplifiers.Simplifiers;
import org.simmetrics.tokenizers.Tokenizers;

public class ArtistNameHandler {
    public static final float MIN_WORD_BY_WORD_SCORE = .6f;
    /**
     * Score at or above which two artist values count as matching; applies both to the whole-value
     * comparison and to each per-person comparison.
     */
    public static final float MIN_SIMMETRIC_SCORE = 0.8f;
    /**
     * Names shorter than six characters are only lowercased, so "Abba" becomes "abba" without
     * replacements, common-word removal or plural removal.
     */
    public static final int DONT_SIMPLIFY_ARTISTNAMES_SHORTER_THAN_THIS = 6;
    /**
     * Applied with matches() to the lowercased, trimmed name, so any value whose first character
     * is a digit matches.
     */
    private static String regex	 =  "(\\d)(.)*";
    private static Pattern pattern = Pattern.compile(regex);

    /**
     *
     * performs some additional checking on artist to detect when are not really valid
     */
    public static boolean isArtistNameValid(String artist) {
        // The null check has to come first, because toLowerCase below would throw on null.
        if(artist == null) {
            return false;
        }

        // The checks below compare against this lowercased, trimmed form, so "  Various Artists "
        // is rejected.
        String artistLowerCase = artist.toLowerCase().trim();

         //Null
        if (artist == null) {
            return false;
        }
        else if (artistLowerCase.startsWith("artist")) {
            return false;
        }
        else if (artistLowerCase.equals("various")) {
            return false;
        }
        else if (artistLowerCase.equals("various artists")) {
            return false;
        }
        else if (artistLowerCase.startsWith("unknown")) {
            return false;
        }
        else if (artistLowerCase.startsWith("artiste inconue")) {
            return false;
        }
        else if (artistLowerCase.startsWith("no artist")) {
            return false;
        }
        else if (artistLowerCase.startsWith(" ")) {
            return false;
        }
        else if (pattern.matcher(artistLowerCase).matches()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Simplifies an artist name for comparison: lowercases, removes diacritics, applies replacements,
     * normalises composer names, drops common words and plurals.
     *
     * @param artist
     */
    public static String simplifyArtistName(String artist)
    {
        //Shorter values are only lowercased
        if(artist.length() < DONT_SIMPLIFY_ARTISTNAMES_SHORTER_THAN_THIS)
        {
            return artist.toLowerCase();
        }

        // Common words are removed only as whole tokens after whitespace splitting, so "theatre"
        // is kept.
        Set<String> commonWords = Sets.newHashSet("the", "and") ;
        RemovalPlurals rp = new RemovalPlurals();
        //Normalises each comma or semicolon separated name as a composer name
        ClassicalComposerTransformer cct = new ClassicalComposerTransformer();
        // Lowercasing and diacritic removal run before the replacement simplifier and the "the
        // the" check, so both of those see lowercase, accent-free text.
        artist = new EquivalentCharsSimplifier().simplify(artist);
        artist = Simplifiers.toLowerCase().simplify(artist);
        artist = Simplifiers.removeDiacritics().simplify(artist);
        artist = new ArtistReplacementsSimplifier().simplify(artist).trim();

        //Name made only of common words, keep as is
        if(artist.equals("the the"))
        {
           // Without this early return, both tokens would be dropped as common words and the
           // result would be empty.
           return artist;
        }
        // Splitting on commas and semicolons sends each person to the composer transformer
        // separately; the results are rejoined with spaces.
        List<String> tokenized = Tokenizers.pattern("[,;]").tokenizeToList(artist);
        StringBuilder sb = new StringBuilder();
        for(String next:tokenized)
        {
            sb.append(cct.apply(next)+ " ");
        }
        // Splitting again on whitespace lets the common-word filter and plural removal work word
        // by word.
        tokenized = Tokenizers.whitespace().tokenizeToList(sb.toString());
        sb = new StringBuilder();
        for(String next:tokenized)
        {
            if(commonWords.contains(next))
            {
                continue;
            }
            sb.append(rp.apply(next)+ " ");
        }
        if(sb.length()>0)
        {
            // Removes the space appended after the last token; if every token was a common word,
            // as with "The And", the builder is empty and "" is returned.
            sb.setLength(sb.length() -1);
        }
        return sb.toString();


    }

    public static boolean fuzzyMatches(final String s1, final String s2) {

        // Whole-value score from the shared Scorer, with the ARTIST field ordinal selecting the
        // comparison used.
        float score = Scorer.compareValues(SongFieldKey.ARTIST.ordinal(), s1, s2);
        if(score >= MIN_SIMMETRIC_SCORE)
        {
            return true;
        }

        //If one side is a single person, compare it against each person on the other side
        String[] artists1Split = ClassicalMusicArtistCreditChecker.splitArtistCreditIntoPeople(s1);
        String[] artists2Split = ClassicalMusicArtistCreditChecker.splitArtistCreditIntoPeople(s2);
        // Per-person scoring runs only when the people counts differ and one side has exactly one
        // person; equal counts, or several people on both sides, fall through to false.
        if(artists1Split.length != artists2Split.length)
        {
            if(artists1Split.length ==1)
            {
                for(String a2:artists2Split)
                {
                    score = Scorer.compareValues(SongFieldKey.ARTIST.ordinal(), artists1Split[0], a2);
                    if (score  >= MIN_SIMMETRIC_SCORE ) {
                        return true;
                    }
                }
            }
            else if(artists2Split.length ==1)
            {
                for(String a1:artists1Split)
                {
                    score = Scorer.compareValues(SongFieldKey.ARTIST.ordinal(), artists2Split[0], a1);
                    if (score  >= MIN_SIMMETRIC_SCORE ) {
                        return true;
                    }
                }
            }
        }

        // score holds the last comparison made, so after the loops it reflects the final pair;
        // values from 0.7 up to 0.8 are logged at config level as near misses.
        if(score >= .7f && score < MIN_SIMMETRIC_SCORE)
        {
            MainWindow.logger.config("NearMissArtistMatch:" + score + "::" + s1 + "::" + s2 +"::");
        }
        
        return false;
    }

    public static void main(String[] args) {
       System.out.println("ludwig van beethoven; prince::" + simplifyArtistName("ludwig van beethoven; prince"));
        System.out.println("beefcake-hea'''rt; prince::"+simplifyArtistName("beefcake-hea'''rt; prince"));
        System.out.println(isArtistNameValid("fred"));
    }



}
