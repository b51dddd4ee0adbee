/*
 * Lists the rules for spotting duplicate tracks, each with a text label, two flags and a display
 * position, and builds the option list for choosing one. getOptions copies the constants, sorts
 * them by display position with DuplicatesDisplayOrderComparator, and pairs each with its ordinal
 * as the key. So the order shown to the user and the key stored for a choice are independent.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Delete Duplicates when Options
 */
public enum Duplicateif {

    /**
     * The fourth argument is the display position, and positions 1 to 15 are each used once. The
     * key a choice gets is still the ordinal, so moving or inserting a constant changes the stored
     * key of every constant after it.
     */
    DUPLICATE_MUSICBRAINZ_TRACK_AND_ACOUSTID(TextLabel.DELETE_DUP_TRACKID_AND_ACOUSTID,false, true,13),
    DUPLICATE_ACOUSTID(TextLabel.DELETE_DUP_ACOUSTID,true,false,5),
    DUPLICATE_MUSICBRAINZ_TRACK(TextLabel.DELETE_DUP_TRACKID,false,true,12),
    DUPLICATE_MUSICBRAINZ_RECORDING(TextLabel.DELETE_DUP_RECORDINGID,false, false,6),
    DUPLICATE_MUSICBRAINZ_RECORDING_AND_ACOUSTID(TextLabel.DELETE_DUP_RECORDINGID_AND_ACOUSTID,false,false,7),
    DUPLICATE_MUSICBRAINZ_RECORDING_AND_RELEASEGROUP(TextLabel.DELETE_DUP_RECORDINGID_AND_RELEASEGROUPID,false,true,8),
    DUPLICATE_MUSICBRAINZ_RECORDING_RELEASEGROUP_AND_ACOUSTID(TextLabel.DELETE_DUP_RECORDINGID_RELEASEGROUPID_ACOUSTID, false, true,9),
    DUPLICATE_ARTIST_ALBUM_TITLE(TextLabel.DELETE_DUP_ARTIST_TITLE_ALBUM, true,true,1),
    DUPLICATE_ARTIST_TITLE(TextLabel.DELETE_DUP_ARTIST_TITLE,true , false,3),
    DUPLICATE_DISCOGS_ALBUM(TextLabel.DELETE_DUP_DISCOGS,false,true,14),
    DUPLICATE_DISCOGS_ALBUM_AND_ACOUSTID(TextLabel.DELETE_DUP_DISCOGS_AND_ACOUSTID,false,true,15),
    DUPLICATE_MUSICBRAINZ_RECORDING_AND_RELEASEGROUP_TRACKTOTAL(TextLabel.DELETE_DUP_RECORDINGID_RELEASEGROUPID_TRACKTOTAL,false,true,10),
    DUPLICATE_MUSICBRAINZ_RECORDING_AND_RELEASEGROUP_TRACKTOTAL_ACOUSTID(TextLabel.DELETE_DUP_RECORDINGID_RELEASEGROUPID_TRACKTOTAL_ACOUSTID, false, true,11),
    DUPLICATE_ARTIST_ALBUM_TITLE_AND_ACOUSTID(TextLabel.DELETE_DUP_ARTIST_TITLE_ALBUM_ACOUSTID,true,true,2),
    DUPLICATE_ARTIST_TITLE_AND_ACOUSTID(TextLabel.DELETE_DUP_ARTIST_TITLE_ACOUSTID, true, false,4);

    /**
     * Set from the second constructor argument. It is true for the AcoustId-only rule and for the
     * four artist/title rules.
     */
    private boolean isMetadataOnly;
    /**
     * Set from the third constructor argument. Per getter javadoc, true means the comparison runs
     * across a whole album.
     */
    private boolean isAlbumLevel;
    private TextLabel label;
    /**
     * Only used for sorting in getOptions. Two equal values would keep their ordinal order, since
     * Collections.sort is stable.
     */
    private int displayOrder;

    /**
     * Constructor
     *
     * @param label
     * @param isMetadataOnly
     * @param isAlbumLevel
     * @param displayOrder position when shown as an option
     */
    Duplicateif(TextLabel label, boolean isMetadataOnly, boolean isAlbumLevel, int displayOrder) {
        this.label = label;
        this.isMetadataOnly = isMetadataOnly;
        this.isAlbumLevel=isAlbumLevel;
        this.displayOrder = displayOrder;
    }

    /**
     * @return isMetadataOnly
     */
    public boolean isMetadataOnly() {
        return isMetadataOnly;
    }

    /**
     * @return label
     */
    public TextLabel getLabel() {
        return label;
    }

    /**
     * @return label text
     */
    public String getName() {
        return label.getMsg();
    }

    /**
     * @return display name
     */
    public String toString() {
        return label.getMsg();
    }

    /**
     * @return options as NameKey list, sorted by display order
     */
    public static List<NameKey> getOptions() {
        // List.of gives an unmodifiable list, so it is copied into an ArrayList that
        // Collections.sort can reorder.
        ArrayList<Duplicateif> duplicateIfList=new ArrayList<Duplicateif>(List.of(Duplicateif.values()));
        // For example, DUPLICATE_ARTIST_ALBUM_TITLE has display order 1 but ordinal 7, so it is
        // listed first.
        Collections.sort(duplicateIfList,new DuplicatesDisplayOrderComparator());
        List<NameKey> options = new ArrayList<NameKey>();
        for (Duplicateif next : duplicateIfList) {
            // The key is the ordinal, not the display order, so the first option above carries key
            // 7.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }

    /**
     * @return if compares across whole album
     */
    public boolean isAlbumLevel()
    {
        // Fixed per constant by the constructor.
        return isAlbumLevel;
    }

    /**
     * @return display order
     */
    public int getDisplayOrder() {
        return displayOrder;
    }
}
