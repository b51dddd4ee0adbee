/*
 * Builds the HTML page where the user reviews and edits songs after they have been matched to a
 * chosen release. The constructor picks the chosen release score using an index from the request.
 * createPage applies that match through MatchAlbumHelper and opens a Hibernate session for the
 * artwork lookups. It then builds one tab per entry of the EditSongsConfig tab mapping, with one
 * table row per song, all inside a single form posted to getFormAction(). Every input is named
 * from the song's record number and field key through makeUnderScore, so one submission carries
 * the values for all songs and fields. If the match yields no songs, the page shows only a message
 * and a cancel button.
 */
package com.bravaza.songkong.server.page;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.bravaza.songkong.analyse.editsongs.EditSongsConfig;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.MatchAlbumController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSFigure;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSPadding;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.server.bootstrap.BSText;
import com.bravaza.songkong.text.FieldWidth;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldDataType;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.editsongs.EditSongsHelper;
import com.bravaza.songkong.ui.startdialog.editsongs.GoogleImageSearch;
import com.bravaza.songkong.ui.startdialog.matchalbum.MatchAlbumHelper;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;
import j2html.tags.Text;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.hibernate.Session;

import spark.Request;

import static com.bravaza.songkong.server.bootstrap.BSButton.bsButton;
import static com.bravaza.songkong.server.bootstrap.BSButton.bsButtonSecondary;
import static com.bravaza.songkong.server.bootstrap.BSMargin.margin;
import static com.bravaza.songkong.server.bootstrap.BSMargin.wrap;
import static j2html.TagCreator.*;
import static java.lang.String.format;

public class MatchAlbumEditPage extends AbstractPage
{
    public static final String SONGS = "SONGS";
    public static final String SONGS_NOROWS = "SONGS_NOROWS";

    public static final String MIN_NUMERIC_SPINNER = "1";
    public static final String MAX_NUMERIC_SPINNER = "999";
    public static final String POSITION_RELATIVE = "position:relative";
    public static final String ARTWORK_TABLE = "ARTWORK_TABLE";
    public static final String COVERART = "COVERART";
    public static final String DROPZONE  = "dropzone";
    public static final String RES  ="res";
    public static final String RES_CAPTION = "resCaption";
    public static final String IMAGESEARCHRESULTS = "IMAGESEARCHRESULTS";
    public static final String NEW_ARTWORK_IMAGE = "new_artwork.jpg";
    public static final String NO_ARTWORK = "no_artwork.jpg";
    public static final String TABLE = "table";
    public static final String IMGLABEL = "imglabel";
    public static final String THIRTY_TWO_PX = "32px";
    public static final String ALERTS = "Alerts";
    /**
     * Maps each field width to the CSS class used for its header cell. Because a Guava BiMap
     * rejects a value already bound to another key, the five CSS class constants must be distinct
     * or class initialisation fails.
     */
    private static BiMap<FieldWidth, String> fieldToCss = HashBiMap.create();

    /**
     * Release match chosen by the user; it stays null if the constructor cannot parse or resolve
     * the index.
     */
    private Score score;

    static
    {
        fieldToCss.put(FieldWidth.VERY_SMALL, CssStyle.VERY_SMALL_INPUT_FIELD_CLASS);
        fieldToCss.put(FieldWidth.SMALL, CssStyle.SMALL_INPUT_FIELD_CLASS);
        fieldToCss.put(FieldWidth.MEDIUM, CssStyle.MEDIUM_INPUT_FIELD_CLASS);
        fieldToCss.put(FieldWidth.LARGE, CssStyle.LARGE_INPUT_FIELD_CLASS);
        fieldToCss.put(FieldWidth.VERY_LARGE, CssStyle.VERY_LARGE_INPUT_FIELD_CLASS);
    }

