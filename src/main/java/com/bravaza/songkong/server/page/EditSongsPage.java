/*
 * Builds the HTML for the web page where a user edits the metadata of songs found under the
 * selected paths. The selected paths are expanded to leaf folders and their files, and the files
 * are loaded as songs. One form is then built around them. It holds hidden record numbers and base
 * folders, the hidden context-menu labels, the text-editor dialog, an Options tab and one table
 * tab per entry of the EditSongsConfig tab mapping. Every editable cell is an input named record
 * number, underscore, field key, so the posted form ties each value back to its song and field. A
 * Hibernate session opened in createPage is passed down to the artwork lookups and closed in its
 * finally block. When no files are found, the page shows only a no-songs alert and a cancel
 * button.
 */
package com.bravaza.songkong.server.page;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.bravaza.songkong.analyse.editsongs.EditSongsConfig;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.multiselectoption.DistinctBaseSubFolder;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.EditSongsTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSModal;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSPadding;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.text.FieldWidth;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldDataType;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.editsongs.EditSongsFolderHelper;
import com.bravaza.songkong.ui.startdialog.editsongs.EditSongsHelper;
import com.bravaza.songkong.ui.startdialog.editsongs.LoadFilesForEdit;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import org.hibernate.Session;

import static j2html.TagCreator.*;
import static com.bravaza.songkong.util.Html.BUTTON;
import static com.bravaza.songkong.util.Html.CHECKBOX;
import static com.bravaza.songkong.util.Html.HEIGHT;
import static com.bravaza.songkong.util.Html.HIDDEN;
import static com.bravaza.songkong.util.Html.MAX;
import static com.bravaza.songkong.util.Html.MIN;
import static com.bravaza.songkong.util.Html.NUMBER;
import static com.bravaza.songkong.util.Html.ONCLICK;
import static com.bravaza.songkong.util.Html.ONINVALID;
import static com.bravaza.songkong.util.Html.TEXT;
import static com.bravaza.songkong.util.Html.WIDTH;
import static com.bravaza.songkong.util.CssStyle.LARGE_INPUT_FIELD_CLASS;
import static com.bravaza.songkong.util.CssStyle.MEDIUM_INPUT_FIELD_CLASS;
import static com.bravaza.songkong.util.CssStyle.REMOTE_CLASS;
import static com.bravaza.songkong.util.CssStyle.SMALL_INPUT_FIELD_CLASS;
import static com.bravaza.songkong.util.CssStyle.VERY_LARGE_INPUT_FIELD_CLASS;
import static com.bravaza.songkong.util.CssStyle.VERY_SMALL_INPUT_FIELD_CLASS;
import static com.bravaza.songkong.server.bootstrap.BSButton.bsButton;
import static com.bravaza.songkong.server.bootstrap.BSButton.bsButtonPrimary;
import static com.bravaza.songkong.server.bootstrap.BSButton.bsButtonSecondary;
import static com.bravaza.songkong.server.bootstrap.BSGrid.BS_CONTAINER_FLUID;
import static com.bravaza.songkong.server.bootstrap.BSTable.BS_TABLE_RESPONSIVE;
import static com.bravaza.songkong.server.bootstrap.BSText.BS_BG_BODY_SECONDARY;

public class EditSongsPage extends AbstractPage
{
    /**
     * Name of the hidden input holding the comma-separated record numbers of all loaded songs;
     * SONGS_NOROWS is the id of the hidden input holding the song count.
     */
    public final static String SONGS = "SONGS";
    public final static String SONGS_NOROWS="SONGS_NOROWS";
    /**
     * Several hidden inputs share this name, one per distinct base subfolder, so the form posts
     * one value per folder.
     */
    public final static String FIELDNAME_BASEFOLDER= "basefolder";

    /**
     * Bounds of the spinner used for SMALL_NUMBER fields, kept as strings because they go straight
     * into HTML attributes.
     */
    public final static String MIN_NUMERIC_SPINNER = "1";
    public final static String MAX_NUMERIC_SPINNER = "999";
    public final static String POSITION_RELATIVE = "position:relative";

