/*
 * Builds the HTML pieces shared by the browse-by report pages: image tiles with count and match
 * badges, search and show-labels controls, and CSS class names that tag each song group so page
 * scripts can filter tiles. The add...Classes helpers each append one class name to a
 * caller-supplied list, judged from a SongGroupSummary. The badge helpers then choose their colour
 * by looking for those names in fs.getClassesToAdd(), so the MusicBrainz and Discogs match classes
 * must be in that list before addImageTile is called. Pages are written through getKeyedWriter,
 * which creates key.html under the platform report folder and returns a UTF-8 writer, and
 * formatCounter gives zero-padded counters through one lock-guarded NumberFormat.
 */
package com.bravaza.songkong.reports.browseby;

import com.google.common.collect.Multiset;
import com.bravaza.songkong.reports.groupings.ReportByFolderSection;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSFigure;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.CSS;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.List;
import java.util.logging.Level;

import static j2html.TagCreator.*;

public class AbstractGridCreator
{
    public static final int PAGE_SPLIT_THRESHOLD = 1000;
    public static final String FILE_COUNT_SUMMARY = "file_count_summary";
    public static final String FILE_COUNT_SUMMARY_TOP = "file_count_summary_top";
    public static final String FILE_COUNT_SUMMARY_BOTTOM = "file_count_summary_bottom";
    public static final String ACCORDION = "accordion";
    public static final String HTML_SUFFIX = ".html";
    public static final String JPG_SUFFIX = ".jpg";
    /**
     * Used as both the width and height attribute of every tile image, so tiles are square; it
     * matches the 200px minimum column width in GRID_CSS.
     */
    public static final int IMAGE_SIZE = 200;
    /**
     * Columns are created to fill the row width, each at least 200px, so the number of tiles per
     * row changes with the window width.
     */
    public static final String GRID_CSS = "display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;";
    /**
     * Opens two divs and closes neither, so whoever writes this string must also write the two
     * closing div tags.
     */
    public static final String DIV_CLASS_CARD_STYLE_BORDER_0_DIV_CLASS_CARD_BODY = "<div class='card' style='border:0'>\n<div class='card-body'>\n";
    public static final String CLASS_NOIMAGE = "noimage";
    public static final String CLASS_IMAGE = "image";
    public static final String CLASS_NO_ALBUMIMAGE = "noalbumimage";
    public static final String CLASS_ALBUMIMAGE = "albumimage";
    public static final String CLASS_NOARTISTIMAGE = "noartistimage";
    public static final String CLASS_ARTISTIMAGE = "artistimage";

    public static final String CLASS_TILE = "tile";
    public static final String FILECOUNT = "filecount";
    public static final String CLASS_NO_ALBUM_MATCH = "no_album_match";
    public static final String CLASS_ALBUM_MATCH = "album_match";
    public static final String CLASS_ALBUM_SPLIT_MATCH = "album_split_match";
    public static final String CLASS_ALBUM_PARTIAL_MATCH = "album_partial_match";

    public static final String CLASS_MUSICBRAINZ_MATCH = "musicbrainz_match";
    public static final String CLASS_NO_MUSICBRAINZ_MATCH = "no_musicbrainz_match";
    public static final String CLASS_MUSICBRAINZ_SPLIT_MATCH = "musicbrainz_split_match";
    public static final String CLASS_MUSICBRAINZ_PARTIAL_MATCH = "musicbrainz_partial_match";

    public static final String CLASS_DISCOGS_MATCH = "discogs_match";
    public static final String CLASS_NO_DISCOGS_MATCH = "no_discogs_match";
    public static final String CLASS_DISCOGS_SPLIT_MATCH = "discogs_split_match";
    public static final String CLASS_DISCOGS_PARTIAL_MATCH = "discogs_partial_match";

    public static final String CLASS_BANDCAMP_MATCH = "bandcamp_match";
    public static final String CLASS_NO_BANDCAMP_MATCH = "no_bandcamp_match";
    public static final String CLASS_BANDCAMP_SPLIT_MATCH = "bandcamp_split_match";
    public static final String CLASS_BANDCAMP_PARTIAL_MATCH = "bandcamp_partial_match";

    public static final String CLASS_NOT_MODIFIED = "not_modified";
    public static final String CLASS_MODIFIED = "modified";

