/*
 * Outcomes an AlbumFolderResult can report for an album folder search.
 */
package com.bravaza.songkong.fileloader;

public enum AlbumFolderStatus
{
    FOUND,
    NO_MUSIC,
    MULTIPLE_ALBUMS
}
