/*
 * Builds the examples area of a script dialog and places it into a caller's GroupLayout: a
 * read-only four-row table, an edit button per example song plus a validate button, and two help
 * labels. The UpdateScripterExample listener re-runs the current script text against every example
 * song from FilenameMaskHelper. It refills the table with one row per changed field, or with an
 * error row when evaluation fails. The edit buttons and outside callers reach the refresh through
 * this same listener, so the table built by setupExample must exist before any refresh runs.
 */
package com.bravaza.songkong.ui.startdialog.preferences.scripter;

import com.bravaza.songkong.analyse.multiselectoption.HelpLabel;
import com.bravaza.songkong.analyse.multiselectoption.StandaloneHelpLabel;
import com.bravaza.songkong.analyse.scripter.OldNewValue;
import com.bravaza.songkong.analyse.scripter.ScriptProcessor;
import com.bravaza.songkong.laf.Colours;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.guielement.ErrorLabel;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMaskHelper;
import com.bravaza.songkong.ui.startdialog.preferences.MultiPropertiesDialog;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptException;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class ScripterExample
{
    /**
     * Sets the table's visible height in rows; with a row height of 16 pixels the viewport is 64
     * pixels tall.
     */
    public static final int NO_OF_TABLE_ROWS_TO_SHOW = 4;
    public static final int WIDTH_OF_EXAMPLE_COLUMN = 100;

    private JDialog owner;

    protected JTextArea scriptTextArea;

    protected ErrorLabel scriptError;

    protected Set<HelpLabel> elementsWithHelp;

    protected JScrollPane examplesTable;

    /**
     * Holds buttons to edit example songs
     */
    protected List<JComponent> exampleButtons = new ArrayList<JComponent>();

    /**
     * Label to left of example table
     */
    protected JLabel exampleLabel = new SongKongLabel(TextLabel.RENAME_FILENAME_EXAMPLE.getMsg());

    /**
     * Help label for the examples table
     */
    protected StandaloneHelpLabel tableHelp;

    /**
     * Help label for the Example buttons
     */
    protected StandaloneHelpLabel exampleHelp;

    /**
     * Focus listener that updates the examples
     */
    protected UpdateScripterExample use;

    /**
     * Constructor
     */
    public ScripterExample(JTextArea scriptTextArea, JDialog owner, ErrorLabel scriptError, Set<HelpLabel> elementsWithHelp)
    {
        this.scriptTextArea = scriptTextArea;
        this.owner = owner;
        this.scriptError = scriptError;
        this.elementsWithHelp = elementsWithHelp;
        // The table is built before the buttons, and the listener is created last; the button
        // handlers only read use when clicked, by which time it is set.
        setupExample();

        setupExampleButtons();
        use = new UpdateScripterExample();
    }



    public JScrollPane getExamplesTable()
    {
        return examplesTable;
    }


    /**
     * Setup  buttons to edit example songs
     *
     */
    public void setupExampleButtons()
    {
        // Buttons are numbered from 1 in the map's iteration order, the same counting
        // updateExamples uses for its row labels. With three songs this gives buttons 1 to 3 and
        // then the validate button, four components in all.
        Map<Path, ScripterExampleContainer> exampleSongs = FilenameMaskHelper.setupExamples();

        int i=1;
        for(final Map.Entry<Path,ScripterExampleContainer> next:exampleSongs.entrySet())
        {
            JButton button = new JButton(TextLabel.MENU_EDIT.getMsg() + " " + TextLabel.SCRIPTER_EXAMPLE.getMsg() + " " + i);
            button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MultiPropertiesDialog propertiesDialog = new MultiPropertiesDialog(owner, next.getKey(), InfoMessage.MSG_EXAMPLE_SONG_DATA.getMsg());
                    propertiesDialog.setVisible(true);
                    // Re-runs the script against the examples after the properties dialog's
                    // setVisible call returns; the listener ignores the null event.
                    use.focusLost(null);
                }
            });
            exampleButtons.add(button);
            i++;
        }
        JButton button = new JButton(TextLabel.SCRIPTER_VALIDATE_SCRIPT.getMsg());
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // It evaluates nothing itself: it only moves keyboard focus into the script area,
                // so validation happens through whatever focus handlers that area has.
                scriptTextArea.requestFocusInWindow();
            }
        });
        exampleButtons.add(button);
    }

    /**
     * Setup the example table
     */
    public void setupExample()
    {
        JTable table = new JTable(new DefaultTableModel(
                new Object[]{TextLabel.SCRIPTER_EXAMPLE.getMsg(), TextLabel.SCRIPTER_SCRIPT_FIELD.getMsg(), TextLabel.REPORT_ORIGINAL_VALUE.getMsg(), TextLabel.REPORT_NEW_VALUE.getMsg()}, 0));

        //Set width of example column (so not too wide)
        table.getColumnModel().getColumn(0).setMaxWidth(WIDTH_OF_EXAMPLE_COLUMN);
        table.getColumnModel().getColumn(0).setPreferredWidth(WIDTH_OF_EXAMPLE_COLUMN);

        // Disabling the table stops users selecting or editing the rows that updateExamples fills
        // in.
        table.setEnabled(false);
        table.setDefaultRenderer(Object.class, new CustomTableRenderer());

        int height = table.getRowHeight() * NO_OF_TABLE_ROWS_TO_SHOW;
        int width = 600;
        table.setPreferredScrollableViewportSize(new Dimension(width, height));

        examplesTable = new JScrollPane(table);
        examplesTable.setAlignmentX(Component.LEFT_ALIGNMENT);
        exampleHelp = new StandaloneHelpLabel(new SongKongHelpLabel(TextLabel.SCRIPTER_EXAMPLES_TOOLTIP.getMsg()));
        tableHelp = new StandaloneHelpLabel(new SongKongHelpLabel(TextLabel.SCRIPTER_TABLE_EXAMPLES_TOOLTIP.getMsg()));
        // A null set is allowed: the help labels are still created and laid out, but they are not
        // registered with the caller's help set.
        if(elementsWithHelp!=null)
        {
            elementsWithHelp.add(exampleHelp);
            elementsWithHelp.add(tableHelp);
        }
    }

    /**
     * Custom Render that allows rendering of failed script in red
     */
    public static class CustomTableRenderer extends DefaultTableCellRenderer
    {
        /**
         * Read once from a fresh JTable and shared by every renderer instance.
         */
        private static Color defaultFontColor = new JTable().getForeground();

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column)
        {
            // The superclass reuses one component for all cells, so the colour is set on both
            // branches below; setting only red would leave later ordinary cells red. Column 1
            // always holds a String from updateExamples, which the cast relies on.
            Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);

            //Render script error messages in red
            if (column == 1 && ((String) value).matches(TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg() + ".*"))
                c.setForeground(Colours.getErrorColour());
            else
                c.setForeground(defaultFontColor);

            return c;
        }
    }

    public UpdateScripterExample getFocusListener()
    {
        return use;
    }
    /**
     * Update Examples
     * <p/>
     * Listener so when focus changes the examples are updated
     * <p/>
     */
    public class UpdateScripterExample extends FocusAdapter
    {
        /**
         * Leaves the table as it was when the script is empty or there are no example songs.
         * Otherwise it clears all rows and the error label and rebuilds them for every example.
         */
        private void updateExamples()
        {
            //No point doing anything if script isnt filled in
            if(scriptTextArea.getText().isEmpty())
            {
                return;
            }
            Map<Path, ScripterExampleContainer> exampleSongs = FilenameMaskHelper.setupExamples();

            if (exampleSongs.size() > 0)
            {
                JTable tableChanges = (JTable) examplesTable.getViewport().getView();
                DefaultTableModel dtm = (DefaultTableModel) tableChanges.getModel();
                dtm.setRowCount(0);

                scriptError.setText("");
                // i counts examples, not rows, so labels stay in step with the edit buttons even
                // when an example adds no rows or several.
                int i = 0;
                for(Map.Entry<Path, ScripterExampleContainer> next:exampleSongs.entrySet())
                {
                    try
                    {
                        Map<String, OldNewValue> mapResult = new ScriptProcessor().evaluateScriptExample(scriptTextArea.getText(), next.getValue());
                        for (Map.Entry<String, OldNewValue> mapEntry : mapResult.entrySet())
                        {
                            //Only add lines to explain what will change
                            if (!mapEntry.getValue().getOldValue().equals(mapEntry.getValue().getNewValue()))
                            {
                                // Unchanged fields are dropped. If the script alters two fields of
                                // the second example it adds two rows labelled with the example
                                // label and 2, and an example with no changes adds none.
                                dtm.addRow(new Object[]{TextLabel.SCRIPTER_EXAMPLE.getMsg() + " " + (i+1), mapEntry.getKey(), mapEntry.getValue().getOldValue(), mapEntry.getValue().getNewValue()});
                            }
                        }
                        i++;
                    }
                    catch (ScriptException se)
                    {
                        // Adds one error row per failing example, with the cause's message in the
                        // original-value column. The loop then moves on to the next example, and
                        // the error label stays set if any example failed.
                        dtm.addRow(new Object[]{TextLabel.SCRIPTER_EXAMPLE.getMsg() + " " + (i+1), TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg(), se.getCause().getMessage(),"" });
                        scriptError.setText(TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg());
                        i++;
                    }
                }
            }
        }
        /**
         * Both focus changes refresh and the event is never read, which is why callers can pass
         * null to force an update.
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

    /**
     * Add example label, buttons and table to the horizontal layout
     */
    public void addToHorizontal(GroupLayout layout, GroupLayout.ParallelGroup hpMaster, GroupLayout.ParallelGroup hpLabels, GroupLayout.ParallelGroup hpCombos, GroupLayout.ParallelGroup hpButtons)
    {
        // The label goes in the labels column, and the buttons, in one row with related gaps, go
        // in the combos column; the table and both help labels span the full width.
        hpLabels.addComponent(exampleLabel);
        GroupLayout.SequentialGroup  hs = layout.createSequentialGroup();
        for(JComponent next:exampleButtons)
        {
            hs.addComponent(next).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        }
        hpCombos.addGroup(hs);
        hpMaster.addComponent(getExamplesTable());
        hpMaster.addComponent(exampleHelp.getHelpLabel());
        hpMaster.addComponent(tableHelp.getHelpLabel());

    }
    /**
     * GroupLayout needs each component on both axes, so this must be called for the same layout as
     * addToHorizontal. The label and buttons share a baseline row, and the table is fixed at its
     * preferred size so it stays four rows tall.
     */
    public void addToVertical(GroupLayout layout,GroupLayout.SequentialGroup vsMaster)
    {
        GroupLayout.ParallelGroup vp = layout.createBaselineGroup(true, true);
        vp.addComponent(exampleLabel);
        for (int i = 0; i < exampleButtons.size(); i++)
        {
            vp.addComponent(exampleButtons.get(i));
        }
        vsMaster.addGroup(vp);
        vsMaster.addComponent(exampleHelp.getHelpLabel());
        vsMaster.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vsMaster.addComponent(getExamplesTable(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vsMaster.addComponent(tableHelp.getHelpLabel());
    }

}
