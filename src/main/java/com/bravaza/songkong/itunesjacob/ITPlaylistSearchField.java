package com.bravaza.songkong.itunesjacob;

/**
 * Fields a playlist search looks in, the constants in the order of their values in the iTunes type library
 */
public enum ITPlaylistSearchField
{
    ITPlaylistSearchFieldAll,
    ITPlaylistSearchFieldVisible,
    ITPlaylistSearchFieldArtists,
    ITPlaylistSearchFieldAlbums,
    ITPlaylistSearchFieldComposers,
    ITPlaylistSearchFieldSongNames
}