    public static final String SHOW_LABELS = "showLabels";
    public static final String SELECT_COVER_ART_FILTER = "selectCoverArtFilter";
    public static final String SELECT_COVER_ART_FILTER_LABEL = "selectCoverArtFilterLabel";
    public static final String SELECT_ALBUM_MATCH_FILTER = "selectAlbumMatchFilter";
    public static final String SELECT_ARTIST_ARTWORK_FILTER = "selectArtistArtworkFilter";
    public static final String SELECT_ARTIST_ARTWORK_FILTER_LABEL = "selectArtistArtworkFilterLabel";
    public static final String SEARCH = "search";



    /**
     * Created once in the static block below and shared by every instance and thread, which is why
     * formatCounter locks on it.
     */
    protected static NumberFormat nf = null;

    static
    {
        if(nf==null)
        {
            nf = NumberFormat.getIntegerInstance();
            nf.setGroupingUsed(false);
            // With no grouping and at least five integer digits, 42 formats as 00042, while 123456
            // keeps all six digits because only a minimum is set.
            nf.setMinimumIntegerDigits(5);
        }
    }

    /**
     * nf is shared by the grid creators, which run on parallel threads, and NumberFormat is not
     * thread-safe, so every use goes through this lock.
     */
    protected static String formatCounter(long counter)
    {
        synchronized (nf)
        {
            return nf.format(counter);
        }
    }

    protected static File getKeyedFile(String reportBase,String key)
    {
        // Gives platformReportFolder/reportBase/key.html; for example, reportBase browse and key
        // 00042 give .../browse/00042.html, so the reportBase folder has to exist already.
        File keyedFile = new File(Platform.getPlatformReportFolder() + File.separator + reportBase,key + HTML_SUFFIX);
        return keyedFile;
    }

