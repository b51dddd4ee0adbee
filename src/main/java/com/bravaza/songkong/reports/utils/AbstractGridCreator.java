/*
 * Builds the shared pieces of grid-style HTML reports. It places each page as a key-named .html
 * file under the platform report folder and opens a writer on it. It also renders j2html tags for
 * image tiles, a show-labels checkbox and a search box. Each tile holds a 200px thumbnail, count
 * badges laid over the image, and a caption link, and the thumbnail and caption share one href.
 * The string constants hold the CSS, element ids and class names that the generated markup uses.
 */
package com.bravaza.songkong.reports.utils;

import com.bravaza.songkong.reports.AbstractByFolderSection;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.BootStrapStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.logging.Level;

import static j2html.TagCreator.*;

public class AbstractGridCreator
{
    public static final String ACCORDION = "accordion";

    public static final String HTML_SUFFIX = ".html";

    public static final String JPG_SUFFIX = ".jpg";

    //Thumbnail size for tiles with images
    public static final int IMAGE_SIZE = 200;

    /**
     * Columns are at least 200px wide so that a tile holding an IMAGE_SIZE thumbnail fits;
     * auto-fill adds as many columns as the page width allows.
     */
    public static final String GRID_CSS = "display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;";

    /**
     * Opens two divs without closing them, so whoever writes this must later write two closing div
     * tags.
     */
    public static final String DIV_CLASS_CARD_STYLE_BORDER_0_DIV_CLASS_CARD_BODY = "<div class='card' style='border:0'>\n<div class='card-body'>\n";

    public static final String CLASS_NOIMAGE = "noimage";

    public static final String CLASS_IMAGE = "image";

    public static final String CLASS_NO_ALBUMIMAGE = "noalbumimage";

    public static final String CLASS_ALBUMIMAGE = "albumimage";

    public static final String CLASS_TILE = "tile";

    public static final String CLASS_NOALBUMMATCH = "noalbummatch";

    public static final String CLASS_ALBUMMATCH = "albummatch";

    /**
     * Used as both the name and the id of the checkbox; its label gets this id plus "label".
     */
    public static final String SHOW_LABELS               = "showLabels";

    //Cover art and album match filters

    public final static String SELECT_COVER_ART_FILTER = "selectCoverArtFilter";

    public final static String SELECT_COVER_ART_FILTER_LABEL = "selectCoverArtFilterLabel";

    public final static String SELECT_ALBUM_MATCH_FILTER = "selectAlbumMatchFilter";

    public final static String SELECT_ALBUM_MATCH_FILTER_LABEL = "selectAlbumMatchFilterLabel";

    //Artist and composer artwork filters
    public final static String SELECT_ARTIST_ARTWORK_FILTER = "selectArtistArtworkFilter";

    public final static String SELECT_ARTIST_ARTWORK_FILTER_LABEL = "selectArtistArtworkFilterLabel";

    public final static String SELECT_COMPOSER_ARTWORK_FILTER = "selectComposerArtworkFilter";

    public final static String SELECT_COMPOSER_ARTWORK_FILTER_LABEL = "selectComposerArtworkFilterLabel";

    public final static String SEARCH = "search";

    /**
     * Shared by all instances; a value formatted with it is padded to five digits with no grouping
     * separators, e.g. 42 gives "00042" and 123456 gives "123456".
     */
    protected static NumberFormat nf;

    static
    {
        if (nf == null)
        {
            nf = NumberFormat.getIntegerInstance();
            nf.setGroupingUsed(false);
            nf.setMinimumIntegerDigits(5);
        }
    }
    protected static File getKeyedFile(String reportBase,String key)
    {
        // The file sits in a subfolder named reportBase of the platform report folder, e.g.
        // reportBase "r1" and key "abc" give <reportFolder>/r1/abc.html.
        File keyedFile = new File (Platform.getPlatformReportFolder()+File.separator +reportBase , key + HTML_SUFFIX);
        return keyedFile;
    }
    protected static Writer getKeyedWriter(String reportBase, String key)
    {
        File keyedFile=null;
        try
        {
            keyedFile = getKeyedFile(reportBase,key);
            // Leaves an existing file in place; a missing parent folder makes this throw, which is
            // logged with the path and rethrown unchecked, so callers get no checked exception.
            keyedFile.createNewFile();
        }
        catch (IOException ioe)
        {

            MainWindow.logger.log(Level.SEVERE, ioe.getMessage()+":"+keyedFile.getPath(), ioe);
            throw new RuntimeException(ioe);
        }
        // The writer is not closed here; the caller owns it.
        return AbstractByFolderSection.getUTF8Writer(keyedFile);
    }

    /**
     * @param imageUrl
     * @return an image link to nowhere, displays default image if none
     */
    private ContainerTag displayImageHref(String imageUrl)
    {
        // The anchor has no href yet; addImageTile sets it. A null imageUrl falls back to the
        // bundled folder.jpg, and both branches are sized to IMAGE_SIZE square.
        return a(
            iffElse(imageUrl != null,
                img().withSrc(imageUrl).withClasses(BootStrapStyle.BS_FIGURE_IMG).attr(Html.WIDTH,IMAGE_SIZE).attr(Html.HEIGHT,IMAGE_SIZE),
                img().withSrc("../style/images/folder.jpg").withClasses(BootStrapStyle.BS_FIGURE_IMG).attr(Html.WIDTH,IMAGE_SIZE).attr(Html.HEIGHT,IMAGE_SIZE)
            )
        );
    }

