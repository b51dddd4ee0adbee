package com.bravaza.songkong.analyse.analyser.task.songsaver;

import com.bravaza.songkong.analyse.multiselectoption.Capitalize;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.ui.MainWindow;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Apply rules to capitalize words in strings according to user preferences
 *
 */
public final class Capitalizer
{
    /**
     * Patterns used to capitalize words in string
     */
    private ArrayList formatPatterns = new ArrayList();

    /**
     * Compiled Pattern
     */
    private Pattern compiledPattern;

    /**
     * Type of capitalization we are performing
     */
    private int capitalizeSetting = -1;
    
    /**
     * Words that should always be All Uppercase
     */
    private Set<String> uppercaseWords = TextUserPreference.CAPITALIZER_UPPERCASE_LIST.getAsSet();

    /**
     * Words that should always be All lowercase
     */
    private Set<String> lowercaseWords = TextUserPreference.CAPITALIZER_LOWERCASE_LIST.getAsSet();


    /**
     * Words that should always be unchanged
     */
    private Set<String> keepWords = TextUserPreference.CAPITALIZER_KEEP_LIST.getAsSet();
    
    /**
     * Words that should always be All Uppercase, wildcard matches
     */
    private Set<String> uppercaseWordsWildcard = TextUserPreference.CAPITALIZER_UPPERCASE_LIST.getAsWildCardMatchSet();

    /**
     * Words that should always be All lowercase, wildcard matches
     */
    private Set<String> lowercaseWordsWildcard = TextUserPreference.CAPITALIZER_LOWERCASE_LIST.getAsWildCardMatchSet();


    /**
     * Words that should always be unchanged, wildcard matches
     */
    private Set<String> keepWordsWildcard = TextUserPreference.CAPITALIZER_KEEP_LIST.getAsWildCardMatchSet();

    public static final String IDENT = "$Id: Capitalizer.java,v 1.17 2009/11/05 14:56:00 devuser Exp $";

    /**
     * Constructor
     *
     * @param capitalizeSetting
     */
    public Capitalizer(int capitalizeSetting)
    {
        // The setting is compared against Capitalize ordinals. Any other value falls through to
        // WordRule alone.
        this.capitalizeSetting = capitalizeSetting;
        setFormattingPatterns(capitalizeSetting);
        compilePattern();
    }

    /**
     * Setup the formatting rules depending on the capitalization setting
     *
     * @param capitalizeSetting
     */
    private void setFormattingPatterns(int capitalizeSetting)
    {
        formatPatterns = new ArrayList();
        // Rules are joined in list order, and at each position the first matching alternative
        // wins, so order decides priority. For example, MBMetaValueRule must come first so that
        // "[Live]" is kept whole. Every branch adds WordRule, so the list is never empty.
        if (capitalizeSetting == Capitalize.TITLE_CASE.ordinal())
        {
            formatPatterns.add(new MBMetaValueRule());
            formatPatterns.add(new WordAfterStartingBracketRule());
            formatPatterns.add(new WordAtStartRule());
            formatPatterns.add(new WordAtEndRule());
            formatPatterns.add(new WordRule());
        }
        else if (capitalizeSetting == Capitalize.SENTENCE_CASE.ordinal())
        {
            formatPatterns.add(new WordAfterStartingApostropheRule());
            formatPatterns.add(new WordAtStartRule());
            formatPatterns.add(new WordRule());
        }
        else
        {
            formatPatterns.add(new WordRule());
        }
    }

    /**
     * Represents a rule used to match a single word
     */
    abstract static class PatternRule
    {
        /**
         * Matching pattern
         */
        String pattern;

        /**
         * Name of this rule
         */
        String name;

        /**
         * Grouping used within compiled pattern to extract matching group
         *
         * @return pattern
         */
        public final String getPattern()
        {
            return pattern;
        }

        /**
         * @return name
         */
        public final String getName()
        {
            return name;
        }

        /**
         * Format the matching string
         *
         * @param str
         * @return formatted value of group
         */
        public abstract String replace(String str);
    }

    /**
     * The first word in the string
     */
    final class WordAtStartRule extends PatternRule
    {
        WordAtStartRule()
        {
            // Without MULTILINE, ^ matches only at the start of the whole value, so this rule
            // fires at most once.
            pattern = "(^[\\p{L}'[0-9]]+)";
        }

