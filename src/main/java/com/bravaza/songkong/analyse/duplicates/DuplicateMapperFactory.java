/*
 * Chooses which duplicate-detection mapper the delete-duplicates run uses, based on the user's
 * "duplicate if" setting. getMapper reads the stored integer of COMBO_DUPLICATE_IF and uses it as
 * an index into the Duplicateif constants. The switch then maps each constant to the shared
 * instance returned by that mapper's getInstance. Because those instances are kept between calls,
 * their key map and counters carry over from earlier use until reset is called on them.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songkong.analyse.multiselectoption.Duplicateif;
import com.bravaza.songkong.preferences.UserOption;

/**
 * Returns a class that can be used for determining duplicates based on what
 * user has selected.
 */
public class DuplicateMapperFactory
{
    public static DuplicateMapper getMapper()
    {
        // The option is treated as an ordinal of Duplicateif, so a stored value outside 0 to
        // values().length - 1 throws ArrayIndexOutOfBoundsException here instead of reaching the
        // default branch.
        Duplicateif dupIf = Duplicateif.values()[UserOption.COMBO_DUPLICATE_IF.getIntValue()];
        switch (dupIf)
        {
            case DUPLICATE_MUSICBRAINZ_TRACK_AND_ACOUSTID:
                return DuplicateTrackIdAcoustId.getInstance();
            case DUPLICATE_ACOUSTID:
                return DuplicateAcoustId.getInstance();
            case DUPLICATE_MUSICBRAINZ_TRACK:
                return DuplicateTrackId.getInstance();
            case DUPLICATE_MUSICBRAINZ_RECORDING:
                return DuplicateRecordingId.getInstance();
            case DUPLICATE_MUSICBRAINZ_RECORDING_AND_ACOUSTID:
                return DuplicateRecordingIdAcoustId.getInstance();
            case DUPLICATE_MUSICBRAINZ_RECORDING_AND_RELEASEGROUP:
                return DuplicateRecordingReleaseGroupId.getInstance();
            case DUPLICATE_MUSICBRAINZ_RECORDING_RELEASEGROUP_AND_ACOUSTID:
               return DuplicateRecordingReleaseGroupIdAcoustId.getInstance();
            case DUPLICATE_ARTIST_ALBUM_TITLE:
                return DuplicateArtistTitleAlbum.getInstance();
            case DUPLICATE_ARTIST_TITLE:
                return DuplicateArtistTitle.getInstance();
            case DUPLICATE_ARTIST_TITLE_AND_ACOUSTID:
                return DuplicateArtistTitleAcoustId.getInstance();   
            case DUPLICATE_ARTIST_ALBUM_TITLE_AND_ACOUSTID:
                return DuplicateArtistTitleAlbumAcoustId.getInstance();    
            case DUPLICATE_DISCOGS_ALBUM:
                return DuplicateDiscogsAlbum.getInstance();                
            case DUPLICATE_DISCOGS_ALBUM_AND_ACOUSTID:
                return DuplicateDiscogsAlbumAcoustId.getInstance();
            case DUPLICATE_MUSICBRAINZ_RECORDING_AND_RELEASEGROUP_TRACKTOTAL:
                return DuplicateRecordingReleaseGroupIdSameNoTracks.getInstance();
            case DUPLICATE_MUSICBRAINZ_RECORDING_AND_RELEASEGROUP_TRACKTOTAL_ACOUSTID:
                return DuplicateRecordingReleaseGroupIdSameNoTracksAcoustId.getInstance();
                
            //Default 
            default:
                // Any constant without its own case falls back to matching on AcoustId alone.
                return DuplicateAcoustId.getInstance();
        }
    }
}