    /**
     * Prefix of the hidden input name in an artwork cell, completed by the record number, e.g.
     * record 7 gives COVERART7.
     */
    public final static String COVERART = "COVERART";
    /**
     * Suffix of a tab's table id, e.g. tab key menu_tracks gives table id menu_trackstable.
     */
    public final static String TABLE="table";

    public final static String IMGLABEL = "imglabel";
    public final static String THIRTY_TWO_PX = "32px";
    public final static String ALERTS="Alerts";
    /**
     * Ids of the Options tab pane and of its tab header, used together in createPage.
     */
    public final static String MENU_OPTIONS_ID ="menu_options_id";
    public final static String TAB_OPTIONS_ID ="tab_options_id";

    /**
     * Maps a field width to the CSS class shared by a column's header and its cells so they line
     * up. Being a BiMap, each class must be bound to one width only: putting a class string
     * already bound to another width throws IllegalArgumentException. A width not in the map gives
     * null.
     */
    private static BiMap<FieldWidth, String> fieldToCss = HashBiMap.create();
    static
    {
        fieldToCss.put(FieldWidth.VERY_SMALL, VERY_SMALL_INPUT_FIELD_CLASS);
        fieldToCss.put(FieldWidth.SMALL, SMALL_INPUT_FIELD_CLASS);
        fieldToCss.put(FieldWidth.MEDIUM, MEDIUM_INPUT_FIELD_CLASS);
        fieldToCss.put(FieldWidth.LARGE, LARGE_INPUT_FIELD_CLASS);
        fieldToCss.put(FieldWidth.VERY_LARGE, VERY_LARGE_INPUT_FIELD_CLASS);
    }

    /**
     * Paths chosen by the user; null sends createPage back to the start page with a need-folder
     * message.
     */
    private List<Path> paths;

    /**
     * The list is stored as given; no folders are read until createPage runs.
     */
    public EditSongsPage(List<Path> paths)
    {
        super();
        this.paths=paths;
    }

    @Override
    public String getHeaderText()
    {
        return "";
    }

    /**
     * Obtain Header appropriate to the Tab for this page
     *
     * @return tag
     */
    protected Tag getHeader()
    {
        return BSNavbarHelper.createSaveCancelHeader(TextLabel.MENU_EDIT_SONGS.getMsg());
    }

    /**
     * Record numbers 5 and 9 give the value "5,9," with a trailing comma, and the row count input
     * gets "2".
     */
    private Tag getListOfSongRecNos(List<Song> songs)
    {
        StringBuilder recNos = new StringBuilder();
        for(Song song: songs)
        {
            recNos.append(song.getRecNo() + ",");
        }
        Tag div = div(
                input().withType(HIDDEN).withName(SONGS).withValue(recNos.toString()),
                input().withType(HIDDEN).withId(SONGS_NOROWS).withValue(String.valueOf(songs.size()))
        );
        return div;
    }

    /**
     * The value is the base path of one distinct folder from the file mapping.
     */
    private Tag getBaseFolder(DistinctBaseSubFolder next) {
        return input().withType(HIDDEN).withName(FIELDNAME_BASEFOLDER).withValue(next.getBase());
    }

