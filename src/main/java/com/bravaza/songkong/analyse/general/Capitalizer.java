package com.bravaza.songkong.analyse.general;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Transforms input text to specified capitalisation style.
 *
 * This code is designed to run over the complete input (album/artist fields etc)
 * as rules may need to be applied to previous or future words.
 */
public final class Capitalizer
{
    /**
     * One shared instance per style, created on first request by the factory methods below.
     */
    private static Capitalizer toTitleCapitalizer;             //Singleton
    private static Capitalizer toSentenceCapitalizer;          //Singleton
    private static Capitalizer toUppercaseCapitalizer;         //Singleton
    private static Capitalizer toLowercaseCapitalizer;         //Singleton
    

    /**
     * Values for capitalizeSetting. NONE returns the input unchanged.
     */
    private static final int NONE =       0;
    private static final int TITLE =      1;
    private static final int SENTENCE =   2;
    private static final int UPPERCASE =  3;
    private static final int LOWERCASE =  4;


    //Array of patterns to use
    private ArrayList formatPatterns = new ArrayList();
    private Pattern p;
    

    /**
     * Defaults to TITLE, so an instance built directly with the constructor formats title case.
     */
    private int capitalizeSetting = 1;


    public static final String IDENT = "$Id: Capitalizer.java,v 1.17 2009/11/05 14:56:00 jdoe Exp $";

    /**
     * The combined pattern is built once here, so the rule list is fixed after construction.
     */
    public Capitalizer()
    {
        setFormattingPatterns();
        compilePattern();
    }

    /**
     * Factory method for obtaining Title(default) formatter
     *
     * @return formater that converts text to a title case style (i.e first of most words initial upper case)
     */
    public static Capitalizer getTitleCaseInstance()
    {
        if(toTitleCapitalizer==null)
        {
            toTitleCapitalizer=new Capitalizer();
            toTitleCapitalizer.capitalizeSetting=TITLE;
        }
        return toTitleCapitalizer;
    }

    /**
     * Factory method for obtaining Sentence formatter
     *
     * @return  formater that converts text to a sentence case style (only about first word or words special words capitalised
     */
    public static Capitalizer getSentenceCaseInstance()
    {
        if(toSentenceCapitalizer==null)
        {
            toSentenceCapitalizer=new Capitalizer();
            toSentenceCapitalizer.capitalizeSetting=SENTENCE;
        }
        return toSentenceCapitalizer;

    }
    /**
     * Factory method for obtaining lowercase formatter
     *
     * @return formater that converts text to a lowercase (all chars made lowercase)
     */
    public static Capitalizer getLowercaseInstance()
    {
        if(toLowercaseCapitalizer==null)
        {
            toLowercaseCapitalizer=new Capitalizer();
            toLowercaseCapitalizer.capitalizeSetting=LOWERCASE;
        }
        return toLowercaseCapitalizer;

    }
    /**
     * Factory method for obtaining uppercase formatter
     *
     * @return formater that converts text to a uppercase (all chars made uppercase)
     */
    public static Capitalizer getUppercaseInstance()
    {
        if(toUppercaseCapitalizer==null)
        {
            toUppercaseCapitalizer=new Capitalizer();
            toUppercaseCapitalizer.capitalizeSetting=UPPERCASE;
        }
        return toUppercaseCapitalizer;
    }

    /**
     * Add specific pattern rules, these are the rules which define the words that will be capitlised to the chosen
     * capitalisation style.
     *
     * The order matters, each rule's group index maps back to its position in this list
     */
    private void setFormattingPatterns()
    {
        // At each position the alternatives are tried left to right and the earliest rule wins.
        // For example, "mcdonald" goes to McRule before WordRule can take it, and "USA" goes to
        // AcronymRule and stays unchanged.
        formatPatterns = new ArrayList();

        formatPatterns.add(new MBMetaValueRule());
        formatPatterns.add(new McRule());
        formatPatterns.add(new ORule());
        formatPatterns.add(new AcronymRule());
        formatPatterns.add(new WordAfterStartingBracketRule());
        formatPatterns.add(new WordAfterStartingApostropheRule());
        formatPatterns.add(new WordAtStartRule());
        formatPatterns.add(new WordAtEndRule());
        formatPatterns.add(new WordRule());
    }

    /**
     * Get String pattern to match based on patterns that we have added
     *
     * @return pattern
     */
    private String getFormattingPattern()
    {
        // Each rule's pattern has exactly one capturing group, so group i of the combined pattern
        // belongs to formatPatterns.get(i-1). A rule with more groups or none would shift every
        // later index.
        StringBuilder sb=new StringBuilder();
        sb.append(((PatternRule) formatPatterns.get(0)).getPattern());
        ListIterator li=formatPatterns.listIterator(1);
        while(li.hasNext())
        {
            String next=((PatternRule) li.next()).getPattern();
            sb.append('|').append(next);
        }
        return sb.toString();
    }

