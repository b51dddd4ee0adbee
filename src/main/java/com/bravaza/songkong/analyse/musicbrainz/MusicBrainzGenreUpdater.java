package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.mb.genre.MusicBrainzGenreSourceOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.musicbrainz.mmd2.Tag;
import org.musicbrainz.mmd2.TagList;

/**
 * Update Genre and grouping for a track based on the preferences set
 */
class MusicBrainzGenreUpdater
{
    /**
     *
     * @param wrapper
     * @param fieldKey
     * @param userSetting
     * @return true if user preferences indicate this field should be updated
     * @throws RuntimeException
     */
    private static boolean doUpdateGenre(Song wrapper, SongFieldKey fieldKey, int userSetting)
            throws RuntimeException
    {
        //User does not want any genres setting so don't do anything
        if(!UserPreferences.getInstance().isModifyGenres())
        {
            // Turning genre modification off blocks grouping updates as well, since updateGrouping
            // goes through this same check.
            return false;
        }

        //User has set option to always replace field so can perform this
        if (userSetting == ReplaceOrAddFieldOptions.ALWAYS_REPLACE.ordinal())
        {
            return true;
        }
        //User has set option to always add field so can perform this
        else if (userSetting == ReplaceOrAddFieldOptions.ALWAYS_ADD.ordinal())
        {
            return true;
        }
        //User never wants the field updated
        else if(userSetting == ReplaceOrAddFieldOptions.NEVER.ordinal())
        {
            return false;
        }
        //User wants to update only if empty so if a value exists we return false no write
        else if(userSetting == ReplaceOrAddFieldOptions.IF_EMPTY.ordinal())
        {
            // Only IF_EMPTY depends on the field's current value; the other options decide from
            // the setting alone.
            return !wrapper.isFieldHasValue(fieldKey);
        }
        else
        {
            // Any setting outside the four options fails loudly instead of skipping the update.
            throw new RuntimeException("Invalid setting passed to doUpdate:"+userSetting +":cellIndex:"+ fieldKey.ordinal());
        }
    }

    /**
     * Convert Supplied list into format suitable for updating the genre field on audio file
     * @param genreList
     * @return
     */
    private static List<String> convertList(List<Tag> genreList)
    {
        // Sorts the caller's list in place. This order decides which values survive the
        // maxTagsToUse cut.
        Collections.sort(genreList, new GenreTagComparator());
        List<String> genres =new ArrayList<String>();
        for(Tag tag: genreList)
        {
            //Convert lower case tag names to title case genres
            genres.add(Genres.convertLowerCaseGenreToTitleCase(tag.getName()));
        }
        return genres;
    }

    /**
     * Replace any existing genre values with up to maxTagsToUse values from the list
     *
     * @param tagToUpdate
     * @param genreList
     * @param overwriteOption
     * @param maxTagsToUse
     * @return  true if set
     */
    private static boolean overwriteGenre(Song tagToUpdate, List<String> genreList, int overwriteOption, int maxTagsToUse)
    {
        if (overwriteOption == ReplaceOrAddFieldOptions.ALWAYS_REPLACE.ordinal())
        {
            int loopCount = 0;

            // Existing genres are removed before anything is added. With maxTagsToUse of zero or
            // less the field ends up empty.
            if(tagToUpdate.isFieldHasValue(SongFieldKey.GENRE))
            {
                tagToUpdate.deleteField(SongFieldKey.GENRE);
            }

            if (!genreList.isEmpty())
            {
                for(String genre: genreList)
                {
                    if (loopCount >=maxTagsToUse)
                    {
                        break;
                    }
                    // Values are taken in sorted order: with five genres and maxTagsToUse 3, only
                    // the first three are written.
                    tagToUpdate.addField(SongFieldKey.GENRE, genre);
                    loopCount++;
                }
            }
            // Returns true once the option matches, whether or not any value was written.
            return true;
        }
        return false;
    }

