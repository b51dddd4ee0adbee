package com.bravaza.songkong.analyse.track;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.match.simmetrics.EquivalentCharsSimplifier;
import com.bravaza.songkong.match.simmetrics.RemovalPlurals;
import com.bravaza.songkong.match.simmetrics.SpecialReplacementsSimplifier;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.SongFieldKey;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.simmetrics.StringMetric;
import org.simmetrics.builders.StringMetricBuilder;
import org.simmetrics.metrics.CosineSimilarity;
import org.simmetrics.simplifiers.Simplifier;
import org.simmetrics.simplifiers.Simplifiers;
import org.simmetrics.tokenizers.Tokenizer;
import org.simmetrics.tokenizers.Tokenizers;

/**
 * Provide implementations to handle musicbrainz titles of tracks.
 */
public class TrackNameHandler
{
    /**
     * Minimum score for two titles to be considered a match
     */
    public static final float MIN_SIMMETRIC_SCORE = 0.7f;

    /**
     * The dot matches any one character, so "track5", "track12a" and "trackx" all match, but a
     * bare "track" does not.
     */
    private static Pattern trackNoPattern = Pattern.compile("^track[0-9]*.$");
    /**
     * Determines if has proper title.
     *
     * @param titleValue
     * @return true if has title that is not empty or equal to placeholder value across different locales
     */
    public static boolean isTrackNameValid(String titleValue)
    {
        //If null then no title
        if (titleValue == null)
        {
            return false;
        }
        // Lowercased and trimmed once so every check below is case-insensitive. A title of only
        // spaces becomes empty and is rejected.
        String title = titleValue.toLowerCase().trim();
        //If empty no title
        if (Strings.isNullOrEmpty(title))
        {
            return false;
        }
        //If starts with 'track ' then no title
        if (title.startsWith("track "))
        {
            return false;
        }
        //If starts with 'chapter ' then no title
        if (title.startsWith("chapter "))
        {
            return false;
        }
        //If just track, digits and one more character then no title
        if (trackNoPattern.matcher(title.toLowerCase()).matches())
        {
            return false;
        }
        //If equals title then no title
        if (title.equals("title"))
        {
            return false;
        }
        //If no title
        if (title.equals("no title"))
        {
            return false;
        }
        //If title inconue
        if (title.equals("titre inconue"))
        {
            return false;
        }
        return true;
    }

    /**
     * Simplify a title where the song as a whole has no title.
     *
     * @param origTitle
     * @return
     */
    public static String simplifyTitleWhenSongHasNoTitle(String origTitle)
    {
        // The match is greedy, so it removes everything from the first "(" to the last ")". For
        // example "a (b) c (d)" becomes "a ", and "(What Did I Do to Be) So Black and Blue?"
        // becomes " So Black and Blue?".
        String title = origTitle.replaceFirst("\\(.*\\)", "");
        return simplifyTitleWhenSongHasTitle(title);
    }

    /**
     * Simplify a title where the song as a whole has a title.
     *
     * <p>Simplifies so that recognises plurals are the same
     *
     * @param title
     * @return
     */
    public static String simplifyTitleWhenSongHasTitle(String title)
    {
        //The commonest words that were mucking it up
        Set<String> commonWords = Sets.newHashSet("the", "and");
        EquivalentCharsSimplifier ecs = new EquivalentCharsSimplifier();
        SpecialReplacementsSimplifier srs = new SpecialReplacementsSimplifier();
        Simplifier nd = Simplifiers.removeDiacritics();

        RemovalPlurals rp = new RemovalPlurals();
        Simplifier cs = Simplifiers.toLowerCase();


        title = ecs.simplify(title);
        title = srs.simplify(title);
        title = nd.simplify(title);
        // Lowercasing comes before the "the the" check and the common-word filter, so "The The "
        // and "THE" are treated the same as their lowercase forms.
        title = cs.simplify(title).trim();

        //Its enough that these two are identical overall
        if(title.equals("the the"))
        {
            return title;
        }

        Tokenizer t = Tokenizers.whitespace();
        List<String> tokenized = t.tokenizeToList(title);

        StringBuilder sb = new StringBuilder();
        // Tokens are split on whitespace, so runs of spaces collapse. "the" and "and" are dropped
        // wherever they occur.
        for (String next : tokenized)
        {
            if(commonWords.contains(next))
            {
                continue;
            }
            sb.append(rp.apply(next) + " ");
        }
        // Removes the single trailing space. If every token was a common word (e.g. "and and"),
        // the result is the empty string.
        if (sb.length() > 0)
        {
            sb.setLength(sb.length()-1);
        }
        return sb.toString();
    }


