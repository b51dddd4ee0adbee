/*
 * Builds the main window as the GUI start does and checks it: the menu titles in bar order and the
 * number of Tasks entries. Separately, pasting into the edit songs table must change the genre but
 * not the compilation flag. Both tests are skipped on a headless display.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.cmdline.ProgramStart;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.editsongs.EditSongsTable;
import com.bravaza.songkong.ui.startdialog.editsongs.EditSongsTableModel;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import org.junit.jupiter.api.Test;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The GUI start builds the main window as guiStart does behind the licence check: menus with
 * every task, and the toolbar.
 */
public class MainWindowStartTest
{
    @Test
    public void mainWindowHasItsMenusAndTasks() throws Exception
    {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, run under xvfb-run");
        ProgramStart.behindLicenceCheck();
        SongKong.mainWindow = new MainWindow();
        SongKong.mainWindow.setupScreen();

        assertTrue(SongKong.mainWindow.frame.isShowing());
        JMenuBar bar = SongKong.mainWindow.frame.getJMenuBar();
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < bar.getMenuCount(); i++)
        {
            menus.add(bar.getMenu(i).getText());
        }
        // Menus are compared by their localised TextLabel text, so the order of the bar matters.
        assertEquals(List.of(TextLabel.MENU_FILE.getMsg(), TextLabel.MENU_TASKS.getMsg(), TextLabel.MENU_REPORTS.getMsg(),
                TextLabel.MENU_ADMIN.getMsg(), TextLabel.MENU_HELP.getMsg()), menus);
        // eleven tasks, match/edit/add, apply preview and undo, with two separators
        assertEquals(18, bar.getMenu(1).getItemCount());
    }

    @Test
    public void pastingTextInEditSongsLeavesTheTickedCells() throws Exception
    {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, run under xvfb-run");
        Song song = new Song();
        song.setField(SongFieldKey.IS_COMPILATION, "1");
        SwingUtilities.invokeAndWait(() ->
        {
            // The table is built and pasted into on the event thread, and invokeAndWait returns
            // only after the paste, so the assertions below see its result.
            EditSongsTable table = new EditSongsTable();
            // The LinkedHashSet keeps the field order GENRE then IS_COMPILATION for the model.
            table.setModel(new EditSongsTableModel(
                    new LinkedHashSet<>(List.of(SongFieldName.GENRE, SongFieldName.IS_COMPILATION)), List.of(song)));
            table.setRowSelectionInterval(0, 0);
            // Row 0 and columns 1 to 2 are selected, and the clipboard is filled before the
            // table's paste action reads it.
            table.setColumnSelectionInterval(1, 2);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Rock"), null);
            table.getActionMap().get("paste").actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "paste"));
        });

        assertEquals("Rock", song.getFieldValueOrEmptyString(SongFieldKey.GENRE));
        // The compilation value stays "1" although "Rock" was pasted over the whole selection.
        assertEquals("1", song.getFieldValueOrEmptyString(SongFieldKey.IS_COMPILATION));
    }
}
