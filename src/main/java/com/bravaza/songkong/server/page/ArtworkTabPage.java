/*
 * Builds the HTML for the artwork tab of the edit songs page with j2html and the Bootstrap helper
 * classes. addArtworkTab first collects the songs' current front covers and their album artist and
 * album names. It then builds a table with one row per song and a thumbnail cell, and places it in
 * a card layout beside the current covers, search and upload controls, alerts and shared page
 * buttons. The buttons only emit onclick calls to browser-side functions such as sendData,
 * uploadImageFile, uploadUrl, selectAll and removeArtwork, so all the editing happens in the
 * browser or on submit. The fixed ids defined here are what those elements are addressed by.
 */
package com.bravaza.songkong.server.page;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.editsongs.EditSongsConfig;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSFigure;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.server.bootstrap.BSInputGroup;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.server.bootstrap.BSText;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.editsongs.EditSongsHelper;
import com.bravaza.songkong.ui.startdialog.editsongs.GoogleImageSearch;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;
import j2html.tags.Text;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

import static com.bravaza.songkong.util.Html.BUTTON;
import static com.bravaza.songkong.util.Html.CHECKBOX;
import static com.bravaza.songkong.util.Html.CHECKED;
import static com.bravaza.songkong.util.Html.FILE;
import static com.bravaza.songkong.util.Html.HEIGHT;
import static com.bravaza.songkong.util.Html.HIDDEN;
import static com.bravaza.songkong.util.Html.ONCHANGE;
import static com.bravaza.songkong.util.Html.ONCLICK;
import static com.bravaza.songkong.util.Html.SUBMIT;
import static com.bravaza.songkong.util.Html.TEXT;
import static com.bravaza.songkong.util.Html.WIDTH;
import static j2html.TagCreator.b;
import static j2html.TagCreator.button;
import static j2html.TagCreator.div;
import static j2html.TagCreator.figcaption;
import static j2html.TagCreator.figure;
import static j2html.TagCreator.h4;
import static j2html.TagCreator.img;
import static j2html.TagCreator.input;
import static j2html.TagCreator.label;
import static j2html.TagCreator.rawHtml;
import static j2html.TagCreator.small;
import static j2html.TagCreator.span;
import static j2html.TagCreator.td;
import static j2html.TagCreator.th;
import static j2html.TagCreator.thead;
import static j2html.TagCreator.tr;

/**
 * Artwork tab of the edit songs page
 */
public class ArtworkTabPage
{


    /**
     * Id of the alert container that createAlerts builds.
     */
    public static final String MESSAGES = "messages";

    /**
     * Used both as the table id and as the argument to selectAll and unselectAll, so the buttons
     * always target this table.
     */
    public static final String ARTWORK_TABLE = "ARTWORK_TABLE";
    public static final String NEW_ARTWORK_IMAGE = "new_artwork.jpg";
    public static final String NO_ARTWORK = "empty.jpg";
    public static final String RES = "res";
    public static final String RES_CAPTION = "resCaption";
    public static final String IMAGESEARCHRESULTS = "IMAGESEARCHRESULTS";
    public static final String POSITION_RELATIVE = "position:relative";
    public static final String COPY_PASTE_BUTTON = "copy_paste_button";
    public static final String PASTE_ARTWORK_URL = "paste_artwork_url";