    /**
     * Convenience wrapper
     * @param title1
     * @param title2
     * @return
     */
    public static boolean fuzzyMatches(String title1, String title2)
    {
        // Insertion order keeps title1 as the reference title. If both titles are equal the set
        // holds one entry, which is only scored against itself.
        LinkedHashSet<String> matches = new LinkedHashSet<>();
        matches.add(title1);
        matches.add(title2);
        return fuzzyMatches(matches, false);
    }
    /**
     *
     * @param string1 : first title
     * @param string2 : second title
     */
    private static void testFuzzyMatch(String string1 ,String string2)
    {
        String sstring1 = TrackNameHandler.simplifyTitleWhenSongHasNoTitle(string1);
        String sstring2 = TrackNameHandler.simplifyTitleWhenSongHasNoTitle(string2);
        // Cosine similarity over whitespace tokens that are further split into 2-grams, applied to
        // titles with bracketed parts removed.
        StringMetric cosineMetric = StringMetricBuilder.with(new CosineSimilarity()).tokenize(Tokenizers.whitespace()).tokenize(Tokenizers.qGram(2)).build();
        float result = cosineMetric.compare(sstring1, sstring2);
        System.out.println(result+"::"+string1+"::"+string2+"::"+sstring1+"::"+sstring2);
    }

    /**
     *
     * @param string1 : first title
     * @param string2 : second title
     */
    private static void testFuzzyMatch2(String string1 ,String string2)
    {
        float result = Scorer.compareValues(SongFieldKey.TITLE.ordinal(),string1,string2);
        System.out.println(result+"::"+string1+"::"+string2);
    }



    /**
     *
     * @param string1 : first title
     * @param string2 : second title
     */
    private static void testFuzzyMatch3(String string1 ,String string2)
    {
        testFuzzyMatch(string1,   string2);
        testFuzzyMatch2(string1,  string2);
    }


    /**
     * Fuzzy text equality, every title must score at least MIN_SIMMETRIC_SCORE against the first title
     *
     * @param titles
     * @param isTestWithOrWithoutBrackets : currently ignored
     * @return
     */
    public static boolean fuzzyMatches(Set<String> titles, boolean isTestWithOrWithoutBrackets)
    {
        // A separate iterator is used here, so the first pass compares firstTitle with itself. An
        // empty set throws NoSuchElementException on the next line.
        Iterator<String> i = titles.iterator();
        String firstTitle = titles.iterator().next();

        while(i.hasNext())
        {
            String next = i.next();

            // Uses the same Scorer title comparison that testFuzzyMatch2 prints.
            float score = Scorer.compareValues(SongFieldKey.TITLE.ordinal(),firstTitle,next);
            // A single title scoring below 0.7 against the first one fails the whole set.
            if(score < MIN_SIMMETRIC_SCORE)
            {
                if(score >= MIN_SIMMETRIC_SCORE && score < MIN_SIMMETRIC_SCORE)
                {
                     MainWindow.logger.config("NearMissTrackMatch:"+score +"::" +firstTitle+"::"+next+"::");
                }
                return false;
            }
        }
        return true;
    }


    /**
     * Prints both scores for sample pairs. Nothing is asserted.
     */
    public static void main(String args[])
    {
        testFuzzyMatch3("money honey"   ,"mony honey");
        testFuzzyMatch3("money honey"   ,"honey mony");
        testFuzzyMatch3("money honey"   ,"honey money");
        testFuzzyMatch3("honey trap"    ,"trap honey");

        //Accented
        testFuzzyMatch3("Nemzeti Filharmonikus Zenekar, Ádám Fischer","Nemzeti Philharmonikus Zenekar, adam Fischer");


        testFuzzyMatch3("honey trap"    ,"trap honey (remix)");
        testFuzzyMatch3("honey trap"    ,"trap honey(remix)");
        testFuzzyMatch3("my favourite honey trap"    ,"my favourite trap honey(remix)");
        testFuzzyMatch3("my favourite money trap"    ,"sky floating trap");
        testFuzzyMatch3("the smiths"                ,"smiths");
        testFuzzyMatch3("the the"                ,"the the");
        testFuzzyMatch3("echo & the bunnymen"                ,"echo and the bunneymen");
        testFuzzyMatch3("echo & the bunnymen"                ,"echo and the bunneymens");
        testFuzzyMatch3("echo & the bunnymen"                ,"echo and   the bunneymen");
        testFuzzyMatch3("echo & the bunnymen"                ,"echo and   the bunneymenss");
        testFuzzyMatch3("echo & the bunnymen"                ,"echo and   the bunney-menss");
        testFuzzyMatch3("and and" ,"and");
        testFuzzyMatch3("Cant Buy my love" ,"cant bye me love");

        testFuzzyMatch3("(What Did I Do to Be) So Black and Blue?"       ,"Black and Blue");
        testFuzzyMatch3("So Black and Blue?"       ,"Black and Blue");
    }
}
