/*
 * Writes genre names from a Discogs release or a Bandcamp album into a song's GENRE and GROUPING
 * fields, according to user options. Each public entry point first builds a candidate list: for
 * Discogs this is genres, styles, or styles then genres, and for Bandcamp it is the title-cased
 * album genres. The list is reordered by GenreList when the greylist option is on. The entry point
 * then checks doUpdateGenre and calls the three mode helpers in turn. Each helper acts only when
 * the overwrite option equals its own mode, so at most one of them changes the song. GENRE is
 * written as separate values added one by one, while GROUPING is one string joined with "; " and
 * passed through Apostrophier.replace; a user-set maximum limits how many values are written.
 */
package com.bravaza.songkong.analyse.discogs;

import com.google.common.base.Strings;
import com.bravaza.bandcamp.Album;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceAppendOrAddFieldOptions;
import com.bravaza.songkong.preferences.GenreList;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Update Genre/Grouping fields from Discogs information
 */
public class DiscogsGenreUpdater
{
    /**
     * Lazily matches the shortest run between two word boundaries, which is either a whole word or
     * the run of non-word characters between words, so "hip hop" matches "hip", " " and "hop" in
     * turn.
     */
    private static Pattern bandcampGenreToUppercase = Pattern.compile("\\b.+?\\b");

    /**
     * @return true if genre should be updated
     */
    private static boolean doUpdateGenre(Song wrapper, SongFieldKey fieldName, int userSetting)
    {
        // The global modify-genres switch overrides every per-field setting, including
        // ALWAYS_REPLACE.
        if (!UserOption.IS_MODIFY_GENRES.getBooleanValue())
        {
            return false;
        }

        if (userSetting == ReplaceAppendOrAddFieldOptions.ALWAYS_REPLACE.ordinal())
        {
            return true;
        }
        else if (userSetting == ReplaceAppendOrAddFieldOptions.ALWAYS_ADD.ordinal())
        {
            return true;
        }
        else if (userSetting == ReplaceAppendOrAddFieldOptions.NEVER.ordinal())
        {
            return false;
        }
        else if (userSetting == ReplaceAppendOrAddFieldOptions.IF_EMPTY.ordinal())
        {
            // IF_EMPTY is decided against the field being updated, so GENRE and GROUPING are
            // checked independently.
            return !wrapper.isFieldHasValue(fieldName);
        }
        else
        {
            // Any ordinal outside the four known options throws an exception rather than silently
            // skipping the update; the message includes the field's ordinal.
            throw new RuntimeException("Invalid setting passed to doUpdate:" + userSetting + ":cellIndex:" + fieldName.ordinal());
        }
    }

    /**
     * Obtain Genres
     */
    private static List<String> getGenres(Release release)
    {
        // Always returns a new list, which is empty when the release has no genre list, so callers
        // never receive null.
        List<String> genres = new ArrayList<>();
        if (release.getGenreList() != null && release.getGenreList().getGenre().size() > 0)
        {
            for (int i = 0; i < release.getGenreList().getGenre().size(); i++)
            {
                genres.add(release.getGenreList().getGenre().get(i));
            }
        }
        return genres;
    }


    /**
     * Obtain Styles
     */
    private static List<String> getStyles(Release release)
    {
        // Same as getGenres but for Discogs styles; an empty list is returned when there are none.
        List<String> styles = new ArrayList<>();
        if (release.getStyleList() != null && release.getStyleList().getStyle().size() > 0)
        {
            for (int i = 0; i < release.getStyleList().getStyle().size(); i++)
            {
                styles.add(release.getStyleList().getStyle().get(i));
            }
        }
        return styles;
    }

    /**
     * Return genres, styles, or styles followed by genres, depending on fromOption
     */
    private static List<String> createCombinedList(int fromOption, List<String> genreList, List<String> styleList)
    {

        if (fromOption == DiscogsGenreSourceOptions.GENRE.ordinal())
        {
            // Returns the caller's list itself rather than a copy; the STYLE branch does the same.
            return genreList;
        }
        else if (fromOption == DiscogsGenreSourceOptions.STYLE.ordinal())
        {
            return styleList;
        }
        else if (fromOption == DiscogsGenreSourceOptions.STYLE_GENRE.ordinal())
        {
            // Styles come first, so styles [House, Techno] and genres [Electronic] give [House,
            // Techno, Electronic]; a value found in both lists is kept twice.
            List<String> combinedList = new ArrayList<>();
            combinedList.addAll(styleList);
            combinedList.addAll(genreList);
            return combinedList;
        }
        else
        {
            // Any other option value, including one past the last constant, throws an exception.
            throw new RuntimeException("No fromOption specified");
        }
    }

