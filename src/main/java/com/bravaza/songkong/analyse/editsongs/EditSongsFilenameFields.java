/*
 * Puts only FILENAME in the inherited set, which forms the single-field MENU_FILENAME tab.
 */
package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;

public class EditSongsFilenameFields extends EditSongsFields
{

    public EditSongsFilenameFields()
    {
        fields.add(SongFieldName.FILENAME);
    }
}
