package com.bravaza.songkong.ui.startdialog.editsongs;

import com.google.common.collect.ArrayTable;
import com.google.common.collect.Table;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldDataType;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.hibernate.Session;

/**
 * Model for Artwork
 */
public class ArtworkTableModel extends AbstractTableModel
{
    //Can be referenced using these constants
    public static final int ROWNO_HEADER_COLUMN = 0;
    /**
     * Fixed columns come first, so data field i is shown at column i + NO_DATA_COLUMNS, e.g. field
     * 0 at column 2.
     */
    public static final int REPLACE_ARTWORK_COLUMN = 1;


    //Number of fixed columns before the data fields
    public static final int NO_DATA_COLUMNS = 2;

    //Optionally used for column names
    private List<String> columnNames = new ArrayList<String>();

    //The edits the user wants to apply
    private Table<Song,SongFieldName,String> edits = null;

    //Data Fields in order required
    private List<SongFieldName> fields;

    //List of songs (one for each row)
    private List<Song> songs;

    //Which rows are selected for replacing artwork
    private Map<Integer,Boolean> replaceArtwork = new LinkedHashMap<>();

    //Original artwork of each song, used by reset
    private Map<Integer,List<CoverArt>> originalArtworkMap= new LinkedHashMap<>();

    /**
     * Optionally includes song filename as a column
     *
     * @param fields
     * @param songs
     */
    public ArtworkTableModel(Set<SongFieldName> fields, List<Song> songs)
    {
        // Column order follows the iteration order of the given set.
        this.fields = new ArrayList<SongFieldName>(fields);

        this.songs = songs;

        //Stores the original album artwork for each song so we can restore from reset
        for(int i=0; i<songs.size(); i++ )
        {
            replaceArtwork.put(i,false);
            // reset puts these lists back. removeArtwork builds a new list instead of editing the
            // stored one in place.
            originalArtworkMap.put(i,songs.get(i).getCoverArts());
        }

        if(songs.size()>0)
        {
            // Left null when there are no songs.
            edits = ArrayTable.create(songs, fields);
        }

        //Set Row Header column Name
        columnNames.add("#");
        //Set Replace Artwork column name
        columnNames.add(InfoMessage.MSG_SELECTED.getMsg());

        for(SongFieldName next:fields)
        {
            columnNames.add(next.getName());
        }
    }

    @Override
    public String getColumnName(int column)
    {
        // Names are "#", the selected label, then one per field, which matches getColumnCount.
        return columnNames.get(column);
    }


    @Override
    public int getRowCount()
    {
        return songs.size();
    }

    @Override
    public int getColumnCount()
    {
        return fields.size()+ NO_DATA_COLUMNS;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        //Row no
        if(column==ROWNO_HEADER_COLUMN)
        {
            // Row numbers shown to the user are 1-based.
            return (row+1);
        }
        //Replace artwork checkbox
        else if(column==REPLACE_ARTWORK_COLUMN)
        {
            return replaceArtwork.get(row);
        }
        //Actual data
        else
        {
            //The actual field for this column
            SongFieldName fieldName = fields.get(column - NO_DATA_COLUMNS);

            //The song for this data
            Song song = songs.get(row);

            //Cover Art
            if(fieldName.getSongFieldKey() == SongFieldKey.COVER_ART)
            {
                CoverArt coverArt = ArtworkHelper.findArtworkForType(song.getCoverArts(),PictureTypeLabel.FRONT_COVER.getType());
                if(coverArt==null)
                {
                    // No front cover gives null, so the cell shows no image.
                    return null;
                }
                else
                {
                    Session session = null;
                    try
                    {
                        // Opens and closes a session on every call, which includes each time the
                        // cell is rendered.
                        session = HibernateUtil.getSession();
                        return ImageCache.findImageByDataKey(session, coverArt.getDataKey());
                    }
                    finally
                    {
                        HibernateUtil.closeSession(session);
                    }
                }
            }
            //Filename
            else if(fieldName.getSongFieldKey() == SongFieldKey.FILENAME)
            {
                //Use the new proposed file location
                return song.getNewFilename();
            }
            //Any other data returns as string
            else
            {
                return song.getFieldValueTripleSemiColonSeparatedOrEmptyString(fieldName.getSongFieldKey());
            }
        }
    }

    @Override
    public void setValueAt(Object val, int row, int column)
    {
        //Store any changes
        if (column == REPLACE_ARTWORK_COLUMN)
        {
            // Only the selection column is stored; values for other columns are ignored.
            replaceArtwork.put(row,(Boolean)val);
            fireTableCellUpdated(row, column);
        }
    }


    @Override
    public Class getColumnClass(int columnIndex)
    {
        //RowNo
        if (columnIndex == ROWNO_HEADER_COLUMN)
        {
            return Integer.class;
        }
        //Replace artwork
        if (columnIndex == REPLACE_ARTWORK_COLUMN)
        {
            return Boolean.class;
        }
        // Subtract the fixed columns to get the index into fields.
        SongFieldName fieldName = fields.get(columnIndex -  NO_DATA_COLUMNS);

        //Data fields
        if (fieldName == SongFieldName.COVER_ART)
        {
            return CoverImage.class;
        }
        //data fields
        if (fieldName.getDataType() == SongFieldDataType.BOOLEAN)
        {
            return Boolean.class;
        }
        else
        {
            return super.getColumnClass(columnIndex);
        }
    }

    @Override
    /**
     * Only allow editing on the selected column
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
         return (columnIndex==REPLACE_ARTWORK_COLUMN);
    }

    /**
     * Select all
     */
    public void selectAll()
    {
        for (Map.Entry<Integer, Boolean> entry: replaceArtwork.entrySet())
        {
            entry.setValue(true);
        }
        fireTableDataChanged();
    }

    /**
     * Unselect all
     */
    public void unselectAll()
    {
        for (Map.Entry<Integer, Boolean> entry: replaceArtwork.entrySet())
        {
            entry.setValue(false);
        }
        fireTableDataChanged();

    }

    /**
     * Replace artwork for selected
     */
    public void replaceArtwork()
    {
        // Does nothing when no new image has been dropped or chosen, though the table is still
        // refreshed.
        if(ArtworkDropTarget.getCoverImage()!=null)
        {
            for (Map.Entry<Integer, Boolean> entry: replaceArtwork.entrySet())
            {
                // Only rows ticked in the selection column are changed.
                if(entry.getValue()== Boolean.TRUE)
                {
                    Song song = songs.get(entry.getKey());

                    ArtworkHelper.updateSongWithCoverArtworkFromUserEdit(song, ArtworkDropTarget.getCoverImage());
                }
            }

        }

        fireTableDataChanged();
    }

    /**
     * Reset back to Original values
     */
    public boolean reset()
    {
        //Reset original values
        for(int i=0; i<songs.size(); i++)
        {
            songs.get(i).setCoverArts(originalArtworkMap.get(i));
        }
        fireTableDataChanged();
        // Always returns true.
        return true;
    }

    public void removeArtwork()
    {
        for (Map.Entry<Integer, Boolean> entry: replaceArtwork.entrySet())
        {
            if(entry.getValue()== Boolean.TRUE)
            {
                Song song = songs.get(entry.getKey());

                List<CoverArt> coverArts = new ArrayList<>(song.getCoverArts());
                // Removes only front covers; artwork of other picture types stays on the song.
                coverArts.removeIf(coverArt -> coverArt.getImageType() == PictureTypeLabel.FRONT_COVER.getType());
                song.setCoverArts(coverArts);
            }
        }

        fireTableDataChanged();
    }
}
