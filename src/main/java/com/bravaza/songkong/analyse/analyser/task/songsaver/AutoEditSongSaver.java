/*
 * Applies the user's find-and-replace, capitalization and trimming to song fields before the
 * inherited SongSaver flow writes them. configure() has to run first: it builds the static
 * patterns, capitalizer and capitalizer field list from user preferences, and every instance
 * shares them. processSong runs the three edits in a fixed order on each song. Empty overrides
 * turn off writing artwork to the filesystem, new-filename processing and renaming, so only field
 * values change.
 */
package com.bravaza.songkong.analyse.analyser.task.songsaver;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.multiselectoption.FindAndReplaceMatchAs;
import com.bravaza.songkong.analyse.save.SongSaveWrapper;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.IntegerUserPreference;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;

/**
 * Save Task
 * <p/>
 * Applies find and replace, capitalization and trimming to song fields
 * and then writes them
 */
public class AutoEditSongSaver extends SongSaver
{
    //Setup up for Find And Replace
    private static Pattern findAndReplacePattern;

    //Setup up Trimming
    private static Pattern whitespaceTrimStart;
    private static Pattern whitespaceTrimEnd;
    private static Pattern whitespaceTrimDouble;

    /**
     * Built from the CAPITALIZER integer preference; formatValue turns each selected field value
     * into its capitalized form.
     */
    private static Capitalizer capitalizer;
    /**
     * The fields capitalizer() changes, set by configureCapitalizer.
     */
    private static List<SongFieldName> fields;

    //Setup task with user preferences before start
    public static void configure()
    {
        // Until this runs, the static patterns, capitalizer and field list are null. Running it
        // again rebuilds them from the current preferences for all instances.
        configureFindAndReplace();
        configureCapitalizer();
        configureTrim();
    }

    private static void configureTrim()
    {
        whitespaceTrimStart = Pattern.compile("^ *");
        whitespaceTrimEnd = Pattern.compile(" *$");
        whitespaceTrimDouble = Pattern.compile("[ ]{2,}");
    }

