/*
 * Lists release-level columns for a report worksheet: after the base Worksheet is built on the
 * Workbook, and optionally an existing Sheet, setupMapping appends twenty-one
 * SongFieldNameColumnWidth entries to the inherited mapping, and getName supplies the sheet title.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ReleaseWorksheet extends Worksheet {

    public ReleaseWorksheet(Workbook book)
    {
        super(book);
        setupMapping();
    }

    /**
     * Calls setupMapping after super, as Java requires, so the mapping matches the Workbook-only
     * form.
     */
    public ReleaseWorksheet(Workbook book,Sheet sheet)
    {
        super(book,sheet);
        setupMapping();
    }

    @Override
    protected void setupMapping()
    {
        // Label, catalogue and barcode identifiers come first, then MusicBrainz release
        // attributes, titles, original-release fields and counts; each width starts at the field
        // name's length and only grows.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.RECORD_LABEL));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.CATALOG_NO));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.AMAZON_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.BARCODE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_RELEASE_COUNTRY));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_RELEASE_TYPE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_RELEASE_STATUS));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ALBUM_VERSION));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.SUBTITLE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.DISC_SUBTITLE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ORIGINAL_ARTIST));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ORIGINAL_ALBUM));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ORIGINAL_YEAR));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ISRC));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.DISC_TOTAL));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.TRACK_TOTAL));
        // The closing five entries are the IS_ flag fields, kept together at the end.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.IS_COMPILATION));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.IS_GREATEST_HITS));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.IS_SOUNDTRACK));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.IS_HD));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.IS_LIVE));
    }

    @Override
    public String getName()
    {
        // Uses the message text of TextLabel.WORKSHEET_RELEASE as the sheet name.
        return TextLabel.WORKSHEET_RELEASE.getMsg();
    }

}
