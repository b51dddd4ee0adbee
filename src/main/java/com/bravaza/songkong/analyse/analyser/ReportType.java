/*
 * Lists six report kinds: status, fix, revert, delete duplicates, watch and edit.
 */
package com.bravaza.songkong.analyse.analyser;

public enum ReportType {
    STATUS_REPORT,
    FIX_SONGS,
    REVERT_SONGS,
    DELETE_DUPLICATES,
    WATCH_SONGS,
    EDIT_SONGS
}
