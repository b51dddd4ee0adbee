/*
 * Lists name fields beside their sort-order counterparts for a report worksheet: after the base
 * Worksheet is built on the Workbook, and optionally an existing Sheet, setupMapping appends
 * forty-two SongFieldNameColumnWidth entries to the inherited mapping as twenty-one adjacent
 * pairs, and getName supplies the title. Keeping each field next to its _SORT twin lets the two
 * values be compared side by side.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class SortWorksheet extends Worksheet {

    /**
     * Builds on the Workbook alone; setupMapping runs after super because Java requires the
     * superclass constructor first.
     */
    public SortWorksheet(Workbook book)
    {
        super(book);
        setupMapping();
    }

    /**
     * Passes an existing Sheet to the base class; the mapping built is the same as in the other
     * constructor.
     */
    public SortWorksheet(Workbook book,Sheet sheet)
    {
        super(book,sheet);
        setupMapping();
    }

    /**
     * Every entry is added with a null picture type, so its heading is the field's own name, and
     * its width starts at that name's length; a _SORT field's width therefore starts five
     * characters wider than its partner's if the names differ only by that suffix.
     */
    @Override
    protected void setupMapping()
    {
        // Each field is immediately followed by its _SORT field; inserting a new field without its
        // partner breaks the pairing for every pair after it.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ARTIST));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ARTIST_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ARTISTS));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ARTISTS_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ALBUM_ARTIST));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ALBUM_ARTIST_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ALBUM_ARTISTS));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ALBUM_ARTISTS_SORT));
        // Arranger, lyricist, composer, conductor and performer names follow the artist pairs,
        // then ensemble, choir and orchestra.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ARRANGER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ARRANGER_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.LYRICIST));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.LYRICIST_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COMPOSER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COMPOSER_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.CONDUCTOR));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.CONDUCTOR_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.PERFORMER_NAME));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.PERFORMER_NAME_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ENSEMBLE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ENSEMBLE_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.CHOIR));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.CHOIR_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ORCHESTRA));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ORCHESTRA_SORT));
        // Technical credits follow from here: DJ mixer, the engineer roles, mastering and mixer.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.DJMIXER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.DJMIXER_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ENGINEER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ENGINEER_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.AUDIO_ENGINEER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.AUDIO_ENGINEER_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.BALANCE_ENGINEER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.BALANCE_ENGINEER_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MASTERING));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MASTERING_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.RECORDING_ENGINEER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.RECORDING_ENGINEER_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.SOUND_ENGINEER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.SOUND_ENGINEER_SORT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MIXER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MIXER_SORT));
        // Producer and its sort field close the list, so a new pair goes here to keep existing
        // columns where they are.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.PRODUCER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.PRODUCER_SORT));
    }

    @Override
    public String getName()
    {
        // Uses the message text of TextLabel.WORKSHEET_SORT as the sheet name.
        return TextLabel.WORKSHEET_SORT.getMsg();
    }

}
