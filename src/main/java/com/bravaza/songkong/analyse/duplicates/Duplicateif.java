/*
 * Enumerates the rules for matching duplicates, each carrying a display label and two flags.
 * getOptions exposes them as keyed options in declaration order. Only the two artist-and-title
 * rules are marked metadata-only. Five constants are marked album-level, including both track-id
 * rules.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 *  Define how we find duplicates, if all conditions are met a duplicate pair is created.
 */
public enum  Duplicateif
{
    DUPLICATE_MUSICBRAINZ_TRACK_AND_ACOUSTID(TextLabel.DELETE_DUP_TRACKID_AND_ACOUSTID,false,true),
    DUPLICATE_ACOUSTID(TextLabel.DELETE_DUP_ACOUSTID,false,false),
    DUPLICATE_MUSICBRAINZ_TRACK(TextLabel.DELETE_DUP_TRACKID,false,true),
    DUPLICATE_MUSICBRAINZ_RECORDING(TextLabel.DELETE_DUP_RECORDINGID,false,false),
    DUPLICATE_MUSICBRAINZ_RECORDING_AND_ACOUSTID(TextLabel.DELETE_DUP_RECORDINGID_AND_ACOUSTID,false,false),
    DUPLICATE_MUSICBRAINZ_RECORDING_AND_RELEASEGROUP(TextLabel.DELETE_DUP_RECORDINGID_AND_RELEASEGROUPID,false,true),
    DUPLICATE_MUSICBRAINZ_RECORDING_RELEASEGROUP_AND_ACOUSTID(TextLabel.DELETE_DUP_RECORDINGID_RELEASEGROUPID_ACOUSTID,false,true),
    DUPLICATE_ARTIST_ALBUM_TITLE(TextLabel.DELETE_DUP_ARTIST_TITLE_ALBUM,true,true),
    DUPLICATE_ARTIST_TITLE(TextLabel.DELETE_DUP_ARTIST_TITLE,true,false);

    /**
     * True only for DUPLICATE_ARTIST_ALBUM_TITLE and DUPLICATE_ARTIST_TITLE.
     */
    private boolean isMetadataOnly;

    private boolean isAlbumLevel;

    /**
     * Public label for option
     */
    private TextLabel label;

    /**
     * Argument order is label, then the metadata-only flag, then the album-level flag; for
     * example, DUPLICATE_ARTIST_TITLE passes true, false.
     */
    Duplicateif(TextLabel type,boolean isMetadataOnly,boolean isAlbumLevel)
    {
        this.label=type;
        this.isMetadataOnly = isMetadataOnly;
        this.isAlbumLevel = isAlbumLevel;
    }

    public boolean isMetadataOnly()
    {
        return isMetadataOnly;
    }

    public TextLabel getLabel()
    {
        return label;
    }

    /** Used on UI
     */
    public String getName()
    {
        return label.getMsg();
    }

    @Override
    public String toString()
    {
        return label.getMsg();
    }


    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<NameKey>();
        for(Duplicateif next:Duplicateif.values())
        {
            // The key is the ordinal, so the first constant gets key 0 and keys shift if constants
            // are reordered.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }

    public boolean isAlbumLevel()
    {
        return isAlbumLevel;
    }
}