    /**
     * Reads the "selectedRelease" query parameter as an index into the controller's list of
     * matching releases, so "2" selects the third release. A missing or non-numeric parameter, or
     * an index outside the list, is logged and leaves score unset rather than failing
     * construction.
     */
    public MatchAlbumEditPage(Request request)
    {
        try
        {
            int selectedReleaseIndex = Integer.parseInt(request.queryParams("selectedRelease"));
            score = MatchAlbumController.getMatchingReleases().get(selectedReleaseIndex);
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    public String getHeaderText()
    {
        return "";
    }

    /**
     * Header bar with start and cancel controls, labelled with the match-album menu text.
     */
    protected Tag getHeader()
    {
        return BSNavbarHelper.createStartCancelHeader(TextLabel.MENU_MATCH_ALBUM.getMsg());
    }

    /**
     * Hidden fields holding the comma-separated recNos of the songs and the number of songs
     *
     * @param songs List of songs
     * @return
     */
    private Tag getListOfSongRecNos(List<Song> songs)
    {
        // Builds a comma list with a trailing comma, so record numbers 5 and 9 give "5,9,".
        StringBuilder recNos = new StringBuilder();
        for(Song song : songs)
        {
            recNos.append(song.getRecNo() + ",") ;
        }
        // The count input has only an id and no name, so browsers leave it out of the form
        // submission, while the record-number list is submitted under the name SONGS.
        return div(input().withType(Html.HIDDEN).withName(SONGS).withValue(recNos.toString()),
                input().withType(Html.HIDDEN).withId(SONGS_NOROWS).withValue(String.valueOf(songs.size())));

    }

    @Override
    public String createPage(String error, String success, String warning, String info)
    {
        // Declared outside the try so that the finally block can close it whether page building
        // succeeds or throws.
        Session session = null;
        try
        {
            //This will match the chosen release with the chosen songfiles and update the song object with
            //the proposed changes
            MatchAlbumHelper mah = new MatchAlbumHelper(score);
            // Applies the chosen release to the matched songs and returns them as map keys; the
            // list is copied from the key set, so row order follows the map's own iteration order.
            Map<Song,Integer> songTracks = mah.updateFromMatch();
            List<Song> songs = new ArrayList<>();
            songs.addAll(songTracks.keySet());

            session = HibernateUtil.getSession();

            SongCache.deleteTemporarySongDataWithMsg();
            ContainerTag tabs = BSNav.createTabHeader();
            ContainerTag form = null;
            // With no songs, form stays null and is not used; the else branch further down builds
            // its own cancel-only form.
            if(songs.size()>0)
            {
                form = form().with(getListOfSongRecNos(songs));
                ContainerTag content = BSNav.createTabContent();

                //Add tabs and Panes
                Iterator<String> tabIterator = EditSongsConfig.getTabMapping().keySet().iterator();
                // The first tab in the mapping is always built by addTab and marked active, even
                // if it is the artwork tab, so exactly one pane is shown on load.
                if(tabIterator.hasNext())  //First tab is the active one
                {
                    String tab = tabIterator.next();
                    content.with(addTab(session, songs, tab, error, success, true));
                    tabs.with(TabbedPage.createDefaultTab(EditSongsConfig.getTabNames().get(tab), "tab_" + tab, tab));
                }

                while(tabIterator.hasNext())
                {
                    String tab = tabIterator.next();
                    // Later artwork tabs get the artwork pane with its drop zone, image search and
                    // per-song replace checkboxes instead of the generic field table.
                    if (tab.equals("menu_artwork"))
                    {
                        content.with(new ArtworkTabPage().addArtworkTab(session, songs, tab, error, success));
                    }
                    else
                    {
                        content.with(addTab(session, songs, tab, error, success,false));
                    }

                    // Tab ids are the key prefixed with "tab_", so a key "menu_filename" gives the
                    // tab id "tab_menu_filename".
                    tabs.with(TabbedPage.createTab(EditSongsConfig.getTabNames().get(tab), "tab_" + tab, tab));
                }
                form.with(content);
            }

            // Info banner naming the matched release by title and id; it is built before the
            // branch, but only the song view uses it.
            ContainerTag infoMsg = BSAlert.getInfoAlert(format(InfoMessage.MSG_MATCH_TO_ALBUM_EDIT.getMsg(), score.getRelease().getTitle(), score.getRelease().getId()));
            String page;
            if(songs.size()>0)
            {
                // Show tabs
                page = HtmlSnippets.createPage(getBody(getHeader(),
                        getMain(BSCard.getCard(BSCard.getCardHeader(infoMsg),
                            BSCard.getCardBody(
                                    div(tabs,
                                    TabbedPage.addFormAction(form,getFormAction()),
                                    div().withId(ALERTS)))
                                )
                        ), getStandardFooter(), getJavascript()));
            }
            else
            {
                // When no songs were produced, the no-songs message is passed in the error slot of
                // createAlerts, and the form holds only the cancel button.
                page = HtmlSnippets.createPage(getBody(getHeader(),
                        createAlerts(InfoMessage.MSG_NO_SONGS_TO_EDIT.getMsg(), success, null, null),
                        main(),
                        TabbedPage.addFormAction(form().with(createCancelOnlyButton()), getFormAction()),
                        getStandardFooter(), getJavascript()).withClasses(CssStyle.REMOTE_CLASS, BSGrid.BS_CONTAINER_FLUID));
            }
            return page;
        }
        catch(Exception ex)
        {
            // Failures are logged to both the window logger and the command-line logger, then
            // rethrown so the caller still sees the exception.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            CmdLogger.logError(ex.getClass() +":" + ex.getMessage());
            throw ex;
        }
        finally
        {
            // Runs on every exit path, so the session opened for artwork lookups does not outlive
            // the page build.
            HibernateUtil.closeSession(session);
        }
    }

    private Tag getJavascript()
    {
        // Inlines the edit-songs script, which supplies the functions named in the onclick and
        // oninvalid handlers built below.
        return scriptWithInlineFile("/javascript/editsongs.js");
    }

    /**
     * Target of the form, so every input named by makeUnderScore is posted here.
     */
    public String getFormAction() { return  "/matchalbum_edit.fix"; }

    /**
     * Header
     * @param key
     * @return
     */
    private Tag addSongHeader(String key)
    {

        // Header row for a field tab: a record-number column first, then one column per field in
        // the order given by the tab mapping, matching the cell order in addSong.
        ContainerTag thead = thead();
        ContainerTag tr = tr();
        Tag th = th(label(TextLabel.AUDIOTAGNAME_RECNO.getMsg())).withClass(CssStyle.VERY_SMALL_INPUT_FIELD_CLASS);
        th.withStyle(POSITION_RELATIVE);
        tr.with(th);

        int col = 0;
        for (SongFieldName next : EditSongsConfig.getTabMapping().get(key))
        {
            // Column width comes from the field's configured width through fieldToCss.
            tr.with(th(label(next.getName())).withClass(getClassforFieldWidth(next.getFieldWidth())).withStyle(POSITION_RELATIVE));
            col++;
        }
        thead.with(tr);
        return thead;
    }

    /**
     * Get the CSS class for this field width
     *
     * @param fw
     * @return
     */
    private String getClassforFieldWidth(FieldWidth fw)
    {
        // Returns null for any width not among the five registered in the static block.
        return fieldToCss.get(fw);
    }

    /**
     * Add the artworkthumbnail to the row showing the size of the artwork
     * @param tr
     * @param song
     * @param coverImage
     */
    private void addRowWithArtwork(ContainerTag tr, Song song, CoverImage coverImage)
    {
        // Thumbnail path is "images/" plus the image data key with a ".jpg" suffix, so data key 42
        // gives "images/42.jpg".
        String imageThumbnailLocation = "images/" + coverImage.getDataKey() + "." + "JPG".toLowerCase();
        // Shows a 32 by 32 thumbnail whose tooltip and label give the real size, for example "500
        // x 500". The hidden input named COVERART plus the record number, such as "COVERART12",
        // goes with the row.
        tr.with(td(img()
                .withSrc(imageThumbnailLocation)
                .attr(Html.WIDTH, THIRTY_TWO_PX)
                .attr(Html.HEIGHT, THIRTY_TWO_PX)
                .withTitle(coverImage.getWidth() + " x " + coverImage.getHeight()),
                label(coverImage.getWidth() + " x " + coverImage.getHeight()).withClass(IMGLABEL),

                input().withType(Html.TEXT).withType(Html.HIDDEN).withName(COVERART + String.valueOf(song.getRecNo())))
        );
    }

    /**
     * Add an empty artwork cell to the row
     * @param tr
     * @param song
     */
    private void addRowWithNoArtwork(ContainerTag tr, Song song)
    {
        // Keeps the same three-part cell layout as the artwork case, with an empty image and
        // label, so the column still lines up and the hidden COVERART input is still present.
        tr.with(td(img().attr(Html.WIDTH, THIRTY_TWO_PX)
                        .attr(Html.HEIGHT, THIRTY_TWO_PX)
                        .withTitle("&nbsp;"),
                label("").withClass(IMGLABEL),
                input().withType(Html.TEXT).withType(Html.HIDDEN).withName(COVERART + String.valueOf(song.getRecNo())))
        );
    }

    /**
     * Show the size of the artwork in a label
     * @param tr
     * @param song
     */
    private void addArtwork(Session session, ContainerTag tr, Song song)
    {
        //Artwork
        if(song.getCoverArts().size()>0)
        {
            // Only the front-cover picture type is considered; other embedded pictures are
            // ignored.
            CoverArt coverArt = ArtworkHelper.findArtworkForType(song.getCoverArts(), PictureTypeLabel.FRONT_COVER.getType());
            if(coverArt!=null)
            {
                // Looks up the image metadata through the page's open session; an image missing
                // from the cache falls through to the empty cell.
                CoverImage coverImage = ImageCache.findImageByDataKey(session, coverArt.getDataKey());
                if (coverImage != null)
                {
                    addRowWithArtwork(tr, song, coverImage);
                    return;
                }
            }
        }
        // Reached when the song has no cover art, no front cover, or no cached image; each path
        // adds exactly one cell.
        addRowWithNoArtwork(tr,song);
    }


    /**
     * Make an  field name for the tag field (that appears  in the response)
     *
     * @param recNo
     * @param fieldName
     * @return
     */
    public static String makeUnderScore(Integer recNo,String fieldName)
    {
        // Joins record number and field name with an underscore, so record 12 and field TITLE give
        // "12_TITLE". A null record number gives "null_TITLE".
        return recNo + "_" + fieldName;
    }

    /**
     * Add song as a row
     * @param session
     * @param count
     * @param song
     * @param key
     * @return
     */
    private Tag addSong(Session session, int count, Song song, String key)
    {
        // Row id is the tab key followed by the record number, so key "menu_filename" and record
        // 12 give "menu_filename12". This keeps rows unique across tabs that show the same song.
        ContainerTag tr = tr().withId(key+song.getRecNo());
        // First cell is the 1-based row position, not the record number, although the header
        // labels it as the record number.
        Tag td = td(String.valueOf(count)).withClasses(BSPadding.pad(0));
        tr.with(td);

        //Default the new filename to the current filename if not already set
        if(song.getNewFilename()==null)
        {
            // Changes the Song object itself, so later tabs and the submitted filename field see
            // the original name when no new one was proposed.
            song.setNewFilename(song.getFilename());
        }

        for(SongFieldName next : EditSongsConfig.getTabMapping().get(key))
        {
            // The artwork cell is the only cell for this field, so the loop moves on to the next
            // field without building an input cell.
            if(next == SongFieldName.COVER_ART)
            {
               addArtwork(session, tr, song);
               continue;
            }
            if(next ==  SongFieldName.FILENAME)
            {
                // The filename field always uses a plain input holding the proposed new filename,
                // skipping the editable, number and checkbox handling below.
                Tag input = input()
                        .withName(makeUnderScore(song.getRecNo(), next.getSongFieldKey().name()))
                        .withId(makeUnderScore(song.getRecNo(), next.getSongFieldKey().name()))
                        .withValue(song.getNewFilename())
                        .withStyle("width:100%");

                tr.with(td(input).withClasses(BSPadding.pad(0)));
                continue;  //Not numeric data or boolean
            }

            Tag checkboxModified = null;
            // Multiple values of a field are shown joined by triple semicolons, and a missing
            // value is shown as an empty string.
            Tag input = input()
                    .withName(makeUnderScore(song.getRecNo(), next.getSongFieldKey().name()))
                    .withId(makeUnderScore(song.getRecNo(), next.getSongFieldKey().name()))
                    .withValue(song.getFieldValueTripleSemiColonSeparatedOrEmptyString(next.getSongFieldKey()))
                    .withStyle("width:100%");
            // Non-editable fields are still shown, as read-only text on a secondary background, so
            // the column set is the same for every row.
            if(!next.getSongFieldKey().isEditable())
            {
                //These fields can't be edited but show them for info
                addReadOnly(input.withType(Html.TEXT).withClass(BSText.BS_BG_BODY_SECONDARY));
            }
            else if(next.getDataType() == SongFieldDataType.SMALL_NUMBER)
            {
                // Small numbers use a numeric spinner limited to 1 through 999. An out-of-range
                // entry triggers invalidData with a message naming the field, the tab and the row
                // position.
                input.withType(Html.NUMBER)
                        .attr(Html.MIN, MIN_NUMERIC_SPINNER)
                        .attr(Html.MAX, MAX_NUMERIC_SPINNER)
                        .attr(Html.ONINVALID,
                                format("invalidData(event, '%s');", InfoMessage.MSG_EDIT_METADATA_DATA_ERROR.getMsg(next.getName(),EditSongsConfig.getTabNames().get(key).getMsg(),count)));
            }
            else if(next.getDataType() == SongFieldDataType.BOOLEAN)
            {
                // The checkbox starts checked only when the stored value is exactly "1"; any other
                // value, including empty, starts it unchecked.
                addChecked(input.withType(Html.CHECKBOX),song.getFieldValueOrEmptyString(next.getSongFieldKey()).equals("1"));
                //This field is used to record if boolean checkbox has been clicked on or off
                checkboxModified = input()
                    .withType(Html.HIDDEN)
                    .withId(makeUnderScore(song.getRecNo(), next.getSongFieldKey().name()+"_modified"))
                    .withName(makeUnderScore(song.getRecNo(), next.getSongFieldKey().name()+"_modified"))
                    .withValue("false");
                addChecked(input.withType(Html.CHECKBOX), song.getFieldValueOrEmptyString(next.getSongFieldKey()).equals("1"));
            }
            else
            {
                input.withType(Html.TEXT);
            }
            // The hidden "_modified" companion is placed in the same cell only for boolean fields,
            // since checkboxModified is set only in that branch.
            tr.with(td(input,iff(checkboxModified!=null,checkboxModified)).withClasses(BSPadding.pad(0)));
        }
        return tr;
    }

    private ContainerTag createReplaceArtworkButton()
    {
        // Button with id "send" that runs the page script's sendData() instead of submitting the
        // form, since its type is button.
        return button(TextLabel.EDITSONG_REPLACE_COVERART.getMsg())
                .withType(Html.BUTTON)
                .withId("send")
                .withClasses(bsButton(), bsButtonSecondary())
                .attr(Html.ONCLICK, "sendData();");
    }

    private Tag createUploadButton()
    {
        // The file input is hidden and wrapped in a styled label, so clicking the label opens the
        // image file chooser, and choosing a file calls uploadImageFile.
        return label(new Text("Browse"),
               input().withType(Html.FILE).withId("fileupload").attr("accept", "image/*")
               .attr(Html.ONCHANGE, "uploadImageFile(this.files);").withStyle("display:none")
        ).withClasses(bsButton(), bsButtonSecondary(), BSStyle.BS_MARGIN_TOP_TWO);
    }

    private ContainerTag createSearchButton(Set<String> albumArtists, Set<String> albums)
    {
        // Opens an image search in a new window, with a URL built from the album artists and
        // albums gathered from the songs.
        return button(TextLabel.EDITSONG_COVERART_SEARCH.getMsg())
             .withType(Html.BUTTON)
             .withTitle(TextLabel.EDITSONG_COVERART_SEARCH.getMsg())
             .withName("search")
             .withClasses(bsButton(), bsButtonSecondary())
             .attr(Html.ONCLICK, format("window.open('%s','_blank');",  GoogleImageSearch.createSearchUrl(albumArtists, albums)));
    }

    private ContainerTag createSelectAllButton()
    {
        // Runs selectAll on the artwork table, whose rows carry the replace checkboxes.
        return button(TextLabel.EDITSONG_SELECT_ALL.getMsg())
            .withType(Html.BUTTON)
            .withTitle(TextLabel.EDITSONG_SELECT_ALL.getMsg())
            .withName("select_all")
            .withClasses(bsButton(), bsButtonSecondary())
            .attr(Html.ONCLICK, format("selectAll('%s');", ARTWORK_TABLE));
    }

    private ContainerTag createUnSelectAllButton()
    {
        return button(TextLabel.EDITSONG_UNSELECT_ALL.getMsg())
                .withType(Html.BUTTON)
                .withTitle(TextLabel.EDITSONG_UNSELECT_ALL.getMsg())
                .withName("select_all")
                .withClasses(bsButton(), bsButtonSecondary())
                .attr(Html.ONCLICK, format("unselectAll('%s');", ARTWORK_TABLE));
    }

    private ContainerTag createCopyFullRowButton(String divId)
    {
        // The copyRow call receives the tab key, which is also the prefix of that tab's table and
        // row ids.
        return div(button(TextLabel.EDITSONG_COPYFULLROW1.getMsg())
                .withType(Html.BUTTON)
                .withTitle(TextLabel.EDITSONG_COPYFULLROW1_TOOLTIP.getMsg())
                .withName("copyrow")
                .withClasses(bsButton(), bsButtonSecondary())
                .attr(Html.ONCLICK, format("copyRow('%s');", divId))
        ).withClasses(margin("b",3));
    }


    /**
     * Show a tab
     * @param session
     * @param songs
     * @param key
     * @param isActive
     * @return
     */
    private ContainerTag addTab(Session session, List<Song> songs, String key,  String error, String success, boolean isActive)
    {
        // Field table for one tab, with id key plus "table", so "menu_filename" gives
        // "menu_filenametable".
        ContainerTag table = BSTable.getTable(true, false, false);
        table.withId(key+TABLE);
        table.with(addSongHeader((key)));

        for (int i = 0; i < songs.size(); i++)
        {
            // Positions start at 1, matching the row numbers shown in the first column.
            table.with(addSong(session, i + 1, songs.get(i), key));
        }
        Tag help;
        // Uses the tab's own help text when one is configured, and the generic edit-songs help
        // otherwise.
        if(EditSongsConfig.getTabHelp().get(key)!=null )
        {
            help = BSAlert.getInfoAlert(EditSongsConfig.getTabHelp().get(key).getMsg(),
                    margin("t", 2));
        }
        else
        {
            help = BSAlert.getInfoAlert(TextLabel.EDITSONG_HELP.getMsg(),
                         margin("t", 2));
        }
        // The copy-full-row button is left out of the filename tab; every other tab gets it above
        // the table.
        return BSNav.createTabPane(key,isActive,
        div(help,
                iff(!key.equals("menu_filename"),createCopyFullRowButton(key)),
                div(table).withClass(BSTable.BS_TABLE_RESPONSIVE),
                createAlerts(error,success,null,null),
                TabbedPage.createEditSongsButtons(key, HelpUrls.EDIT_SONGS)
        ));
    }

    /**
     * Show the artwork selected
     *
     * @param artworkUrls
     * @return
     */
    private ContainerTag addArtwork(Map<String,String>artworkUrls)
    {
        // Each map entry is one existing image, with the key used as the image source and the
        // value as its caption, shown in the map's iteration order.
        ContainerTag artwork = div().withClass(CssStyle.LARGE_ARTWORK_CLASS) ;
        if(artworkUrls.size()>0)
        {
            for (Map.Entry<String, String> next : artworkUrls.entrySet())
            {
                ContainerTag wrapperExisting = div();
                artwork.with(wrapperExisting);
                wrapperExisting.with(figure(img()
                    .withSrc(next.getKey())
                    .withClasses(BSFigure.BS_FIGURE_IMG, BSStyle.BS_ROUNDED),
                    figcaption(next.getValue())
                            .withClasses(BSFigure.BS_FIGURE_CAPTION, BSText.BS_TEXT_CENTER)
                ).withClasses(BSFigure.BS_FIGURE, BSStyle.BS_MARGIN_RIGHT_TWO));
            }
        }
        else
        {
            // With no existing artwork, a single no-artwork placeholder image is shown in place of
            // the figures.
            ContainerTag wrapperExisting = div();
            artwork.with(wrapperExisting);
            wrapperExisting.with(figure(img()
            .withSrc("style/images/" + NO_ARTWORK)
            ).withClasses(BSFigure.BS_FIGURE));
        }

        //Add placeholder for new cover art
        ContainerTag wrapperNew = div();
        artwork.with(wrapperNew);
        // Always-present slot for the new cover; its ids RES and RES_CAPTION let script replace
        // the image and its caption once new artwork is chosen.
        wrapperNew.with(figure(img()
        .withId(RES)
        .withSrc("style/images/" + NEW_ARTWORK_IMAGE)
        .withClasses(BSFigure.BS_FIGURE_IMG, BSStyle.BS_ROUNDED),
                figcaption("")
                        .withId(RES_CAPTION)
                        .withClasses(BSFigure.BS_FIGURE_CAPTION, BSText.BS_TEXT_CENTER),
                figcaption(b(TextLabel.EDITSONG_NEW_ARTWORK.getMsg()))
                        .withClasses(BSFigure.BS_FIGURE_CAPTION, BSText.BS_TEXT_CENTER)
        ).withClasses(BSFigure.BS_FIGURE, BSStyle.BS_MARGIN_LEFTRIGHT_TWO));
        return artwork;
    }

    /**
     * Create the artwork tab
     * @param session
     * @param songs
     * @param key
     * @return
     */
    private ContainerTag addArtworkTab(Session session, List<Song> songs, String key, String error, String success)
    {
        //Drag and drop for uploading artwork
        Map<String,String> artworkUrls = new HashMap<>();
        Set<String> albumArtists = new HashSet<>();
        Set<String> albums = new HashSet<>();
        // Fills the three collections from the songs: existing artwork sources with captions,
        // distinct album artists and distinct albums, used for the preview and the search button.
        EditSongsHelper.categoriseSongs(songs, artworkUrls, albumArtists, albums);
        ContainerTag dropzone = div(figure(div().withId(DROPZONE)));

        //Tabular Artwork
        ContainerTag table = BSTable.getTable(true, true,false);
        table.withId(ARTWORK_TABLE);
        ContainerTag tr = tr();
        // Header order must match the cells added per song below: position, replace, filename,
        // album artist, album, track, title, cover art.
        tr.with(th(label(TextLabel.AUDIOTAGNAME_RECNO.getMsg())).withClass(CssStyle.VERY_SMALL_INPUT_FIELD_CLASS).withStyle(POSITION_RELATIVE));
        tr.with(th(label(TextLabel.EDITSONG_REPLACE.getMsg())).withStyle(POSITION_RELATIVE));
        tr.with(th(label(SongFieldName.FILENAME.getName())).withStyle(POSITION_RELATIVE));
        tr.with(th(label(SongFieldName.ALBUM_ARTIST.getName())).withStyle(POSITION_RELATIVE));
        tr.with(th(label(SongFieldName.ALBUM.getName())).withStyle(POSITION_RELATIVE));
        tr.with(th(label(SongFieldName.TRACK.getName())).withStyle(POSITION_RELATIVE));
        tr.with(th(label(SongFieldName.TITLE.getName())).withStyle(POSITION_RELATIVE));
        tr.with(th(label(SongFieldName.COVER_ART.getName())).withStyle(POSITION_RELATIVE));
        table.with(thead(tr));

        for (int i = 0; i < songs.size(); i++)
        {
            Song song = songs.get(i);
            ContainerTag songRow = tr().withId(key+String.valueOf(song.getRecNo()));
            songRow.with(td(String.valueOf(i+1)));
            // Every song starts selected for artwork replacement; the select-all and unselect-all
            // buttons change these checkboxes together.
            songRow.with(td(input().attr(Html.CHECKED, Html.CHECKED).withType(Html.CHECKBOX)));
            // Only the last path element is shown, so "/music/a/01.flac" shows as "01.flac".
            songRow.with(td(label(Paths.get(song.getFilename()).getFileName().toString())));
            songRow.with(td(label(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST))));
            songRow.with(td(label(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM))));
            songRow.with(td(label(song.getFieldValueOrEmptyString(SongFieldKey.TRACK))));
            songRow.with(td(label(song.getFieldValueOrEmptyString(SongFieldKey.TITLE))));
            // The final cell holds the current front cover thumbnail or an empty cell, keeping the
            // row aligned with the cover-art header.
            addArtwork(session,songRow,song);
            table.with(songRow);
        }
        Tag help = BSAlert.getInfoAlert(EditSongsConfig.getTabHelp().get(key).getMsg(),
            margin("t", 2));

        // The artwork pane is created inactive, so it is never the tab shown first.
        return BSNav.createTabPane(key,false,
            div(help,
            addArtwork(artworkUrls),
            dropzone,
            div().withId(IMAGESEARCHRESULTS),
            div(
                wrap(createSearchButton(albumArtists,albums),"e",2),
                wrap(createSelectAllButton(),"e",2),
                wrap(createUnSelectAllButton(),"e",2),
                wrap(createReplaceArtworkButton(),"e",2),
                wrap(createUploadButton(),"e",2)
            ),
            div(table).withClass(BSTable.BS_TABLE_RESPONSIVE),
            createAlerts(error,success,null,null),
            createButtons(key)
         ));
    }

    /**
     *Create the buttons
     * @param divId
     * @return
     */
    public static ContainerTag createButtons(String divId)
    {
        // Reset runs resetOptions for the given tab. The save button is a submit named "start"
        // that clears all alerts when clicked, before the form posts.
        return div(
                button(TextLabel.RESETBUTTON.getMsg())
                .withType(Html.BUTTON)
                .withName("reset")
                .attr(Html.ONCLICK, format("resetOptions('%s');",divId))
                .withClasses(bsButton(), bsButtonSecondary(), margin("y",1), margin("e", 1)),
            addCancelSubmitButton(),
            addSubmitButton("start",TextLabel.SAVEBUTTON,true)
                  .attr(Html.ONCLICK,"clearAllAlerts()")
            );
    }

    /**
     * Cancel button for use when working in the modal view
     */
    public static ContainerTag createCancelOnlyButton()
    {
        // Used by the no-songs page, where there is nothing to save or reset.
        return div(
            addCancelSubmitButton()
        );
    }
}