    /**
     * Returns the full page HTML. The error and success messages are shown in every tab, while
     * warning and info are not used here. Any exception is logged twice and rethrown after the
     * session is closed.
     */
    @Override
    public String createPage(String error, String success, String warning, String info)
    {
        Session session = null;

        try
        {
            // Returns before any session is opened, so the finally block sees a null session on
            // this path.
            if(paths==null)
            {
                return new StartPage().createPage(InfoMessage.MSG_EDIT_SONGS_NEED_FOLDER.getMsg(), null, null, null);
            }

            // One session serves every artwork lookup on the page, in both the artwork tab and the
            // per-row cover cells.
            session = HibernateUtil.getSession();

            //Clear any temporary song data
            SongCache.deleteTemporarySongDataWithMsg();

            //The paths selected
            FileMapping fileMapping = new FileMapping(paths,false);
            // Base folders are configured before the mapping is read below by getDistinctFolders
            // and by DistinctBaseSubFolder.
            fileMapping.configureBaseFolders(false);

            //Gets all directories leaves of the paths
            List<Path> foldersToEdit = EditSongsFolderHelper.getFoldersForEdit(fileMapping.getDistinctFolders());

            // This local list shadows the field of the same name: from here on "paths" means the
            // collected files, not the user's selected roots.
            List<Path> paths = new ArrayList<>();
            for(Path folder:foldersToEdit)
            {
                MainWindow.logger.severe("--Web Manual Edit getting files from:"+folder);
                List<Path> folderPaths = EditSongsHelper.getNextFolder(folder);
                MainWindow.logger.severe("--Web Manual Edit found "+ folderPaths.size()+" files in:"+folder);
                paths.addAll(folderPaths);
            }
            List<Song> songs = new ArrayList<>();
            ContainerTag tabs = BSNav.createTabHeader();
            ContainerTag form = null;
            Path activePath = null;

            // Songs are loaded and the form is built only when at least one file was found;
            // otherwise form stays null, and the no-songs branch below does not use it.
            if(paths.size()>0)
            {
                Path editBaseFolder;
                // With several leaf folders the base is the parent of the first one, e.g. /music/A
                // and /music/B give /music. With one folder it is the parent of the first file,
                // e.g. /music/A/1.mp3 gives /music/A.
                if(foldersToEdit.size()>1)
                {
                    editBaseFolder = foldersToEdit.get(0).getParent();
                }
                else
                {
                    editBaseFolder = paths.get(0).getParent();
                }
                // Shown as the selected path in the card header.
                activePath = editBaseFolder;
                MainWindow.logger.severe("--Web Manual Edit folders to load:"+foldersToEdit);
                MainWindow.logger.severe("--Web Manual Edit total files to load:"+paths.size());
                MainWindow.logger.severe("--Web Manual Edit base folder:"+editBaseFolder);

                MainWindow.logger.severe("--Web Manual Edit calling LoadFilesForEdit");
                LoadFilesForEdit loadFilesForEdit = new LoadFilesForEdit();
                // Rows are numbered in the order of this list, starting at 1.
                songs = loadFilesForEdit.loadFiles(editBaseFolder, paths);
                MainWindow.logger.severe("--Web Manual Edit loaded "+songs.size()+" songs");
                List<DistinctBaseSubFolder> dbsfs = DistinctBaseSubFolder.getBaseFolderAndSubFolderForEachDistinctFolder(fileMapping);

                // Tab panes are appended to this form further down, after the hidden fields, menu
                // labels and dialog.
                form = form().with(
                    getListOfSongRecNos(songs),
                    each(dbsfs,next->getBaseFolder(next)),
                    getContextMenuLabels(),
                    getTextEditorDialog()
                );

                ContainerTag content = BSNav.createTabContent();
                // The Options pane is added inactive and first. The menu_tracks pane is the one
                // passed isActive true and given the default tab header, so the page opens on the
                // tracks tab.
                content.with(addOptionsTab(MENU_OPTIONS_ID, error, success));
                tabs.with(TabbedPage.createTab(TextLabel.MENU_OPTIONS, TAB_OPTIONS_ID, MENU_OPTIONS_ID));
                // Tabs appear in the iteration order of the mapping's key set, and the tab header
                // id is "tab_" plus the key.
                for (String tab : EditSongsConfig.getTabMapping().keySet()) {
                    if (tab.equals("menu_artwork")) {
                        // The artwork tab is built by ArtworkTabPage rather than by addTab, so it
                        // does not get the copy-row button or table built here.
                        content.with(new ArtworkTabPage().addArtworkTab(session, songs, tab, error, success));
                        tabs.with(TabbedPage.createTab(EditSongsConfig.getTabNames().get(tab), "tab_" + tab, tab));
                    } else if (tab.equals("menu_tracks")) {
                        content.with(addTab(session, songs, tab, error, success, true));
                        tabs.with(TabbedPage.createDefaultTab(EditSongsConfig.getTabNames().get(tab), "tab_" + tab, tab));
                    } else {
                        content.with(addTab(session, songs, tab, error, success, false));
                        tabs.with(TabbedPage.createTab(EditSongsConfig.getTabNames().get(tab), "tab_" + tab, tab));
                    }
                }
                form.with(content);
            }

            String page;
            // Same test as above, so form is non-null in this branch.
            if(paths.size()>0)
            {
                page = HtmlSnippets.createPage(
                        getBody(
                                getHeader(),
                                getMain(
                                        BSCard.getCard(
                                                BSCard.getCardHeader(getBSSelectedPath(activePath)),
                                                BSCard.getCardBody(
                                                        div(
                                                                tabs,
                                                                TabbedPage.addFormAction(form, getFormAction()),
                                                        //Give other methods opportunity to add into Alerts div
                                                        div().withId(ALERTS)
                                                                 )
                                                           )
                                               )
                                     ),
                                getStandardFooter(),
                                getJavascript()
                                      )
                        );
            }
            else
            {
                // No files were found: the error argument is replaced by the no-songs message, and
                // the form wraps only a cancel button posting to the same action.
                page = HtmlSnippets.createPage(
                                getBody(
                                    getHeader(),
                                        createAlerts(InfoMessage.MSG_NO_SONGS_TO_EDIT.getMsg(), success, null, null),
                                        main(),
                                        TabbedPage.addFormAction(form(createCancelOnlyButton()), getFormAction()),
                                    getStandardFooter(),
                                    getJavascript()
                                 ).withClasses(REMOTE_CLASS,BS_CONTAINER_FLUID)
                );
            }
            return page;
        }
        catch (Exception ex)
        {
            // Rethrowing the caught Exception needs no throws clause because the try body throws
            // only unchecked exceptions.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(),ex);
            CmdLogger.logError(ex.getClass() + ":" + ex.getMessage());
            throw ex;
        }
        finally
        {
            // Runs on the normal return, the early return for null paths, and the exception path.
            HibernateUtil.closeSession(session);
        }
    }

