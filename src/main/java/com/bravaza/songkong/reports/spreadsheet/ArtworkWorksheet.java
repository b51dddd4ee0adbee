/*
 * Defines the artwork spreadsheet tab. Both constructors let the Worksheet superclass create or
 * attach the sheet and then call setupMapping, and getName returns the tab title. Every mapping
 * entry uses the same COVER_ART field, and each one also passes a PictureTypeLabel type, so the
 * entries differ only by that type argument.
 */
package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ArtworkWorksheet extends Worksheet
{
    /**
     * New Workbook so create sheet
     *
     * @param workbook
     */
    public ArtworkWorksheet(Workbook workbook)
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
    public ArtworkWorksheet(Workbook workbook, Sheet sheet)
    {
        super(workbook, sheet);
        setupMapping();
    }

    /**
     * Setup a cover art column for each picture type
     */
    @Override
    protected void setupMapping()
    {
        // The two-argument constructor pairs COVER_ART with the type from
        // PictureTypeLabel.getType, so each entry is tied to one kind of picture.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.FRONT_COVER.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.BACK_COVER.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.ALBUM_ARTIST.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.LABEL_LOGO.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.ARTIST.getType()));

        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.COMPOSER.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.CONDUCTOR.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.ORCHESTRA.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.LYRICIST.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.PERFORMANCE.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.OTHER.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.LEAFLET.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.MEDIA.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.STUDIO.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.BAND_LOGO.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.ILLUSTRATION.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.STUDIO.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.DURING_RECORDING.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.VIDEO.getType()));

        // These last three entries come after the video entry, for a total of 22 add calls in this
        // method.
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.FILE_ICON.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.ICON.getType()));
        mapping.add(new SongFieldNameColumnWidth(SongFieldName.COVER_ART,PictureTypeLabel.FISH.getType()));
    }

    /**
     * @return Artwork worksheet name
     */
    @Override
    public String getName()
    {
        // The title comes from TextLabel message text.
        return TextLabel.WORKSHEET_ARTWORK.getMsg();
    }

}