    /**
     * Keys are image sources and values are captions; two entries give two figures plus the
     * trailing "new artwork" figure, three in all. HashMap iteration order is not defined, so the
     * order of the figures can vary.
     */
    private ContainerTag addArtwork(Map<String,String> artworkUrls)
    {
        ContainerTag artwork = div().withClass(CssStyle.LARGE_ARTWORK_CLASS);
        if(artworkUrls.size()>0)
        {
            for (Map.Entry<String, String> next : artworkUrls.entrySet()) {
                ContainerTag wrapperExisting = div();
                artwork.with(wrapperExisting);
                wrapperExisting.with(
                        figure(
                                img().withSrc(next.getKey()).withClasses(BSFigure.BS_FIGURE_IMG, BSStyle.BS_ROUNDED),
                                figcaption(next.getValue()).withClasses(BSFigure.BS_FIGURE_CAPTION,BSText.BS_TEXT_CENTER)
                        ).withClasses(BSFigure.BS_FIGURE,BSStyle.BS_MARGIN_RIGHT_TWO));
            }
        }
        else
        {
            ContainerTag wrapperExisting = div();
            artwork.with(wrapperExisting);
            wrapperExisting.with(
                    figure(
                            img().withSrc("style/images/" + NO_ARTWORK)
                    ).withClasses(BSFigure.BS_FIGURE));

        }
        // The new artwork figure is always added, with ids RES and RES_CAPTION and an initially
        // empty caption, so there is one fixed element for a chosen image to be shown in.
        ContainerTag wrapperNew = div();
        artwork.with(wrapperNew);
        wrapperNew.with(
                figure(
                        img().withId(RES).withSrc("style/images/" + NEW_ARTWORK_IMAGE).withClasses(BSFigure.BS_FIGURE_IMG,BSStyle.BS_ROUNDED),
                        figcaption("").withId(RES_CAPTION).withClasses(BSFigure.BS_FIGURE_CAPTION,BSText.BS_TEXT_CENTER),
                        figcaption(b(TextLabel.EDITSONG_NEW_ARTWORK.getMsg())).withClasses(BSFigure.BS_FIGURE_CAPTION,BSText.BS_TEXT_CENTER)
                ).withClasses(BSFigure.BS_FIGURE,BSStyle.BS_MARGIN_LEFTRIGHT_TWO));
         return artwork;
    }

    private ContainerTag createReplaceArtworkButton()
    {
        // The button has type BUTTON, so clicking it runs sendData() and does not submit the form.
        return button(TextLabel.EDITSONG_REPLACE_COVERART.getMsg()).withType(BUTTON).withId("send").withClasses(BSButton.bsButton(),BSButton.bsButtonSecondary())
                .attr(ONCLICK, "sendData();");
    }

    private Tag createUploadButton()
    {
        // The file input is hidden and nested inside the label, so clicking the label opens the
        // file picker. Only image types are offered, and the chosen files go to uploadImageFile.
        return label(
                new Text("Browse"),
                input().withType(FILE).withId("fileupload")
                        .attr("accept","image/*").attr(ONCHANGE,"uploadImageFile(this.files);").withStyle("display:none"))
            .withClasses(BSButton.bsButton(),BSButton.bsButtonSecondary());
    }

    private ContainerTag createSearchButton(Set<String> albumArtists, Set<String> albums)
    {
        // GoogleImageSearch builds the search URL from the album artist and album sets, and
        // window.open shows it in a new tab.
        return button(TextLabel.EDITSONG_COVERART_SEARCH.getMsg())
                .withType(BUTTON).withTitle(TextLabel.EDITSONG_COVERART_SEARCH.getMsg()).withName("search")
                                    .withClasses(BSButton.bsButton(),BSButton.bsButtonSecondary())
                .attr(ONCLICK,
                String.format("window.open('%s','_blank');", GoogleImageSearch.createSearchUrl(albumArtists, albums)));
    }

    private ContainerTag createSelectAllButton()
    {
        return button(TextLabel.EDITSONG_SELECT_ALL.getMsg())
                .withType(BUTTON).withTitle(TextLabel.EDITSONG_SELECT_ALL.getMsg()).withName("select_all")
                            .withClasses(BSButton.bsButton(),BSButton.bsButtonSecondary())
                .attr(ONCLICK,
                        String.format("selectAll('%s');", ARTWORK_TABLE));
    }

    private ContainerTag createUnSelectAllButton()
    {
        return button(TextLabel.EDITSONG_UNSELECT_ALL.getMsg())
                .withType(BUTTON).withTitle(TextLabel.EDITSONG_UNSELECT_ALL.getMsg()).withName("select_all")
                        .withClasses(BSButton.bsButton(),BSButton.bsButtonSecondary())
                .attr(ONCLICK,
                        String.format("unselectAll('%s');", ARTWORK_TABLE));
    }

