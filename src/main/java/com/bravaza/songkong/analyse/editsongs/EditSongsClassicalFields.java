/*
 * Fills the inherited field set with the classical flag, movement, part, section, work and
 * grouping fields that EditSongsConfig files under MENU_CLASSICAL.
 */
package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;

public class EditSongsClassicalFields  extends EditSongsFields
{
    public EditSongsClassicalFields()
    {
        fields.add(SongFieldName.IS_CLASSICAL);
        // MOVEMENT_NO and MOVEMENT_TOTAL are added before MOVEMENT, so iteration yields the
        // numbers before the name.
        fields.add(SongFieldName.MOVEMENT_NO);
        fields.add(SongFieldName.MOVEMENT_TOTAL);
        fields.add(SongFieldName.MOVEMENT);
        fields.add(SongFieldName.PART);
        fields.add(SongFieldName.SECTION);
        fields.add(SongFieldName.WORK);
        fields.add(SongFieldName.MINIMSERVER_GROUP);
        fields.add(SongFieldName.OVERALL_WORK);
        fields.add(SongFieldName.GROUPING);
    }



}
