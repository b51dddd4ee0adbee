/*
 * Renders the profile selection step that comes before the task named by actionNameRoot. It looks
 * up that task's details, lists the profiles found for it, and makes one profile current before
 * the page is built. createPage defaults the current profile to the first one found and switches
 * UserPreferences to it. It then builds a card with alerts, the profile selector with clone,
 * rename and delete buttons, an optional preview option, and submit buttons. The form posts to
 * actionNameRoot + ".go", but the start button overrides this with ".gonow". The dialogs, the
 * select and selectprofile.js all receive actionNameRoot, so browser calls target the same task.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.TaskDetailMapping;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.ImageStyle;
import com.bravaza.songkong.util.Platform;

import j2html.tags.ContainerTag;
import j2html.tags.DomContent;
import j2html.tags.Tag;

import java.io.File;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.text.html.HTML;

import static com.bravaza.songkong.server.bootstrap.BSButton.bsButton;
import static com.bravaza.songkong.server.bootstrap.BSButton.bsButtonSecondary;
import static com.bravaza.songkong.server.bootstrap.BSData.bsDataTarget;
import static com.bravaza.songkong.server.bootstrap.BSData.bsDataToggle;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_SELECT;
import static com.bravaza.songkong.server.bootstrap.BSForm.addInlineWithBottomMargin;
import static com.bravaza.songkong.server.bootstrap.BSForm.wrapInline;
import static com.bravaza.songkong.server.bootstrap.BSModal.bsModal;
import static com.bravaza.songkong.server.bootstrap.BSStyle.BS_DESCRIBEDBY;
import static com.bravaza.songkong.server.page.TabbedPage.infoButton;
import static com.bravaza.songkong.util.Html.BUTTON;
import static com.bravaza.songkong.util.Html.FOR;
import static com.bravaza.songkong.util.Html.FORMACTION;
import static com.bravaza.songkong.util.Html.ONCHANGE;
import static com.bravaza.songkong.util.Html.ONCLICK;
import static com.bravaza.songkong.util.Html.ONLOAD;
import static com.bravaza.songkong.util.Html.POST;
import static com.bravaza.songkong.util.Html.SELECTED;
import static j2html.TagCreator.button;
import static j2html.TagCreator.div;
import static j2html.TagCreator.each;
import static j2html.TagCreator.form;
import static j2html.TagCreator.iff;
import static j2html.TagCreator.iffElse;
import static j2html.TagCreator.img;
import static j2html.TagCreator.label;
import static j2html.TagCreator.option;
import static j2html.TagCreator.rawHtml;
import static j2html.TagCreator.scriptWithInlineFile;
import static j2html.TagCreator.select;

/**
 * A page that asks the user to select the profile name,to be used
 * by all subsequent steps
 */
public class SelectProfilePage extends AbstractPage {

    /**
     * PROFILE is the select's form name, so the chosen profile path is posted under it. The two
     * modal ids are targeted with a "#" prefix by the clone and rename buttons, and CLONE_PROFILE
     * and RENAME_PROFILE name the dialogs' input fields.
     */
    public static final String PROFILE = "profile";
    public static final String CLONE_PROFILE_ID = "cloneprofilemodal";
    public static final String CLONE_PROFILE = "clone_profile";
    public static final String RENAME_PROFILE_ID = "renameprofilemodal";
    public static final String RENAME_PROFILE = "rename_profile";

    /**
     * Name to use for the action when submitted
     */
    private String actionNameRoot = null;

    /**
     * Constructor
     * @param actionNameRoot 
     */
    public SelectProfilePage(String actionNameRoot)
    {
        // The same value is the key for TaskDetailMapping, the prefix of the form actions, and the
        // argument to every JavaScript handler on the page.
        this.actionNameRoot = actionNameRoot;
    }

    /**
     * Override header
     * @return
     */
    @Override
    public String getHeaderText() {
        // Emits the document start, the head, an opening body tag, the no-JavaScript warning and
        // the header image. The body element is opened here but not closed.
        return
            HtmlSnippets.getHtmlStart()
            + Html.rendern(HtmlSnippets.getHead())
            + Html.elOpenN(HTML.Tag.BODY)
            + HtmlSnippets.noJavascriptWarning()
            + Html.rendern(
                    img().withSrc(ImageStyle.getHeaderImage(false))
            );
    }

    private Tag getJavascript() {
        return scriptWithInlineFile("/javascript/selectprofile.js");
    }


