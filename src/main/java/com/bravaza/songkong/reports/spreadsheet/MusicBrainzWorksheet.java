/*
 * Lists the identifier columns of a report worksheet, one SongFieldNameColumnWidth per field added
 * to the inherited mapping, and names the sheet from TextLabel.WORKSHEET_MUSICBRAINZ.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class MusicBrainzWorksheet extends Worksheet {

    public MusicBrainzWorksheet(Workbook book)
    {
        super(book);
        setupMapping();
    }

    /**
     * Uses an existing Sheet; setupMapping still runs after super, as Java requires.
     */
    public MusicBrainzWorksheet(Workbook book, Sheet sheet)
    {
        super(book,sheet);
        setupMapping();
    }
    @Override
    protected void setupMapping()
    {
        // Eleven entries are appended in this order; each width starts at its field name's length
        // and only grows with longer values.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.SONGKONG_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.ACOUSTID_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_RECORDING_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_TRACK_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_RELEASE_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_RELEASE_GROUP_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_ARTIST_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_RELEASEARTIST_ID));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.MUSICBRAINZ_ORIGINAL_RELEASE_ID));
        // The last two entries hold Discogs URL fields rather than MusicBrainz ones.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.URL_DISCOGS_ARTIST));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.URL_DISCOGS_RELEASE));
    }

    @Override
    public String getName()
    {
        return TextLabel.WORKSHEET_MUSICBRAINZ.getMsg();
    }

}
