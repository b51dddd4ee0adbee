/*
 * Marks every song of a release as a soundtrack, or not, depending on whether the release group's
 * secondary types include the soundtrack type. updateSoundtrack writes "1" to IS_SOUNDTRACK on
 * each song or deletes that field, and isTreatAsSoundtrack reads the flag back later.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.jthinksearch.client.schema.ReleaseType;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.LinkedHashMap;

public class MusicBrainzSoundtrackChecker
{
    public void updateSoundtrack(LinkedHashMap<Song, Medium.TrackList.Track> songTrackMap, Release release)
    {
        if (isSoundtrack(songTrackMap, release))
        {
            for (Song song : songTrackMap.keySet())
            {
                song.setField(SongFieldKey.IS_SOUNDTRACK, "1");
            }
        }
        else
        {
            for (Song song : songTrackMap.keySet())
            {
                // The field is deleted rather than left alone, so a flag from an earlier run is
                // cleared and isTreatAsSoundtrack returns false.
                song.deleteField(SongFieldKey.IS_SOUNDTRACK);
            }
        }
    }

    /**
     * Determine if album should be treated as a soundtrack, based on the secondary types of its release group
     */
    public boolean isSoundtrack(LinkedHashMap<Song, Medium.TrackList.Track> songTrackMap, Release release)
    {
        // Only the release is examined; the song map argument is unused. A null secondary type
        // list means not a soundtrack, and the type name is matched case-insensitively.
        if (release.getReleaseGroup().getSecondaryTypeList() != null)
        {
            for (String type : release.getReleaseGroup().getSecondaryTypeList().getSecondaryType())
            {
                if (type.equalsIgnoreCase(ReleaseType.SOUNDTRACK.getName()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Return true if the song has been marked as a soundtrack
     */
    public static boolean isTreatAsSoundtrack(Song song)
    {
        // A missing field yields an empty string, which does not equal "1", so the result is
        // false.
        return (song.getFieldValueOrEmptyString(SongFieldKey.IS_SOUNDTRACK).equals("1"));
    }
}