    private Tag getJavascript()
    {
        // The script is read from this resource path and inlined into the page.
        return TagCreator.scriptWithInlineFile("/javascript/editsongs.js");
    }

    public String getFormAction()
    {
        // Both page variants post to this action.
        return "/editsongs.fix";
    }

    /**
     * One header cell for the row number, then one per field of the tab, in the same set order
     * that addSong walks, so headers match cells.
     */
    private Tag addSongHeader(String key)
    {
        ContainerTag thead = thead();
        ContainerTag tr = tr();
        Tag th = th(label(TextLabel.AUDIOTAGNAME_RECNO.getMsg())).withClass(VERY_SMALL_INPUT_FIELD_CLASS).withStyle(POSITION_RELATIVE);
        tr.with(th);

        int col = 0;
        Set<SongFieldName> songFields = EditSongsConfig.getTabMapping().get(key);
        for (SongFieldName next : songFields)
        {
            tr.with(th(label(next.getName())).withClass(getClassforFieldWidth(next.getFieldWidth())).withStyle(POSITION_RELATIVE));
            col++;
        }
        thead.with(tr);
        return thead;
    }

    private String getClassforFieldWidth(FieldWidth fw)
    {
        // Gives null for a width missing from the map.
        return fieldToCss.get(fw);
    }

    private void addRowWithArtwork(ContainerTag tr,Song song, CoverImage ci)
    {
        // The thumbnail URL is "images/" plus the image data key plus ".jpg", e.g. key 42 gives
        // images/42.jpg; the size shows both as a tooltip and as a label.
        String imageThumbnailLocation = "images" + "/" + ci.getDataKey() + "." + "JPG".toLowerCase();
        tr.with(td(
                                img()
                                        .withSrc(imageThumbnailLocation)
                                        .attr(WIDTH, THIRTY_TWO_PX)
                                        .attr(HEIGHT, THIRTY_TWO_PX)
                                        .withTitle(ci.getWidth() + " x " + ci.getHeight()),
                                label(ci.getWidth() + " x " + ci.getHeight()).withClass(IMGLABEL),
                                input().withType(TEXT).withType(HIDDEN).withName(COVERART + song.getRecNo())
                        ));
    }

    /**
     * Builds an empty cell with the same image, label and hidden input, so the column and the
     * COVERART input exist for songs without artwork.
     */
    private void addRowWithNoArtwork(ContainerTag tr,Song song)
    {
        tr.with(td(
                img().attr(WIDTH,THIRTY_TWO_PX).attr(HEIGHT, THIRTY_TWO_PX).withTitle("&nbsp;"),
                label("").withClass(IMGLABEL),
                input().withType(TEXT).withType(HIDDEN).withName(COVERART+song.getRecNo())
        ));
    }