    /**
     * Create the page
     *
     * @param error
     * @return
     */
    @Override
    public String createPage(String error,String success,String warning, String info) {
        try {
            // Every later step depends on this lookup, including profile discovery, the current
            // profile, the title and the preview flags.
            AbstractTaskDetail taskDetail = TaskDetailMapping.getTaskDetail(actionNameRoot);

            Vector<Profile> profileList = taskDetail.getProfiles().findProfiles();
            // With no profiles, this message replaces any error passed in. The start and configure
            // buttons are then left out of the form.
            if(profileList.size() == 0) {
                error = InfoMessage.MSG_PROFILES_MISSING.getMsg();
            }
            // Built before a default profile is chosen. On a first visit addProfiles passes an
            // empty selection, so the first option is marked selected, which matches the default
            // set just below.
            ContainerTag profiles = addProfiles();
            // The current profile is stored as a file name. For example, a first profile at
            // <prefs>/Default.properties is recorded as Default.properties.
            if (taskDetail.getCurrentProfile() == null && profileList.size() > 0)
            {
                Profile firstProfile = profileList.get(0);
                taskDetail.setCurrentProfile(firstProfile.getPath().getFileName().toString());
            }

            //We also want to switch 'context' so we are using the correct profile
            if (taskDetail.getCurrentProfile() != null && profileList.size() > 0) {
                Profile currentProfile = new Profile(new File(Platform.getPlatformPreferencesFolder(), taskDetail.getCurrentProfile()).toPath());
                UserPreferences.switchProfiles(currentProfile);
            }

            // The start and configure submit buttons are added only when profiles exist. Start
            // overrides the form action with actionNameRoot + ".gonow", and the page runs
            // selectProfile for this task on load. The clone and rename dialogs sit beside the
            // card so their buttons can open them.
            String page =
                    HtmlSnippets.createPage(
                            getBody(
                                    BSNavbarHelper.createStartCancelHeader(TaskDetailMapping.getTaskDetail(actionNameRoot).getTitle()),
                                    getMain(
                                            BSCard.getCard(
                                                    BSCard.getCardHeader(
                                                            div(
                                                                    div(
                                                                            rawHtml(InfoMessage.MSG_SELECT_PROFILE_SUBTITLE.getMsg())
                                                                    ),
                                                                    createAlerts(error,success,warning,info))
                                                            )
                                                    ,BSCard.getCardBody(
                                                            form(
                                                                            profiles,
                                                                            iff(
                                                                                    taskDetail.isPreviewOnlyOption(),
                                                                                    addBSPreviewOption(UserOption.IS_PREVIEW, taskDetail.isPremiumLicenseRequired())
                                                                            ),
                                                                            wrapInline(
                                                                                    addCancelSubmitButton(),
                                                                                    iff(
                                                                                            profileList.size() > 0,
                                                                                            addSubmitButton("start", TextLabel.STARTBUTTON,false)
                                                                                            .attr(FORMACTION, actionNameRoot+".gonow")
                                                                                    )
                                                                                    ,
                                                                                    iff(
                                                                                            profileList.size() > 0,
                                                                                            addSubmitButton("configure", TextLabel.CONFIGUREBUTTON,false)
                                                                                    )
                                                                                    , infoButton(HelpUrls.PROFILES))
                                                                            )
                                                                    .withAction(actionNameRoot + ".go")
                                                                    .withName("process")
                                                                .withId("process")
                                                                .withMethod(POST)
                                                    )
                                            )
                                        , cloneProfileModal(), renameProfileModal()
                                    )
                                    , getJavascript()
                                    , getStandardFooter()).attr(ONLOAD, String.format("selectProfile('%s');",actionNameRoot))
                    );
            return page;
        }
        catch(Exception ex) {
            // Logs the exception with its stack trace to the main logger and its class and message
            // to the command-line logger, then rethrows it unchanged so the caller still sees the
            // failure.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            CmdLogger.logError(ex.getClass() + ":" + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Makes one option per profile, with the display name as label and the path string as value.
     * An option is selected when its display name equals selectedValue, or when selectedValue is
     * empty and it is the first element, compared by identity. For example, profiles A and B with
     * "" select A, and with "B" select B. Duplicate display names are all marked selected. A null
     * selectedValue fails on isEmpty whenever a name does not match.
     */
    public DomContent addProfile(Vector<Profile> profiles,String selectedValue) {
        return
                each(
                profiles
                , next ->
                    {
                        // Evaluated left to right: a name match wins first, and the empty-string
                        // rule only decides when the names differ.
                        boolean selected = next.getDisplayName().equals(selectedValue) || (selectedValue.isEmpty() && next == profiles.firstElement());
                        return
                            iffElse(
                    selected
                    ,option(next.getDisplayName()).attr(SELECTED, SELECTED).withValue(String.valueOf(next.getPath()))
                    ,option(next.getDisplayName()).withValue(String.valueOf(next.getPath()))
            );

                    }
                );
    }

    /**
     * Picks the preselected option. If a current profile file is set and exists, its display name
     * is used. If it is set but the file is gone, or if none is set but profiles exist, the first
     * profile is used. With no current profile and no profiles, dc stays null and the select is
     * built empty.
     */
    public ContainerTag addProfiles() {
        AbstractTaskDetail taskDetail = TaskDetailMapping.getTaskDetail(actionNameRoot);
        Vector<Profile> profiles = taskDetail.getProfiles().findProfiles();
        DomContent dc = null;
        String currentProfileFilename = taskDetail.getCurrentProfile();
        if(currentProfileFilename != null) {
            File profileFileName = new File(Platform.getPlatformPreferencesFolder(), currentProfileFilename);
            // The current profile is read from disk only to get its display name. If the file has
            // been removed, the list falls back to the first entry.
            if (profileFileName.exists()) {
                Profile currentProfile = new Profile(profileFileName.toPath());
                dc = addProfile(profiles, currentProfile.getDisplayName());
            }
            else
            {
                dc = addProfile(profiles,"");
            }
        }
        else if(profiles.size() > 0) {
            dc = addProfile(profiles,"");
        }

        // On change, the select calls selectProfile with this task's name so the browser can react
        // to the new choice. BS_DESCRIBEDBY points at the profilehelp element.
        ContainerTag profileList =
                select(dc)
                            .attr(BS_DESCRIBEDBY, "profilehelp")
                            .withClasses(BS_FORM_SELECT, "w-auto")
                    .attr(ONCHANGE, String.format("selectProfile('%s');",actionNameRoot));
        // This id must match the label's FOR value below.
        profileList.withId("profiles");
        profileList.withName(PROFILE);

        // Type BUTTON keeps it from submitting the form. It opens the rename modal through the
        // data-toggle and data-target attributes.
        Tag renameButton =
                button(TextLabel.RENAMEBUTTON.getMsg())
                                .attr(bsDataToggle(), bsModal())
                                .attr(bsDataTarget(), "#" + RENAME_PROFILE_ID)
                                .withType(BUTTON)
                                .withName("rename")
                                .withClasses(bsButton(), bsButtonSecondary());
        // Unlike clone and rename, delete opens no dialog and calls deleteProfile directly with
        // the task name.
        Tag deleteButton =
                button(TextLabel.DELETEBUTTON.getMsg())
                            .withType(BUTTON)
                            .withName("delete")
                            .attr(ONCLICK, String.format("deleteProfile('%s');",actionNameRoot))
                                .withClasses(bsButton(), bsButtonSecondary());

        // Opens the clone modal the same way rename opens its own, by targeting "#" +
        // CLONE_PROFILE_ID.
        Tag cloneButton =
                button(TextLabel.CLONEBUTTON.getMsg())
                                .withType(BUTTON)
                                .withName("clone")
                                .attr(bsDataToggle(), bsModal())
                                .attr(bsDataTarget(), "#" + CLONE_PROFILE_ID)
                                .withClasses(bsButton(), bsButtonSecondary());

        // With no profiles an empty inline div is returned, so the label, select and all three
        // buttons are hidden.
        ContainerTag div =
                iffElse(
                profiles.size() > 0
                , addInlineWithBottomMargin(
                        div(
                                label(TextLabel.PROFILE_LABEL.getMsg())
                                    .attr(FOR, "profiles")
                                .withId("profilelabel"),
                                profileList,
                                cloneButton,
                                renameButton,
                                deleteButton
                        )
                    )
                , addInlineWithBottomMargin(div())
        );
        return div;
    }

    /**
     * One input field named CLONE_PROFILE. Its save action calls cloneProfile with the task name,
     * and the modal id must match the clone button's target.
     */
    public ContainerTag cloneProfileModal() {
        return
            addBSSingleInputFieldDialog(
                CLONE_PROFILE_ID
                , TextLabel.PROFILE_CLONE_REMOTE
                ,addBSDialogInputField(
                        TextLabel.PROFILE_CLONE_LABEL
                        , CLONE_PROFILE
                )
                , addBSDialogCancelSave(String.format("cloneProfile('%s');", actionNameRoot))
            );
    }

    /**
     * Mirrors the clone dialog, using the rename ids, the RENAME_PROFILE input name and the
     * renameProfile handler.
     */
    public ContainerTag renameProfileModal() {
        return
            addBSSingleInputFieldDialog(
                    RENAME_PROFILE_ID
                    , TextLabel.PROFILE_RENAME_REMOTE
                    ,addBSDialogInputField(
                            TextLabel.PROFILE_RENAME_LABEL
                            , RENAME_PROFILE
                    )
                    , addBSDialogCancelSave(String.format("renameProfile('%s');", actionNameRoot))
            );
    }
}