        @Override
        public final String replace(String group)
        {
            // The uppercase lists are compared against the uppercased word and the keep lists
            // against the word as it stands, so list entries must be stored in that case.
            if (BooleanUserPreference.IS_MAKE_UPPERCASE.getValue() && isMatchOrWildcardMatch(uppercaseWords, uppercaseWordsWildcard, group.toUpperCase()))
            {
                return group.toUpperCase();
            }
            else if (BooleanUserPreference.IS_MAKE_KEEP_AS_IS.getValue() && isMatchOrWildcardMatch(keepWords, keepWordsWildcard, group))
            {
                return group;
            }
            else
            {
                // The + in the pattern guarantees at least one character, so substring(0, 1)
                // cannot fail. For example, "hELLO" becomes "Hello".
                return group.substring(0, 1).toUpperCase() + group.substring(1).toLowerCase();
            }
        }
    }


    final class WordAtEndRule extends PatternRule
    {
        /**
         * Match the last word in the string
         */
        WordAtEndRule()
        {
            // $ matches at the end of input or just before a final line terminator. A one-word
            // value is taken by WordAtStartRule, because that rule comes earlier in the list.
            pattern = "([\\p{L}'[0-9]]+$)";
        }

        @Override
        public final String replace(String group)
        {
            if (BooleanUserPreference.IS_MAKE_UPPERCASE.getValue() && isMatchOrWildcardMatch(uppercaseWords, uppercaseWordsWildcard, group.toUpperCase()))
            {
                return group.toUpperCase();
            }
            else if (BooleanUserPreference.IS_MAKE_KEEP_AS_IS.getValue() && isMatchOrWildcardMatch(keepWords, keepWordsWildcard, group))
            {
                return group;
            }
            else
            {
                return group.substring(0, 1).toUpperCase() + group.substring(1).toLowerCase();
            }
        }
    }

    /**
     * Starting bracket followed by word, e.g. (Concert)
     */
    final class WordAfterStartingBracketRule extends PatternRule
    {
        /**
         * Constructor
         */
        WordAfterStartingBracketRule()
        {
            // The opening bracket is part of the group, so replace receives it and must put it
            // back.
            pattern = "(\\([\\p{L}'[0-9]]+)";
        }

        @Override
        public final String replace(String group)
        {
            MainWindow.logger.finest("WordAfterBracketRule:"+group);
            // The keep list is not consulted after a bracket; only the uppercase lists are. For
            // example, "(live" becomes "(Live".
            String startingBracket=group.substring(0,1);
            String word=group.substring(1);

            if (BooleanUserPreference.IS_MAKE_UPPERCASE.getValue() && isMatchOrWildcardMatch(uppercaseWords, uppercaseWordsWildcard, word.toUpperCase()))
            {
                return startingBracket+word.toUpperCase();
            }
            else
            {
                return startingBracket+word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
            }
        }
    }

    /**
     * First word in the string when it starts with an apostrophe
     */
    final class WordAfterStartingApostropheRule extends PatternRule
    {
        WordAfterStartingApostropheRule()
        {
            pattern = "(^'[\\p{L}'[0-9]]+)";
        }

        @Override
        public final String replace(String group)
        {
            MainWindow.logger.finest("WordAfterApostropheRule:"+group);

            // The uppercase check skips the leading apostrophe, but the whole group is uppercased
            // if it matches.
            if (BooleanUserPreference.IS_MAKE_UPPERCASE.getValue() && isMatchOrWildcardMatch(uppercaseWords, uppercaseWordsWildcard, group.substring(1).toUpperCase()))
            {
                return group.toUpperCase();
            }
            else
            {
                // The pattern gives at least two characters. For example, "'tIL" becomes "'T" +
                // "il" = "'Til".
                return group.substring(0, 2).toUpperCase() + group.substring(2).toLowerCase();
            }
        }
    }

    /**
     * Values in square brackets (MusicBrainz meta values) are left unchanged
     */
    final class MBMetaValueRule extends PatternRule
    {
        MBMetaValueRule()
        {
            pattern = "(\\[[\\p{L}'[0-9]]+\\])";
        }

        @Override
        public final String replace(String group)
        {
            // A bracketed value is returned unchanged, so its contents never reach the other
            // rules.
            return group;
        }
    }