    /**
     *
     * @return handle cut and paste of url
     */
    private ContainerTag getPasteArtworkUrl()
    {
        // Pairs an uploadUrl() button with a text field whose id is PASTE_ARTWORK_URL, followed by
        // help text that is inserted as raw HTML.
        ContainerTag pasteArtworkUrl =
           div(span(span(button(TextLabel.UPLOAD_URL_BUTTON.getMsg()).withClasses(BSButton.bsButton(),BSButton.bsButtonSecondary(),BSButton.BS_BUTTON_OUTLINE_LINK).withId(COPY_PASTE_BUTTON).withType(BUTTON).attr(ONCLICK,"uploadUrl()")),
                    input().withType(TEXT).withClass(BSForm.BS_FORM_CONTROL).withId(PASTE_ARTWORK_URL)).withClasses(BSInputGroup.BS_INPUT_GROUP,BSMargin.margin(3)),
                div(small(rawHtml(TextLabel.EDIT_SONGS_UPLOADURL_HELP.getMsg())).withClasses(BSForm.BS_FORM_TEXT,BSText.BS_TEXT_BODY_SECONDARY)))
                    .withClasses(BSMargin.marginBottom(3));
        return pasteArtworkUrl;
    }

    /**
     * Creates the Edit Section that enables you to view and alter select artwork
     */
    public ContainerTag addArtworkTab(Session session, List<Song> songs, String key, String error, String success)
    {
        //What cover art do all the songs currently have
        Map<String, String> artworkUrls = new HashMap<>();
        // Three empty collections are handed to categoriseSongs to be filled: cover URLs to
        // captions, album artist names and album names.
        Set<String> albumArtists = new HashSet<>();
        Set<String> albums = new HashSet<>();
        EditSongsHelper.categoriseSongs(songs, artworkUrls, albumArtists, albums);

        //Table of Songs with populated cover art
        ContainerTag table = BSTable.getTable(true, true,false)
                .withId(ARTWORK_TABLE);

        // The header defines eight columns, and each song row below must add its cells in this
        // same order, the artwork cell last.
        ContainerTag tr = tr();
        tr.with(th(label(TextLabel.AUDIOTAGNAME_RECNO.getMsg())).withClass(CssStyle.VERY_SMALL_INPUT_FIELD_CLASS).withStyle(POSITION_RELATIVE));
        tr.with(th(label(InfoMessage.MSG_SELECTED.getMsg())).withStyle(POSITION_RELATIVE));
        tr.with(th(label(SongFieldName.FILENAME.getName())).withStyle(POSITION_RELATIVE));
        tr.with(th(label(SongFieldName.ALBUM_ARTIST.getName())).withStyle(POSITION_RELATIVE));
        tr.with(th(label(SongFieldName.ALBUM.getName())).withStyle(POSITION_RELATIVE));
        tr.with(th(label(SongFieldName.TRACK.getName())).withStyle(POSITION_RELATIVE));
        tr.with(th(label(SongFieldName.TITLE.getName())).withStyle(POSITION_RELATIVE));
        tr.with(th(label(PictureTypeLabel.FRONT_COVER.getMsg())).withStyle(POSITION_RELATIVE));

        table.with(thead(tr));
        // The first cell shows i + 1, a 1-based position in the list rather than the record
        // number. The row id is key followed by recNo, so a record number of 42 gives the key with
        // "42" appended.
        for (int i = 0; i < songs.size(); i++)
        {
            Song song = songs.get(i);
            ContainerTag songRow = tr().withId(key + String.valueOf(song.getRecNo()));
            songRow.with(td(String.valueOf(i + 1)));
            // Every checkbox starts checked, so all songs are selected by default.
            songRow.with(td(input().attr(CHECKED, CHECKED).withType(CHECKBOX)));
            // Only the last path element is shown; for example "/music/x/track.mp3" shows
            // "track.mp3".
            songRow.with(td(label(Paths.get(song.getFilename()).getFileName().toString())));
            songRow.with(td(label(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST))));
            songRow.with(td(label(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM))));
            songRow.with(td(label(song.getFieldValueOrEmptyString(SongFieldKey.TRACK))));
            songRow.with(td(label(song.getFieldValueOrEmptyString(SongFieldKey.TITLE))));
            // The session overload appends the eighth cell, either the cached cover thumbnail or
            // the placeholder.
            addArtwork(session,songRow, song);
            table.with(songRow);
        }

        // The tab help map must hold an entry for this key; a missing entry leaves a null to
        // dereference.
        Tag help = BSAlert.getInfoAlert(EditSongsConfig.getTabHelp().get(key).getMsg(),BSMargin.margin("t",2));
        // A submit input named "start" that also runs clearAllAlerts() when clicked.
        Tag topSaveButton =
        addSubmitButton("start", TextLabel.SAVEBUTTON, true).attr(ONCLICK, "clearAllAlerts()").withClasses(BSButton.bsButton(),BSButton.bsButtonSecondary());




        // The column classes add up to twelve at each breakpoint (8+4 large, 7+5 extra large, 6+6
        // extra extra large). At the smallest size both cards take 12 and stack.
        return BSNav.createTabPane(key,
            false,
            div(help,
                BSGrid.containerFluid(
                BSGrid.row(
                    div(
                            BSMargin.wrapDiv(BSCard.getCard(BSCard.getCardBodyLight(h4(TextLabel.EDIT_SONGS_FRONT_COVERS.getMsg()).withClasses(BSCard.bsCardTitle()),
                            addArtwork(artworkUrls))),"b",2))
                            .withClasses(BSGrid.colXSmall(12), BSGrid.colLarge(8), BSGrid.colXLarge(7), BSGrid.colXXLarge(6)),

                    div(
                            BSMargin.wrapDiv(BSCard.getCard(BSCard.getCardBodyLight(h4(TextLabel.SEARCHBUTTON.getMsg()).withClasses(BSCard.bsCardTitle()),
                                    div(BSMargin.wrapDiv(div(createSearchButton(albumArtists, albums),small(rawHtml(TextLabel.EDIT_SONGS_SEARCH_HELP.getMsg())).withClasses(BSForm.BS_FORM_TEXT,BSText.BS_TEXT_BODY_SECONDARY)).withClass(BSMargin.margin(3)),"b",2),
                                    BSMargin.wrapDiv(div(createUploadButton(),small(rawHtml(TextLabel.EDIT_SONGS_BROWSE_HELP.getMsg())).withClasses(BSForm.BS_FORM_TEXT,BSText.BS_TEXT_BODY_SECONDARY)).withClass(BSMargin.margin(3)),"b",2),
                                    getPasteArtworkUrl()).withClasses(BSMargin.marginBottom(2)))),"b",2)

                            ).withClasses(BSGrid.colXSmall(12), BSGrid.colLarge(4), BSGrid.colXLarge(5),BSGrid.colXXLarge(6))
                )
                ,
              BSGrid.row(
                 BSGrid.col( BSCard.getCard(BSCard.getCardBodyLight(div().withId(IMAGESEARCHRESULTS),
                         div(BSMargin.wrap(createSelectAllButton(),"e",2),
                                 BSMargin.wrap(createUnSelectAllButton(),"e",2),
                                BSMargin.wrap(createReplaceArtworkButton(),"e",2),
                              BSMargin.wrap(createRemoveArtworkButton(),"e", 2),
                             BSMargin.wrap(topSaveButton,"e", 2)).withClasses(BSMargin.marginBottom(2)),
                            div(table).withClass(BSTable.BS_TABLE_RESPONSIVE))))
                ),
              createAlerts(error, success, null,null),
              EditSongsPage.createButtons(key, HelpUrls.EDIT_SONGS_REMOTE_ARTWORK)
                )));
    }

    /**
     * Shows at most one alert, picked in the order error, success, warning, info; nullToEmpty
     * makes null and "" count as absent. The MESSAGES div is returned even when it is empty, and
     * the text is inserted as raw HTML so markup in it renders.
     */
    protected Tag createAlerts(String error, String success, String warning, String info)
    {
        ContainerTag alerts = div().withId(MESSAGES);
        if(Strings.nullToEmpty(error).length()>0)
        {
            alerts.with(div(rawHtml(error)).withClasses(BSAlert.bsAlert(),BSAlert.bsAlertDanger()));
        }
        else if(Strings.nullToEmpty(success).length()>0)
        {
            alerts.with(div(rawHtml(success)).withClasses(BSAlert.bsAlert(),BSAlert.bsAlertSuccess()));
        }
        else if(Strings.nullToEmpty(warning).length()>0)
        {
            alerts.with(div(rawHtml(warning)).withClasses(BSAlert.bsAlert(),BSAlert.bsAlertWarning()));
        }
        else if(Strings.nullToEmpty(info).length()>0)
        {
            alerts.with(div(rawHtml(info)).withClasses(BSAlert.bsAlert(),BSAlert.bsAlertInfo()));
        }
        return alerts;
    }

    /**
     * Primary and secondary buttons differ only in their colour class; both get the same margin.
     */
    public static Tag addSubmitButton(String name, String displayName,boolean isPrimary)
    {
        Tag input = input().withType(SUBMIT).withName(name).withValue(displayName);
        if(isPrimary)
        {
            input.withClasses(BSButton.bsButton(),BSButton.bsButtonPrimary(),BSStyle.BS_MARGIN_ALL_ONE);
        }
        else
        {
            input.withClasses(BSButton.bsButton(),BSButton.bsButtonSecondary(),BSStyle.BS_MARGIN_ALL_ONE);
        }
        return input;
    }

    /**
     * Resolves the label to its message text and delegates to the String overload.
     */
    public static Tag addSubmitButton(String name, TextLabel displayName,boolean isPrimary)
    {
        return addSubmitButton(name,displayName.getMsg(),isPrimary);
    }

    private void addRowWithArtwork(ContainerTag tr,Song song,CoverArt coverArt)
    {
        // The thumbnail path is "images/" plus the data key plus ".jpg"; for example the data key
        // abc gives "images/abc.jpg".
        String imageThumbnailLocation = "images/"+coverArt.getDataKey() + "." + "JPG".toLowerCase();
        // Image size appears both as the tooltip and as a label, e.g. "500 x 500". The hidden
        // input is named COVERART plus recNo (COVERART42 for record 42) and starts with no value.
        tr.with(
            td(
               img().withSrc(imageThumbnailLocation).attr(WIDTH, "32px").attr(HEIGHT, "32px")
                       .withTitle(coverArt.getWidth()+ " x "+coverArt.getHeight()),
                    label(coverArt.getWidth()+ " x "+coverArt.getHeight()).withClass("imglabel"),
               input().withType(TEXT).withType(HIDDEN).withName("COVERART"+song.getRecNo())
                )
        );
    }

    /**
     * The thumbnail is used only when the song has cover arts, one of them is a front cover, and
     * ImageCache finds an image for its data key. Failing any of these falls through to the
     * placeholder.
     */
    private void addArtwork(Session session, ContainerTag tr, Song song)
    {
        if (song.getCoverArts().size() > 0)
        {
            CoverArt coverArt = ArtworkHelper.findArtworkForType(song.getCoverArts(), PictureTypeLabel.FRONT_COVER.getType());
            if (coverArt != null)
            {
                CoverImage ci = ImageCache.findImageByDataKey(session,coverArt.getDataKey());
                if(ci!=null)
                {
                    addRowWithArtwork(tr, song, coverArt);
                    return;
                }
            }
        }
        addRowWithNoArtwork(tr,song);
    }

    /**
     * Keeps the same image, label and hidden input shape as the artwork cell, so every row has a
     * COVERART input.
     */
    private void addRowWithNoArtwork(ContainerTag tr,Song song)
    {
        tr.with(
            td(
               img().withSrc("style/images/"+NO_ARTWORK).attr(WIDTH, "32px").attr(HEIGHT, "32px")
                       .withTitle(""),
               label("").withClass("imglabel"),
               input().withType(TEXT).withType(HIDDEN).withName("COVERART"+song.getRecNo())
                )
        );
    }

    private ContainerTag createRemoveArtworkButton()
    {
        // The button has type BUTTON, so it runs removeArtwork() without submitting the form.
        return button(TextLabel.REMOVE_ARTWORK_BUTTON.getMsg())
                .withType(BUTTON)
                .withClasses(BSButton.bsButton(),BSButton.bsButtonSecondary())
                .attr(ONCLICK, "removeArtwork();");
    }

}
