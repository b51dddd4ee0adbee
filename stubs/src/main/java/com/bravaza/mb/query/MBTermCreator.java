package com.bravaza.mb.query;

import com.google.common.base.Strings;

/**
 * Stand-in for the MusicBrainz client library's search term builder: writes one field's term of a search query in
 * the (Lucene) search syntax, with a trailing space so that terms can be appended one after another. An empty value
 * gives an empty term.
 */
public final class MBTermCreator
{
    /**
     * Shorter words are matched exactly, as an edit or two would let them match nearly anything.
     */
    private static final int MIN_FUZZY_WORD_LENGTH = 4;

    private MBTermCreator()
    {
    }

    /**
     * @param field the search field
     * @param value the exact value, such as an id
     * @return the term
     */
    public static String createTerm(String field, String value)
    {
        return createPhraseTerm(field, value);
    }

    /**
     * @param field the search field
     * @param value words to be matched in this order
     * @return the term
     */
    public static String createPhraseTerm(String field, String value)
    {
        if (Strings.isNullOrEmpty(value) || value.trim().isEmpty())
        {
            return "";
        }
        return field + ":\"" + value.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\" ";
    }

    /**
     * @param field the search field
     * @param value words of which any may match, each allowing small misspellings
     * @return the term
     */
    public static String createFuzzyTerm(String field, String value)
    {
        StringBuilder words = new StringBuilder();
        for (String word : Strings.nullToEmpty(value).split("[^\\p{L}\\p{N}']+"))
        {
            if (word.isEmpty())
            {
                continue;
            }
            words.append(words.length() == 0 ? "" : " ").append(word);
            if (word.length() >= MIN_FUZZY_WORD_LENGTH)
            {
                words.append('~');
            }
        }
        return words.length() == 0 ? "" : field + ":(" + words + ") ";
    }
}
