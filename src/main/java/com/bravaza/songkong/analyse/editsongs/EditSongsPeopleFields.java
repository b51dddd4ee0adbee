/*
 * Fills the inherited field set with composer, conductor, instrument and performer name fields,
 * with names paired with their sort variants. EditSongsConfig files the set under MENU_PEOPLE.
 */
package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;

public class EditSongsPeopleFields   extends EditSongsFields
{
    public EditSongsPeopleFields()
    {
        fields.add(SongFieldName.COMPOSER);
        fields.add(SongFieldName.COMPOSER_SORT);
        fields.add(SongFieldName.CONDUCTOR);
        fields.add(SongFieldName.CONDUCTOR_SORT);
        fields.add(SongFieldName.INSTRUMENT);
        fields.add(SongFieldName.PERFORMER_NAME);
        fields.add(SongFieldName.PERFORMER_NAME_SORT);
    }
}
