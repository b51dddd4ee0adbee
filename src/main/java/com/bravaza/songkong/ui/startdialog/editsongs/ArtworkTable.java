package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.ui.guielement.StripedBooleanRenderer;
import com.bravaza.songkong.ui.swing.SongKongTable;
import com.bravaza.songlayer.CoverImage;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

/**
 * Table for when editing artwork
 */
public class ArtworkTable extends SongKongTable
{
    /**
     * Registers the cover image renderer and sets up selection
     */
    public ArtworkTable()
    {
        //Register these renderer only for this table
        setDefaultRenderer(CoverImage.class, new CoverImageCellRenderer());

        //We dont use a table in the normal way so we turn off column selection
        setColumnSelectionAllowed(false);
        setCellSelectionEnabled(true);
        // Only one cell can be selected at a time.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        //First column is just to provide row labels
        if(column==0)
        {
            // Column 0 always uses the row label renderer, whatever the column class.
            return TableRowLabelRenderer.getInstanceOf();
        }
        else
        {
            TableCellRenderer tcr = super.getCellRenderer(row, column);
            return tcr;
        }
    }

    /**
     * Render boolean class as a checkbox
     *
     * @param columnClass
     */
    public TableCellRenderer getDefaultRenderer(Class<?> columnClass)
    {
        if (columnClass == Boolean.class)
        {
            // Creates a new renderer on every call instead of sharing one.
            return new StripedBooleanRenderer();
        }
        return super.getDefaultRenderer(columnClass);
    }



}
