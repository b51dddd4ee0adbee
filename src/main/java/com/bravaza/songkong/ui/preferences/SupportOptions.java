/*
 * Builds the support preferences panel. It has two rows with a button to view the user log or the
 * debug log, and two combos that choose the general and IO debug levels, each row followed by its
 * help label. Each combo starts at the index LogLevelOptions gives for the level stored in
 * GeneralPreferences. saveChanges maps the selected index back through LogLevelOptions.values(),
 * stores that Level's int value, saves the settings and then reconfigures the logger levels. Combo
 * index and LogLevelOptions order must therefore match in both directions.
 */
package com.bravaza.songkong.ui.preferences;

import com.bravaza.songkong.analyse.multiselectoption.ComboLabel;
import com.bravaza.songkong.analyse.multiselectoption.LogLevelOptions;
import com.bravaza.songkong.analyse.multiselectoption.StandaloneHelpLabel;
import com.bravaza.songkong.analyse.multiselectoption.ViewFileButtonLabel;
import com.bravaza.songkong.logging.StandardLogging;
import com.bravaza.songkong.logging.StandardLoggingUpdater;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Display support options
 */
public class SupportOptions extends OptionsPanel
{
    /**
     * Debug options/actions
     */
    private ViewFileButtonLabel viewUserLog;
    /**
     * Button that opens the debug log file; the user log field above works the same way on the
     * user log file.
     */
    private ViewFileButtonLabel viewDebugLog;
    /**
     * Combo for the general debug level; ioDebugLevel below is the same for IO.
     */
    private ComboLabel debugLevel;
    private ComboLabel ioDebugLevel;

    //Helps
    private StandaloneHelpLabel debugHelpLabel = new StandaloneHelpLabel(new SongKongHelpLabel(UserOption.DEBUG_LEVEL
            .getTooltipMsg()));
    private StandaloneHelpLabel ioHelpLabel = new StandaloneHelpLabel(new SongKongHelpLabel(UserOption.DEBUG_IOLEVEL
            .getTooltipMsg()));
    /**
     * Owner dialog, passed to both log viewers.
     */
    private SizeConstrainedDialog sfsd;

    public SupportOptions(SizeConstrainedDialog sfsd)
    {
        this.sfsd = sfsd;
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // Log file paths come from StandardLogging's static files, so each button always shows the
        // file currently configured there.
        viewUserLog = new ViewFileButtonLabel(StandardLogging.userLogFile.toPath(), StandardLogging.SONGKONG_USER_LOG, InfoMessage.MSG_SONGKONG_USER_LOG_TOOLTIP.getMsg(), sfsd);
        viewDebugLog = new ViewFileButtonLabel(StandardLogging.debugLogFile.toPath(), StandardLogging.SONGKONG_DEBUG_LOG, InfoMessage.MSG_SONGKONG_DEBUG_LOG_TOOLTIP.getMsg(), sfsd);
        // The stored int level is turned into a combo index; saveChanges performs the reverse
        // mapping.
        debugLevel =  OptionsPanel.userOptionCombo(UserOption.DEBUG_LEVEL, LogLevelOptions.getIndexForLevel(GeneralPreferences.getInstance().getDebugLevel()));
        ioDebugLevel = OptionsPanel.userOptionCombo(UserOption.DEBUG_IOLEVEL, LogLevelOptions.getIndexForLevel(GeneralPreferences.getInstance().getIoDebugLevel()));

        addElementToHelp(viewUserLog);
        addElementToHelp(viewDebugLog);
        addElementToHelp(debugHelpLabel);
        addElementToHelp(ioHelpLabel);

        addVertical(layout);
        addHorizontal(layout);

        super.wrapContentsPanel(innerPanel);
    }

    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp3 = layout.createParallelGroup();

        // First column: the two log labels and the two combo labels.
        GroupLayout.ParallelGroup buttonSequenceGroup = addHorizontal(layout,
        viewUserLog.getLabel(),viewDebugLog.getLabel(),
            debugLevel.getLabel(),ioDebugLevel.getLabel());

        // Second column: the two view buttons and the two combos, in the same order, so that each
        // pairs with the label at the same position.
        GroupLayout.ParallelGroup comboSequenceGroup = addHorizontal(layout,
                viewUserLog.getButton(),viewDebugLog.getButton(),
                    debugLevel.getCombo(), ioDebugLevel.getCombo());

        // addHorizontalPairs puts the label column and the control column side by side.
        hs2.addGroup(addHorizontalPairs(layout, buttonSequenceGroup, comboSequenceGroup));

        // Help labels go in their own parallel group, so they start at the left edge under the
        // paired columns instead of inside either column.
        hp3.addComponent(viewUserLog.getHelpLabel());
        hp3.addComponent(viewDebugLog.getHelpLabel());
        hp3.addComponent(debugHelpLabel.getHelpLabel());
        hp3.addComponent(ioHelpLabel.getHelpLabel());
        // The paired columns and the help column are stacked in one parallel group, framed by
        // container gaps on either side.
        hp1.addGroup(hs2);
        hp1.addGroup(hp3);
        hs1.addContainerGap();
        hs1.addGroup(hp1);
        hs1.addContainerGap();
        layout.setHorizontalGroup(hs1);
    }

    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        vs1.addContainerGap();

        // Each control row is followed at once by its help label, so vertically every help text
        // sits under the option it describes.
        addToMainVertical(layout,vs1,viewUserLog.getLabel(),viewUserLog.getButton());
        addToMainVertical(vs1, viewUserLog.getHelpLabel());

        addToMainVertical(layout,vs1,viewDebugLog.getLabel(),viewDebugLog.getButton());
        addToMainVertical(vs1, viewDebugLog.getHelpLabel());

        addToMainVertical(layout,vs1,debugLevel);
        addToMainVertical(vs1, debugHelpLabel.getHelpLabel());

        addToMainVertical(layout,vs1,ioDebugLevel);
        addToMainVertical(vs1, ioHelpLabel.getHelpLabel());

        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);
    }

    @Override
    public boolean saveChanges()
    {
        // The selected index picks a LogLevelOptions constant, whose Level is stored as an int,
        // e.g. Level.INFO is stored as 800. This needs a selection: an index of -1 would throw.
        GeneralPreferences.getInstance().setDebugLevel(
         LogLevelOptions.values()[debugLevel.getCombo().getSelectedIndex()]
                 .getLevel().intValue());

        GeneralPreferences.getInstance().setIoDebugLevel(
            LogLevelOptions.values()[ioDebugLevel.getCombo().getSelectedIndex()]
                .getLevel().intValue());

        // Preferences are written before the loggers are reconfigured.
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
        //Need to update program logging based upon new preference
        (new StandardLoggingUpdater()).configureLoggerLevels();
        // No validation here, so saving this panel always succeeds.
        return true;
    }
    
    public String getInfoHelpUrl()
    {
        return HelpUrls.PREFERENCES_SUPPORT.getUrl();
    }

    public void updateHelpLabels()
    {
        // Re-reads all four tooltip messages, so every help label shows its current text.
        viewUserLog.getHelpLabel().setLabel(InfoMessage.MSG_SONGKONG_USER_LOG_TOOLTIP.getMsg());
        viewDebugLog.getHelpLabel().setLabel(InfoMessage.MSG_SONGKONG_DEBUG_LOG_TOOLTIP.getMsg());
        debugHelpLabel.getHelpLabel().setLabel(UserOption.DEBUG_LEVEL.getTooltipMsg());
        ioHelpLabel.getHelpLabel().setLabel(UserOption.DEBUG_IOLEVEL.getTooltipMsg());
    }
}