    /**
     * Update the genre if the genre is empty
     *
     * @param tagToUpdate
     * @param genreList
     * @param overwriteOption
     * @param maxTagsToUse
     * @return  true if set
     */
    private static boolean ifEmptyGenre(Song tagToUpdate, List<String> genreList, int overwriteOption, int maxTagsToUse)
    {
        if(overwriteOption == ReplaceOrAddFieldOptions.IF_EMPTY.ordinal())
        {
            if (!genreList.isEmpty())
            {
                int loopCount = 0;
                // Any existing genre blocks the write entirely; nothing is merged.
                if(tagToUpdate.isFieldHasValue(SongFieldKey.GENRE))
                {
                    return false;
                }
                else
                {
                    for (String genre : genreList)
                    {
                        if (loopCount >= maxTagsToUse)
                        {
                            break;
                        }
                        tagToUpdate.addField(SongFieldKey.GENRE, genre);
                        loopCount++;
                    }
                }
            }
            // Also returns true when the list is empty.
            return true;
        }
        return false;
    }

    /**
     * Always add values to the genre field, keeping any existing values
     * 
     * @param tagToUpdate
     * @param genreList
     * @param overwriteOption
     * @param maxTagsToUse
     * @return true if set
     */
    private static boolean addGenre(Song tagToUpdate, List<String> genreList, int overwriteOption, int maxTagsToUse)
    {
        if (overwriteOption == ReplaceOrAddFieldOptions.ALWAYS_ADD.ordinal())
        {
            int   loopCount = 0;
            if (!genreList.isEmpty())
            {
                for(String genre: genreList)
                {
                    if (loopCount >=maxTagsToUse)
                    {
                        break;
                    }
                    // Existing genres are kept and there is no duplicate check. maxTagsToUse
                    // limits only how many values are added, not the total.
                    tagToUpdate.addField(SongFieldKey.GENRE, genre);
                    loopCount++;
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Compare whether from option is at this level or above
     * @param fromOption
     * @param level
     * @return
     */
    private static boolean compareLevels(int fromOption, int level)
    {
        // A combined source option matches every level it names. For example, TRACK_RELEASE
        // matches track and release level but not release group or artist.
        if (level == GenreModified.TRACK_LEVEL)
        {
            return (
            	    fromOption == MusicBrainzGenreSourceOption.TRACK.ordinal()
            	 || fromOption == MusicBrainzGenreSourceOption.TRACK_RELEASE.ordinal()
                 || fromOption == MusicBrainzGenreSourceOption.TRACK_RELEASE_RELEASEGROUP.ordinal()
                 || fromOption == MusicBrainzGenreSourceOption.TRACK_RELEASE_RELEASEGROUP_ARTIST.ordinal()
            );

        }
        if (level == GenreModified.RELEASE_LEVEL)
        {
            return (
            	    fromOption == MusicBrainzGenreSourceOption.RELEASE.ordinal()
            	 || fromOption == MusicBrainzGenreSourceOption.TRACK_RELEASE.ordinal()
                 || fromOption == MusicBrainzGenreSourceOption.TRACK_RELEASE_RELEASEGROUP.ordinal()
                 || fromOption == MusicBrainzGenreSourceOption.TRACK_RELEASE_RELEASEGROUP_ARTIST.ordinal()
            );
        }
        if (level == GenreModified.RELEASE_GROUP_LEVEL)
        {
            return (
            	    fromOption == MusicBrainzGenreSourceOption.RELEASE_GROUP.ordinal()
            	 || fromOption == MusicBrainzGenreSourceOption.TRACK_RELEASE_RELEASEGROUP.ordinal()
                 || fromOption == MusicBrainzGenreSourceOption.TRACK_RELEASE_RELEASEGROUP_ARTIST.ordinal()
            );
        }
        if (level == GenreModified.ARTIST_LEVEL)
        {
            return (
            	    fromOption == MusicBrainzGenreSourceOption.ARTIST.ordinal()
            	 || fromOption == MusicBrainzGenreSourceOption.TRACK_RELEASE_RELEASEGROUP_ARTIST.ordinal()
           );
        }
        // Any other level value never matches.
        return false;
    }



    /**
     * Update the Genre information
     *
     * @param tagList
     * @param tagToUpdate
     * @param genreModified     store what level the genre was set or not set at on return
     * @param level
     */
    private static void updateGenre(TagList tagList, Song tagToUpdate, GenreModified genreModified, int level)
    {
        int overwriteoption = UserPreferences.getInstance().getGenreOverwriteOption();
        int fromoption      = UserPreferences.getInstance().getGenreFromOption();
        int maxTagsToUse    = UserPreferences.getInstance().getGenreMaxFieldsOption();

        // Needs both a matching from option and a non-null, non-empty tag list before doing any
        // work.
        if (compareLevels(fromoption, level) && tagList != null && (!tagList.getTag().isEmpty()))
        {
            List<Tag> genreList = tagList.getTag();
            // Non-genre tags are dropped first. A list holding only such tags leaves the field
            // untouched and the level unmarked.
            genreList = NonGenreTag.getInstance().removeNonGenreMusicbrainzTags(genreList);
            if(!genreList.isEmpty())
            {
                List<String> amendedGenreList = convertList(genreList);
                if (doUpdateGenre(tagToUpdate, SongFieldKey.GENRE, overwriteoption))
                {
                    // Each helper acts only when the option equals its own value, so at most one
                    // of these three writes.
                    ifEmptyGenre(tagToUpdate, amendedGenreList, overwriteoption, maxTagsToUse);
                    overwriteGenre(tagToUpdate, amendedGenreList, overwriteoption, maxTagsToUse);
                    addGenre(tagToUpdate, amendedGenreList, overwriteoption, maxTagsToUse);
                    // Records the level once the preferences allow an update, even if the limit
                    // meant no value was added.
                    genreModified.setGenreModifiedAtLevel(level);
                }
            }
        }
    }

    /**
     * Replace the Grouping with up to maxFieldsForThisLevel comma separated genre values
     *
     * @param tagToUpdate
     * @param genreList
     * @param overwriteForThisLevel
     * @param maxFieldsForThisLevel
     * @return  true if set
     */
    private static boolean overwriteGrouping(
                    Song tagToUpdate,
                                             List<String> genreList,
                                             int overwriteForThisLevel,
                                             int maxFieldsForThisLevel
                                             )
    {
        if (overwriteForThisLevel == ReplaceOrAddFieldOptions.ALWAYS_REPLACE.ordinal())
        {
            if (!genreList.isEmpty())
            {
                int loopCount = 0;
                // NB We always overwrite whole thing
                StringBuilder sb = new StringBuilder();
                for(String genre: genreList)
                {
                    if (loopCount >=maxFieldsForThisLevel)
                    {
                        break;
                    }

                    if(loopCount>0)
                    {
                        sb.append(',');
                    }
                    sb.append(genre);
                    loopCount++;
                }
                // Values are joined with a bare comma: Rock, Pop, Jazz with a limit of 2 gives
                // "Rock,Pop". setField replaces the whole grouping.
                tagToUpdate.setField(SongFieldKey.GROUPING, sb.toString());
            }
            // An empty list leaves the grouping as it was but still returns true.
            return true;
        }
        return false;
    }

    /**
     * Updating the grouping only when empty is not supported, so this never updates
     *
     * @param tagToUpdate
     * @param genreList
     * @param overwriteForThisLevel
     * @param  maxFieldsForThisLevel
     * @return  always false
     */
    private static boolean ifEmptyGrouping(
                    Song tagToUpdate,
                                           List<String> genreList,
                                           int overwriteForThisLevel,
                                           int maxFieldsForThisLevel
                                           )
    {
        // Kept so updateGrouping can call the three helpers alike. With IF_EMPTY the grouping is
        // never written.
        return false;
    }

    /**
     * Create list of existing values
     *
     * @param tagToUpdate
     * @return
     */
    private static List<String> createListOfExistingValues(Song tagToUpdate)
    {
        List<String> amendedValues = new ArrayList<String>();
        String groupingValue = tagToUpdate.getFieldValueOrEmptyString(SongFieldKey.GROUPING);
        if(groupingValue.isEmpty())
        {
            return amendedValues;
        }
        // String.split keeps surrounding spaces, so "Rock, Pop" yields "Rock" and " Pop", and "
        // Pop" will not match "Pop" later.
        String[] matches = groupingValue.split(",");
        if(matches.length>0)
        {
            for(String match:matches)
            {
                amendedValues.add(match);
            }
        }
        else
        {
            amendedValues.add(groupingValue);
        }
        return amendedValues;
    }

    /**
     * Always add value to the grouping field if not already in there
     *
     * @param tagToUpdate
     * @param genreList
     * @param overwriteForThisLevel
     * @param maxFieldsForThisLevel
     * @return  true if updated grouping
     */
    private static boolean addGrouping(
                   Song tagToUpdate,
                                       List<String> genreList,
                                       int overwriteForThisLevel,
                                       int maxFieldsForThisLevel
                                       )
    {
        if (overwriteForThisLevel == ReplaceOrAddFieldOptions.ALWAYS_ADD.ordinal())
        {
            if(!genreList.isEmpty())
            {
                List<String> existingValues = createListOfExistingValues(tagToUpdate);
                // Starting the count at the existing size makes the limit cover existing plus new
                // values. A grouping already at the limit gets nothing added.
                int loopCount = existingValues.size();

                // A single trailing comma is trimmed before appending, so the join does not
                // produce a doubled comma.
                StringBuilder sb = new StringBuilder(tagToUpdate.getFieldValueOrEmptyString(SongFieldKey.GROUPING).replaceFirst(",$",""));
                for(String genre:genreList)
                {
                    if (loopCount >=maxFieldsForThisLevel)
                    {
                        break;
                    }

                    // Matching is exact and case-sensitive. Genres already present are skipped and
                    // do not count towards the limit. Example: existing "Rock,Pop", limit 3, new
                    // Jazz, Rock, Blues gives "Rock,Pop,Jazz".
                    if(!existingValues.contains(genre))
                    {
                        if(loopCount>0)
                        {
                            sb.append(',');
                        }
                        sb.append(genre);
                        loopCount++;
                    }
                }
                tagToUpdate.setField(SongFieldKey.GROUPING, sb.toString());
            }
            return true;
        }
        return false;
    }

    /**
     * Update the Grouping field
     *
     *
     * @param tagList
     * @param tagToUpdate
     * @param genreModified
     * @param level
     */
    private static void updateGrouping(TagList tagList, Song tagToUpdate, GenreModified genreModified, int level)
    {
        int overwriteForThisLevel   = UserPreferences.getInstance().getGenreGroupingoverwriteOption();
        int fromoptionForThisLevel  = UserPreferences.getInstance().getGenreGroupingfromOption();
        int maxFieldsForThisLevel  = UserPreferences.getInstance().getGenreGroupingmaxFieldsOption();

        if (compareLevels(fromoptionForThisLevel, level) && tagList != null && (!tagList.getTag().isEmpty()))
        {
            List<Tag> genreList = tagList.getTag();
            genreList = NonGenreTag.getInstance().removeNonGenreMusicbrainzTags(genreList);
            if(!genreList.isEmpty())
            {
                List<String> amendedGenreList = convertList(genreList);
                if (doUpdateGenre(tagToUpdate, SongFieldKey.GROUPING, overwriteForThisLevel))
                {
                    ifEmptyGrouping(tagToUpdate, amendedGenreList, overwriteForThisLevel, maxFieldsForThisLevel);
                    overwriteGrouping(tagToUpdate, amendedGenreList, overwriteForThisLevel, maxFieldsForThisLevel);
                    addGrouping(tagToUpdate, amendedGenreList, overwriteForThisLevel, maxFieldsForThisLevel);
                    // With IF_EMPTY nothing is written, yet the level is still recorded when the
                    // grouping was empty.
                    genreModified.setGroupingModifiedAtLevel(level);
                }
            }
        }
    }


    /**
     *
     * Update the genre and Grouping fields
     *
     * @param tagList
     * @param tagToUpdate
     * @param genreModified
     * @param level
     */
    public static void updateGenreAndGrouping(TagList tagList, Song tagToUpdate, GenreModified genreModified, int level)
    {

        // Each field is filled only by the first call that marks it; later calls skip it. Genre
        // and grouping are checked separately, so they can be set at different levels.
        if (!genreModified.isGenreModified())
        {
            updateGenre(tagList, tagToUpdate, genreModified, level);
        }

        if(!genreModified.isGroupingModified())
        {
            updateGrouping(tagList, tagToUpdate, genreModified, level);
        }
    }
}
