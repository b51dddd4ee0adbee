/*
 * Fills the inherited field set with album title, genre, album artist and year fields, which
 * EditSongsConfig files under MENU_ALBUM.
 */
package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;

public class EditSongsAlbumFields extends EditSongsFields
{

    public EditSongsAlbumFields()
    {
        fields.add(SongFieldName.ALBUM);
        fields.add(SongFieldName.ORIGINAL_ALBUM);
        fields.add(SongFieldName.GENRE);
        // ALBUM_ARTIST is also listed in EditSongsConfig.artworkDisplayFields. The two sets are
        // separate objects, so editing one leaves the other unchanged.
        fields.add(SongFieldName.ALBUM_ARTIST);
        fields.add(SongFieldName.ALBUM_ARTIST_SORT);
        fields.add(SongFieldName.ALBUM_ARTISTS);
        fields.add(SongFieldName.ALBUM_ARTISTS_SORT);
        fields.add(SongFieldName.YEAR);
        fields.add(SongFieldName.ALBUM_YEAR);
        fields.add(SongFieldName.ORIGINAL_ALBUM_YEAR);
        fields.add(SongFieldName.ORIGINAL_YEAR);
    }
}
