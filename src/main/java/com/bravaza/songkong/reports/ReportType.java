/*
 * Kinds of report; a value is stored with each report's database record.
 */
package com.bravaza.songkong.reports;

/**
 * Report type
 */
public enum ReportType
{
    STATUS_REPORT,
    FIX_SONGS,
    REVERT_SONGS,
    DELETE_DUPLICATES,
    WATCH_SONGS,
    EDIT_SONGS,
    NAIM_IMPORT,
    RENAME_FILES,
    META_GRATER,
    MATCH_ALBUM,
    AUTO_EDIT,
    BANDCAMP,
    INCORRECT_ENCODING,
    SCRIPTER,
    ADD_TO_MUSICBRAINZ,
    APPLY_LAST_PREVIEW
}