    protected static Writer getKeyedWriter(String reportBase,String key)
    {
        File keyedFile = null;

        try
        {
            keyedFile = getKeyedFile(reportBase,key);
            // If the file already exists, createNewFile returns false instead of failing; an
            // IOException comes only from cases such as a missing parent folder.
            keyedFile.createNewFile();
        }
        catch(IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage() + ":" + keyedFile.getPath(), ioe);
            // Rethrown unchecked, so callers need no throws clause, but the page for this key is
            // not written and the exception carries on up the stack.
            throw new RuntimeException(ioe);
        }
        return ReportByFolderSection.getUTF8Writer(keyedFile);
    }

    protected ContainerTag displayImageHref(String imageUrl)
    {
        // A null image URL falls back to the folder icon, reached one folder up from the page, so
        // each tile still shows a square image of IMAGE_SIZE.
        return a(iffElse(imageUrl != null,
            img().withSrc(imageUrl).withClasses(BSFigure.BS_FIGURE_IMG).attr(Html.WIDTH, IMAGE_SIZE).attr(Html.HEIGHT, IMAGE_SIZE),
            img().withSrc("../style/images/folder.png").withClasses(BSFigure.BS_FIGURE_IMG).attr(Html.WIDTH, IMAGE_SIZE).attr(Html.HEIGHT, IMAGE_SIZE)));
    }

    private ContainerTag displayFolderImageHref(File reportImage)
    {
        // Checks the disk when the tile is built; the src holds only the file name under
        // ../images/, so the image must be in the images folder next to the page folder.
        return a(iffElse(Files.exists(reportImage.toPath()),
            img().withSrc("../images/" + reportImage.getName()).withClasses(BSFigure.BS_FIGURE_IMG).attr(Html.WIDTH,IMAGE_SIZE).attr(Html.HEIGHT,IMAGE_SIZE),
            img().withSrc("../style/images/folder.png").withClasses(BSFigure.BS_FIGURE_IMG).attr(Html.WIDTH,IMAGE_SIZE).attr(Html.HEIGHT,IMAGE_SIZE)));
    }

    //Creates a bootstrap badge
    protected ContainerTag getBadgeDiv(String text,String badgeStatus)
    {
        // The text goes in unescaped, so it may carry markup such as &nbsp; but must not hold raw
        // user text.
        return div(rawHtml(text)).withClasses(BSBadge.bsBadge(), BSStyle.BS_MARGIN_LEFT_TWO, badgeStatus);
    }

    /**
     * The figure sits inside a relatively positioned div, so the two badge rows positioned at
     * 144px and 166px lay over the lower part of the 200px image. The file count is
     * fs.getFilesCount().size(), which counts repeated entries. A dimensions string such as
     * 500x500 shows as 500x500px, and that badge is left out when the string is null.
     */
    protected ContainerTag addImageTile(SongGroupSummary fs, String href, String caption, String imageUrl, String imageDimensions)
    {
        ContainerTag blockTile = div(
            (figure(
                //Use to display information about this album
                displayImageHref(imageUrl).withHref(href),
                //Add badge showing number of tracks if present
                div(
                    //Number of files
                    getBadgeDiv(InfoMessage.MSG_FILES.getMsg(fs.getFilesCount().size()), BSBadge.bsBadgePrimary()),

                    // Number of files with at least one tag value modified
                    iff((fs.getFilesModifiedCount() > 0),
                        div(InfoMessage.MSG_FILES_UPDATED.getMsg(fs.getFilesModifiedCount())).withClasses(BSBadge.bsBadge(), BSStyle.BS_MARGIN_LEFT_ONE, BSBadge.bsBadgeSecondary()))
                ).withStyle(CSS.getPosition(CSS.POSITION_ABSOLUTE,CSS.POSITION_TOP,"144px")),
                div(
                    //Is there a musicbrainz release associated
                    displayMbBadge(TextLabel.MUSICBRAINZ_SHORTNAME.getMsg(), fs.getFilesCount(), fs.getMbRelease(), fs.getClassesToAdd()),
                    //Is there a discogs release associated
                    displayDiscogsBadge(TextLabel.DISCOGS.getMsg(), fs.getFilesCount(), fs.getDiscogsRelease(), fs.getClassesToAdd()),
                    //Image dimensions, if known
                    iff((imageDimensions != null),
                            getBadgeDiv(imageDimensions + "px", BSBadge.bsBadgeSuccess()))
                ).withStyle(CSS.getPosition(CSS.POSITION_ABSOLUTE,CSS.POSITION_TOP,"166px")),
                figcaption(a(caption).withHref(href).withClass("link")).withClasses(BSFigure.BS_FIGURE_CAPTION, "text-break")).withClass(BSFigure.BS_FIGURE)
        ).withStyle(CSS.getPosition(CSS.POSITION_RELATIVE)));
        return blockTile;
    }

    //Add checkbox that toggles labels being displayed on each tile
    protected Tag addShowLabelsFilter()
    {
        // The label's for attribute and the checkbox id are both SHOW_LABELS, so clicking the text
        // toggles the box.
        Tag showLabelslabel = label(InfoMessage.MSG_SHOW_LABELS.getMsg()).attr(Html.FOR, SHOW_LABELS).withId(SHOW_LABELS + "label").withClass(BSForm.BS_FORM_CHECK_LABEL);
        // Starts checked, so labels show on first load; each click calls toggleLabelsFilter(),
        // which the page's own script must define.
        Tag showLabelsInput = input().withType(Html.CHECKBOX).withClass(BSForm.BS_FORM_CHECK_INPUT).withName(SHOW_LABELS).withId(SHOW_LABELS).attr(Html.CHECKED, Html.CHECKED).attr(Html.ONCLICK, String.format("toggleLabelsFilter();"));
        return div(showLabelsInput, showLabelslabel).withClasses(BSGrid.COL_AUTO_XSMALL, BSForm.BS_FORM_CHECK, BSForm.BS_FORM_CHECK_INLINE);}


    protected Tag addSearch(String filterFunction)
    {
        // Uses the standard search-button text as the label.
        return addSearch(filterFunction, TextLabel.SEARCHBUTTON.getMsg());
    }
    protected Tag addSearch(String filterFunction, String searchLabel)
    {
        Tag searchInputLabel = label(searchLabel).attr(Html.FOR, SEARCH).withId(SEARCH + "label").withClasses(BSForm.BS_FORM_LABEL);
        // filterFunction is script text run on every key release, for example a call to the page's
        // filter function; the fixed id search allows only one such box per page.
        Tag searchInput = input().withType(Html.TEXT).withId(SEARCH).withName(SEARCH).attr(Html.ONKEYUP, filterFunction).withClass(BSForm.BS_FORM_CONTROL);
        return div(searchInputLabel, searchInput)
                .withClasses(BSGrid.COL_AUTO_XSMALL);
    }

    //Add an Style class to indicate whether there is artist artwork for an album
    protected void addArtistImageBadges(SongGroupSummary fs,List<String> classesToAdd)
    {
        if(fs.getAlbumArtistImageUrl()!=null)
        {
            classesToAdd.add(CLASS_ARTISTIMAGE);
        }
        else
        {
            classesToAdd.add(CLASS_NOARTISTIMAGE);
        }
    }


    //Add an Style class to indicate whether album has image for each file
    protected void addImageMatchClasses(SongGroupSummary fs,List<String> classesToAdd)
    {
        // Counts must match exactly, so an album with 9 of 10 files holding cover art is tagged
        // noimage, while a group with no files and no cover art counts as image.
        if (fs.getCoverartCount() == fs.getFilesCount().size()) {
            classesToAdd.add(CLASS_IMAGE);
        }
        else {
            classesToAdd.add(CLASS_NOIMAGE);
        }
    }

    protected void addCoverartBadges(SongGroupSummary fs,List<String> classesToAdd)
    {
        if(fs.getCoverArt()!=null)
        {
            classesToAdd.add(CLASS_ALBUMIMAGE);
        }
        else
        {
            classesToAdd.add(CLASS_NO_ALBUMIMAGE);
        }
    }

    //Add an Style class to indicate whether each file in album has matching musicbrainz/discogs/bandcamp album
    protected void addAlbumMatchClasses(SongGroupSummary fs,List<String> classesToAdd)
    {
        // A full match needs any one of MusicBrainz, Discogs or Bandcamp to have as many entries
        // as there are files and no more distinct values than the files have. For example, with 10
        // files holding 1 distinct value, a MusicBrainz set of 10 entries across 2 distinct values
        // fails that test. If no source fully matches, an equal count from any source still gives
        // split, any non-empty source gives partial, and otherwise no match. A group with no files
        // and all sources empty passes the first test.
        if ((fs.getFilesCount().size() == fs.getMbRelease().size() && fs.getFilesCount().elementSet().size()>=fs.getMbRelease().elementSet().size() )||
            (fs.getFilesCount().size() == fs.getDiscogsRelease().size() && fs.getFilesCount().elementSet().size()>=fs.getDiscogsRelease().elementSet().size())||
            (fs.getFilesCount().size() == fs.getBandcampRelease().size() && fs.getFilesCount().elementSet().size()>=fs.getBandcampRelease().elementSet().size())

        ) {
            classesToAdd.add(CLASS_ALBUM_MATCH);
        }
        else if(fs.getFilesCount().size()== fs.getMbRelease().size() || fs.getFilesCount().size()== fs.getDiscogsRelease().size() || fs.getFilesCount().size()== fs.getBandcampRelease().size())
        {
            classesToAdd.add(CLASS_ALBUM_SPLIT_MATCH);
        }
        else if(fs.getMbRelease().size()>0 || fs.getDiscogsRelease().size()>0 || fs.getBandcampRelease().size()>0)
        {
            classesToAdd.add(CLASS_ALBUM_PARTIAL_MATCH);
        }
        else
        {
            classesToAdd.add(CLASS_NO_ALBUM_MATCH);
        }
    }

    protected void addMusicBrainzMatchClasses(SongGroupSummary fs,List<String> classesToAdd)
    {
        // Uses the same ladder as addAlbumMatchClasses but only for MusicBrainz, and exactly one
        // of the four classes is added; displayMbBadge reads this choice back.
        if (fs.getFilesCount().size() == fs.getMbRelease().size() && fs.getFilesCount().elementSet().size()>=fs.getMbRelease().elementSet().size()) {
            classesToAdd.add(CLASS_MUSICBRAINZ_MATCH);
        }
        else if(fs.getFilesCount().size()== fs.getMbRelease().size())
        {
            classesToAdd.add(CLASS_MUSICBRAINZ_SPLIT_MATCH);
        }
        else if(fs.getMbRelease().size()>0)
        {
            classesToAdd.add(CLASS_MUSICBRAINZ_PARTIAL_MATCH);
        }
        else
        {
            classesToAdd.add(CLASS_NO_MUSICBRAINZ_MATCH);
        }
    }

    protected void addDiscogsMatchClasses(SongGroupSummary fs,List<String> classesToAdd)
    {
        // Uses the same rule for Discogs alone; displayDiscogsBadge reads the class added here.
        if (fs.getFilesCount().size() == fs.getDiscogsRelease().size() && fs.getFilesCount().elementSet().size()>=fs.getDiscogsRelease().elementSet().size()) {
            classesToAdd.add(CLASS_DISCOGS_MATCH);
        }
        else if(fs.getFilesCount().size()== fs.getDiscogsRelease().size())
        {
            classesToAdd.add(CLASS_DISCOGS_SPLIT_MATCH);
        }
        else if(fs.getDiscogsRelease().size()>0)
        {
            classesToAdd.add(CLASS_DISCOGS_PARTIAL_MATCH);
        }
        else
        {
            classesToAdd.add(CLASS_NO_DISCOGS_MATCH);
        }
    }

    protected void addBandcampMatchClasses(SongGroupSummary fs,List<String> classesToAdd)
    {
        // Uses the same rule for Bandcamp alone, giving match, split, partial or no match.
        if (fs.getFilesCount().size() == fs.getBandcampRelease().size() && fs.getFilesCount().elementSet().size()>=fs.getBandcampRelease().elementSet().size()) {
            classesToAdd.add(CLASS_BANDCAMP_MATCH);
        }
        else if(fs.getFilesCount().size()== fs.getBandcampRelease().size())
        {
            classesToAdd.add(CLASS_BANDCAMP_SPLIT_MATCH);
        }
        else if(fs.getBandcampRelease().size()>0)
        {
            classesToAdd.add(CLASS_BANDCAMP_PARTIAL_MATCH);
        }
        else
        {
            classesToAdd.add(CLASS_NO_BANDCAMP_MATCH);
        }
    }

    //Has the album been modified by Songkong at some point
    protected void addModifiedClasses(SongGroupSummary fs,List<String> classesToAdd)
    {
        // Any file with a changed tag marks the whole group as modified; only a count of zero
        // gives not_modified.
        if(fs.getFilesModifiedCount()>0)
        {
            classesToAdd.add(CLASS_MODIFIED);
        }
        else {
            classesToAdd.add(CLASS_NOT_MODIFIED);
        }
    }

    //Creates a bootstrap badge
    protected ContainerTag getBadgeDiv(int count, String text,String badgeStatus)
    {
        // The non-breaking space keeps the number and its text on one line, for example
        // 12&nbsp;MB; the text is not escaped, so it must not hold raw user text.
        return div(rawHtml(count + "&nbsp;" + text)).withClasses(BSBadge.bsBadge(), BSStyle.BS_MARGIN_LEFT_TWO, badgeStatus);
    }

    //Musicbrainz badge
    protected ContainerTag displayMbBadge(String text, Multiset<String> fileSet, Multiset<String> otherSet, List<String> classesToAdd)
    {
        // Colour comes from whichever MusicBrainz class addMusicBrainzMatchClasses put in the
        // list, checked in the order match, split, partial: success, danger, warning, or light if
        // none is there. The number shown is always otherSet.size().
        if (classesToAdd.contains(AbstractGridCreator.CLASS_MUSICBRAINZ_MATCH)) {
            return getBadgeDiv(otherSet.size(), text, BSBadge.bsBadgeSuccess());
        }
        else if(classesToAdd.contains(AbstractGridCreator.CLASS_MUSICBRAINZ_SPLIT_MATCH)) {
            return getBadgeDiv(otherSet.size(), text, BSBadge.bsBadgeDanger());
        }
        else if(classesToAdd.contains(AbstractGridCreator.CLASS_MUSICBRAINZ_PARTIAL_MATCH)) {
            return getBadgeDiv(otherSet.size(), text, BSBadge.bsBadgeWarning());
        }
        else
        {
            return getBadgeDiv(otherSet.size(),text, BSBadge.bsBadgeLight());
        }
    }

    //Discogs Badge
    protected ContainerTag displayDiscogsBadge(String text, Multiset<String> fileSet, Multiset<String> otherSet,List<String> classesToAdd)
    {
        // Same scheme for Discogs: the class already in the list sets the colour, with light if no
        // Discogs class was added, and the number is the Discogs entry count.
        if (classesToAdd.contains(AbstractGridCreator.CLASS_DISCOGS_MATCH)) {
            return getBadgeDiv(otherSet.size(), text, BSBadge.bsBadgeSuccess());
        }
        else if(classesToAdd.contains(AbstractGridCreator.CLASS_DISCOGS_SPLIT_MATCH))
        {
            return getBadgeDiv(otherSet.size(), text, BSBadge.bsBadgeDanger());
        }
        else if(classesToAdd.contains(AbstractGridCreator.CLASS_DISCOGS_PARTIAL_MATCH)) {
            return getBadgeDiv(otherSet.size(), text, BSBadge.bsBadgeWarning());
        }
        else {
            return getBadgeDiv(otherSet.size(),text, BSBadge.bsBadgeLight());
        }
    }
}
