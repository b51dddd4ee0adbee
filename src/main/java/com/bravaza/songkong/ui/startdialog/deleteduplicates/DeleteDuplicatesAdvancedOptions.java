/*
 * Options panel for reordering two preference lists used when deleting duplicates: deletion
 * criteria and preferred audio formats. The constructor fills each list from UserPreferences and
 * wires up/down buttons that swap the selected entry with its neighbour through swapElements. It
 * then lays out labels, scroll panes and buttons with GroupLayout. saveChanges writes each list
 * back by index and calls init on PreferredDeletionCriteria and AudioFormatQuality afterwards.
 * restoreFactoryDefaults overwrites the current entries in place with the default preferences.
 */
package com.bravaza.songkong.ui.startdialog.deleteduplicates;

import com.bravaza.songkong.analyse.filename.AudioFormatQuality;
import com.bravaza.songkong.analyse.filename.DeletionCriteria;
import com.bravaza.songkong.analyse.filename.PreferredDeletionCriteria;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.DeleteCriteraRenderer;
import com.bravaza.songkong.ui.guielement.FixedSizeButton;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.guielement.StripedListRenderer;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songkong.util.Platform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

class DeleteDuplicatesAdvancedOptions extends OptionsPanel
{
    /**
     * Controls for the deletion criteria list; the two buttons move its selected entry.
     */
    private JLabel preferredDeletionCriteriaLabel;
    private JList preferredDeletionCriteriaList;
    private JScrollPane preferredDeletionCriteriaScroll;
    private JButton        deletionCriteriaUpButton    = new FixedSizeButton(TextLabel.UPBUTTON.getMsg());
    private JButton        deletionCriteriaDownButton      = new FixedSizeButton(TextLabel.DOWNBUTTON.getMsg());

    /**
     * Controls for the preferred format list; upButton and downButton act only on this list.
     */
    private JLabel preferredFormatLabel;
    private JList preferredFormatList;
    private JScrollPane preferredFormatScroll;
    private JButton        upButton                    = new FixedSizeButton(TextLabel.UPBUTTON.getMsg());
    private JButton        downButton                  = new FixedSizeButton(TextLabel.DOWNBUTTON.getMsg());

    /**
     * Moves the selected entry of the given list one place up and keeps it selected, so repeated
     * clicks keep moving the same item.
     */
    final class UpButtonListener implements ActionListener
    {
        private JList list;

        public UpButtonListener(JList list)
        {
            this.list = list;
        }

        public final void actionPerformed(ActionEvent e)
        {
            int indexOfSelected = list.getSelectedIndex();
            // Index 0 is already at the top, and -1 means nothing is selected, so both cases do
            // nothing.
            if (indexOfSelected > 0)
            {
                swapElements(list,indexOfSelected, indexOfSelected - 1);
                indexOfSelected--;
                list.setSelectedIndex(indexOfSelected);
                list.updateUI();
            }
        }
    }

    /**
     * Moves the selected entry of the given list one place down and keeps it selected.
     */
    final class DownButtonListener implements ActionListener
    {
        private JList list;

        public DownButtonListener(JList list)
        {
            this.list = list;
        }

        public final void actionPerformed(ActionEvent e)
        {
            int indexOfSelected = list.getSelectedIndex();
            // Does nothing when there is no selection (-1) or the last entry is selected. For
            // example, with 4 entries only indexes 0 to 2 can move down.
            if (indexOfSelected >= 0 && indexOfSelected < list.getModel().getSize() - 1)
            {
                swapElements(list,indexOfSelected, indexOfSelected + 1);
                indexOfSelected++;
                list.setSelectedIndex(indexOfSelected);
                list.updateUI();
            }
        }
    }

    /**
     * Swap two elements on a list.
     *
     * @param pos1    position of one element
     * @param pos2    position of other element
     */
    private void swapElements(JList list, int pos1, int pos2)
    {
        // The cast holds for both lists because the constructor builds each one on a
        // DefaultListModel.
        DefaultListModel listModel = (DefaultListModel) list.getModel();
        Object tmp = listModel.get(pos1);
        listModel.set(pos1, listModel.get(pos2));
        listModel.set(pos2, tmp);
    }