    /**
     * Configure the filter
     */
    private static void configureFindAndReplace()
    {
        //Dont Ignore Case
        int flags = 0;
        if (!BooleanUserPreference.IS_MATCH_CASE.getValue())
        {
            // Without match case, "the" also matches "The" and "THE", and UNICODE_CASE extends
            // this to non-ASCII letters.
            flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }

        //Matching as regex
        if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.MATCHES_REGEX.ordinal())
        {
            // FIND is compiled as a raw regex here, so an invalid expression makes Pattern.compile
            // throw PatternSyntaxException.
            findAndReplacePattern = Pattern.compile(TextUserPreference.FIND.getValue(), flags);
        }
        //Contains (Literal match anywhere in string)
        else if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.CONTAINS.ordinal())
        {
            // CONTAINS and FIRST compile the same quoted pattern; the only difference is
            // replaceAll versus replaceFirst in findAndReplace.
            findAndReplacePattern = Pattern.compile(Pattern.quote(TextUserPreference.FIND.getValue()), flags);
        }
        //First match only
        else if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.FIRST.ordinal())
        {
            findAndReplacePattern = Pattern.compile(Pattern.quote(TextUserPreference.FIND.getValue()), flags);
        }
        //Starts with
        else if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.STARTS_WITH.ordinal())
        {
            // For FIND "The" the pattern matches "The" only at the start, so "The Beatles" matches
            // while "Meet The Beatles" does not.
            findAndReplacePattern = Pattern.compile("^"+Pattern.quote(TextUserPreference.FIND.getValue()), flags);
        }
        //Ends With
        else if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.ENDS_WITH.ordinal())
        {
            findAndReplacePattern = Pattern.compile(Pattern.quote(TextUserPreference.FIND.getValue())+"$", flags);
        }
        //Whole Word Only
        else if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.MATCHES_WORD.ordinal())
        {
            // Lookarounds at word boundaries: for FIND "and", "Band and Co" matches only the
            // middle "and", not the letters inside "Band".
            findAndReplacePattern = Pattern.compile("(?<=\\b)" + Pattern.quote(TextUserPreference.FIND.getValue()) + "(?=\\b)", flags);
        }
    }

    private static void configureCapitalizer()
    {
        // The field list is read once here and reused for every song, unlike the find-and-replace
        // and trim lists, which are read again for each song.
        capitalizer = new Capitalizer(IntegerUserPreference.CAPITALIZER.getValue());
        fields = SongFieldName.convertUserPreferenceToList(TextUserPreference.FIELDS_CAPITALIZER.getValue());
    }


    public AutoEditSongSaver(String cancellationName, SongGroup songGroup)
    {
        super(cancellationName, songGroup);
    }

    /**
     * Process Song
     *
     * @param audioFile
     * @param song
     */
    @Override
    protected void processSong(AudioFile audioFile, Song song)
    {
        // Trimming runs last, so spaces left by a replacement are removed. For example,
        // STARTS_WITH "The" replaced by "" turns "The Beatles" into " Beatles", and trim start
        // then gives "Beatles".
        findAndReplace(song);
        capitalizer(song);
        trim(song);
    }

    /**
     * These empty overrides stop the inherited save from writing artwork files, working out new
     * filenames or renaming, so files keep their paths.
     */
    @Override
    protected void saveArtworkToFilesystem(Session session, Song song)
    {
    }

    @Override
    protected void processNewFilename(List<SongSaveWrapper> songSaveWrappers)
    {
    }

    @Override
    protected void renameIfFileNameChanged(Session session,Map<String, CoverImage> coverImageMap,Map<Path, Path> oldFilenameToNewFileNameMap, SongSaveWrapper sw, Song song, AudioFile audioFile, MetadataAllChanges mas)
    {
    }

    /**
     * Find and Replace
     */
    protected void findAndReplace(Song song)
    {
        if (BooleanUserPreference.IS_FIND_AND_REPLACE.getValue())
        {
            // This local list hides the static capitalizer field list inside this method.
            List<SongFieldName> fields = SongFieldName.convertUserPreferenceToList(TextUserPreference.FIELDS_FIND_AND_REPLACE.getValue());
            for (SongFieldName next : fields)
            {
                String existingValue = song.getFieldValueOrEmptyString(next.getSongFieldKey());

                // Empty values skip the pattern modes; only the else branch below can write into
                // them.
                if (!Strings.isNullOrEmpty(existingValue))
                {
                    //Matching as regex
                    if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.MATCHES_REGEX.ordinal())
                    {
                        Matcher m = findAndReplacePattern.matcher(existingValue);

                        // The replacement text is not quoted here. Matcher reads $ and backslash in it
                        // as group references and escapes; the literal match modes quote it.
                        String newValue = m.replaceAll(TextUserPreference.REPLACE.getValue());

                        song.setField(next.getSongFieldKey(), newValue);
                    }
                    //Contains (Literal match anywhere in string)
                    else if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.CONTAINS.ordinal())
                    {
                        Matcher m = findAndReplacePattern.matcher(existingValue);

                        String newValue = m.replaceAll(Matcher.quoteReplacement(TextUserPreference.REPLACE.getValue()));

                        song.setField(next.getSongFieldKey(), newValue);
                    }
                    //First match only
                    else if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.FIRST.ordinal())
                    {
                        Matcher m = findAndReplacePattern.matcher(existingValue);

                        // Replaces only the first match, for example FIND "a" with "o" turns
                        // "banana" into "bonana".
                        String newValue = m.replaceFirst(Matcher.quoteReplacement(TextUserPreference.REPLACE.getValue()));

                        song.setField(next.getSongFieldKey(), newValue);
                    }
                    //Starts With
                    else if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.STARTS_WITH.ordinal())
                    {
                        Matcher m = findAndReplacePattern.matcher(existingValue);

                        // The pattern is anchored to the start, so there is at most one match and
                        // replaceFirst is enough.
                        String newValue = m.replaceFirst(Matcher.quoteReplacement(TextUserPreference.REPLACE.getValue()));

                        song.setField(next.getSongFieldKey(), newValue);
                    }
                    //Ends With
                    else if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.ENDS_WITH.ordinal())
                    {
                        Matcher m = findAndReplacePattern.matcher(existingValue);

                        // Anchored with $ to the end, so only a match at the very end is replaced.
                        String newValue = m.replaceFirst(Matcher.quoteReplacement(TextUserPreference.REPLACE.getValue()));

                        song.setField(next.getSongFieldKey(), newValue);
                    }
                    //Whole Word Only
                    else if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.MATCHES_WORD.ordinal())
                    {
                        Matcher m = findAndReplacePattern.matcher(existingValue);

                        String newValue = m.replaceAll(Matcher.quoteReplacement(TextUserPreference.REPLACE.getValue()));

                        song.setField(next.getSongFieldKey(), newValue);
                    }
                }
                //Blank field is only replaced when matching the regex ^$
                else
                {
                    // An empty value cannot go through the matcher above, so FIND "^$" in regex
                    // mode is checked by its text, and REPLACE is written unquoted to fill the
                    // blank field.
                    if (IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue() == FindAndReplaceMatchAs.MATCHES_REGEX.ordinal() &&
                            TextUserPreference.FIND.getValue().equals("^$") && existingValue.length() == 0)
                    {
                        song.setField(next.getSongFieldKey(), TextUserPreference.REPLACE.getValue());
                    }
                }
            }

        }
    }

    protected void capitalizer(Song song)
    {
        if (BooleanUserPreference.IS_CAPITALIZER.getValue())
        {
            // Every listed field is written back, including empty ones, which pass through
            // formatValue as well.
            for (SongFieldName next : fields)
            {
                String existingValue = song.getFieldValueOrEmptyString(next.getSongFieldKey());
                String newValue = capitalizer.formatValue(existingValue);

                song.setField(next.getSongFieldKey(), newValue);
            }
        }
    }

    protected void trim(Song song)
    {
        if(BooleanUserPreference.IS_TRIM.getValue())
        {
            // The edited value is written back only when it is non-empty; each enabled step works
            // on the result of the one before.
            for (SongFieldName next : SongFieldName.convertUserPreferenceToList(TextUserPreference.FIELDS_TRIM.getValue()))
            {
                String existingValue = song.getFieldValueOrEmptyString(next.getSongFieldKey());
                if(!Strings.isNullOrEmpty(existingValue))
                {
                    if (BooleanUserPreference.IS_TRIM_START.getValue())
                    {
                        // Only space characters are matched, so leading tabs or other whitespace
                        // stay.
                        Matcher m = whitespaceTrimStart.matcher(existingValue);
                        existingValue = m.replaceFirst("");
                    }

                    if (BooleanUserPreference.IS_TRIM_END.getValue())
                    {
                        Matcher m = whitespaceTrimEnd.matcher(existingValue);
                        existingValue = m.replaceFirst("");

                    }
                    if (BooleanUserPreference.IS_TRIM_DOUBLE.getValue())
                    {
                        // Example: "  Abbey   Road  " becomes "Abbey   Road  " after trim start,
                        // "Abbey   Road" after trim end, and "Abbey Road" after double spaces are
                        // collapsed.
                        Matcher m = whitespaceTrimDouble.matcher(existingValue);
                        existingValue = m.replaceAll(" ");
                    }
                    song.setField(next.getSongFieldKey(), existingValue);
                }

            }
        }
    }
}
