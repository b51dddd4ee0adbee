package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.analyse.classical.ClassicalChecker;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;

import java.math.BigInteger;

/**
 * Function to indicate whether we should update this field with this song
 */
public class DoUpdate
{
    /**
     * We do additional check for "Always modify classical files" as in this case we have matched to a classical
     * release but at it may be this song includes a mixture of classical and non-classical tracks so must use
     * this special function to check this
     *
     */
    public static boolean doUpdateField(Song song, SongFieldName songKey, boolean isSongOnlyMatch)
    {
        //Check if contains a classical track
        if(ClassicalChecker.isTreatAsClassical(song))
        {
            //We never modify these fields for this option
            if(UserPreferences.getInstance().isFieldNeverModify(songKey))
            {
                // Never-modify is checked before modify-if-empty, so it wins when both apply to a
                // field.
                return false;
            }
            if(UserPreferences.getInstance().isClassicalFieldNeverModify(songKey))
            {
                return false;
            }

            // On a classical song, either the general or the classical modify-if-empty setting
            // limits the field to being filled only when empty.
            if(UserPreferences.getInstance().isFieldModifyIfEmpty(songKey) || UserPreferences.getInstance().isClassicalFieldModifyIfEmpty(songKey))
            {
                return !song.isFieldHasValue(songKey.getSongFieldKey());
            }
            else
            {
                //If we have only found a song-only match then dont write unless IS_MODIFY_IF_SONG_ONLY is selected
                if (UserOption.IS_MODIFY_METADATA_IF_SONG_ONLY.getBooleanValue() || !isSongOnlyMatch)
                {                        
                    return true;
                } 
                else
                {
                    return !song.isFieldHasValue(songKey.getSongFieldKey());
                }
            }
        }
        else
        {
            //Doesnt contain any classical tracks
            if(UserPreferences.getInstance().isFieldNeverModify(songKey))
            {
                return false;
            }

            // Classical-specific settings are ignored for songs not treated as classical.
            if(UserPreferences.getInstance().isFieldModifyIfEmpty(songKey))
            {
                return !song.isFieldHasValue(songKey.getSongFieldKey());
            }
            else
            {
                //If we have only found a song-only match then dont write unless IS_MODIFY_IF_SONG_ONLY is selected
                if (UserOption.IS_MODIFY_METADATA_IF_SONG_ONLY.getBooleanValue() || !isSongOnlyMatch)
                {                        
                    return true;
                } 
                else
                {
                    return !song.isFieldHasValue(songKey.getSongFieldKey());
                }
            }
        }
    }

    /**
     * Checks if we can modify this field it also checks if classical as if we are in the midst of
     * updating a classical group
     *
     * @param songKey
     * @return
     */
    public static boolean doUpdateFieldSongOnly(Song song, SongFieldName songKey)
    {
        //Check if contains a classical track
        if(ClassicalChecker.isTreatAsClassical(song))
        {
            //We never modify these fields for this option
            if(UserPreferences.getInstance().isFieldNeverModify(songKey))
            {
                return false;
            }
            if(UserPreferences.getInstance().isClassicalFieldNeverModify(songKey))
            {
                return false;
            }

            return !song.isFieldHasValue(songKey.getSongFieldKey());
        }
        else
        {
            //Doesnt contain any classical tracks
            if(UserPreferences.getInstance().isFieldNeverModify(songKey))
            {
                return false;
            }

            return !song.isFieldHasValue(songKey.getSongFieldKey());
        }
    }

    /**
     * We do additional check for "Always modify classical files" as in this case we have matched to a classical
     * release but at it may be this song includes a mixture of classical and non-classical tracks
     */
    public static boolean doDiscogsUpdateField(Song song, SongFieldName songKey)
    {
        //Check if contains a classical track
        if(ClassicalChecker.isTreatAsClassical(song))
        {
            //We never modify these fields for this option
            if(UserPreferences.getInstance().isFieldNeverModify(songKey))
            {
                return false;
            }
            if(UserPreferences.getInstance().isClassicalFieldNeverModify(songKey))
            {
                return false;
            }

            if(UserPreferences.getInstance().isFieldModifyIfEmpty(songKey) || UserPreferences.getInstance().isClassicalFieldModifyIfEmpty(songKey))
            {
                return !song.isFieldHasValue(songKey.getSongFieldKey());
            }
            else
            {
                // An empty field is always filled; an existing value is kept only if the song's
                // matched bitmask has the MusicBrainz release bit set.
                if(!song.isFieldHasValue(songKey.getSongFieldKey()))
                {
                    return true;
                }
                else
                {
                    // The matched value is read as a bitmask; testBit checks the single bit
                    // numbered by MUSICBRAINZ_RELEASE.
                    BigInteger mask = BigInteger.valueOf(song.getMatched());
                    if(mask.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo()))
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
            }
        }
        else
        {
            if(UserPreferences.getInstance().isFieldNeverModify(songKey))
            {
                return false;
            }
            else if(UserPreferences.getInstance().isFieldModifyIfEmpty(songKey))
            {
                return !song.isFieldHasValue(songKey.getSongFieldKey());
            }
            else
            {
                if(!song.isFieldHasValue(songKey.getSongFieldKey()))
                {
                    return true;
                }
                else
                {
                    BigInteger mask = BigInteger.valueOf(song.getMatched());
                    if(mask.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo()))
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Does not handle classical settings, an existing value is kept if the song already has MusicBrainz
     * track and release ids
     *
     * @param song
     * @param songKey
     * @return
     */
    public  static boolean doBandcampUpdateField(Song song, SongFieldName songKey)
    {
        if(UserPreferences.getInstance().isFieldNeverModify(songKey))
        {
            return false;
        }
        else if(UserPreferences.getInstance().isFieldModifyIfEmpty(songKey))
        {
            return !song.isFieldHasValue(songKey.getSongFieldKey());
        }
        else
        {
            if(!song.isFieldHasValue(songKey.getSongFieldKey()))
            {
                return true;
            }
            else
            {
                // Both MusicBrainz ids must be present to keep an existing value; either one
                // missing lets the value be overwritten.
                if(MusicBrainzValidation.hasMusicBrainzTrackId(song) && MusicBrainzValidation.hasMusicBrainzReleaseId(song))
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        }
    }
}
