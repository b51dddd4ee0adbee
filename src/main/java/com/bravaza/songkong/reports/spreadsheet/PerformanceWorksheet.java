/*
 * Lists five recording-location, recording-date and Roon tag columns for a report worksheet,
 * filling the inherited mapping after the base Worksheet is built.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class PerformanceWorksheet extends Worksheet {

    public PerformanceWorksheet(Workbook book)
    {
        super(book);
        setupMapping();
    }

    public PerformanceWorksheet(Workbook book, Sheet sheet)
    {
        super(book,sheet);
        setupMapping();
    }
    @Override
    protected void setupMapping()
    {
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.RECORDING_LOCATION));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.RECORDING_START_DATE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.RECORDING_END_DATE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ROON_ALBUM_TAG));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ROON_TRACK_TAG));
    }

    @Override
    public String getName()
    {
        // Reuses TextLabel.EDITSONG_MENU_PERFORMANCE rather than a WORKSHEET_ label, so changing
        // that label's text also renames this sheet.
        return TextLabel.EDITSONG_MENU_PERFORMANCE.getMsg();
    }

}