    private ContainerTag displayFolderImageHref(File reportImage)
    {

        //Now we have saved to disk fetch using relative link
        return a(
            iffElse(Files.exists(reportImage.toPath()),
                img().withSrc("../images/" + reportImage.getName()).withClasses(BootStrapStyle.BS_FIGURE_IMG).attr(Html.WIDTH,IMAGE_SIZE).attr(Html.HEIGHT,IMAGE_SIZE),
                img().withSrc("../style/images/folder.jpg").withClasses(BootStrapStyle.BS_FIGURE_IMG).attr(Html.WIDTH,IMAGE_SIZE).attr(Html.HEIGHT,IMAGE_SIZE)
            )
        );
    }

    /**
     * The thumbnail link and the caption link both point to href. imageDimensions, if non-null, is
     * shown with "px" appended, e.g. "500x500" shows as "500x500px".
     */
    protected ContainerTag addImageTile(SongGroupSummary fs, String href, String caption, String imageUrl, String imageDimensions)
    {
        ContainerTag ft = div
            (
                figure
                (
                    //Link around image
                    displayImageHref(imageUrl).withHref(href),

                    div
                    (
                        div(InfoMessage.MSG_FILES.getMsg(fs.getFilesCount())).withClasses(BootStrapStyle.BS_BADGE,BootStrapStyle.BS_MARGIN_LEFT_TWO,BootStrapStyle.BS_BADGE_PRIMARY),
                        iff(fs.getFilesModifiedCount() > 0,
                            div(InfoMessage.MSG_FILES_UPDATED.getMsg(fs.getFilesModifiedCount())).withClasses(BootStrapStyle.BS_BADGE,BootStrapStyle.BS_MARGIN_LEFT_ONE,BootStrapStyle.BS_BADGE_SECONDARY))
                    ).withStyle("position:absolute; top:144px;")
                    ,
                    div(
                        iffElse(fs.getMusicbrainzCount() == fs.getFilesCount(),
                            div(rawHtml(fs.getMusicbrainzCount()+"&nbsp;"+TextLabel.MUSICBRAINZ_SHORTNAME.getMsg())).withClasses(BootStrapStyle.BS_BADGE,BootStrapStyle.BS_MARGIN_LEFT_TWO,BootStrapStyle.BS_BADGE_SUCCESS),
                            div(rawHtml(fs.getMusicbrainzCount()+"&nbsp;"+TextLabel.MUSICBRAINZ_SHORTNAME.getMsg())).withClasses(BootStrapStyle.BS_BADGE,BootStrapStyle.BS_MARGIN_LEFT_TWO,BootStrapStyle.BS_BADGE_WARNING)
                        ),
                        iffElse(fs.getDiscogsCount() == fs.getFilesCount(),
                            div(rawHtml(fs.getDiscogsCount()+"&nbsp;"+TextLabel.DISCOGS.getMsg())).withClasses(BootStrapStyle.BS_BADGE,BootStrapStyle.BS_MARGIN_LEFT_TWO,BootStrapStyle.BS_BADGE_SUCCESS),
                            div(rawHtml(fs.getDiscogsCount()+"&nbsp;"+TextLabel.DISCOGS.getMsg())).withClasses(BootStrapStyle.BS_BADGE,BootStrapStyle.BS_MARGIN_LEFT_TWO,BootStrapStyle.BS_BADGE_WARNING)
                        ),
                        iff(imageDimensions != null,
                            div(rawHtml(imageDimensions+ "px")).withClasses(BootStrapStyle.BS_BADGE,BootStrapStyle.BS_MARGIN_LEFT_TWO,BootStrapStyle.BS_BADGE_SUCCESS)
                        )
                    )
                        .withStyle("position:absolute; top:166px;")
                    ,
                    figcaption(
                        //Link under image
                        a(caption).withHref(href).withClass("link")
                    ).withClass(BootStrapStyle.BS_FIGURE_CAPTION)

                ).withClass(BootStrapStyle.BS_FIGURE)
                        .withStyle("position:relative")
            );
        return ft;
    }


    protected Tag addShowLabelsFilter()
    {
        Tag filterLabel = label(InfoMessage.MSG_SHOW_LABELS.getMsg());
        filterLabel.attr(Html.FOR,SHOW_LABELS).withId(SHOW_LABELS + "label").withClass(BootStrapStyle.BS_FORM_CHECK_LABEL);
        // The checkbox starts checked, and each click calls toggleLabelsFilter(), which the page's
        // script has to define.
        Tag filter = input().withType(Html.CHECKBOX).withClass(BootStrapStyle.BS_FORM_CHECK_INPUT).withName(SHOW_LABELS).withId(SHOW_LABELS).attr(Html.CHECKED, Html.CHECKED).attr(Html.ONCLICK, String.format("toggleLabelsFilter();"));
        return div(filter,filterLabel).withClasses(BootStrapStyle.BS_FORM_GROUP,BootStrapStyle.BS_FORM_CHECK,BootStrapStyle.BS_FORM_CHECK_INLINE);
    }

    /**
     * Search box that calls the given filter function on each key press
     * @return
     */
    protected Tag addSearch(String filterFunction)
    {
        Tag filterLabel = label(TextLabel.SEARCHBUTTON.getMsg());
        filterLabel.attr(Html.FOR,SEARCH).withId(SEARCH + "label").withClasses(BootStrapStyle.BS_FORM_CHECK_LABEL,BootStrapStyle.BS_MARGIN_RIGHT_TWO);

        // filterFunction is written as-is into the onkeyup attribute, so it must be a JavaScript
        // call such as "filterTiles();", and it runs after every key release.
        Tag filter = input().withType(Html.TEXT).withId(SEARCH).withName(SEARCH)
            .attr(Html.ONKEYUP, filterFunction);
        return div(filterLabel,filter).withClasses(BootStrapStyle.BS_FORM_GROUP,BootStrapStyle.BS_FORM_CHECK,BootStrapStyle.BS_FORM_INLINE);
    }
}
