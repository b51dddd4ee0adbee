/*
 * Lists the work-related report columns: each constructor builds the base Worksheet on the given
 * Workbook, optionally with an existing Sheet, then fills the inherited mapping with one
 * SongFieldNameColumnWidth per field, and getName gives the sheet its title. Name and type fields
 * come first, going from the recording's work down six levels, and the identifier fields follow as
 * a separate block.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class MusicBrainzWorkWorksheet extends Worksheet {

    /**
     * setupMapping runs after super because Java requires the superclass constructor first, so
     * mapping is filled only once the base part exists.
     */
    public MusicBrainzWorkWorksheet(Workbook book)
    {
        super(book);
        setupMapping();
    }

    /**
     * Passes an existing Sheet to the base class but builds the same mapping as the
     * single-argument form.
     */
    public MusicBrainzWorkWorksheet(Workbook book,Sheet sheet)
    {
        super(book,sheet);
        setupMapping();
    }

    /**
     * Each entry's width starts at the length of its field's name and its picture type stays null,
     * so the heading is the field's own name; a 12-character name starts the width at 12.
     */
    @Override
    protected void setupMapping()
    {
        //Works
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_RECORDING_WORK));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.PART_TYPE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.WORK_TYPE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL1));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL1_TYPE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL2));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL2_TYPE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL3));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL3_TYPE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL4));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL4_TYPE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL5));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL5_TYPE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL6));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL6_TYPE));
        // Identifiers follow in the same level order as the names above, so the two blocks line up
        // level for level.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_RECORDING_WORK_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL1_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL2_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL3_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL4_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL5_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK_LEVEL6_ID));
    }

    @Override
    public String getName()
    {
        // Uses the message text of TextLabel.WORKSHEET_WORK as the sheet name.
        return TextLabel.WORKSHEET_WORK.getMsg();
    }
}