    /**
     * Overwrite Genre, this will delete any existing values
     */
    private static boolean overwriteGenre(Song song, List<String> genreList, int overwriteOption, int maxFieldsOption)
    {
        if (overwriteOption == ReplaceAppendOrAddFieldOptions.ALWAYS_REPLACE.ordinal())
        {
            // With an empty candidate list the existing genres are left alone, but the method
            // still reports that it handled the mode.
            if (!genreList.isEmpty())
            {
                // Sets the field to empty first, so the values added below replace what was there
                // rather than joining it; with a maximum of zero the field ends up empty.
                song.setField(SongFieldKey.GENRE, "");
                int count = 0;
                for (String genre : genreList)
                {
                    // The cap counts only new values because the field was just emptied, so with a
                    // maximum of 2 and [House, Techno, Electronic] only House and Techno are
                    // written.
                    if(count >= maxFieldsOption)
                    {
                        break;
                    }
                    song.addField(SongFieldKey.GENRE, genre);
                    count++;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Add if empty
     */
    private static boolean ifEmptyGenre(Song song, List<String> genreList, int overwriteOption, int maxFieldsOption)
    {
        //Add Genre if None
        if (overwriteOption == ReplaceAppendOrAddFieldOptions.IF_EMPTY.ordinal())
        {
            if (!genreList.isEmpty())
            {
                List<String> genreField = song.getFieldValues(SongFieldKey.GENRE);
                // Any existing genre means nothing is written and false is returned.
                if (genreField.size() > 0)
                {
                    return false;
                }
                int count = 0;
                for (String genre : genreList)
                {
                    if(count >= maxFieldsOption)
                    {
                        break;
                    }
                    if (!genreField.contains(genre))
                    {
                        song.addField(SongFieldKey.GENRE, genre);
                        count++;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Add Genre whether empty or not and only if does not exist
     */
    private static boolean addGenre(Song song, List<String> genreList, int overwriteOption, int maxFieldsOption)
    {
        if (overwriteOption == ReplaceAppendOrAddFieldOptions.ALWAYS_ADD.ordinal())
        {
            if (!genreList.isEmpty())
            {
                List<String> genreField = song.getFieldValues(SongFieldKey.GENRE);
                // The count starts from the values already present, so the maximum limits the
                // total rather than the number added. For example, with a maximum of 3, existing
                // [Rock, Pop] and candidates [Pop, Indie, Folk], Pop is skipped, Indie is added
                // and Folk is dropped.
                int count = genreField.size();
                for (String genre : genreList)
                {
                    if(count >= maxFieldsOption)
                    {
                        break;
                    }
                    // Duplicate detection uses exact string equality, so "rock" and "Rock" count
                    // as different genres.
                    if (!genreField.contains(genre))
                    {
                        song.addField(SongFieldKey.GENRE, genre);
                        count++;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /*
    Update Genre
     */
    public static void updateGenre(Release release, Song song)
    {
        List<String> genreList = getGenres(release);
        List<String> styleList = getStyles(release);
        int overwriteOption = UserOption.COMBO_GENRE.getIntValue();
        int fromOption = UserOption.COMBO_GENRE_FROM.getIntValue();
        int maxFieldsOption = UserOption.GENRE_MAX.getIntValue();

        List<String> combinedList = null;
        // Greylist ordering is applied before the cap, so the preferred genres are the ones that
        // survive a small maximum.
        if (UserOption.IS_USE_GREYLIST.getBooleanValue())
        {
            combinedList = GenreList.getGenresOrderedBestFirst(createCombinedList(fromOption, genreList,styleList));
        }
        else
        {
            combinedList= createCombinedList(fromOption, genreList,styleList);
        }
        if (DiscogsGenreUpdater.doUpdateGenre(song, SongFieldKey.GENRE, overwriteOption))
        {
            // All three helpers are called, but each returns immediately unless overwriteOption
            // matches its own mode, so only one of them modifies the song.
            ifEmptyGenre(song, combinedList, overwriteOption, maxFieldsOption);
            overwriteGenre(song, combinedList, overwriteOption, maxFieldsOption);
            addGenre(song, combinedList, overwriteOption, maxFieldsOption);
        }
    }


    /*
       Update Genre from bandcamp genre
        */
    public static void updateGenreFromBandcamp(Song song, Album album)
    {
        List<String> origGenreList = album.getGenres();
        List<String> genreList = new ArrayList<>();
        // Title-cases every word of each Bandcamp genre, so "drum and bass" becomes "Drum And
        // Bass" and "hip-hop" becomes "Hip-Hop".
        for (String genre : origGenreList)
        {
            StringBuffer sb = new StringBuffer();
            Matcher m = bandcampGenreToUppercase.matcher(genre);
            while (m.find())
            {
                // Each match has at least one character because of ".+?", so taking the first
                // character is always possible; non-word runs such as spaces pass through
                // unchanged.
                String s = m.group().substring(0, 1).toUpperCase() + m.group().substring(1).toLowerCase();
                // quoteReplacement stops "$" or "\" in genre text from being read as group
                // references by appendReplacement.
                m.appendReplacement(sb, Matcher.quoteReplacement(s));
            }
            m.appendTail(sb);
            genre = sb.toString();
            genreList.add(genre);
        }

        // Bandcamp supplies only genres, so no source option is read; the GENRE overwrite mode and
        // maximum are shared with the Discogs path.
        int overwriteOption = UserOption.COMBO_GENRE.getIntValue();
        int maxFieldsOption = UserOption.GENRE_MAX.getIntValue();

        List<String> orderedList = null;
        if (UserOption.IS_USE_GREYLIST.getBooleanValue())
        {
            orderedList = GenreList.getGenresOrderedBestFirst(genreList);
        }
        else
        {
            orderedList = genreList;
        }
        if (DiscogsGenreUpdater.doUpdateGenre(song, SongFieldKey.GENRE, overwriteOption))
        {
            ifEmptyGenre(song, orderedList, overwriteOption, maxFieldsOption);
            overwriteGenre(song, orderedList, overwriteOption, maxFieldsOption);
            addGenre(song, orderedList, overwriteOption, maxFieldsOption);
        }
    }



    /**
     * Overwrite Grouping, this will delete any existing values
     */
    private static boolean overwriteGrouping(Song song, List<String> genreList, int overwriteOption, int maxFieldsOption)
    {
        if (overwriteOption == ReplaceAppendOrAddFieldOptions.ALWAYS_REPLACE.ordinal())
        {
            if (!genreList.isEmpty())
            {
                // The whole grouping becomes one string, so with a maximum of 2 and [House,
                // Techno, Electronic] the result is "House; Techno".
                int count = 0;
                StringBuilder sb = new StringBuilder();
                for (String genre : genreList)
                {
                    if(count >= maxFieldsOption)
                    {
                        break;
                    }
                    if(count > 0)
                    {
                        sb.append("; ");
                    }
                    sb.append(genre);
                    count++;
                }
                song.setField(SongFieldKey.GROUPING, Apostrophier.replace(sb.toString()));
            }
            return true;
        }
        return false;
    }

    /**
     * Add if empty
     */
    private static boolean ifEmptyGrouping(Song tag, List<String> genreList, int overwriteOption, int maxFieldsOption)
    {
        //Add Grouping if None
        if (overwriteOption == ReplaceAppendOrAddFieldOptions.IF_EMPTY.ordinal())
        {
            if (!genreList.isEmpty())
            {
                // Existing grouping values cause false to be returned; past this check count is
                // zero, so the join below starts with no leading separator.
                List<String> existingValues = tag.getFieldValues(SongFieldKey.GROUPING);
                int count = existingValues.size();
                if(count > 0)
                {
                    return false;
                }

                StringBuilder sb = new StringBuilder();
                for (String genre : genreList)
                {
                    if(count >= maxFieldsOption)
                    {
                        break;
                    }
                    if(count > 0)
                    {
                        sb.append("; ");
                    }
                    sb.append(genre);
                    count++;
                }
                tag.setField(SongFieldKey.GROUPING, Apostrophier.replace(sb.toString()));
            }
            return true;
        }
        return false;
    }

    /**
     * Create ArrayList of values in GROUPING field
     */
    private static List<String> createListOfExistingValues(Song tag)
    {

        List<String> amendedValues = new ArrayList<String>();
        String existingValues = tag.getFieldValueOrEmptyString(SongFieldKey.GROUPING);
        // Guarding the empty case avoids split returning a single empty string, which would count
        // as one existing value.
        if (!existingValues.isEmpty())
        {
            // Splits on the same "; " separator that the grouping writers use to join values.
            String[] matches = existingValues.split("; ");
            Collections.addAll(amendedValues, matches);
        }
        return amendedValues;
    }

    /**
     * Add to Grouping whether empty or not and only if does not exist
     */
    private static boolean addGrouping(Song tag, List<String> genreList, int overwriteOption, int maxFieldsOption)
    {
        if (overwriteOption == ReplaceAppendOrAddFieldOptions.ALWAYS_ADD.ordinal())
        {
            if (!genreList.isEmpty())
            {
                // Comma-separated existing text is rewritten with "; " so that "Rock, Pop" splits
                // into two values below rather than one.
                if(!Strings.isNullOrEmpty(tag.getGrouping()))
                {
                    String grouping = tag.getGrouping().replaceAll(",\\s*", "; ");
                    tag.setGrouping(grouping);
                }

                List<String> existingValues = createListOfExistingValues(tag);
                // As with addGenre, existing values count toward the maximum.
                int count = existingValues.size();
                // The builder starts from the existing text with one trailing "; " removed, so new
                // values follow a single separator. With "Rock; Pop", a maximum of 3 and [Pop,
                // Jazz, Funk], the result is "Rock; Pop; Jazz".
                StringBuilder sb = new StringBuilder(tag.getFieldValueOrEmptyString(SongFieldKey.GROUPING).replaceFirst("; $", ""));
                for (String genre : genreList)
                {
                    if(count >= maxFieldsOption)
                    {
                        break;
                    }
                    if (!existingValues.contains(genre))
                    {
                        // Count is zero only when the grouping was empty, which avoids a leading
                        // separator before the first value.
                        if(count > 0)
                        {
                            sb.append("; ");
                        }
                        sb.append(genre);
                        count++;
                    }
                }
                tag.setField(SongFieldKey.GROUPING, Apostrophier.replace(sb.toString()));
            }
            return true;
        }
        return false;
    }

    /*
   Update Grouping
    */
    public static void updateGrouping(Release release, Song song)
    {
        List<String> genreList = getGenres(release);
        List<String> styleList = getStyles(release);
        // Grouping has its own mode, source and maximum options, but the greylist choice and the
        // global modify-genres switch are shared with genre updates.
        int overwriteOption = UserOption.COMBO_GROUPING.getIntValue();
        int fromOption = UserOption.COMBO_GROUPING_FROM.getIntValue();
        int maxFieldsOption = UserOption.GROUPING_MAX.getIntValue();

        List<String> combinedList = null;
        if (UserOption.IS_USE_GREYLIST.getBooleanValue())
        {
            combinedList = GenreList.getGenresOrderedBestFirst(createCombinedList(fromOption, genreList,styleList));
        }
        else
        {
            combinedList= createCombinedList(fromOption, genreList,styleList);
        }
        // Passing GROUPING makes the IF_EMPTY test look at the grouping field rather than at the
        // genres.
        if (DiscogsGenreUpdater.doUpdateGenre(song, SongFieldKey.GROUPING, overwriteOption))
        {
            ifEmptyGrouping(song, combinedList, overwriteOption, maxFieldsOption);
            overwriteGrouping(song, combinedList, overwriteOption, maxFieldsOption);
            addGrouping(song, combinedList, overwriteOption, maxFieldsOption);
        }
    }
}