    public DeleteDuplicatesAdvancedOptions(AbstractTaskDetail taskDetail)
    {
        super(taskDetail);

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        GroupLayout.SequentialGroup  hs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup  hs2 = layout.createSequentialGroup();
        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();

        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup vs2 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup vs3 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup vs4 = layout.createSequentialGroup();
        GroupLayout.ParallelGroup   vp1 = layout.createBaselineGroup(true,true);
        GroupLayout.ParallelGroup   vp2 = layout.createBaselineGroup(true,true);
        GroupLayout.ParallelGroup   vp9 = layout.createBaselineGroup(true,true);
        GroupLayout.ParallelGroup   vp4 = layout.createBaselineGroup(true,true);
        GroupLayout.ParallelGroup   vp5 = layout.createBaselineGroup(true,true);
        GroupLayout.ParallelGroup   vp6 = layout.createBaselineGroup(true,true);


        //Delete Criteria List
        EnumSet<DeletionCriteria> usedCriteria = EnumSet.noneOf(DeletionCriteria.class);
        // The criteria list is built from the saved order first. The EnumSet drops repeated saved
        // names, and on Unix any criterion not supported on Linux is left out.
        this.preferredDeletionCriteriaLabel = new SongKongLabel(UserOption.DELETE_CRITERIA.getLabelMsg());
        DefaultListModel<DeletionCriteria> deletionCriteriaModel = new DefaultListModel<DeletionCriteria>();
        for(int count=0; count< DeletionCriteria.values().length;count++)
        {
            String criteria = UserPreferences.getInstance().getPreferredDeletionCriteria(count);
            if(criteria!=null)
            {
                // valueOf throws IllegalArgumentException if a saved name matches no
                // DeletionCriteria constant.
                DeletionCriteria dc = DeletionCriteria.valueOf(criteria);
                if(!usedCriteria.contains(dc))
                {
                    // The criterion is marked as used before the Unix check, so a skipped
                    // criterion is also never added twice.
                    usedCriteria.add(dc);
                    if(Platform.isUnix() && !dc.isLinuxSupported())
                    {
                        continue;
                    }
                    deletionCriteriaModel.addElement(dc);
                }
            }
        }
        //User may not have this in their user preferences
        if(deletionCriteriaModel.getSize()<DeletionCriteria.values().length)
        {
            for (DeletionCriteria next : DeletionCriteria.values())
            {
                if (!deletionCriteriaModel.contains(next))
                {
                    if(Platform.isUnix() && !next.isLinuxSupported())
                    {
                        continue;
                    }
                    deletionCriteriaModel.addElement(next);
                }
            }
        }
        preferredDeletionCriteriaList = new JList(deletionCriteriaModel);
        preferredDeletionCriteriaList.setCellRenderer(new DeleteCriteraRenderer());
        preferredDeletionCriteriaScroll = new JScrollPane(preferredDeletionCriteriaList);
        deletionCriteriaUpButton.addActionListener(new UpButtonListener(preferredDeletionCriteriaList));
        deletionCriteriaDownButton.addActionListener(new DownButtonListener(preferredDeletionCriteriaList));
        preferredDeletionCriteriaLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.DELETE_CRITERIA.getTooltipMsg()));
        preferredDeletionCriteriaList.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.DELETE_CRITERIA.getTooltipMsg()));
        // The visible row count equals the number of entries, so the whole criteria list is sized
        // to show without scrolling.
        preferredDeletionCriteriaList.setVisibleRowCount(deletionCriteriaModel.getSize());

        //Format List
        this.preferredFormatLabel = new SongKongLabel(TextLabel.DELETE_DUPLICATES_PREFERRED_FORMAT.getMsg());
        DefaultListModel<String> audioFormatModel = new DefaultListModel<String>();
        // Reads saved formats by index and stops at the first missing one. At most
        // AudioFormat.values().length - 1 entries are read.
        for(int count=0; count< AudioFormat.values().length-1;count++)
        {
            String fmt = UserPreferences.getInstance().getDeletePreferredAudioFormat(count);
            if(fmt==null)
            {
                break;
            }
            // Each saved suffix is passed through getFormatForSuffix and stored as that format's
            // file suffix. The list therefore holds suffix strings, not AudioFormat values.
            audioFormatModel.addElement(AudioFormat.getFormatForSuffix(fmt).getFileSuffix());
        }
        preferredFormatList = new JList(audioFormatModel);
        preferredFormatList.setCellRenderer(new StripedListRenderer());
        preferredFormatScroll = new JScrollPane(preferredFormatList);
        upButton.addActionListener(new UpButtonListener(preferredFormatList));
        downButton.addActionListener(new DownButtonListener(preferredFormatList));
        preferredFormatLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.DELETE_DUPLICATES_PREFERRED_FORMAT_TOOLTIP.getMsg()));
        preferredFormatList.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.DELETE_DUPLICATES_PREFERRED_FORMAT_TOOLTIP.getMsg()));
        // The preferred height fits one row fewer than the model holds.
        preferredFormatList.setVisibleRowCount(audioFormatModel.getSize()-1);
        // Horizontal layout: one column holds both labels and both scroll panes, and a second
        // column, after a related gap, holds all four buttons. The up and down buttons therefore
        // line up with each other.
        hp1.addComponent(preferredFormatLabel)
            .addComponent(preferredDeletionCriteriaLabel)
            .addComponent(preferredFormatScroll)
            .addComponent(preferredDeletionCriteriaScroll)
            ;

        hp2.addComponent(upButton)
                .addComponent(deletionCriteriaUpButton);
        hp2.addComponent(downButton)
                .addComponent(deletionCriteriaDownButton);

        hs2.addGroup(hp1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(hp2);

        hs1.addContainerGap().addGroup(hs2).addContainerGap();
        layout.setHorizontalGroup(hs1);

        // Vertical layout: the criteria label, then its scroll pane beside its up/down stack, then
        // an unrelated gap. The format label and its scroll pane with buttons follow in the same
        // pattern.
        vp1.addComponent(preferredDeletionCriteriaLabel);
        vp5.addComponent(preferredDeletionCriteriaScroll);
        vs2.addComponent(deletionCriteriaUpButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deletionCriteriaDownButton);
        vp9.addGroup(vp5).addGroup(vs2);

        vp2.addComponent(preferredFormatLabel);
        vp6.addComponent(preferredFormatScroll);
        vs3.addComponent(upButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(downButton);
        vp4.addGroup(vp6).addGroup(vs3);


        vs4.addGroup(vp1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(vp9)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(vp2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(vp4);
        vs1.addContainerGap();
        vs1.addGroup(vs4);
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);

        // The finished inner panel is passed to the superclass wrapper rather than added directly.
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Left empty, so resetting does not change either list.
     */
    public void reset()
    {
    }

    /**
     * Overwrites formats in place by index with the default preferences, stopping at the first
     * missing default. setElementAt needs the model to already hold at least as many entries as
     * there are defaults.
     */
    public void restoreFactoryDefaults()
    {
        DefaultListModel<String> audioFormatModel = (DefaultListModel<String>) preferredFormatList.getModel();
        for(int count=0; count< AudioFormat.values().length;count++)
        {
            String fmt = UserPreferences.getInstance().getDefaultDeletePreferredAudioFormat(count);
            if(fmt==null)
            {
                break;
            }
            audioFormatModel.setElementAt(AudioFormat.getFormatForSuffix(fmt).getFileSuffix(), count);
        }

        DefaultListModel<DeletionCriteria> preferredDeletionCriteriaListModel = (DefaultListModel<DeletionCriteria>) preferredDeletionCriteriaList.getModel();
        // pos counts only the criteria actually written, so skipped ones leave no gap. For
        // example, if the second default is unsupported on Unix, the third default is written to
        // position 1. Entries past the last written position keep their current values.
        int pos = 0;
        for(int count=0; count< DeletionCriteria.values().length;count++)
        {
            String criteria = UserPreferences.getInstance().getDefaultPreferredDeletionCriteria(count);
            if(criteria==null)
            {
                break;
            }
            DeletionCriteria dc = DeletionCriteria.valueOf(criteria);
            if(Platform.isUnix() && !dc.isLinuxSupported())
            {
                continue;
            }
            preferredDeletionCriteriaListModel.setElementAt(dc, pos++);
        }
    }

    /**
     * Stores each criterion's enum name and each format suffix under its list position. Each init
     * call comes only after all of its list has been written. Always returns true.
     */
    public boolean saveChanges()
    {
        //Delete Criteria
        for(int i=0;i<preferredDeletionCriteriaList.getModel().getSize();i++)
        {
            UserPreferences.getInstance().setPreferredDeletionCriteria(i,((DeletionCriteria) preferredDeletionCriteriaList.getModel().getElementAt(i)).name());
        }
        PreferredDeletionCriteria.getInstanceOf().init();

        //Format
        for(int i=0;i<preferredFormatList.getModel().getSize();i++)
        {
            UserPreferences.getInstance().setDeletePreferredAudioFormat(i,(String)preferredFormatList.getModel().getElementAt(i));
        }
        AudioFormatQuality.getInstanceOf().init();

        return true;
    }

    /**
     * Help page URL for this panel, taken from HelpUrls.DELETE_DUPLICATES_ADVANCED.
     */
    public String getInfoHelpUrl()
    {
        return HelpUrls.DELETE_DUPLICATES_ADVANCED.getUrl();
    }
 }
