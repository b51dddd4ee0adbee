/*
 * One tab of the edit-songs dialog: a help label, an optional copy-first-row button and a table of
 * the given songs. The tab key selects the columns and help text from EditSongsConfig. The button
 * copies row 0 into all later rows through CopyRow1Listener, which shares the table's
 * EditSongsTableModel. The table is sized to its full preferred size with no scroll bars, and the
 * audio tab is shown disabled. Edits live only in the model, so saveChanges writes nothing and
 * restoreFactoryDefaults resets the model.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.analyse.editsongs.EditSongsConfig;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.HelpLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.swing.SongKongTable;
import com.bravaza.songkong.ui.swing.SongKongTableColumnModel;
import com.bravaza.songkong.ui.swing.SongKongTableScrollPane;
import com.bravaza.songkong.util.DesktopHtml;
import com.bravaza.songlayer.Song;

import java.awt.Dimension;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumnModel;

public class EditSongsTab extends OptionsPanel
{
    /**
     * What Type of tab are we writing
     */
    protected String tabKey;

    /**
     * Our Table
     */
    protected JTable table;


    /**
     * Allow the tab to exist in the app but do nothing
     */
    public EditSongsTab()
    {}


    /**
     * Composite section
     *
     * @param key   type of tab control
     * @param songs songs to edit
     */
    public EditSongsTab(String key, List<Song> songs)
    {
        this.tabKey = key;


        JPanel       innerPanel = new JPanel();

        // 1. Create Layout GroupLayout Manager
        GroupLayout	 layout		    = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // 2. Create Groups
        GroupLayout.SequentialGroup hs1        = layout.createSequentialGroup();
        GroupLayout.ParallelGroup   hp1        = layout.createParallelGroup();
        GroupLayout.SequentialGroup vs1        = layout.createSequentialGroup();

        //Create Label
        //Default
        String helpText = TextLabel.EDITSONG_HELP.getMsg();
        // Falls back to the generic edit help when the key has no tab-specific text.
        if(EditSongsConfig.getTabHelp().get(key) != null)
        {
            helpText = EditSongsConfig.getTabHelp().get(key).getMsg();
        }
        JLabel      help                = new HelpLabel(DesktopHtml.wrapHtmlText4(helpText));
        help.setPreferredSize(new Dimension(200, 5));

        //Create Table Model
        EditSongsTableModel tm = new EditSongsTableModel(EditSongsConfig.getTabMapping().get(key), songs);

        //Create Columns
        TableColumnModel tcm = new SongKongTableColumnModel(EditSongsConfig.getTabMapping().get(key));
        // The model and the column model are both built from the same tab mapping entry for the
        // key.
        table = new EditSongsTable();
        table.setModel(tm);
        table.setColumnModel(tcm);

        // 5. Allow cells to be selected
        table.setRowSelectionAllowed(true);
        // Enabling both row and column selection lets single cells be selected.
        table.setColumnSelectionAllowed(true);
        ((SongKongTable)table).setFocus();

        //Audio tab is read only
        if(key.equals("menu_audio"))
        {
            // The audio tab is shown but disabled, so its cells cannot be edited.
            table.setEnabled(false);
        }

        //Prevents vertical scroll bar
        Dimension viewportSize = new Dimension(table.getPreferredSize().width, table.getPreferredSize().height);
        // The viewport is the table's whole preferred size, taken after model and columns are set,
        // so every row fits and no scroll bar is needed.
        table.setPreferredScrollableViewportSize(viewportSize);
        JScrollPane scroll = new SongKongTableScrollPane(table,
                 ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        //Create Buttons
        JButton copyRow1Button      = new JButton( TextLabel.EDITSONG_COPYFULLROW1.getMsg());
        // The listener writes into the same model the table shows, so copied values appear at
        // once.
        copyRow1Button.addActionListener(new CopyRow1Listener(tm));
        copyRow1Button.setToolTipText(TextLabel.EDITSONG_COPYFULLROW1_TOOLTIP.getMsg());

        //Help
        hp1.addComponent(help);

        //CopyRowButton
        if(!key.equals("menu_filename") && 			!key.equals("menu_filename"))
        {
            // The filename tab gets no copy-row button. The vertical check below must use the same
            // condition so that the button is in both layout axes or in neither.
            hp1.addComponent(copyRow1Button);
        }

        hp1.addComponent(scroll);
        // Horizontally, one parallel column holds help, button and table between container gaps.
        hs1  	.addContainerGap()
                .addGroup(hp1)
                .addContainerGap();
        layout.setHorizontalGroup(hs1);

        vs1.addContainerGap().addComponent(help)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        if(!key.equals("menu_filename"))
        {
            vs1.addComponent(copyRow1Button);
        }

        // The scroll pane is fixed at its preferred size so it does not stretch vertically.
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scroll,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap();

        layout.setVerticalGroup(vs1);

        //Wrap our components
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Restore factory defaults
     */
    @Override
    public void restoreFactoryDefaults()
    {
        // Needs the table built by the keyed constructor. Resetting the model is the whole
        // restore, and the table shows the change through it.
        EditSongsTableModel model = (EditSongsTableModel)table.getModel();
        model.reset();
    }

    /**
     * Nothing to save
     */
    @Override
    public boolean saveChanges()
    {
        // Edits are held in the table model, so there is nothing to write here.
        return true;
    }

    /**
     * @return help url
     */
    @Override
    public String getInfoHelpUrl()
    {
        return HelpUrls.EDIT_SONGS.getUrl();
    }
}
