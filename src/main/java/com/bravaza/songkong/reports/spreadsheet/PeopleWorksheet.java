/*
 * Lists the credit columns of a report worksheet: the constructors build the base Worksheet, then
 * fill the inherited mapping with fifteen SongFieldNameColumnWidth entries, and getName titles the
 * sheet.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class PeopleWorksheet extends Worksheet {

    public PeopleWorksheet(Workbook book)
    {
        super(book);
        setupMapping();
    }

    /**
     * Same mapping as the Workbook-only constructor; only the Sheet handed to the base class
     * differs.
     */
    public PeopleWorksheet(Workbook book,Sheet sheet)
    {
        super(book,sheet);
        setupMapping();
    }

    @Override
    protected void setupMapping()
    {
        // The combined involved-people field comes first, followed by individual roles; each width
        // begins at the field name's length, so a value of 20 characters widens a 9-character
        // column to 20, while a shorter one later leaves it at 20.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.INVOLVED_PEOPLE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.PERFORMER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ARRANGER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.LYRICIST));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.PRODUCER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ENGINEER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.AUDIO_ENGINEER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.BALANCE_ENGINEER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MASTERING));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.RECORDING_ENGINEER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.SOUND_ENGINEER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MIXER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.REMIXER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.DJMIXER));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.INSTRUMENT));
    }

    @Override
    public String getName()
    {
        // Uses the message text of TextLabel.WORKSHEET_PEOPLE as the sheet name.
        return TextLabel.WORKSHEET_PEOPLE.getMsg();
    }
}
