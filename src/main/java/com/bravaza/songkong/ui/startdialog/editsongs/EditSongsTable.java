/*
 * Shows song fields in an editable grid whose cell rectangles can be copied, pasted and cleared
 * from a right-click menu or keys, while a double-click edits one cell in a dialog. Copy puts the
 * selected values, row by row, as one list in a CellTransferable on the system clipboard. Paste
 * repeats that list across the selection, or writes plain clipboard text into each selected
 * non-Boolean cell. All writes go through the table's setValueAt. A header right-click builds
 * column-wide actions given the model column index and the EditSongsTableModel, and
 * setColumnWidths sizes columns from the rows present when it is called.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.guielement.StripedBooleanRenderer;
import com.bravaza.songkong.ui.swing.SongKongTable;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.SongFieldKey;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class EditSongsTable extends SongKongTable
{
    /**
     * The maximum width of a column, has to have decent size so we can display a sensible
     * proportion of the data
     */
    private static final int MAX_WIDTH_FOR_ONE_COLUMN = 200;

    public EditSongsTable()
    {
        // The listener keeps the header it is attached to so it can reach the table and column
        // model from a click position.
        getTableHeader().addMouseListener(new TableHeaderListener(getTableHeader()));

        // Cell selection lets copy, paste and delete act on any rectangle of cells; each action
        // walks the selected rows crossed with the selected columns.
        setCellSelectionEnabled(true);
        // Mapping F2 to "none" stops F2 from starting an inline edit, and Enter is bound to
        // "startEditing" in its place.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
            "none");
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            "startEditing");
        // Columns whose class resolves to Object use the text-field editor, while Boolean columns
        // still find JTable's own Boolean editor first.
        setDefaultEditor(Object.class, new TextFieldCellEditor());


        // One popup menu is shared by every right-click in the table body, and the same action
        // objects go into the action map so keys and menu run identical code.
        final JPopupMenu pm = new JPopupMenu();

        try
        {
            final CopyAction copy = new CopyAction(this);
            final PasteAction paste = new PasteAction(this);
            final DeleteAction delete = new DeleteAction(this);

            copy.setEnabled(true);
            paste.setEnabled(true);
            delete.setEnabled(true);

            pm.add(copy);
            pm.add(paste);
            pm.add(delete);

            // Registering under "copy" and "paste" replaces the actions that JTable's standard
            // copy and paste key bindings look up, so those keys also run these actions.
            getActionMap().put("copy", copy);
            getActionMap().put("paste", paste);
            getActionMap().put("delete",delete);
        }
        catch (IllegalArgumentException iae)
        {
            // If building an action fails, the error is logged and the table is still constructed,
            // but the popup may hold fewer items.
            MainWindow.logger.log(Level.SEVERE, iae.getMessage(), iae);
        }


        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // A left double-click opens the cell in a dialog; consuming the event and
                // returning keeps the popup check from also running for this press.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount()==2)
                {
                    editCellInPopup(e);
                    e.consume();

                    return;
                }


                // The popup trigger is tested on both press and release because platforms report
                // it on different ones.
                if (e.isPopupTrigger())
                {
                    // The selection is adjusted before the menu appears so the chosen action has
                    // cells to act on.
                    highlightCells(e);
                    doPopup(e);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    highlightCells(e);
                    doPopup(e);
                }
            }

            protected void doPopup(MouseEvent e)
            {
                pm.show(e.getComponent(), e.getX(), e.getY());
            }

            protected void highlightCells(MouseEvent e)
            {
                JTable table = (JTable)e.getSource();
                // An existing selection is kept even when the click lies outside it, so a
                // multi-cell selection survives a right-click; only with no selected row or column
                // is the cell under the pointer selected.
                if ((table.getSelectedRows().length == 0) || (table.getSelectedColumns().length == 0))
                {
                    Point point = e.getPoint();
                    int row = table.rowAtPoint(point);
                    int col = table.columnAtPoint(point);
                    table.setRowSelectionInterval(row,row);
                    table.setColumnSelectionInterval(col,col);
                }
            }
        });

    }

    /**
     * Clears each selected cell: Boolean columns get false and all others an empty string, written
     * through the table's setValueAt so the model sees the change.
     */
    class DeleteAction extends AbstractAction
    {
        private JTable table;

        public DeleteAction(JTable table)
        {
            this.table = table;
            putValue(Action.NAME, TextLabel.DELETEBUTTON.getMsg());

            // The modifier is the platform's menu shortcut key, so the accelerator is Ctrl+D on
            // most systems and Command+D on macOS.
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {

            // getSelectedRows and getSelectedColumns are the outer table's, which is the same
            // table passed in by the constructor; both give view indices, as getColumnClass and
            // setValueAt expect.
            for (int row : getSelectedRows())
            {
                for (int col : getSelectedColumns())
                {
                    if(table.getColumnClass(col)==Boolean.class)
                    {
                        table.setValueAt(Boolean.FALSE, row, col);
                    }
                    else
                    {
                        table.setValueAt("", row, col);
                    }
                }
            }
        }
    }

    /**
     * Collects selected values row by row into one flat list: rows 0 and 1 with columns 2 and 3
     * give [r0c2, r0c3, r1c2, r1c3]. The objects themselves are kept, so Boolean cells stay
     * Boolean for paste to tell apart.
     */
    class CopyAction extends AbstractAction
    {
        private JTable table;

        public CopyAction(JTable table)
        {
            this.table = table;
            this.putValue(Action.NAME, TextLabel.COPYBUTTON.getMsg());
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }

        public void actionPerformed(ActionEvent e)
        {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();

            List<Object> data = new ArrayList<Object>();
            for (int row : getSelectedRows())
            {
                for (int col : getSelectedColumns())
                {
                    data.add(table.getValueAt(row, col));
                }
            }
            // A null owner means no callback when another program later replaces the clipboard
            // contents.
            cb.setContents(new CellTransferable(data), null);
        }
    }

    class PasteAction extends AbstractAction
    {
        private JTable table;

        public PasteAction(JTable tbl)
        {
            this.putValue(Action.NAME, TextLabel.PASTEBUTTON.getMsg());
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            table = tbl;
        }

        public void actionPerformed(ActionEvent evt)
        {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Values copied from this table arrive as the object list and are preferred over plain
            // text.
            if (cb.isDataFlavorAvailable(CellTransferable.CELL_DATA_FLAVOR))
            {
                try
                {
                    // i indexes the copied list across the whole selection, so values are laid
                    // down in the same row-by-row order they were copied in.
                    int i =0;
                    List<Object> values = (List<Object>) cb.getData(CellTransferable.CELL_DATA_FLAVOR);
                    for (int row : getSelectedRows())
                    {
                        for (int col : getSelectedColumns())
                        {
                            //Roll around repeatedly if more cells selected than values copied
                            if(i>=values.size())
                            {
                                // Restarting at 0 tiles the copied values: two copied values a and
                                // b pasted into five text cells give a, b, a, b, a.
                                i=0;
                            }
                            // In a Boolean column only a Boolean value is written, and i advances
                            // only when it is, so a text value at that position waits for the next
                            // non-Boolean cell.
                            if(table.getColumnClass(col)==Boolean.class)
                            {
                                if(values.get(i) instanceof Boolean)
                                {
                                    table.setValueAt(values.get(i), row, col);
                                    i++;
                                }
                            }
                            else
                            {
                                if(values.get(i) instanceof Boolean)
                                {
                                    // A copied checkbox pasted into a text column becomes the text
                                    // "true" or "false".
                                    table.setValueAt(((Boolean)values.get(i)).toString(), row, col);
                                }
                                else
                                {
                                    table.setValueAt(values.get(i), row, col);
                                }
                                i++;

                            }
                        }
                    }
                }
                catch (UnsupportedFlavorException | IOException ex)
                {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
            else if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) //This may be in cell as well
            {
                try
                {
                    // Plain text is written unchanged into every selected cell, except Boolean
                    // columns, which accept only Boolean values and are left unchanged.
                    String data = (String)cb.getData(DataFlavor.stringFlavor);
                    for (int row : getSelectedRows())
                    {
                        for (int col : getSelectedColumns())
                        {
                            if(table.getColumnClass(col)!=Boolean.class)
                            {
                                table.setValueAt(data, row, col);
                            }
                        }
                    }
                }
                catch (UnsupportedFlavorException | IOException ex)
                {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Wraps one object, here the list built by CopyAction, and offers it only under
     * CELL_DATA_FLAVOR, so anything copied from this table takes PasteAction's first branch.
     */
    public static class CellTransferable implements Transferable
    {
        /**
         * The representation class is Object so any value, including the list, can be carried; the
         * second argument is the flavor's human-readable name.
         */
        public static final DataFlavor CELL_DATA_FLAVOR = new DataFlavor(Object.class, "application/x-cell-value");
        private Object cellValue;

        public CellTransferable(Object cellValue)
        {
            this.cellValue = cellValue;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[] { CELL_DATA_FLAVOR };
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return CELL_DATA_FLAVOR.equals(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
        {
            // Asking for any other flavor, such as plain text, raises UnsupportedFlavorException
            // instead of returning the value.
            if (!isDataFlavorSupported(flavor))
            {
                throw new UnsupportedFlavorException(flavor);
            }
            return cellValue;
        }
    }


    /**
     * Customise Column Header
     */
    class TableHeaderListener extends MouseAdapter
    {
        /* Header */
        JTableHeader header;

        // set Header member variable with header
        public TableHeaderListener(JTableHeader header)
        {
            this.header = header;
        }

        // check for mousepressed or mousereleased events and call
        // maybeShowPopup() method to validate and show Headerpopup menu
        public void mousePressed(MouseEvent e)
        {
            // The popup trigger is tested on press on macOS and Unix, and on release on Windows.
            // For any other platform no header popup is shown.
            if(Platform.getPlatform() == Platform.OS_MACOS || Platform.getPlatform() == Platform.OS_UNIX)
            {
                maybeShowPopup(e);
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            if (Platform.isWindows())
            {
                maybeShowPopup(e);
            }
        }

        private void maybeShowPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                // The x position gives a view column, turned into a model index because the
                // actions and getColumnField work on model columns, which differ from view columns
                // once columns are reordered.
                int viewColumnIndex = header.getColumnModel().getColumnIndexAtX(e.getPoint().x);
                int modelColumnIndex = header.getTable().convertColumnIndexToModel(
                    viewColumnIndex);
                // getColumnField subtracts one for the number column, so model column 3 maps to
                // the third field in the list.
                SongFieldName sfn = ((EditSongsTableModel)header.getTable().getModel()).getColumnField(
                    modelColumnIndex);
                // Read-only fields get no header menu at all.
                if (sfn.getSongFieldKey().isEditable())
                {
                    JPopupMenu popup = new JPopupMenu();
                    popup.add(new CopyRow1Action(modelColumnIndex,
                        ((EditSongsTableModel) header.getTable().getModel())));
                    popup.add(new ClearColumnAction(modelColumnIndex, header.getTable(), ((EditSongsTableModel) header.getTable().getModel())));
                    // Numbering in sequence is offered only for the track and movement number
                    // columns.
                    if(sfn.getSongFieldKey()==SongFieldKey.TRACK || sfn.getSongFieldKey()==SongFieldKey.MOVEMENT_NO)
                    {
                        popup.addSeparator();
                        popup.add(new SetSequenceAction(modelColumnIndex, header.getTable(), ((EditSongsTableModel) header.getTable().getModel())));
                    }
                    // Boolean columns are left out of find and replace; this check passes the view
                    // index because JTable.getColumnClass expects one.
                    if(header.getTable().getColumnClass(viewColumnIndex)!=Boolean.class)
                    {
                        popup.addSeparator();
                        popup.add(new FindReplaceColumnAction(modelColumnIndex, header.getTable(), ((EditSongsTableModel) header.getTable().getModel())));
                    }
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }

            }
        }
    }

    /**
     * Set the width of the columns
     */
    public void setColumnWidths()
    {
        // Auto resize is turned off so the preferred widths below are used as they are, and the
        // table widens instead of squeezing columns to fit.
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        for (int column = 0; column < this.getColumnCount(); column++)
        {
            TableColumn tableColumn = this.getColumnModel().getColumn(column);
            Object value = tableColumn.getHeaderValue();
            TableCellRenderer renderer = tableColumn.getHeaderRenderer();
            if (renderer == null)
            {
                renderer = this.getTableHeader().getDefaultRenderer();
            }
            // The header's rendered width is the starting minimum; with no rows it is used as it
            // is, even above the cap.
            Component c = renderer.getTableCellRendererComponent(this, value,
                false, false, -1, column);
            int preferredWidth = c.getPreferredSize().width;
            for (int row = 0; row < this.getRowCount(); row++)
            {
                TableCellRenderer cellRenderer = this.getCellRenderer(row, column);
                // prepareRenderer loads the cell's value into the renderer so its preferred size
                // reflects the real text, and intercell spacing is added as a gap.
                c = this.prepareRenderer(cellRenderer, row, column);
                int width = c.getPreferredSize().width
                    + this.getIntercellSpacing().width;
                preferredWidth = Math.max(preferredWidth, width);

                // Once the cap is reached the remaining rows are skipped: a header of 80 and rows
                // measuring 120 then 250 give 120, then 200, and the loop stops.
                if (preferredWidth >= MAX_WIDTH_FOR_ONE_COLUMN)
                {
                    preferredWidth = MAX_WIDTH_FOR_ONE_COLUMN;
                    break;
                }
            }
            tableColumn.setPreferredWidth(preferredWidth);
        }
    }


    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        //Number column
        if(column ==0)
        {
            // The index here is a view index; view column 0, the row number column, always uses
            // the shared row label renderer.
            return TableRowLabelRenderer.getInstanceOf();
        }
        else
        {
            return super.getCellRenderer(row, column);
        }
    }

    @Override
    public TableCellRenderer getDefaultRenderer(Class<?> columnClass)
    {
        if(columnClass==Boolean.class)
        {
            // Boolean columns get a new striped renderer on each lookup in place of JTable's
            // default checkbox renderer.
            return new StripedBooleanRenderer();
        }
        else
        {
            return super.getDefaultRenderer(columnClass);
        }
    }


    private void editCellInPopup(MouseEvent e)
    {
        // *****************************************************
        // get the coordinates of the cell under the mouse
        // *****************************************************

        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());

        // A click outside any row or column gives -1, and non-editable cells such as the number
        // column are ignored.
        if ((row < 0) || (column < 0)){return;}
        if(!isCellEditable(row,column)){return;}

        //Uses a checkbox renderer so dont go into text editor
        if(this.getColumnClass(column)==Boolean.class){return;}


        // *****************************************************
        // make this the current cell
        // *****************************************************
        this.setRowSelectionInterval(row, row);
        // The clicked cell becomes the only selection so it stays highlighted while the dialog is
        // open.
        this.setColumnSelectionInterval(column, column);

        // *****************************************************
        // see if we need to stop an edit in progress
        // *****************************************************
        if (this.isEditing())
        {
            TableCellEditor cellEditor = this.getCellEditor();
            // Any inline edit is cancelled and its text discarded, so only the dialog's value is
            // written to the cell.
            cellEditor.cancelCellEditing();
        }

        //Get the current value of the cell
        Object currentObject = this.getValueAt(row, column);

        // A null cell value becomes an empty string, and the column header text becomes the field
        // name passed to the dialog.
        String currentValue = (currentObject == null) ? "" : currentObject.toString();
        Object header = this.getColumnModel().getColumn(column).getHeaderValue();
        String fieldName = (header == null) ? "" : header.toString();
        String newValue = EditTextDialog.showEditor(
                SwingUtilities.getWindowAncestor(this), fieldName,currentValue);

        // Show the new value to the user as long as they didn't cancel out
        if (newValue != null)
        {
            setValueAt(newValue, row, column);
        }
    }
}
