package com.bravaza.songkong.ui.startdialog.editsongs;

import com.google.common.collect.ArrayTable;
import com.google.common.collect.Table;
import com.bravaza.songkong.text.SongFieldDataType;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * <p/>
 * This is the Model used to represent the data to be displayed on the Edit Songs Dialog
 * <p/>
 */
public class EditSongsTableModel extends AbstractTableModel
{

    /**
     * Column names are "#" followed by each field name, in the order of fields.
     */
    private List<String> columnNames = new ArrayList<String>();

    //Store the original value of each field edited for each song
    private Table<Song, SongFieldName, String> edits = null;

    /**
     * The list is kept by reference, so edits change the caller's Song objects directly.
     */
    private List<Song> songs;

    /**
     * List of fields (table also includes one additional column for number)
     */
    private List<SongFieldName> fields;

    /**
     * Create
     *
     * @param fields
     * @param songs
     */
    public EditSongsTableModel(Set<SongFieldName> fields, List<Song> songs)
    {
        // The set's iteration order fixes the column order. Table column n maps to fields.get(n -
        // 1).
        this.fields = new ArrayList<SongFieldName>(fields);
        this.songs = songs;
        if (songs.size() > 0)
        {
            // Every cell starts as null, meaning "not edited yet". Guava's ArrayTable rejects a
            // case where exactly one key set is empty, hence the guard when there are no songs.
            // Duplicate songs in the list also make it throw.
            edits = ArrayTable.create(songs, fields);
        }

        for (Song song : songs)
        {
            // A song with no new filename shows its current one, so the FILENAME column is never
            // blank at the start.
            if (song.getNewFilename() == null)
            {
                song.setNewFilename(song.getFilename());
            }
        }

        columnNames.add("#");
        for(SongFieldName next:fields)
        {
            columnNames.add(next.getName());
        }
    }

    public SongFieldName getColumnField(int column)
    {
        return fields.get(column-1);
    }

    @Override
    public String getColumnName(int column)
    {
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
        return fields.size() + 1;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        //Number
        if(column==0)
        {
            return row +1 ;
        }
        else
        {
            SongFieldName sfn = fields.get(column - 1);
            Song song = songs.get(row);
            if (sfn.getSongFieldKey() == SongFieldKey.FILENAME)
            {
                return song.getNewFilename();
            }
            else
            {
                if(sfn.getDataType()== SongFieldDataType.BOOLEAN)
                {
                    // Only the stored value "1" reads as true. An empty or any other value shows
                    // as unticked.
                    if(song.getFieldValueOrEmptyString(sfn.getSongFieldKey()).equals("1"))
                    {
                        return Boolean.TRUE;
                    }
                    else
                    {
                        return Boolean.FALSE;
                    }
                }
                else
                {
                    return song.getFieldValueTripleSemiColonSeparatedOrEmptyString(sfn.getSongFieldKey());
                }
            }
        }
    }

    /**
     * Called when a cell is edited, if this is the first time that field has been edited we will record it with
     * the original value
     *
     * @param val
     * @param row
     * @param column
     */
    public void setValueAt(Object val, int row, int column)
    {
        SongFieldName sfn = fields.get(column - 1);
        Song song = songs.get(row);
        // Only the first edit of a cell records the original. Reset therefore always returns to
        // the value from before any edit.
        if(edits.get(song, sfn)==null)
        {
            edits.put(song,sfn,sfn.getSongFieldKey() == SongFieldKey.FILENAME
                    ? song.getNewFilename()
                    : song.getFieldValueOrEmptyString(sfn.getSongFieldKey()));
        }
        if (sfn.getSongFieldKey() == SongFieldKey.FILENAME)
        {
            song.setNewFilename((String) val);
        }
        else
        {
            if(sfn.getDataType()== SongFieldDataType.BOOLEAN)
            {
                // Any value other than the Boolean.TRUE constant stores "0".
                if(val==Boolean.TRUE)
                {
                    song.setField(sfn.getSongFieldKey(), "1");
                }
                else
                {
                    song.setField(sfn.getSongFieldKey(), "0");
                }
            }
            else
            {
                // Each ";;;" in the text is stored as a single \0 character. For example, "A;;;B"
                // becomes "A\0B".
                song.setField(sfn.getSongFieldKey(), ((String)val).replace(";;;","\0"));
            }
        }
        fireTableCellUpdated(row, column);
    }


    @Override
    public Class getColumnClass(int columnIndex)
    {
        if(columnIndex==0)
        {
            return Integer.class;
        }
        else
        {
            SongFieldName sfn = fields.get(columnIndex - 1);
            if(sfn.getDataType()==SongFieldDataType.BOOLEAN)
            {
                return Boolean.class;
            }
            else
            {
                return super.getColumnClass(columnIndex);
            }
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        //First column is row heading number
        if(columnIndex==0)
        {
            return false;
        }
        else
        {
            SongFieldName sfn = fields.get(columnIndex - 1);
            return sfn.getSongFieldKey().isEditable();
        }
    }

    /**
     * Reset table to original values
     */
    public boolean reset()
    {

        // edits is not cleared, so a later reset restores the same originals again. With no
        // songs there is no edits table and nothing to restore.
        if (edits == null)
        {
            return true;
        }
        for (Table.Cell<Song, SongFieldName, String> cell : edits.cellSet())
        {
            if (cell.getValue() != null)
            {
                SongFieldName sfn = cell.getColumnKey();
                if (sfn.getSongFieldKey() == SongFieldKey.FILENAME)
                {
                    (cell.getRowKey()).setNewFilename(cell.getValue());
                }
                else
                {
                    (cell.getRowKey()).setField(cell.getColumnKey().getSongFieldKey(), cell.getValue());
                }

            }
        }
        fireTableDataChanged();
        return true;
    }
}
