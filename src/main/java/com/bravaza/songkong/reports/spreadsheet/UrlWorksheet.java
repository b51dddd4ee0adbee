/*
 * Defines a worksheet whose columns come from six URL song fields; each constructor lets the base
 * class create or wrap the sheet, then fills the inherited mapping.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class UrlWorksheet extends Worksheet{


    /**
     * Create a new worksheet and sets up the field mapping
     */
    public UrlWorksheet(Workbook workbook) {
        // The base constructor creates a new sheet named by getName and freezes its top row before
        // the mapping is filled.
        super(workbook);
        setupMapping();
    }

    /**
     * Wraps an existing sheet instead, and no freeze pane is added.
     */
    public UrlWorksheet(Workbook workbook,Sheet sheet) {
        super(workbook,sheet);
        setupMapping();
    }

    @Override
    protected void setupMapping() {
        // Each constructor calls this once; a second call would append duplicate entries.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.URL_WIKIPEDIA_ARTIST));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.URL_WIKIPEDIA_RELEASE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.URL_OFFICIAL_ARTIST));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.URL_OFFICIAL_RELEASE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.URL_BANDCAMP_ARTIST));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.URL_BANDCAMP_RELEASE));


    }


    @Override
    public String getName() {
        // Also names the new sheet, since the base constructor calls it.
        return TextLabel.WORKSHEET_URLS.getMsg();
    }


}