    /**
     * Falls back to the empty cell when the song has no cover art, has none of the front-cover
     * type, or its image is not found in the image cache.
     */
    private void addArtwork(Session session, ContainerTag tr, Song song)
    {
        if(song.getCoverArts().size()>0)
        {
            CoverArt coverArt = ArtworkHelper.findArtworkForType(song.getCoverArts(), PictureTypeLabel.FRONT_COVER.getType());
            if (coverArt != null)
            {
                CoverImage ci = ImageCache.findImageByDataKey(session, coverArt.getDataKey());
                if(ci!=null)
                {
                    addRowWithArtwork(tr, song, ci);
                    return;
                }
            }
        }
        addRowWithNoArtwork(tr, song);
    }

    /**
     * Record 12 and field name TITLE give "12_TITLE"; used as both name and id of cell inputs.
     */
    public static String  makeUnderScore(Integer recNo,String fieldName)
    {
        return (recNo + "_" + fieldName);
    }

    private Tag addSong(Session session, int count, Song song,String key)
    {
        // The row id is the tab key plus the record number, e.g. menu_tracks and record 7 give
        // menu_tracks7.
        ContainerTag tr = tr().withId(key + song.getRecNo());

        // The count is the 1-based display position, also quoted in the number-field error
        // message.
        Tag rowNumberCell = td(String.valueOf(count)).withClasses(BSPadding.pad(0));
        tr.with(rowNumberCell);

        Set<SongFieldName> songFields = EditSongsConfig.getTabMapping().get(key);
        for (SongFieldName next : songFields)
        {
            Tag checkboxModified=null;
            // The cover-art field adds its own cell through addArtwork; every other field gets an
            // input placed in a cell at the end of this loop.
            if(next== SongFieldName.COVER_ART)
            {
                addArtwork(session, tr, song);
            }
            else
            {
                Tag input = input()
                        .withName(makeUnderScore(song.getRecNo(),next.getSongFieldKey().name()))
                        .withId(makeUnderScore(song.getRecNo(),next.getSongFieldKey().name()))
                        .withValue(song.getFieldValueTripleSemiColonSeparatedOrEmptyString(next.getSongFieldKey()))
                        .withStyle("width:100%")
                        ;

                // A non-editable key is checked first, so it is shown as a shaded read-only text
                // input whatever its data type.
                if(!next.getSongFieldKey().isEditable())
                {
                    addReadOnly(input.withType(TEXT).withClass(BS_BG_BODY_SECONDARY));
                }
                else if(next.getDataType() == SongFieldDataType.SMALL_NUMBER)
                {
                    // A spinner limited to 1 to 999. When the browser flags the value invalid,
                    // invalidData is called with a message built from the field name, the tab name
                    // and the row number.
                    input.withType(NUMBER)
                        .attr(MIN,MIN_NUMERIC_SPINNER)
                        .attr(MAX,MAX_NUMERIC_SPINNER)
                        .attr(ONINVALID,
                                String.format("invalidData(event, '%s');",
                                InfoMessage.MSG_EDIT_METADATA_DATA_ERROR.getMsg(
                                        next.getName(),
                                        EditSongsConfig.getTabNames().get(key).getMsg(),
                                        count))
                        );
                }
                else if(next.getDataType() == SongFieldDataType.BOOLEAN)
                {
                    // Ticked only when the stored value is exactly "1". A hidden companion input
                    // named like 7_X_modified starts at "false".
                    addChecked(input.withType(CHECKBOX),song.getFieldValueOrEmptyString(next.getSongFieldKey()).equals("1"));
                    checkboxModified = input()
                            .withType(HIDDEN)
                            .withId(makeUnderScore(song.getRecNo(),next.getSongFieldKey().name()+"_modified"))
                            .withName(makeUnderScore(song.getRecNo(),next.getSongFieldKey().name()+"_modified"))
                            .withValue("false");
                }
                else
                {
                    // Any other type is a plain text input carrying the field's display name in
                    // data-fieldname.
                    input.withType(TEXT).withClass("editSongsTextField").attr("data-fieldname",next.getName());
                }
                // iff drops the companion input when it is null; the cell gets zero padding and
                // the width class used by the header.
                tr.with(td(input,iff(checkboxModified!=null,checkboxModified)).withClasses(BSPadding.pad(0),getClassforFieldWidth(next.getFieldWidth())));
            }
        }
        return tr;
    }