    /**
     * Are we wildcard matching some string using strings in {@code wildcardMatches}
     * @param wildcardMatches
     * @param str
     */
    private boolean isWildcardMatch(Set<String> wildcardMatches, String str)
    {
        for(String next:wildcardMatches)
        {
            // An entry of length n matches any value starting with its first n-1 characters. A
            // one-character entry matches every value, and an empty entry throws
            // StringIndexOutOfBoundsException.
            String prefix=next.substring(0,next.length()-1);
            if(str.startsWith(prefix))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Is the value exactly or wildcard matched
     * @param exactMatches
     * @param wildcardMatches
     * @param value
     */
    private boolean isMatchOrWildcardMatch(Set<String> exactMatches, Set<String> wildcardMatches, String value)
    {
        // An exact match is checked before the prefix scan.
        if(exactMatches.contains(value))
        {
            return true;
        }
        else if(isWildcardMatch(wildcardMatches, value))
        {
            return true;
        }
        return false;
    }

    /**
     * Matches any other word and applies the capitalization setting
     */
    final class WordRule extends PatternRule
    {
        WordRule()
        // Also matches the 0x92 character used as an apostrophe in some encodings
        {
            pattern = "([\\p{L}['\u0092][0-9]]+)";
        }

        @Override
        public final String replace(String group)
        {
            MainWindow.logger.finest("Word Rule:"+group);

            // A word on both the uppercase and lowercase lists is uppercased, because the checks
            // run uppercase, then lowercase, then keep.
            if (BooleanUserPreference.IS_MAKE_UPPERCASE.getValue() && isMatchOrWildcardMatch(uppercaseWords, uppercaseWordsWildcard, group.toUpperCase()))
            {
                return group.toUpperCase();
            }
            else if (BooleanUserPreference.IS_MAKE_LOWERCASE.getValue() && isMatchOrWildcardMatch(lowercaseWords, lowercaseWordsWildcard, group.toLowerCase()))
            {
                return group.toLowerCase();
            }
            else if (BooleanUserPreference.IS_MAKE_KEEP_AS_IS.getValue() && isMatchOrWildcardMatch(keepWords, keepWordsWildcard, group))
            {
                return group;
            }
            else
            {
                // Title case and capitalize-each-word give the same result here. Sentence case
                // lowercases every word not already taken by a start rule.
                if (capitalizeSetting == Capitalize.TITLE_CASE.ordinal())
                {
                    return group.substring(0, 1).toUpperCase() + group.substring(1).toLowerCase();
                }
                else if (capitalizeSetting == Capitalize.CAPITALIZE_EACH_WORD.ordinal())
                {
                    return group.substring(0, 1).toUpperCase() + group.substring(1).toLowerCase();
                }
                else if (capitalizeSetting == Capitalize.SENTENCE_CASE.ordinal())
                {
                    return group.toLowerCase();
                }
                else if (capitalizeSetting == Capitalize.LOWERCASE.ordinal())
                {
                    return group.toLowerCase();
                }
                else if (capitalizeSetting == Capitalize.UPPERCASE.ordinal())
                {
                    return group.toUpperCase();
                }
                // A setting not listed above leaves the word unchanged.
                return group;
            }
        }
    }

    /**
     * Get the regex pattern
     *
     * @return the regex pattern
     */
    private String getFormattingPattern()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(((PatternRule) formatPatterns.get(0)).getPattern());
        ListIterator li = formatPatterns.listIterator(1);
        while (li.hasNext())
        {
            sb.append('|').append(((PatternRule) li.next()).getPattern());
        }
        return sb.toString();
    }

    /**
     * Compile the formatting pattern
     */
    private void compilePattern()
    {
        // The pattern is built once in the constructor and is fixed for the life of the instance.
        compiledPattern = Pattern.compile(getFormattingPattern());
    }

    /**
     * Formats the value
     *
     * @param value
     * @return formatted value
     */
    public String formatValue(String value)
    {
        StringBuffer sb = new StringBuffer();
        Matcher m = compiledPattern.matcher(value);
        // Text between matches, such as spaces and punctuation, is copied unchanged by
        // appendReplacement.
        while (m.find())
        {
            String found = m.group();

            int groupCount=m.groupCount();
            // Only one alternative takes part in a match, so the first non-null group identifies
            // the rule.
            for(int i=1;i<=groupCount;i++)
            {
                String match=m.group(i);
                if(match!=null)
                {
                    // Group i maps to formatPatterns index i-1 because each rule has exactly one
                    // capturing group that wraps its whole pattern. A rule with extra groups would
                    // break this mapping. Matched text never contains '$' or '\', so the
                    // replacement is taken literally.
                    m.appendReplacement(sb, ((PatternRule) formatPatterns.get(i-1)).replace(found));
                    break;
                }
            }
        }
        // An empty value, or one with no matches, is returned as it is.
        m.appendTail(sb);
        MainWindow.logger.finest("Appending Tail:"+sb);
        return sb.toString();
    }
}
