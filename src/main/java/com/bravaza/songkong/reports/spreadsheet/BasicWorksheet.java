/*
 * Defines the basic spreadsheet tab. Both constructors let the Worksheet superclass create or
 * attach the sheet and then call setupMapping, which adds core tag fields: artist and track
 * position, then title and album, then year fields, genre and grouping. getName returns the tab
 * title.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class BasicWorksheet extends Worksheet
{
    /**
     * New Workbook so create sheet
     *
     * @param workbook
     */
    public BasicWorksheet(Workbook workbook)
    {
        super(workbook);
        // Both constructors make this call, so either way of building the sheet gives the same
        // mapping.
        setupMapping();
    }

    /**
     * New sheet in an existing workbook
     *
     * @param workbook
     * @param sheet
     */
    public BasicWorksheet(Workbook workbook, Sheet sheet)
    {
        super(workbook, sheet);
        setupMapping();
    }

    /**
     * Setup header mappings for basic fields
     */
    @Override
    protected void setupMapping()
    {
        // The track-position fields (disc, track and single-disc track number) follow the artist
        // entry directly.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ARTIST));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.DISC_NO));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.TRACK));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.SINGLE_DISC_TRACK_NO));

        mapping.add(new SongFieldNameColumnWidth(SongFieldName.TITLE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ALBUM_ARTIST));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ALBUM));

        // The four year fields are added together, followed by genre.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.YEAR));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ALBUM_YEAR));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ORIGINAL_YEAR));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ORIGINAL_ALBUM_YEAR));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.GENRE));

        // GROUPING also appears in ClassicalWorksheet's mapping, so the field can show on both
        // tabs.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.GROUPING));


    }



    /**
     * @return Basic worksheet name
     */
    @Override
    public String getName()
    {
        // The title comes from TextLabel message text.
        return TextLabel.WORKSHEET_BASIC.getMsg();
    }

}