    /**
     * The button calls copyRow with the tab key, which is also the id of the tab pane.
     */
    private ContainerTag createCopyFullRowButton(String divId)
    {
        return div(
                button(TextLabel.EDITSONG_COPYFULLROW1.getMsg())
                        .withType(BUTTON)
                        .withTitle(TextLabel.EDITSONG_COPYFULLROW1_TOOLTIP.getMsg())
                        .withName("copyrow")
                        .withClasses(bsButton(),bsButtonSecondary())
                        .attr(ONCLICK, String.format("copyRow('%s');",divId))
        ).withClasses(BSMargin.margin("b",3));
    }

    /**
     * The Options Tab for Edit Songs Page
     */
    private ContainerTag addOptionsTab(String key, String error, String success)
    {
        // The first profile found becomes the active one before ARTWORK_MAX_SIZE is read, so the
        // field shows that profile's value. This changes global preferences, and with no profiles
        // the current ones stay.
        Vector<Profile> profiles = new EditSongsTaskDetail().getProfiles().findProfiles();
        if(profiles.size()>0)
        {
            Profile firstProfile= profiles.get(0);
            UserPreferences.switchProfiles(firstProfile);
        }
        //Set Options
        return BSNav.createTabPane(
                key,
                false,
                div(
                        addBSInputField(
                                UserOption.ARTWORK_MAX_SIZE,
                                String.valueOf(UserOption.ARTWORK_MAX_SIZE.getUserPref().getValue()),
                                SMALL_INPUT_FIELD_CLASS,
                                true,
                                false,
                                true,
                                true,
                                true,
                                false,
                                true,
                                null,
                                null
                        ),
                        addBSCheckbox(UserOption.IS_RESCAN_MINIMSERVER,true),
                        TabbedPage.createEditSongsButtons(key, HelpUrls.EDIT_SONGS_OPTIONS)
                )
        );
    }

    /**
     * Builds the tab's table: the header first, then one row per song numbered from 1.
     */
    private ContainerTag addTab(Session session, List<Song> songs, String key, String error, String success, boolean isActive)
    {
        ContainerTag table = BSTable.getTable(true,false,false).withStyle("width:max-content; min-width:100%;");
        table.withId(key + TABLE);

        table.with(addSongHeader(key));
        for(int i=0;i<songs.size();i++)
        {
            table.with(addSong(session, i+1, songs.get(i),key));
        }
        Tag help;
        // Uses the tab's own help text when the config has one, else the generic edit-songs help.
        if(EditSongsConfig.getTabHelp().get(key)!=null)
        {
            help = BSAlert.getInfoAlert(EditSongsConfig.getTabHelp().get(key).getMsg(), BSMargin.margin("t", 2));
        }
        else
        {
            help = BSAlert.getInfoAlert(TextLabel.EDITSONG_HELP.getMsg(), BSMargin.margin("t", 2));
        }
        return BSNav.createTabPane(
                key,
                isActive,
                div(
                    help,
                    iff(!key.equals("menu_filename"),createCopyFullRowButton(key)),
                    div(table).withClass(BS_TABLE_RESPONSIVE),
                    createAlerts(error,success,null,null),
                    TabbedPage.createEditSongsButtons(key, HelpUrls.EDIT_SONGS)
                   )
        );
    }

    /**
     * Reset calls resetOptions with the pane id. Save also clears all alerts on click, and the
     * info button is added only when helpUrls is non-null.
     */
    public static ContainerTag createButtons(String divId, HelpUrls helpUrls)
    {
        return  div(
                button(TextLabel.RESETBUTTON.getMsg())
                        .withType(BUTTON)
                        .withName("reset")
                        .attr(ONCLICK, String.format("resetOptions('%s');", divId))
                        .withClasses(bsButton(),bsButtonSecondary(),BSMargin.margin("y", 1), BSMargin.margin("e", 1)),
                addCancelSubmitButton(),
                addSubmitButton("start", TextLabel.SAVEBUTTON,true).attr(ONCLICK, "clearAllAlerts()"),
                iff(helpUrls!=null,TabbedPage.infoButton(helpUrls))
        );
    }