    /**
     * Compile pattern
     */
    private void compilePattern()
    {
        p=Pattern.compile(getFormattingPattern());
    }

    /**
     * Formats the supplied value to the capitalisation setting this object
     * was created with.
     *
     * @param sentence The string to be formatted
     *
     * @return formatted string
     */
    public final String formatValue(String sentence)
    {
        if(capitalizeSetting == NONE)
        {
            return sentence;
        }
        else if(capitalizeSetting == TITLE)
        {
            //Post processing step as has to deal with rule that spans two words hence must work on whole string and
            //cannot easily be done in the patternrules which work on an individual word basis
            PostProcessing pp = new PostProcessing();


            StringBuffer sb=new StringBuffer();
            Matcher m=p.matcher(sentence);
            // The first non-null group identifies the rule that matched. Text between matches,
            // such as spaces and punctuation, is copied unchanged.
            while (m.find())
            {
                String match=m.group();
                int groupCount=m.groupCount();
                for(int i=1;i <= groupCount;i++)
                {
                    if(m.group(i) !=null)
                    {
                        // appendReplacement reads $ and \ in the replacement as references and
                        // escapes. The current rule patterns capture neither character.
                        m.appendReplacement(sb, ((PatternRule) formatPatterns.get(i-1)).replace(match));
                        break;
                    }
                }
            }
            m.appendTail(sb);
            return pp.process(sb);
        }
        else if(capitalizeSetting == SENTENCE)
        {
            StringBuffer sb=new StringBuffer();
            // Splits on runs of spaces and rejoins with single spaces. Only the first word goes
            // through the rules; the rest are lowercased, e.g. "the BIG world" becomes "The big
            // world".
            String[] words = sentence.split("[ ]+");
            // A string of only spaces splits into zero words and is returned unchanged.
            if(words.length > 0)
            {
                //Deal with first word
                Matcher m;
                m=p.matcher(words[0]);
                if (m.find())
                {
                    String match=m.group();
                    int groupCount=m.groupCount();
                    for(int i=1;i <= groupCount;i++)
                    {
                        if(m.group(i) !=null)
                        {
                            m.appendReplacement(sb, ((PatternRule) formatPatterns.get(i-1)).replace(match));
                            break;
                        }
                    }
                }
                m.appendTail(sb);



                //deal with all other words
                for(int i=1; i < words.length; i++)
                {
                    sb.append(' ').append(words[i].toLowerCase());
                }

                String s=sb.toString();
                return s;
            }
            else
            {
                return sentence;
            }
        }
        else if (capitalizeSetting == UPPERCASE)
        {
            return sentence.toUpperCase();
        }
        else if(capitalizeSetting == LOWERCASE)
        {
            return sentence.toLowerCase();
        }
        else
        {
            return sentence;
        }
    }

    /**
     * Validation object
     */
    static abstract class PatternRule
    {
        /**
         * Must be a regex with exactly one capturing group, because group indexes map back to rule
         * positions.
         */
        String pattern;
        String name;

        /**
         * Get the words matching this pattern (expected to be a regular expression with only one grouping always
         * cpaturing the desired text.
         *
         * @return pattern
         */
        public final String getPattern()
        {
            return pattern;
        }

        /**
         * Get pattern name (mainly for display purpose)
         *
         * @return pattern name
         */
        public final String getName()
        {
            return name;
        }

        /**
         * Replacement String for match
         * @param match
         * @return the replacement string that the match parameter should be replaced with
         */
        public abstract String replace(String match);
    }

    /**
     * Cope with McName
     */
    final class McRule extends PatternRule
    {
        //Copes with McNAME
        McRule()
        {
            this.pattern=("([mM][cC][A-Za-z']+)");
        }

        public final String replace(String match)
        {
            // "mcdonald" becomes "McDonald". The pattern guarantees at least three characters, so
            // substring(2, 3) cannot go out of range.
            return match.substring(0, 1).toUpperCase() + match.substring(1, 2).toLowerCase() + match.substring(2, 3).toUpperCase() + match.substring(3).toLowerCase();
        }
    }

    //Copes with MacNAME, not in the rule list
     final class MacRule extends PatternRule
    {
        MacRule()
        {
            this.pattern=("([mM][aA][cC][A-Za-z']+)");
        }

        public final String replace(String match)
        {
            // "macdonald" becomes "MacDonald".
            return match.substring(0, 1).toUpperCase() + match.substring(1, 3).toLowerCase() + match.substring(3, 4).toUpperCase() + match.substring(4).toLowerCase();
        }
    }

    /**
     *O-Name
     */
    final class ORule extends PatternRule
    {
        ORule()
        {
            this.pattern=("([oO]'[A-Za-z]+)");
        }

        public final String replace(String match)
        {
            // "o'neill" becomes "O'Neill". The character after the apostrophe is uppercased.
            return match.substring(0, 1).toUpperCase() + match.substring(1, 2).toLowerCase() + match.substring(2, 3).toUpperCase() + match.substring(3).toLowerCase();
        }
    }

