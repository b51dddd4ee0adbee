/*
 * Fills the inherited field set with the advanced album fields. EditSongsConfig builds one
 * instance and stores its set under MENU_ALBUM_ADVANCED.
 */
package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;

public class EditSongsAlbumAdvancedFields extends EditSongsFields
{

    public EditSongsAlbumAdvancedFields()
    {
        // The inherited set is a LinkedHashSet, so callers iterate these eleven fields in exactly
        // this add order.
        fields.add(SongFieldName.IS_COMPILATION);
        fields.add(SongFieldName.IS_GREATEST_HITS);
        fields.add(SongFieldName.CATALOG_NO);
        fields.add(SongFieldName.ISRC);
        fields.add(SongFieldName.RECORD_LABEL);
        fields.add(SongFieldName.ALBUM_VERSION);
        fields.add(SongFieldName.AMAZON_ID);
        fields.add(SongFieldName.MEDIA);
        fields.add(SongFieldName.IS_HD);
        fields.add(SongFieldName.IS_SOUNDTRACK);
        fields.add(SongFieldName.IS_LIVE);
    }
}