    /**
     * Used by the no-songs page, where there is nothing to save.
     */
    public static ContainerTag createCancelOnlyButton()
    {
        return div(
                addCancelSubmitButton()
        );
    }

    /**
     * inline styles for selected element, as just set to display:none and use js to show when copy or paste selected
     *
     * @return tag
     */
    private ContainerTag getContextMenuLabels()
    {
        // Each label is reachable by a fixed id while the whole block stays hidden.
        return div(
                span(TextLabel.COPYBUTTON.getMsg()).withId("editSongsMenuCopy"),
                span(TextLabel.PASTEBUTTON.getMsg()).withId("editSongsMenuPaste"),
                span(TextLabel.DELETEBUTTON.getMsg()).withId("editSongsMenuDelete"),
                span(TextLabel.EDITSONG_COPYROW1.getMsg()).withId("editSongsMenuCopyRow1"),
                span(TextLabel.CLEAR_COLUMN_BUTTON.getMsg()).withId("editSongsMenuClearColumn"),
                span(TextLabel.FIND_AND_REPLACE_TITLE.getMsg()).withId("editSongsMenuFindAndReplace"),
                span(TextLabel.FIND_AND_REPLACE_FIND.getMsg()).withId("editSongsFind"),
                span(TextLabel.FIND_AND_REPLACE_REPLACE.getMsg()).withId("editSongsReplaceWith"),
                span(TextLabel.SET_SEQUENCE_BUTTON.getMsg()).withId("editSongsMenuSetSequence"),
                span(TextLabel.EDIT_SONGS_FIRST_NUMBER.getMsg()).withId("editSongsFirstNumber"),
                span(TextLabel.COLUMN_PADDING.getMsg()).withId("editSongsColumnPadding"),
                span(TextLabel.COLUMN_PADDING_NONE.getMsg()).withId("editSongsColumnPaddingNone"),
                span(TextLabel.COLUMN_PADDING_ONE.getMsg()).withId("editSongsColumnPaddingOne"),
                span(TextLabel.COLUMN_PADDING_TWO.getMsg()).withId("editSongsColumnPaddingTwo"),
                span(TextLabel.COLUMN_PADDING_THREE.getMsg()).withId("editSongsColumnPaddingThree")
        ).withStyle("display:none");
    }

    private Tag getTextEditorDialog()
    {
        // Bootstrap modal nesting: modal, then a large centered dialog, then content with header,
        // body and footer. The dialog sits inside the form, and its buttons have type button, so
        // clicking them does not submit the form.
        Tag editSongsTextEditor = div(
                            div(
                                div(
                                    div(
                                        h5().withId("editSongsTextEditorTitle")
                                    ).withClass(BSModal.bsModalHeader()),
                                    div(
                                        textarea()
                                        .withId("editSongsTextEditorValue")
                                        .attr("rows",10)
                                        .withStyle("width:100%; resize:vertical;")
                                    ).withClass(BSModal.bsModalBody()),
                                    div(
                                            button(TextLabel.CANCELBUTTON.getMsg())
                                                .withType(BUTTON)
                                                .withId("editSongsTextEditorCancel")
                                                .withClasses(bsButton(),bsButtonSecondary()),
                                            button(TextLabel.OKBUTTON.getMsg())
                                                .withType(BUTTON)
                                                .withId("editSongsTextEditorOk")
                                                .withClasses(bsButton(),bsButtonPrimary())
                                    ).withClass(BSModal.bsModalFooter())
                                ).withClass(BSModal.bsModalContent())
                            ).withClasses(BSModal.bsModalDialog(),BSModal.bsModalLarge(),BSModal.bsModalDialogCentered())
                    ).withClass(BSModal.bsModal())
                    .withId("editSongsTextEditor");


        return editSongsTextEditor;
    }
}
