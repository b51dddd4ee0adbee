package com.bravaza.songkong.itunesjacob;

/**
 * How a playlist is printed, the constants in the order of their values in the iTunes type library
 */
public enum ITPlaylistPrintKind
{
    ITPlaylistPrintKindPlaylist,
    ITPlaylistPrintKindAlbumlist,
    ITPlaylistPrintKindInsert
}
