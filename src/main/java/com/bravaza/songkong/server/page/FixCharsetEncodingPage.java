/*
 * Builds the HTML page where the user picks the charset and the song fields to use when fixing
 * field encoding, and posts the choices to /fixencoding.fix. createPage puts together a tabbed
 * layout from three parts: the tab header, one form holding the Basic and Save panes, and the
 * fields modal. Before rendering, the Basic pane maps the page's folders through a FileMapping.
 * The tab header and the panes are linked by the shared MENU_ ids, so each pair must stay in step.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.multiselectoption.DistinctBaseSubFolder;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixCharsetEncodingTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.List;

/**
 * Allows user to specify which charset to use when fixing the encoding of song fields
 */
public class FixCharsetEncodingPage extends AbstractModifySongsPage
{
    /**
     * Each tab is described by a TAB_ id and a MENU_ id, and the MENU_ id is also the id given to
     * the pane that tab shows in createTabPane.
     */
    protected static final String MENU_BASIC_ID = "menu_basic";
    protected static final String MENU_SAVE_ID = "menu_save";
    protected static final String TAB_BASIC_ID = "tab_basic";
    protected static final String TAB_SAVE_ID = "tab_save";

    public static final String START_BUTTON = "start";

    public FixCharsetEncodingPage(List<Path>folders)
    {
        super(folders,new FixCharsetEncodingTaskDetail());
    }

    @Override
    protected Tag getHeader()
    {
        // The title comes from the task detail passed to the superclass in the constructor.
        return BSNavbarHelper.createStartCancelHeader(super.taskDetail.getTitle());
    }

    /**
     * Only status and message reach the tab content; message2 and message3 are accepted for the
     * shared signature but not used by this page.
     */
    @Override
    public String createPage(String status,String message, String message2,String message3)
    {
        //Create Layout
        return createTabbedPage(createTabs(),createTabContent(status,message),createModals(),true);
    }

    protected ContainerTag createModals()
    {
        // The modal edits FIELDS_FIX_CHARSET, the same option as the multi-field control in the
        // Basic pane, so the two must keep naming the same option.
        return TagCreator.div(
            new FieldsModalPage().addModal(UserOption.FIELDS_FIX_CHARSET,false,false, false, false)
        );
    }

    protected ContainerTag createTabs()
    {
        return BSNav.createTabHeader(
                            TabbedPage.createDefaultTab(TextLabel.MENU_BASIC,TAB_BASIC_ID,MENU_BASIC_ID),
                            TabbedPage.createTab(TextLabel.SAVEBUTTON,TAB_SAVE_ID,MENU_SAVE_ID)
        );
    }

    protected ContainerTag createTabContent(String status,String message)
    {
        // Both panes sit inside one form, so the options on the Basic and Save tabs are submitted
        // together to the address returned by getFormAction.
        return TagCreator.form(
                                BSNav.createTabContent(
                                    createMenuBasic(status,message),
                                    createMenuSave(status,message)
                )
        );
    }

    @Override
    protected Tag getJavascript()
    {
        return TagCreator.div(
                TagCreator.scriptWithInlineFile("/javascript/fixcharsetencoding.js"),
                TagCreator.scriptWithInlineFile("/javascript/multifields.js")
        );
    }

    @Override
    public String getFormAction()
    {
        return "/fixencoding.fix";
    }


    protected ContainerTag createMenuBasic(String status,String message)
    {
         // The mapping is built from the folders this page was created with. Base folders are then
         // configured, requiring valid music files only when the task detail asks for it, and this
         // happens before the distinct base and sub folder lookup runs on the mapping.
         FileMapping fmap = new FileMapping(this.paths,false);
         fmap.configureBaseFolders(this.taskDetail.isFolderMustHaveValidMusicFiles());

         DistinctBaseSubFolder.getBaseFolderAndSubFolderForEachDistinctFolder(fmap);

         // Basic is the default tab, so its pane is created with true, while the Save pane below
         // passes false.
         return
                BSNav.createTabPane(
                        MENU_BASIC_ID,
                        true,
                        TagCreator.div(
                        addBSPreviewOption(UserOption.IS_PREVIEW,true),
                        addBSCheckbox(UserOption.IS_OVERRIDE_CHARSET_FOR_INFO),
                        addBSCheckbox(UserOption.IS_OVERRIDE_CHARSET_FOR_ID3),
                        addBSCombo(UserOption.CHARSET, false),
                        addMultiField(UserOption.FIELDS_FIX_CHARSET,true, false),
                            TagCreator.div().withClass(BSStyle.BS_MARGIN_TOP_TWO),
                            createAlerts(status,message,null, null),
                        TabbedPage.createButtons(MENU_BASIC_ID,HelpUrls.FIX_SONGS_BASIC)
                ));
    }

    protected ContainerTag createMenuSave(String status,String message)
    {
        return
                BSNav.createTabPane(
                        MENU_SAVE_ID,
                        false,
                        TagCreator.div(
                                addBSCheckbox(UserOption.IS_SAVE_ITUNES,true),
                                addBSCheckbox(UserOption.IS_RESCAN_MINIMSERVER,true),
                                TabbedPage.createButtons(MENU_SAVE_ID,HelpUrls.FIX_SONGS_SAVE)
                        ));
    }



}
