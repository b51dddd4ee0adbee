/*
 * Names five task kinds: fixing songs, deleting duplicates, undoing changes, matching an album and
 * a status report.
 */
package com.bravaza.songkong.action;

public enum DefaultAction {
    FIX_SONGS,
    DELETE_DUPLICATES,
    UNDO_CHANGES,
    MATCH_ALBUM,
    STATUS_REPORT
}
