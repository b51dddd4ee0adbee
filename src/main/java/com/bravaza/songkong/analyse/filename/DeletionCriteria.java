/*
 * Enumerates the criteria offered in the preferred filter fields. Each constant pairs a TextLabel
 * for display with a flag saying whether it is supported on Linux. The four creation-date
 * criteria, covering the file and its parent folder in both earliest and latest forms, are the
 * only ones flagged false.
 */
package com.bravaza.songkong.analyse.filename;

import com.bravaza.songkong.text.TextLabel;

/**
 * The criteria that can be used in the preferred filter fields
 */
public enum DeletionCriteria {
    AUDIOFORMAT(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_AUDIOFORMAT,true),
    BITRATE(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_BITRATE,true),
    TRACKLENGTH(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_TRACKLENGTH,true),
    FILENAME(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_FILENAME,true),
    FILE_CREATION_DATE(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_FILECREATIONDATE,false),
    FILE_MODIFIED_DATE(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_FILEMODIFIEDDATE,true),
    BIT_DEPTH(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_BIT_DEPTH,true),
    COMPILATION_ALBUM(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_COMPILATION_ALBUM,true),
    FILE_LATEST_CREATION_DATE(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_LATEST_FILECREATIONDATE,false),
    FILE_LATEST_MODIFIED_DATE(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_LATEST_FILEMODIFIEDDATE,true),
    RELEASE_WITH_MOST_TRACKS(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_ALBUM_WITH_MOST_TRACKS,true),
    PARENT_FILE_CREATION_DATE(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_PARENT_FILECREATIONDATE,false),
    PARENT_FILE_LATEST_CREATION_DATE(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_PARENT_LATEST_FILECREATIONDATE,false),
    PARENT_FILE_MODIFIED_DATE(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_PARENT_FILE_MODIFIED_DATE,true),
    PARENT_FILE_LATEST_MODIFIED_DATE(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_PARENT_LATEST_FILE_MODIFIED_DATE,true),
    MOST_SONGS_IN_SAME_FOLDER(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_MOST_SONGS_IN_SAME_FOLDER,true);


    private TextLabel label;
    /**
     * Set per constant through the constructor and read through isLinuxSupported, so callers can
     * filter the choices by this value.
     */
    private boolean isLinuxSupported;

    /**
     * Only this constructor assigns the two fields, and there are no setters, so each constant's
     * label and flag stay fixed.
     */
    private DeletionCriteria(TextLabel label,boolean isLinuxSupported) {
        this.label = label;
        this.isLinuxSupported = isLinuxSupported;
    }

    public TextLabel getLabel() {
        return label;
    }

    public boolean isLinuxSupported() {
        return isLinuxSupported;
    }
}
