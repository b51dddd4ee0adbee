/*
 * Builds the Save tab of the preferences dialog, binding each widget to a UserOption: two combos,
 * a MINIMSERVER_URL text field, an AcoustID user key field with get and check buttons, and two
 * checkboxes. The constructor creates every widget, registers them for help toggling, and lays
 * them out vertically then horizontally. The music-app checkbox is always created but only
 * registered and laid out on macOS or Windows. saveChanges writes every widget's value back,
 * persists general preferences and returns true, so this tab never halts the dialog's OK sequence.
 */
package com.bravaza.songkong.ui.preferences;

import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndTwoButtonsAndHelp;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.InfoMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.LaunchBrowser;
import com.bravaza.songkong.util.Platform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class SaveOptions extends OptionsPanel
{
    private ComboAndHelp id3v2;

    private ComboAndHelp vorbisAlbumArtist;

    private TextFieldAndHelp minimserver;

    private TextFieldAndTwoButtonsAndHelp acoustidUserKey;

    private CheckboxAndHelp isSaveChangesToItunesCheckbox;

    private CheckboxAndHelp isUseID3AppleMusicGroupingCheckbox;

    public SaveOptions()
    {
        JPanel innerPanel = new JPanel();

        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        this.id3v2 = new ComboAndHelp(UserOption.COMBO_ID3_SAVEVERSION, false);
        this.vorbisAlbumArtist = new ComboAndHelp(UserOption.COMBO_VORBIS_ALBUMARTIST, false);

        this.minimserver = new TextFieldAndHelp(30, UserOption.MINIMSERVER_URL);

        this.acoustidUserKey = new TextFieldAndTwoButtonsAndHelp(30, UserOption.ACOUSTID_USER_KEY);

        this.acoustidUserKey.getButton1().setText(TextLabel.ACOUSTID_USER_KEY_GET.getMsg());
        // Opens the AcoustID API key page in the browser; a failure is logged as severe and
        // otherwise ignored.
        this.acoustidUserKey.getButton1().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                try
                {
                    LaunchBrowser.openURL("https://acoustid.org/api-key");
                }
                catch (IOException ex)
                {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        });
        this.acoustidUserKey.getButton2().setText(TextLabel.ACOUSTID_USER_KEY_CHECK.getMsg());
        this.acoustidUserKey.getButton2().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Only an empty field counts as missing; a key made only of spaces has a length
                // above zero and goes on to the validity check.
                if(acoustidUserKey.getTextField().getText().length() == 0)
                {
                    ErrorMessagePopupDisplayer err = new ErrorMessagePopupDisplayer(TextLabel.ACOUSTID_NO_USER_KEY.getMsg(), TextLabel.ACOUSTID_CHECK_KEY_CHECK.getMsg());
                    err.display();
                }
                else
                {
                    // The field text is read again for each message and substituted into the
                    // message template with String.format, so the popup names exactly the key that
                    // was checked.
                    boolean result = AcoustId.isValidAcoustidUser(acoustidUserKey.getTextField().getText());
                    if(result == false)
                    {
                        ErrorMessagePopupDisplayer err = new ErrorMessagePopupDisplayer(String.format(TextLabel.ACOUSTID_USER_KEY_INVALID.getMsg(), acoustidUserKey.getTextField().getText()), TextLabel.ACOUSTID_CHECK_KEY_CHECK.getMsg());
                        err.display();
                    }
                    else
                    {
                        InfoMessagePopupDisplayer info = new InfoMessagePopupDisplayer(String.format(TextLabel.ACOUSTID_USER_KEY_VALID.getMsg(), acoustidUserKey.getTextField().getText()), TextLabel.ACOUSTID_CHECK_KEY_CHECK.getMsg());
                        info.display();
                    }
                }

            }
        });

        this.isUseID3AppleMusicGroupingCheckbox = new CheckboxAndHelp(UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING);

        // The config decides which option backs this one checkbox, either UPDATE_MUSIC_APP or
        // UPDATE_ITUNES; updateHelpLabels repeats the same test so the help text matches the
        // option chosen here.
        if(SongKong.songKong.config.isMacosMusicSupported())
        {
            this.isSaveChangesToItunesCheckbox = new CheckboxAndHelp(UserOption.UPDATE_MUSIC_APP);
        }
        else
        {
            this.isSaveChangesToItunesCheckbox = new CheckboxAndHelp(UserOption.UPDATE_ITUNES);
        }

        this.addElementToHelp(this.id3v2);
        this.addElementToHelp(this.vorbisAlbumArtist);
        this.addElementToHelp(this.minimserver);
        this.addElementToHelp(this.acoustidUserKey);
        this.addElementToHelp(this.isUseID3AppleMusicGroupingCheckbox);
        // This platform test is repeated in addHorizontal and addVertical, and the three must
        // agree, since GroupLayout requires each component it lays out to appear on both axes.
        if(Platform.isOSXOrWindows())
        {
            this.addElementToHelp(this.isSaveChangesToItunesCheckbox);
        }

        addVertical(layout);
        addHorizontal(layout);

        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Horizontal layout, populate
     *
     * @param layout
     */
    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        GroupLayout.SequentialGroup hs = layout.createSequentialGroup();

        // The four field-style widgets go into one group built by addHorizontalFieldAndLabel,
        // while each checkbox gets its own group from addHorizontalCheckbox.
        hpMaster.addGroup(this.addHorizontalFieldAndLabel(
                layout,
                this.id3v2,
                this.vorbisAlbumArtist,
                this.minimserver,
                this.acoustidUserKey
        ));
        hpMaster.addGroup(this.addHorizontalCheckbox(
                layout,
                this.isUseID3AppleMusicGroupingCheckbox
        ));

        if(Platform.isOSXOrWindows())
        {
            hpMaster.addGroup(this.addHorizontalCheckbox(
                    layout,
                    this.isSaveChangesToItunesCheckbox
            ));
        }
        // The help group lists the same widgets that were laid out, so the music-app checkbox is
        // included only on the platforms where it was added above.
        if(Platform.isOSXOrWindows())
        {
            GroupLayout.ParallelGroup help = addHorizontalHelp(
                    layout,
                    this.id3v2 ,
                    this.vorbisAlbumArtist,
                    this.minimserver,
                    this.acoustidUserKey ,
                    this.isUseID3AppleMusicGroupingCheckbox,
                    this.isSaveChangesToItunesCheckbox);
            hpMaster.addGroup(help);
        }
        else
        {
            GroupLayout.ParallelGroup help = addHorizontalHelp(
                    layout,
                    this.id3v2,
                    this.vorbisAlbumArtist,
                    this.minimserver,
                    this.acoustidUserKey,
                    this.isUseID3AppleMusicGroupingCheckbox);
            hpMaster.addGroup(help);
        }


        hs.addContainerGap();
        hs.addGroup(hpMaster);

        hs.addContainerGap();
        layout.setHorizontalGroup(hs);
    }

    /**
     * Vertical layout, populate
     *
     * @param layout
     */
    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs = layout.createSequentialGroup();

        vs.addContainerGap();
        this.addToMainVertical(layout, vs, this.id3v2);
        this.addToMainVertical(layout, vs, this.vorbisAlbumArtist);
        this.addToMainVertical(layout, vs, this.minimserver);
        // The key row holds its label, field and both buttons side by side, so it uses the
        // component overload; its help label then gets its own row through the two-argument
        // overload.
        this.addToMainVertical(layout, vs, this.acoustidUserKey.getLabel(), this.acoustidUserKey.getTextField(), this.acoustidUserKey.getButton1(), this.acoustidUserKey.getButton2());
        this.addToMainVertical(vs, this.acoustidUserKey.getHelpLabel());
        this.addToMainVertical(layout, vs, this.isUseID3AppleMusicGroupingCheckbox);

        if(Platform.isOSXOrWindows())
        {
            this.addToMainVertical(layout, vs, this.isSaveChangesToItunesCheckbox);
        }

        vs.addContainerGap();
        layout.setVerticalGroup(vs);
    }

    /**
     * Left empty, so restoring defaults leaves every widget on this tab as it is.
     */
    @Override
    public void restoreFactoryDefaults()
    {

    }

    @Override
    public boolean saveChanges()
    {
        // Each widget writes its own value first and the preferences are then persisted, so this
        // tab's values are stored even if a later tab stops the OK sequence. The music-app
        // checkbox is saved on every platform, which works because the constructor always creates
        // it.
        this.id3v2.saveChanges();
        this.vorbisAlbumArtist.saveChanges();
        this.minimserver.saveChanges();
        this.acoustidUserKey.saveChanges();
        this.isSaveChangesToItunesCheckbox.saveChanges();
        this.isUseID3AppleMusicGroupingCheckbox.saveChanges();
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
        return true;
    }

    @Override
    public String getInfoHelpUrl()
    {
        return HelpUrls.PREFERENCES_SAVE.getUrl();
    }

    @Override
    public void updateHelpLabels()
    {
        this.id3v2.getHelpLabel().setLabel(UserOption.COMBO_ID3_SAVEVERSION.getTooltipMsg());
        this.vorbisAlbumArtist.getHelpLabel().setLabel(UserOption.COMBO_VORBIS_ALBUMARTIST.getTooltipMsg());
        this.minimserver.getHelpLabel().setLabel(UserOption.MINIMSERVER_URL.getTooltipMsg());
        this.acoustidUserKey.getHelpLabel().setLabel(UserOption.ACOUSTID_USER_KEY.getTooltipMsg());
        this.isUseID3AppleMusicGroupingCheckbox.getHelpLabel().setLabel(UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING.getTooltipMsg());
        // Chosen with the same config test as in the constructor, so the help text matches the
        // option the checkbox was built with.
        UserOption itunesOption = SongKong.songKong.config.isMacosMusicSupported() ? UserOption.UPDATE_MUSIC_APP : UserOption.UPDATE_ITUNES;
        this.isSaveChangesToItunesCheckbox.getHelpLabel().setLabel(itunesOption.getTooltipMsg());
    }
}
