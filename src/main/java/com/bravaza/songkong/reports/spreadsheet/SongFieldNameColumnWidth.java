package com.bravaza.songkong.reports.spreadsheet;

import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.text.SongFieldName;

/**
 * Contains Fieldname and its width
 */
public class SongFieldNameColumnWidth {

    /**
     * The Songfieldname this column refers too
     */
    private SongFieldName songFieldName;

    /**
     * The ColumnWidth which expands each time we encounter a wider value
     */
    private int columnWidth;

    /**
     * Index into PictureTypeLabel, or null when the column is not for one picture type
     */
    private Integer pictureType;

    /**
     * Constructor for a SongFieldName
     */
    public SongFieldNameColumnWidth(SongFieldName songFieldName)
    {
        this.songFieldName = songFieldName;
        // The starting width is the field name's length: a 6-character name gives 6. So a column
        // is never narrower than its field name.
        this.columnWidth   = songFieldName.getName().length();
    }

    /**
     * Constructor for a column showing one picture type
     */
    public SongFieldNameColumnWidth(SongFieldName songFieldName,Integer pictureType)
    {
        this.songFieldName = songFieldName;
        // The width still starts from the field name, not from the picture label that getName()
        // returns.
        this.columnWidth   = songFieldName.getName().length();
        this.pictureType = pictureType;
    }

    public SongFieldName getSongFieldName()
    {
        return songFieldName;
    }

    public String getName()
    {
        if(pictureType==null)
        {
            return  songFieldName.getName();
        }
        else
        {
            // pictureType must be a valid PictureTypeLabel index. Any other value throws
            // ArrayIndexOutOfBoundsException.
            return PictureTypeLabel.values()[pictureType].getMsg();
        }
    }

    public Integer getPictureType()
    {
        return pictureType;
    }

    public int getColumnWidthFromValue()
    {
        return columnWidth;
    }

    public void setColumnWidthFromValue(String text)
    {
        // The width only ever grows: from 6, "Beatles" gives 7, and a later "ABBA" leaves it at 7.
        // Null text throws NullPointerException.
        columnWidth = (columnWidth > text.length()) ? columnWidth : text.length();
    }
}
