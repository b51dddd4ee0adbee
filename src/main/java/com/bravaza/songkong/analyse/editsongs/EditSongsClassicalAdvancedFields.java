/*
 * Fills the inherited field set with orchestra, choir and ensemble fields, each followed by its
 * sort variant, then catalogue, opus and ranking. EditSongsConfig files the set under
 * MENU_CLASSICAL_ADVANCED.
 */
package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;

public class EditSongsClassicalAdvancedFields extends EditSongsFields
{

    public EditSongsClassicalAdvancedFields()
    {
        fields.add(SongFieldName.ORCHESTRA);
        fields.add(SongFieldName.ORCHESTRA_SORT);
        fields.add(SongFieldName.CHOIR);
        fields.add(SongFieldName.CHOIR_SORT);
        fields.add(SongFieldName.ENSEMBLE);
        fields.add(SongFieldName.ENSEMBLE_SORT);
        fields.add(SongFieldName.CLASSICAL_CATALOG);
        fields.add(SongFieldName.OPUS);
        fields.add(SongFieldName.RANKING);
    }
}
