/*
 * Defines the classical spreadsheet tab. Both constructors let the Worksheet superclass create or
 * attach the sheet and then call setupMapping, which adds classical-music fields in commented
 * groups: a classical flag, then artists, performers, movement and work details. getName returns
 * the tab title.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ClassicalWorksheet extends Worksheet
{
    /**
     * New Workbook so create sheet
     *
     * @param workbook
     */
    public ClassicalWorksheet(Workbook workbook)
    {
        super(workbook);
        // Both constructors make this call, so new-workbook and existing-workbook sheets get the
        // same mapping.
        setupMapping();
    }

    /**
     * New sheet in an existing workbook
     *
     * @param workbook
     * @param sheet
     */
    public ClassicalWorksheet(Workbook workbook, Sheet sheet)
    {
        super(workbook, sheet);
        setupMapping();
    }

    /**
     * Setup header mappings for classical fields
     */
    @Override
    protected void setupMapping()
    {
        // The IS_CLASSICAL flag is the first entry, ahead of the artist group.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.IS_CLASSICAL));

        //Artists
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ARTIST));
        // The album composer entry is placed before the per-track composer, conductor and
        // performer name.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ALBUM_COMPOSER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COMPOSER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.CONDUCTOR));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.PERFORMER_NAME));

        //Performer
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ENSEMBLE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.CHOIR));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ORCHESTRA));

        //Movement
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MOVEMENT_NO));
        // The movement number and movement total are adjacent, followed by part, part number,
        // movement name and section.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MOVEMENT_TOTAL));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.PART));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.PARTNUMBER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MOVEMENT));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.SECTION));
        // GROUPING sits in the movement group here, and BasicWorksheet also adds it; each
        // worksheet builds its own mapping.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.GROUPING));

        //Work
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.WORK));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.WORK_TYPE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.OVERALL_WORK));
        // MINIMSERVER_GROUP is placed with the work fields, between OVERALL_WORK and the two
        // MusicBrainz work fields.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MINIMSERVER_GROUP));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_RECORDING_WORK));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_WORK));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.OPUS));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.CLASSICAL_CATALOG));
        // Catalog and nickname close the list, after OPUS.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.CLASSICAL_NICKNAME));


    }


    /**
     * @return Classical worksheet name
     */
    @Override
    public String getName()
    {
        // The title comes from TextLabel message text.
        return TextLabel.WORKSHEET_CLASSICAL.getMsg();
    }
}