     final class AcronymRule extends PatternRule
    {
        //Matches a word consisting only of uppercase letters (or numbers or full stops)
        //The acronym pattern has to match after the previous rules otherwise will just match letters in a word
        AcronymRule()
        {
             // Only uppercase letters, digits and dots of length 2 to 5 ending at a word boundary
             // count, so "ABCDEF" falls through to the word rules and becomes "Abcdef". The $
             // alternative gives an empty match at the end of input, which is replaced with
             // itself.
             this.pattern=("([A-Z0-9\\.]{2,5}\\b|$)");
        }

        public final String replace(String match)
        {
            return match;
        }
    }


    /**
     * Capitalise first word
     */
    final class WordAtStartRule extends PatternRule
    {
        WordAtStartRule()
        {
            // [\p{L}'[0-9]] is a union of letters, apostrophe and digits, and the same class is
            // used by the other word rules.
            this.pattern=("(^[\\p{L}'[0-9]]+)");
        }

        public final String replace(String match)
        {
            return match.substring(0, 1).toUpperCase() + match.substring(1).toLowerCase();
        }
    }

    /**
     * Word at start of bracket
     */
    final class WordAfterStartingBracketRule extends PatternRule
    {
        /**
         * If bracket contains one of these words then leave it lowercase, otherwise capitalise
         */
        private Set<String> wordsLowerCaseOnlyAfterBracket = new HashSet<String>();

        WordAfterStartingBracketRule()
        {
            //Matches Word after starting bracket
            this.pattern=("(\\([\\p{L}'[0-9]]+\\.?)");

            wordsLowerCaseOnlyAfterBracket.add("version");
            wordsLowerCaseOnlyAfterBracket.add("demo");
            wordsLowerCaseOnlyAfterBracket.add("live");
            wordsLowerCaseOnlyAfterBracket.add("remix");
            wordsLowerCaseOnlyAfterBracket.add("mix");
            wordsLowerCaseOnlyAfterBracket.add("new");
            wordsLowerCaseOnlyAfterBracket.add("feat.");
            wordsLowerCaseOnlyAfterBracket.add("acoustic");
            wordsLowerCaseOnlyAfterBracket.add("take");
            wordsLowerCaseOnlyAfterBracket.add("instrumental");
        }

        public final String replace(String match)
        {
            // "(live" stays lowercase, while "(remastered" becomes "(Remastered".
            String word = match.substring(1).toLowerCase();
            if(wordsLowerCaseOnlyAfterBracket.contains(word) || (word.endsWith(".") && wordsLowerCaseOnlyAfterBracket.contains(word.substring(0, word.length() - 1))))
            {
                return match.substring(0, 1).toUpperCase() + match.substring(1).toLowerCase();
            }
            else
            {
                return match.substring(0, 2).toUpperCase() + match.substring(2).toLowerCase();
            }
        }
    }

    /**
     * Word after starting apostrophe
     */
     final class WordAfterStartingApostropheRule extends PatternRule
    {

        WordAfterStartingApostropheRule()
        {
            //Matches Word after starting apostrophe
            this.pattern=("(^'[\\p{L}'[0-9]]+)");
        }

        public final String replace(String match)
        {
            // Only applies at the start of the whole value, e.g. "'tis" becomes "'Tis".
            return match.substring(0, 2).toUpperCase() + match.substring(2).toLowerCase();
        }
    }

    /**
     * Capitalise last word in sentence
     */
     final class WordAtEndRule extends PatternRule
    {
        WordAtEndRule()
        {
            //Matches Word at end
            this.pattern=("([\\p{L}'[0-9]]+$)");
        }

        public final String replace(String match)
        {
            return match.substring(0, 1).toUpperCase() + match.substring(1).toLowerCase();
        }
    }

    /**
     * Value in square brackets, left unchanged
     */
    final class MBMetaValueRule extends PatternRule
    {
        MBMetaValueRule()
        {
            // Listed first so a square-bracketed value such as "[unknown]" is kept as is and never
            // recapitalised by later rules.
            this.pattern=("(\\[[\\p{L}'[0-9]]+\\])");
        }

        public final String replace(String match)
        {
            return match;
        }
    }

    /**
     * Capitalise a normal word
     */
    final class WordRule extends PatternRule
    {
        //Matches a word
        WordRule()
        {
            this.pattern=("([\\p{L}'[0-9]]+)");
        }

        public final String replace(String match)
        {
            // Everything after the first character is lowercased, e.g. "dAVID" becomes "David".
            return match.substring(0, 1).toUpperCase() + match.substring(1).toLowerCase();
        }
    }

    class PostProcessing
    {
        public String process(StringBuffer sb)
        {
            String s = sb.toString();
            s = s.replace("& the","& The");
            return s;
        }
    }
}
