/*
 * Builds the HTML report for a duplicate-removal run: a main summary page, options, errors and
 * not-loaded section pages, plus keyed pages per artist or album, while filling the inherited
 * database `Report` object with counts. `createStartOfReport` must run first so `getInstance` can
 * return it, and `configureReport` opens the section pages and leaves the main card open. The many
 * `output*` methods only build j2html tags for a caller to write, though some also record counts
 * on `report`. `closeReport` finishes the run by writing the options page, storing counter totals,
 * closing the main card and ending every section page. Preview or write mode is read from
 * `DeleteDuplicatesController.isPreview()`, and the static `nf` formatter shapes keyed page names.
 */
package com.bravaza.songkong.reports.deleteduplicatesreport;

import com.bravaza.songkong.analyse.duplicates.DeletedDuplicateSong;
import com.bravaza.songkong.analyse.duplicates.DuplicateKey;
import com.bravaza.songkong.analyse.duplicates.DuplicateMapperFactory;
import com.bravaza.songkong.analyse.filename.AudioFormatQuality;
import com.bravaza.songkong.analyse.filename.PreferredDeletionCriteria;
import com.bravaza.songkong.analyse.multiselectoption.DuplicateAction;
import com.bravaza.songkong.analyse.multiselectoption.Duplicateif;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.DeleteDuplicatesController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songkong.reports.utils.HyperlinkMaker;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSListGroup;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNav;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Report;
import com.bravaza.songlayer.Song;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;
import j2html.tags.Text;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import static j2html.TagCreator.*;

/**
 * Delete Duplicates Report
 */
public class DeleteDuplicatesReport extends AbstractReport
{
    /**
     * Number format
     */
    protected static NumberFormat nf;

    /**
     * Runs once when the class loads, before any keyed page link is built, so `nf` is ready for
     * every instance.
     */
    static
    {
        if (nf == null)
        {
            // Integer-only output without grouping separators and padded to at least five digits,
            // so 7 formats as "00007" and 12345 as "12345", giving keyed page names a fixed width.
            nf = NumberFormat.getIntegerInstance();
            nf.setGroupingUsed(false);
            nf.setMinimumIntegerDigits(5);
        }
    }

    /**
     * Report object saved to Database
     */
    public Report getReport()
    {
        // Returns the inherited `report` object, which `outputSongsChecked`, `outputTotal` and
        // `setReportDatabaseObject` fill in as the run proceeds.
        return report;
    }

