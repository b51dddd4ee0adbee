/*
 * Previews a file-name mask against sample songs in a read-only two-column table, one row per
 * example, showing either the formatted output or an error text. setupExample builds the table
 * inside a scroll pane and creates two help labels. The inner listener rebuilds the rows each time
 * the script text area gains or loses focus. It reads the text area and writes the table and the
 * shared error label. Each failing example also sets that error label, so the dialog can show that
 * the mask is failing.
 */
package com.bravaza.songkong.ui.startdialog.preferences.mask;

import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.analyse.multiselectoption.HelpLabel;
import com.bravaza.songkong.analyse.multiselectoption.StandaloneHelpLabel;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.guielement.ErrorLabel;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMaskHelper;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterExample;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterExampleContainer;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.script.ScriptException;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

public class MaskExample extends ScripterExample
{
    /**
     * Used as both the maximum and the preferred width of the first column, so the label column
     * stays narrow and the output column gets the rest of the width.
     */
    public static final int WIDTH_OF_EXAMPLE_COLUMN = 100;

    public MaskExample(JTextArea scriptTextArea, JDialog owner, ErrorLabel scriptError, Set<HelpLabel> elementsWithHelp)
    {
        super(scriptTextArea, owner, scriptError, elementsWithHelp);
        // Set after the superclass constructor returns; getFocusListener hands out this same
        // instance on every call.
        use = new UpdateScripterExample();
    }

    @Override
    public void setupExample()
    {
        // The model starts with no rows. Its columns are the example label and the mask output,
        // and rows are added only by updateExamples.
        DefaultTableModel dtm = new DefaultTableModel(new Object[]{
                TextLabel.SCRIPTER_EXAMPLE.getMsg(),
                TextLabel.RENAMEFILENAME_RENAMEMASK_C1.getMsg()}, 0);
        JTable table = new JTable(dtm);
        // Disabling the table stops the user from editing or selecting cells, so the model
        // reflects only the last evaluation.
        table.setEnabled(false);
        table.setDefaultRenderer(Object.class, new CustomTableRenderer());
        table.getColumnModel().getColumn(0).setMaxWidth(WIDTH_OF_EXAMPLE_COLUMN);
        table.getColumnModel().getColumn(0).setPreferredWidth(WIDTH_OF_EXAMPLE_COLUMN);

        // The viewport is sized to show four rows, e.g. a 16-pixel row height gives a 600 by 64
        // pixel view; any further rows scroll.
        int height = table.getRowHeight()*4;
        int width = 600;
        table.setPreferredScrollableViewportSize(new Dimension(width,height));

        examplesTable = new JScrollPane(table);
        examplesTable.setAlignmentX(Component.LEFT_ALIGNMENT);
        exampleHelp  = new StandaloneHelpLabel(new SongKongHelpLabel(TextLabel.SCRIPTER_EXAMPLES_TOOLTIP.getMsg()));
        tableHelp    = new StandaloneHelpLabel(new SongKongHelpLabel(TextLabel.SCRIPTER_TABLE_EXAMPLES_TOOLTIP.getMsg()));

        //If elementsWithHelp is null were displaying stand alone so dont add
        if(elementsWithHelp!=null)
        {
            elementsWithHelp.add(exampleHelp);
            elementsWithHelp.add(tableHelp);
        }
    }

    @Override
    public ScripterExample.UpdateScripterExample getFocusListener()
    {
        return use;
    }
    
    public class UpdateScripterExample extends ScripterExample.UpdateScripterExample
    {
        /**
         * Update the example panes to reflect latest changes (called on focus events)
         *
         */
        private void updateExamples()
        {
            // With an empty script nothing is refreshed: the table rows and the error label keep
            // whatever the last update left.
            if(scriptTextArea.getText().isEmpty())
            {
                return;
            }

            Map<Path,ScripterExampleContainer> exampleSongs = FilenameMaskHelper.setupExamples();
            // When there are no example songs the table is also left unchanged.
            if(exampleSongs.size()>0)
            {
                int i = 0;
                JTable tableChanges = (JTable) examplesTable.getViewport().getView();
                DefaultTableModel dtm = (DefaultTableModel) tableChanges.getModel();
                // Old rows and any earlier error text are cleared before rebuilding, so results
                // from a previous mask do not remain visible.
                dtm.setRowCount(0);
                scriptError.setText("");
                // Rows follow the map's iteration order. i gives 1-based numbering and is
                // incremented on every path, so the third entry is labelled "<example> 3" whatever
                // happened to the first two.
                for(Map.Entry<Path,ScripterExampleContainer> next: exampleSongs.entrySet())
                {
                    try
                    {
                        String output = FileNameFormatter.getInstance().formatFromMaskForExamples(scriptTextArea.getText(),next.getValue());
                        // An empty result is treated as an error: the row shows the
                        // blank-evaluation message and the error label is set, as for a thrown
                        // failure.
                        if(output.length()==0)
                        {
                            dtm.addRow(new Object[]
                                    {
                                            TextLabel.SCRIPTER_EXAMPLE.getMsg() + " " + (i + 1),
                                            TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg()+":"+InfoMessage.MSG_EVALUATION_CANNOT_BE_BLANK.getMsg(),
                                            "",
                                    });
                            scriptError.setText(TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg());
                            i++;
                        }
                        else
                        {
                            dtm.addRow(new Object[]
                                    {
                                            TextLabel.SCRIPTER_EXAMPLE.getMsg() + " " + (i + 1),
                                            output,
                                    });
                            i++;
                        }
                    }
                    catch(ScriptException se)
                    {   //A Script execution error
                        // The text shown comes from the exception's cause, not from the
                        // ScriptException itself.
                        dtm.addRow(new Object[]
                                {
                                        TextLabel.SCRIPTER_EXAMPLE.getMsg() + " " + (i + 1),
                                        TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg()+":"+se.getCause().getMessage(),
                                        "",
                                });
                        scriptError.setText(TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg());
                        i++;
                    }
                    catch (Exception ex)
                    {   MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
                        // Any other failure is logged at SEVERE first, then shown in the row with
                        // the exception's own message.
                        dtm.addRow(new Object[]
                                {
                                        TextLabel.SCRIPTER_EXAMPLE.getMsg() + " " + (i + 1),
                                        TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg()+":"+ex.getMessage(),
                                        "",
                                });
                        scriptError.setText(TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg());
                        i++;
                    }
                }
            }
        }

        /**
         * The refresh runs on both focus loss and focus gain, so the preview is recomputed after
         * the user edits the mask and again when they return to it.
         */
        @Override
        public void focusLost(FocusEvent e)
        {
            updateExamples();
        }

        @Override
        public void focusGained(FocusEvent e)
        {
            updateExamples();
        }
    }
}
