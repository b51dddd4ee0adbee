/*
 * Defines the AcousticBrainz spreadsheet tab. Both constructors let the Worksheet superclass
 * create or attach the sheet and then call setupMapping, which adds the song fields used as
 * columns. getName supplies the tab title. The fields start with the filename, then mood, BPM and
 * key, and then the finer mood and sound fields.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class AcousticBrainzWorksheet extends Worksheet
{

    /**
     * New Workbook so create sheet
     *
     * @param workbook
     */
    public AcousticBrainzWorksheet(Workbook workbook)
    {
        super(workbook);
        // Both constructors make this call, so a sheet in a new workbook and one added to an
        // existing workbook get the same mapping.
        setupMapping();
    }

    /**
     * New sheet in an existing workbook
     *
     * @param workbook
     * @param sheet
     */
    public AcousticBrainzWorksheet(Workbook workbook, Sheet sheet)
    {
        super(workbook, sheet);
        setupMapping();
    }

    /**
     * Setup header mappings for AcousticBrainz fields
     */
    @Override
    protected void setupMapping()
    {
        // Each entry uses the single-argument form, with just a field and no picture type, unlike
        // the artwork sheet.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.FILENAME));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MOOD));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.BPM));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.KEY));

        // These entries are added after the filename, mood, BPM and key entries.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MOOD_AROUSAL));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MOOD_VALENCE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MOOD_HAPPY));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MOOD_SAD));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MOOD_AGGRESSIVE));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MOOD_RELAXED));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MOOD_DANCEABILITY));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MOOD_PARTY));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.INSTRUMENTAL));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ACOUSTIC));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.TONALITY));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.TIMBRE));

    }

    /**
     * @return AcousticBrainz worksheet name
     */
    @Override
    public String getName()
    {
        // The title comes from TextLabel message text, not a fixed string.
        return TextLabel.WORKSHEET_ACOUSTICBRAINZ.getMsg();
    }

}