    /**
     * Constructor
     */
    public DeleteDuplicatesReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        // Delegates to `AbstractReport`, which holds the report id and task detail used later for
        // titles and file names.
        super(currentReportId, taskDetail);
    }

    /**
     * Create writers for each section in the report
     */
    public void configureReport()
    {
        try
        {
            // The empty key stands for the main summary page, linked as the report base plus
            // ".html" in `createMenuItems`; the other keys are suffixes for the section pages.
            Set<String> sectionToCreate = new HashSet<>();
            sectionToCreate.add("");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            sectionToCreate.add("_notloaded");

            // The `sections` map is read on the next line with the empty key, so this setup call
            // must come before any writer is requested.
            setupHeaderAndPages(sectionToCreate, taskDetail.getReportTitle(), createMenuItems(), DeleteDuplicatesController.isPreview());

            Writer summary = getUTF8Writer(sections.get(""));
            ContainerTag cardHeader = BSCard.getCardHeader(h3(TextLabel.DELETE_DUPLICATES_RESULTS.getMsg()), h5(new Text(TextLabel.PROFILE_LABEL.getMsg() + ":"), b(UserPreferences.getInstance().getCurrentProfile().getDisplayName())));

            // Opens a card div and a card-body div and deliberately leaves both unclosed;
            // `closeReport` closes them by writing "</div>\n</div>" after the summary end, so the
            // main page is only well formed once `closeReport` has run.
            summary.write(String.format("<div class='%s'>\n",BSCard.bsCard())+Html.rendern(cardHeader)+String.format("\n<div class='%s'>\n",BSCard.bsCardBody()));
            // This writer is closed right away; later content reaches the main page through
            // `writeToMainSection`.
            summary.close();
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            // Setup failure is rethrown unchecked so the caller cannot carry on with a report
            // whose pages were not created.
            throw new RuntimeException(ioe);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected ContainerTag createMenuItems()
    {
        // The same menu is also passed to page starts in `getKeyedWriter`, so keyed artist and
        // album pages share this navigation, including the cancel link from
        // `outputCancelReportLink`.
        ContainerTag menuItems =  div(ul(BSNavbarHelper.addItem(TextLabel.DELETE_DUPLICATES_RESULTS.getMsg(), getReportBase() + ".html"),
                                          BSNavbarHelper.addItem(InfoMessage.MSG_OPTIONS.getMsg(), getSectionFileName("_options")),
                                          BSNavbarHelper.addItem(InfoMessage.MSG_REPORT_ERRORS.getMsg(), getSectionFileName("_errors")),
                                          BSNavbarHelper.addItem(InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg(), getSectionFileName("_notloaded")), outputCancelReportLink()        ).withClasses("navbar-nav")
                              ).withId("navbarContent").withClasses(BSNav.bsCollapse(),BSNav.bsNavBarCollapse());

        return menuItems;
    }

    /**
     * Duplicate options for this Profile
     *
     * @return
     */
    private String calculateheader()
    {
        // The stored combo value is used as an ordinal into `Duplicateif.values()`; a value
        // outside that range would throw `ArrayIndexOutOfBoundsException`.
        Duplicateif dupIf = Duplicateif.values()[UserOption.COMBO_DUPLICATE_IF.getIntValue()];
        return dupIf.getLabel().getMsg();
    }

    /**
     * Return html describing if songs loaded
     *
     * @return
     */
    public ContainerTag outputSongsChecked(int count)
    {
        // Besides returning HTML, this records the count as the loaded total on the database
        // report; `outputSummaryStart` calls it with the file-loaded counter.
        report.setLoaded(count);
        // The count is rendered as a bold tag into a string before being placed in the message,
        // and the result is wrapped in `rawHtml` so that markup is not escaped.
        return p(rawHtml(InfoMessage.MSG_SONGS_CHECKED_FOR_DUPLICATES.getMsg(Html.rendern(b(String.valueOf(count))))));
    }

    /**
     * Output subtitle for result
     *
     * @return
     */
    public ContainerTag outputOptionsHeading()
    {
        return h2(InfoMessage.MSG_OPTIONS.getMsg());
    }

    /**
     * Describe the folder options selected by user
     *
     * @param path
     * @return
     */
    public ContainerTag outputFolderChecked(Path path)
    {
        // Builds a bold label followed by the path as a separate text node, with one space after
        // the colon.
        ContainerTag tag = span(
                b(TextLabel.SELECTED_FOLDER.getMsg() + ": "),
                new Text(path.toString())
        );
        return tag;
    }

    /**
     * Describe the folder options selected by user
     *
     * @param path
     * @param count number of songs that belong to this folder
     * @return
     */
    public ContainerTag outputFilesInFolderChecked(Path path, int count)
    {
        // Same layout as `outputFolderChecked`, but the path text is followed by a message built
        // from the song count.
        ContainerTag tag = span(
                b(TextLabel.SELECTED_FOLDER.getMsg() + ":"),
                new Text(path+" "+ InfoMessage.MSG_SONGS_ONLY.getMsg (count))
        );
        return tag;
    }

    /**
     * Add UserOption that records is boolean option
     * @param userOption
     * @return
     */
    protected Tag addYesNoOption(UserOption userOption)
    {
        // The preference value is cast to `boolean`, so a non-Boolean value would throw
        // `ClassCastException` and a null value would throw `NullPointerException` on unboxing.
        if((boolean) userOption.getUserPref().getValue())
        {
            return li(new Text(userOption.getLabelMsg() + ":"), b(TextLabel.YES_BUTTON.getMsg()));
        }
        else
        {
            return li(new Text(userOption.getLabelMsg() + ":"), b(TextLabel.NO_BUTTON.getMsg()));
        }
    }

    /**
     * Output section describing options used
     *
     * @return
     */
    public ContainerTag outputOptions()
    {
        // Three groups are shown: basic, advanced and save. In the action item, only the delete
        // ordinal shows "delete"; any other stored value is shown as move, together with the
        // duplicates folder from preferences. The advanced lists print the preferred deletion
        // criteria and audio format suffixes in the order their ordered sets return.
        ContainerTag options =
                div(
                        h4(TextLabel.MENU_BASIC.getMsg()).withClass(BSStyle.BS_MARGIN_TOP_TWO),
                        ul(
                                addYesNoOption(UserOption.DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY),
                                addYesNoOption(UserOption.DELETE_DUPLICATES_WITHIN_FOLDER_ONLY),
                                li(join(new Text(TextLabel.DELETE_DUP_IF.getMsg() + ":"), b(calculateheader()))),
                                iffElse(UserOption.COMBO_DUPLICATE_ACTION.getIntValue() == DuplicateAction.DUPLICATE_DELETE.ordinal(),
                                        li(join(new Text(TextLabel.DELETE_DUP_ACTION.getMsg() + ":"), b(TextLabel.DELETE_DUP_ACTION_DELETE.getMsg()))),
                                        li(join(new Text(TextLabel.DELETE_DUP_ACTION.getMsg() + ": "), b(TextLabel.DELETE_DUP_ACTION_MOVE.getMsg() + ": " + UserPreferences.getInstance().getDuplicatesFolder())))),
                                addYesNoOption(UserOption.IS_DUPLICATES_DELETE_FOLDERS)
                        ),
                        h4(TextLabel.MENU_ADVANCED.getMsg()),
                        ul(
                                li(new Text(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA.getMsg() + ": "), ul(each(PreferredDeletionCriteria.getInstanceOf().getOrderedSet(), criteria -> li(b(criteria.getLabel().getMsg()))))),
                                li(new Text(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_AUDIOFORMAT.getMsg() + ": "), ul(each(AudioFormatQuality.getInstanceOf().getOrderedSet(), afq -> li(b(afq.getFileSuffix())))))
                        ),
                        h4(TextLabel.SAVEBUTTON.getMsg()),
                        ul(addYesNoOption((UserOption.IS_RESCAN_MINIMSERVER)))
                );

        // Places the options inside an info alert and a card whose header repeats the profile
        // name, matching the header written by `configureReport` on the main page.
        ContainerTag main = div(
                p(InfoMessage.MSG_REPORT_OPTION_TOOLTIP.getMsg()).withClasses(BSAlert.bsAlert(),BSAlert.bsAlertInfo()),
                BSCard.getCard(BSCard.getCardHeader(h3(InfoMessage.MSG_OPTIONS.getMsg()),
                                                     h5(new Text(TextLabel.PROFILE_LABEL.getMsg() + ":"), b(UserPreferences.getInstance().getCurrentProfile().getDisplayName()))),
                                                     BSCard.getCardBody(options))
        );

        // Only the tag is returned; `outputOptionsToFile` renders it into the options section when
        // the report closes.
        return main;
    }

    /**
     * Output total
     *
     * @param total
     * @return
     */
    public ContainerTag outputTotal(int total)
    {
        // Stores the total on the database report; note that `closeReport` later calls
        // `setReportDatabaseObject`, which overwrites this field with the find-duplicates counter.
        report.setDuplicates(total);
        return p(rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_DUPLICATE_COUNT.getMsg(Html.rendern(b(String.valueOf(total))))));
    }

    /**
     * Output artist header
     *
     * @param artist
     * @param keys
     * @return
     */
    public ContainerTag outputArtistHeader(String artist, List<DuplicateKey> keys)
    {
        // Sums the deleted songs across the given keys. For example, keys with 2 and 3 deleted
        // songs give a header with 2 keys and 5 files. Every key must be present in the deleted
        // map, or `get` returns null and `size()` throws.
        int filesDeleted = 0;
        for (DuplicateKey key : keys)
        {
            filesDeleted += DuplicateMapperFactory.getMapper().getDeletedMap().get(key).size();
        }
        return h3(TextLabel.AUDIOTAGNAME_ARTIST.getMsg() + ": " + artist+"; "+ TextLabel.DELETE_DUP_KEY_HEADER.getMsg(keys.size(),filesDeleted));
    }


    /**
     * Output artist link
     *
     * @param artist
     * @param keys
     * @return
     */
    public ContainerTag outputArtistLink(String artist, List<DuplicateKey> keys, int keyed)
    {
        int filesDeleted = 0;
        for (DuplicateKey key : keys)
        {
            filesDeleted += DuplicateMapperFactory.getMapper().getDeletedMap().get(key).size();
        }
        // The href is the report base plus "_artist_" plus the five-digit keyed number, e.g. keyed
        // 7 gives "_artist_00007.html". This matches the file that `getKeyedWriter` creates when
        // it is given the key "artist_00007".
        return li(a(TextLabel.AUDIOTAGNAME_ARTIST.getMsg() + ": " + artist+" - "+ TextLabel.DELETE_DUP_KEY_HEADER.getMsg(keys.size(),filesDeleted)).withHref(getReportBase()+"_artist_"+nf.format(keyed)+".html")).withClass(BSListGroup.BS_LIST_GROUP_ITEM);
    }

    /**
     * Output album header
     *
     * @param album
     * @param keys
     * @return
     */
    public ContainerTag outputAlbumHeader(String album, List<DuplicateKey> keys)
    {
        // Same per-key summation as `outputArtistHeader`, so the same rule holds: every key must
        // exist in the deleted map.
        int filesDeleted = 0;
        for (DuplicateKey key : keys)
        {
            filesDeleted += DuplicateMapperFactory.getMapper().getDeletedMap().get(key).size();
        }
        return h3(TextLabel.AUDIOTAGNAME_ALBUM.getMsg() + ": " + album+"; "+ TextLabel.DELETE_DUP_KEY_HEADER.getMsg(keys.size(),filesDeleted));
    }


    /**
     * Output album link
     *
     * @param album
     * @param keys
     * @return
     */
    public ContainerTag outputAlbumLink(String album, List<DuplicateKey> keys, int keyed)
    {
        int filesDeleted = 0;
        for (DuplicateKey key : keys)
        {
            filesDeleted += DuplicateMapperFactory.getMapper().getDeletedMap().get(key).size();
        }
        // Album counterpart of `outputArtistLink`; keyed 12 gives the suffix "_album_00012.html".
        return li(a(TextLabel.AUDIOTAGNAME_ALBUM.getMsg() + ": " + album+" - "+ TextLabel.DELETE_DUP_KEY_HEADER.getMsg(keys.size(),filesDeleted)).withHref(getReportBase()+"_album_"+nf.format(keyed)+".html")).withClass(BSListGroup.BS_LIST_GROUP_ITEM);
    }

    /**
     * Return link for file
     *
     * @param song
     * @return
     */
    private String getFilenameUrl(Song song)
    {
        // Converts the song's filename to a `File` and delegates, so the link text is the `File`
        // path form of that name.
        return getFilenameUrl(new File(song.getFilename()));
    }

    /**
     * Return link for file
     *
     * @param file
     * @return
     */
    private String getFilenameUrl(File file)
    {
        try
        {
            // Builds a file-scheme URL from the file's URI for the href. `MalformedURLException`
            // is an `IOException`, so a failure is caught, logged, and results in an empty string
            // rather than an exception.
            URL url = file.toURI().toURL();
            return Html.rendern(a(file.getPath()).withHref(url.toString()));
        }
        catch(IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
        }
        return "";
    }

    /**
     * Return link for file path
     *
     * @param filepath
     * @return
     */
    private String getFilenameUrl(String filepath)
    {
        try
        {
            URL url = new File(filepath).toURI().toURL();
            // Unlike the `File` overload, the link text here is the path string exactly as passed
            // in.
            return Html.rendern(a(filepath).withHref(url.toString()));
        }
        catch(IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
        }
        return "";
    }

    /**
     * Output details of the preferred duplicate in Preview Mode
     *
     * @param song
     * @param countOfDeletedSongsForKey
     * @return
     */
    public List<ContainerTag> outputKeptSongPreview(DeletedDuplicateSong song, DuplicateKey key, int countOfDeletedSongsForKey)
    {
        List<ContainerTag> listGroupItems = new ArrayList<>();
        // The message count adds one to the deleted count to include the kept song, so a key with
        // 2 removed duplicates reads as 3. The key's report text goes through `rawHtml` and is not
        // escaped. Primary styling marks the kept song.
        listGroupItems.add(li(p(rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_COUNT_FOR_KEY.getMsg(countOfDeletedSongsForKey+1 ,key.getReport()))).withClasses(BSStyle.BS_MARGIN_ALL_ZERO)).withClasses(BSListGroup.BS_LIST_GROUP_ITEM, BSListGroup.BS_LIST_GROUP_ITEM_PRIMARY));
        listGroupItems.add(li(p(InfoMessage.MSG_DELETE_DUPLICATES_KEEP.getMsg(song.getFilename())).withClasses(BSStyle.BS_MARGIN_ALL_ZERO)).withClasses(BSListGroup.BS_LIST_GROUP_ITEM,BSListGroup.BS_LIST_GROUP_ITEM_PRIMARY));
        // Adds an inline player for the kept file, which stays at its original location in either
        // mode.
        listGroupItems.add(li(HyperlinkMaker.addAudioPlayerRemoteInline(song.getFilename())).withClass(BSListGroup.BS_LIST_GROUP_ITEM));
        return listGroupItems;
    }


    /**
     * Output details of the preferred duplicate in Write Mode
     *
     * @param song
     * @return
     */
    public List<ContainerTag> outputKeptSong(DeletedDuplicateSong song, DuplicateKey key, int countOfDeletedSongsForKey)
    {
        List<ContainerTag> listGroupItems = new ArrayList<>();
        // Produces the same three list items as `outputKeptSongPreview`, including the count plus
        // one for the kept song.
        listGroupItems.add(li(p(rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_COUNT_FOR_KEY.getMsg(countOfDeletedSongsForKey+1 ,key.getReport()))).withClasses(BSStyle.BS_MARGIN_ALL_ZERO)).withClasses(BSListGroup.BS_LIST_GROUP_ITEM,BSListGroup.BS_LIST_GROUP_ITEM_PRIMARY));
        listGroupItems.add(li(p(InfoMessage.MSG_DELETE_DUPLICATES_KEEP.getMsg(song.getFilename())).withClasses(BSStyle.BS_MARGIN_ALL_ZERO)).withClasses(BSListGroup.BS_LIST_GROUP_ITEM,BSListGroup.BS_LIST_GROUP_ITEM_PRIMARY));
        listGroupItems.add(li(HyperlinkMaker.addAudioPlayerRemoteInline(song.getFilename())).withClass(BSListGroup.BS_LIST_GROUP_ITEM));
        return listGroupItems;
    }

    /**
     * Output the duplicate that is to be removed in Preview Mode
     *
     * @param song
     * @param songNotDeleted
     * @return
     */
    public List<ContainerTag> outputDeletedSongPreview(DeletedDuplicateSong song, DeletedDuplicateSong songNotDeleted)
    {
        List<ContainerTag> listGroupItems = new ArrayList<>();
        // Secondary styling distinguishes the removed song from the primary-styled kept song
        // items.
        listGroupItems.add(li(p(InfoMessage.MSG_DELETE_DUPLICATES_DELETE.getMsg(song.getFilename())).withClasses(BSStyle.BS_MARGIN_ALL_ZERO)).withClasses(BSListGroup.BS_LIST_GROUP_ITEM,BSListGroup.BS_LIST_GROUP_ITEM_SECONDARY));

        //Compare with the kept song
        listGroupItems.add(li(song.compareWithKeptSong(songNotDeleted).withClass(BSStyle.BS_MARGIN_ALL_ZERO)).withClass(BSListGroup.BS_LIST_GROUP_ITEM));
        // In preview nothing has been removed yet, so the player can still point at the original
        // filename.
        listGroupItems.add(li(HyperlinkMaker.addAudioPlayerRemoteInline(song.getFilename())).withClasses(BSListGroup.BS_LIST_GROUP_ITEM));
        return listGroupItems;
    }

    /**
     * Output the duplicate that is to be removed in Write Mode
     *
     * @param song
     * @param songNotDeleted
     * @return
     */
    public List<ContainerTag> outputDeletedSong(DeletedDuplicateSong song, DeletedDuplicateSong songNotDeleted)
    {
        // Write mode returns only two items and omits the player, in line with the file having
        // been deleted.
        List<ContainerTag> listGroupItems = new ArrayList<>();
        listGroupItems.add(li(p(InfoMessage.MSG_DELETE_DUPLICATES_DELETE.getMsg(song.getFilename())).withClasses(BSStyle.BS_MARGIN_ALL_ZERO)).withClasses(BSListGroup.BS_LIST_GROUP_ITEM, BSListGroup.BS_LIST_GROUP_ITEM_SECONDARY));

        //Compare with the kept song
        listGroupItems.add(li(song.compareWithKeptSong(songNotDeleted)).withClass(BSListGroup.BS_LIST_GROUP_ITEM));
        return listGroupItems;
    }

    /**
     * Output the duplicate that is to be moved to the 'Duplicates Folder' in Preview Mode
     *
     * @param song
     * @param songNotDeleted
     * @return
     */
    public List<ContainerTag> outputMovedSongPreview(DeletedDuplicateSong song, DeletedDuplicateSong songNotDeleted)
    {
        List<ContainerTag> listGroupItems = new ArrayList<>();
        // Both the current and target names are rendered as italic tags into the message and
        // wrapped in `rawHtml` so the italics survive.
        listGroupItems.add(li(p(rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_MOVE.getMsg(Html.rendern(i(song.getFilename())), Html.rendern(i(song.getMovedFilename()))))).withClasses(BSStyle.BS_MARGIN_ALL_ZERO)).withClasses(BSListGroup.BS_LIST_GROUP_ITEM,BSListGroup.BS_LIST_GROUP_ITEM_SECONDARY));

        //Compare with the kept song
        listGroupItems.add(li(song.compareWithKeptSong(songNotDeleted).withClass(BSStyle.BS_MARGIN_ALL_ZERO)).withClass(BSListGroup.BS_LIST_GROUP_ITEM));
        listGroupItems.add(li(HyperlinkMaker.addAudioPlayerRemoteInline(song.getFilename())).withClass(BSListGroup.BS_LIST_GROUP_ITEM));
        return listGroupItems;
    }

    /**
     * Output the duplicate that is to be moved to the 'Duplicates Folder' in Write Mode
     *
     * @param song
     * @param songNotDeleted
     * @return
     */
    public List<ContainerTag> outputMovedSong(DeletedDuplicateSong song, DeletedDuplicateSong songNotDeleted)
    {
        List<ContainerTag> listGroupItems = new ArrayList<>();
        // Write mode passes plain strings rather than italic markup; the original name is passed
        // through `File.getPath()` first.
        listGroupItems.add(li(p(InfoMessage.MSG_DELETE_DUPLICATES_MOVE.getMsg(new File(song.getFilename()).getPath(),song.getMovedFilename())).withClass(BSStyle.BS_MARGIN_ALL_ZERO)).withClasses(BSListGroup.BS_LIST_GROUP_ITEM,BSListGroup.BS_LIST_GROUP_ITEM_SECONDARY));

        //Compare with the kept song
        listGroupItems.add(li(song.compareWithKeptSong(songNotDeleted).withClass(BSStyle.BS_MARGIN_ALL_ZERO)).withClass(BSListGroup.BS_LIST_GROUP_ITEM));
        // After a real move, the player points at the moved filename because the file no longer
        // sits at its original path.
        listGroupItems.add(li(HyperlinkMaker.addAudioPlayerRemoteInline(song.getMovedFilename())).withClass(BSListGroup.BS_LIST_GROUP_ITEM));
        return listGroupItems;
    }

    //Initialise the Report(Static)
    public static void createStartOfReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        // Sets the shared `current` report; `getInstance` casts `current` to this class, so this
        // must run before any `getInstance` call.
        setCurrent(new DeleteDuplicatesReport(currentReportId, taskDetail));
    }

    /**
     * Set Report Database Object with information to insert into Database
     *
     * @param duplicateKeys
     * @param deletedOrMoved
     * @param endDate
     */
    public void setReportDatabaseObject(int duplicateKeys, int deletedOrMoved, Date endDate)
    {
        // Stores the key count and the removed count, then passes the preview flag, report type,
        // base folders and end date to the inherited overload to finish the database object.
        report.setDuplicates(duplicateKeys);
        report.setDeleted(deletedOrMoved);
        setReportDatabaseObject(DeleteDuplicatesController.isPreview(), ReportType.DELETE_DUPLICATES, ReportsIndexPage.getBaseFoldersForReport(DeleteDuplicatesController.getFileMapping()), endDate);
    }

    /**
     * Summary section at end of report
     *
     * @param savedSongs
     * @param startDate
     * @param endDate
     * @param isReportCreationCancelled
     * @return
     */
    public ContainerTag outputSummaryEnd(
                                             int savedSongs,
                                             Date startDate,
                                             Date endDate,
                                             boolean isReportCreationCancelled)
    {
        // The summary message depends on the action option: the delete ordinal gives the deleted
        // message and any other value gives the moved message, each with the bold count and the
        // run duration. The cancellation note appears only when the flag is true; `closeReport`
        // passes false.
        ContainerTag div = div(
                iffElse(UserOption.COMBO_DUPLICATE_ACTION.getIntValue() == DuplicateAction.DUPLICATE_DELETE.ordinal(),
                        p(rawHtml(InfoMessage.MSG_SONGS_DUPLICATES_DELETED.getMsg(Html.rendern(b(String.valueOf(savedSongs))), FixSongsSummaryReportSection.outputReportDuration(startDate, endDate)))),
                        p(rawHtml(InfoMessage.MSG_SONGS_DUPLICATES_MOVED.getMsg(Html.rendern(b(String.valueOf(savedSongs))), FixSongsSummaryReportSection.outputReportDuration(startDate, endDate))))
                ),
                iff(isReportCreationCancelled,
                        p(InfoMessage.MSG_REPORT_CREATION_CANCELLED.getMsg()))
        ).withClass(BSMargin.marginTop(5));
        // A top margin of 5 separates the closing summary from the content above it.
        return div;
    }

    /**
     * Summary section at start of report
     *
     * @return
     */
    public ContainerTag outputSummaryStart()
    {
        // Calling `outputSongsChecked` here also records the loaded count on the database report,
        // so building this tag has a side effect. The no-preview note is added only in preview
        // mode.
        ContainerTag span = span(
                outputSongsChecked(Counters.getFileLoaded().getCount()),
                iff(DeleteDuplicatesController.isPreview(),
                        p(InfoMessage.MSG_CHANGES_IF_NO_PREVIEW.getMsg()))
        );
        return span;
    }

    /**
     * Javascript added to the end of each report page
     *
     * @return
     */
    public ContainerTag outputCancelJavascript()
    {
        // The inline script reads the "init" query parameter and stores only '0' or '1' in
        // localStorage, so later pages opened without the parameter keep the mode. When the stored
        // mode is '1', the element with id "return" is hidden. The report-specific script file is
        // then inlined.
        ContainerTag div = div(
                script(
                     rawHtml("const urlParams = new URLSearchParams(window.location.search);"+
                             "const mode = urlParams.get('init');"+
                             "if(mode==='0' || mode==='1') { localStorage.setItem('mode', mode)};"+
                             "if (localStorage.getItem('mode') === '1') document.getElementById('return').style.visibility='hidden';")
                ),
                scriptWithInlineFile("/javascript/report_delete_duplicates_javascript.js")
        );
        return div;
    }

    /**
     * Static accessor to singleton
     *
     * @return
     */
    public static DeleteDuplicatesReport getInstance()
    {
        // The cast fails with `ClassCastException` if `current` holds a report of another type,
        // e.g. when `createStartOfReport` was not called for this run.
        return (DeleteDuplicatesReport)current;
    }

    /**
     * Output the options that were used to perform the duplicate check
     */
    private void outputOptionsToFile()
    {
        try
        {
            // The options page content is built at close time from current preferences, so it
            // reflects the settings in effect at the end of the run. Write errors are logged but
            // not rethrown, so `closeReport` continues.
            Writer options = getUTF8Writer(sections.get("_options"));
            options.write(Html.rendern(outputOptions()));
            options.close();
        }
        catch(IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    /**
     * Close report and write section to persistence
     * @param maxProgress
     */
    public void closeReport(int maxProgress)
    {
        // Order matters: content sections are written first, and the cancel script and page end
        // are appended last to every section.
        outputOptionsToFile();

        Date endDate = new Date();

        // The find-duplicates counter becomes the duplicates total, overwriting any value set by
        // `outputTotal`, and the delete-duplicates counter becomes the deleted total.
        setReportDatabaseObject(Counters.getFindDuplicates().getCount(), Counters.getDeleteDuplicates().getCount(), endDate);

        outputFailedToLoadSongs(maxProgress);

        // The same delete counter drives the summary figure; the cancellation flag is fixed to
        // false on this path.
        ContainerTag summaryEnd = outputSummaryEnd(Counters.getDeleteDuplicates().getCount(), startDate, endDate, false);
        // The two extra closing divs end the card and card body opened in `configureReport`.
        writeToMainSection(Html.rendern(summaryEnd)+"\n</div>\n</div>");
        // Every section key gets the cancel script and page end, including the main page under the
        // empty key; keyed pages are not in `sections` and do not receive them here.
        for(String section : sections.keySet())
        {
            writeToSection(section,Html.rendern(outputCancelJavascript()));
            writeToSection(section,BootstrapReports.getReportPageEnd());
        }
        // The report file path is logged as a warning and also echoed to the command-line log.
        SongKong.logger.warning("Delete Duplicates Report is:" + getInstance().getFile());
        CmdLogger.log("\n" + "Delete Duplicates Report is:" + getInstance().getFile());

    }

    /**
     * Get Keyed File
     *
     * @return File
     */
    public File getKeyedFile(String reportBase, String key)
    {
        try
        {
            // The path is the platform report folder, then a subfolder named after the report
            // base, then the report base, "_", the key and ".html"; e.g. key "album_00012" gives
            // <base>/<base>_album_00012.html. Any exception is printed and null is returned.
            File keyedFile = new File(Platform.getPlatformReportFolder() + File.separator + reportBase, reportBase+"_"+key+".html");
            return keyedFile;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Get Writer  for Artist or Album KeyType
     *
     * @return Writer
     * @throws IOException
     */
    public Writer getKeyedWriter(String key) throws IOException
    {
        File keyedFile = null;
        try
        {
            keyedFile = getKeyedFile(getReportBase(), key);
            // The return value of `createNewFile` is ignored, so an existing file with the same
            // name is reused rather than treated as an error.
            keyedFile.createNewFile();
        }
        catch (IOException ioe)
        {
            // The file path is added to the log message before the failure is rethrown as an
            // unchecked exception.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage()+ ":" + keyedFile.getPath(), ioe);
            throw new RuntimeException(ioe);
        }
        Writer fw = getUTF8Writer(keyedFile);

        // Each keyed page starts with the standard report page header: the preview flag, a title
        // made of the report name and id, and the shared menu.
        fw.write(BootstrapReports.getReportPageStart(DeleteDuplicatesController.isPreview(),InfoMessage.MSG_DELETE_DUPLICATES_REPORT_TITLE.getMsg()+" "+currentReportId,createMenuItems(),null));
        // The writer is returned open; closing it is left to the caller.
        return fw;
    }
}
