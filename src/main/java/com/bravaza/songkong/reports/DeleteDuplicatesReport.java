/*
 * Builds the HTML report for a duplicate run that deletes or moves duplicate songs, in four
 * sections: main results, options, errors and songs that failed to load. configureReport sets
 * these up first. Most public methods return j2html fragments for a caller to render and write,
 * and several also record counts on the shared Report object. One instance lives in the inherited
 * static current field: createNew replaces it and getInstance reads it back. closeReport ends the
 * run by storing totals, writing failures, errors and the summary, then finishing every section
 * page. Preview mode and delete-or-move come from DeleteDuplicatesController and UserPreferences.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.ListMultimap;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.ReportType;
import com.bravaza.songkong.analyse.duplicates.DuplicateAction;
import com.bravaza.songkong.analyse.duplicates.DuplicateKey;
import com.bravaza.songkong.analyse.duplicates.Duplicateif;
import com.bravaza.songkong.analyse.filename.AudioFormatQuality;
import com.bravaza.songkong.analyse.filename.PreferredDeletionCriteria;
import com.bravaza.songkong.analyse.toplevelanalyzer.DeleteDuplicatesController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.SummaryReportSection;
import com.bravaza.songkong.reports.utils.HyperlinkMaker;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.NavbarHelper;
import com.bravaza.songlayer.Report;
import com.bravaza.songlayer.Song;

import j2html.tags.ContainerTag;
import j2html.tags.DomContent;
import j2html.tags.Tag;
import j2html.tags.Text;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import static com.bravaza.songkong.util.BootStrapStyle.BS_MARGIN_TOP_TWO;
import static com.bravaza.songkong.util.CssStyle.SECTION_HEADING_CLASS;
import static j2html.TagCreator.*;

public class DeleteDuplicatesReport extends AbstractReport
{

    @Override
    protected String getReportBase()
    {
        // The base name comes from the localized report name, and the menu links the main results
        // page as this base plus ".html".
        return getReportBase(InfoMessage.MSG_DELETE_DUPLICATES_REPORT.getMsg());
    }

    @Override
    public Report getReport()
    {
        // This is the inherited database object that outputSongsChecked, outputTotal and
        // setReportDatabaseObject fill with counts.
        return this.report;
    }

    public DeleteDuplicatesReport(int currentReportId)
    {
        super(currentReportId);
    }

    /**
     * Configure Report
     */
    @Override
    public void configureReport()
    {
        try
        {
            //Setup sections
            Set<String> sectionToCreate = new HashSet<>();
            // The empty key is the main results section, which is looked up below with
            // sections.get(""); the other keys match the suffixes that createMenuItems passes to
            // getSectionFileName.
            sectionToCreate.add("");
            sectionToCreate.add("_options");
            sectionToCreate.add("_errors");
            sectionToCreate.add("_notloaded");
            // createMenuItems is called twice, once for the started message and once for the
            // navbar, so each place gets its own tag tree.
            setupHeaderAndPages(sectionToCreate, InfoMessage.MSG_DELETE_DUPLICATES_REPORT_TITLE.getMsg(),
                    InfoMessage.MSG_DELETE_DUPLICATES_STARTED.getMsg(currentReportId, dfHtml.format(startDate),createMenuItems()), createMenuItems(),
                    DeleteDuplicatesController.isPreview());
            // The writer is closed right after the heading. An IOException anywhere in setup is
            // logged and rethrown unchecked, so a report that cannot be created stops the caller.
            Writer summary = getUTF8Writer(sections.get(""));
            summary.write(Html.rendern(h2(TextLabel.DELETE_DUPLICATES_RESULTS.getMsg())));
            summary.close();
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Create Menu Items
     */
    private ContainerTag createMenuItems()
    {
        // Entries follow section order: main results, options, errors, not-loaded songs, then the
        // cancel link last.
        ContainerTag menuItems = div( ul( NavbarHelper.addItem(TextLabel.DELETE_DUPLICATES_RESULTS.getMsg(), getReportBase() + ".html"),
                NavbarHelper.addItem(InfoMessage.MSG_OPTIONS.getMsg(), getSectionFileName("_options")),
                NavbarHelper.addItem(InfoMessage.MSG_REPORT_ERRORS.getMsg(), getSectionFileName("_errors")),
                NavbarHelper.addItem(InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg(), getSectionFileName("_notloaded")),
                outputCancelReportLink()
        ).withClasses("navbar-nav")) .withId("navbarContent").withClasses("collapse","navbar-collapse");
        return menuItems;
    }

    private String calculateheader()
    {
        // The preference stores a Duplicateif ordinal, so it must be a valid index into values();
        // the header is that constant's localized label.
        Duplicateif dupIf = Duplicateif.values()[UserPreferences.getInstance().getDuplicateIf()];
        return dupIf.getLabel().getMsg();
    }

    /**
     * Output songs checked
     */
    public ContainerTag outputSongsChecked(int count)
    {
        // Side effect: the count is stored as the report's loaded total before it is rendered bold
        // into the message as raw HTML.
        report.setLoaded(count);
        return p(rawHtml(InfoMessage.MSG_SONGS_CHECKED_FOR_DUPLICATES.getMsg(Html.rendern(b(String.valueOf(count))))));
    }

    public ContainerTag outputOptionsHeading()
    {
        return h2(InfoMessage.MSG_OPTIONS.getMsg());
    }

    /**
     * Helper method to render Folder
     */
    public ContainerTag outputFolderChecked(Path path)
    {
        return p(b(TextLabel.SELECTED_FOLDER.getMsg() + ": "), new Text(path.toString()));
    }

    /**
     * Help method to render Folder and songs only selected
     */
    public ContainerTag outputFilesInFolderChecked(Path path, int count)
    {
        return p(b(TextLabel.SELECTED_FOLDER.getMsg() + ":"), new Text(path + " " + InfoMessage.MSG_SONGS_ONLY.getMsg(count)));
    }

    /**
     * Add a YES NO option to list
     */
    private Tag addYesNoOption(String msg, boolean isEnabled)
    {
        // Both branches render the same bold label followed by the localized Yes or No word.
        if (isEnabled)
        {
            return li(join(b(msg + ":"), TextLabel.YES_BUTTON.getMsg()));
        }
        else
        {
            return li(join(b(msg + ":"), TextLabel.NO_BUTTON.getMsg()));
        }
    }

    /**
     * Output the profile and the options used
     */
    public ContainerTag outputOptions()
    {
        // The music-app save line appears only when not running remotely, and the macOS support
        // flag picks only its label: both variants show isUpdateItunes.
        return div(
                h2(InfoMessage.MSG_OPTIONS.getMsg()),
                p(b(TextLabel.PROFILE_LABEL.getMsg() + ":"), new Text(UserPreferences.getInstance().getCurrentProfile().getDisplayName())),
                h4(TextLabel.MENU_BASIC.getMsg()).withClass(BS_MARGIN_TOP_TWO),
                ul(
                        iff(!SongKong.songKong.config.isRemote(), iffElse(SongKong.songKong.config.isMacosMusicSupported(), addYesNoOption(TextLabel.SAVE_MACOS_MUSICAPP.getMsg(), UserPreferences.getInstance().isUpdateItunes()), addYesNoOption(InfoMessage.MSG_SAVE_TO_ITUNES.getMsg(), UserPreferences.getInstance().isUpdateItunes()))),
                        addYesNoOption(TextLabel.DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY.getMsg(), UserPreferences.getInstance().isFindDuplicatesWithinAudioFormat()),
                        li(join(b(TextLabel.DELETE_DUP_IF.getMsg() + ":"), calculateheader())),
                        (DomContent)iffElse(UserPreferences.getInstance().getDuplicateAction() == DuplicateAction.DUPLICATE_DELETE.ordinal(),
                                li(join(b(TextLabel.DELETE_DUP_ACTION.getMsg() + ":"), TextLabel.DELETE_DUP_ACTION_DELETE.getMsg())),
                                li(join(b(TextLabel.DELETE_DUP_ACTION.getMsg() + ": "), TextLabel.DELETE_DUP_ACTION_MOVE.getMsg() + ": " + UserPreferences.getInstance().getDuplicatesFolder())))
                ),
                h4(TextLabel.MENU_ADVANCED.getMsg()),
                ul(
                        li(
                                b(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA.getMsg() + ": "),
                                each(PreferredDeletionCriteria.getInstanceOf().getOrderedSet(),dc -> new Text(dc.getLabel().getMsg() + ", " ))
                        ),
                        li(
                                b(TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_AUDIOFORMAT.getMsg() + ": "),
                                each(AudioFormatQuality.getInstanceOf().getOrderedSet(),af -> new Text(af.getFileSuffix() + ", " ))
                        )
                )
        );
    }

    /**
     * Output total number of duplicates
     */
    public ContainerTag outputTotal(int total)
    {
        // Side effect: the total is stored as the report's duplicate count.
        report.setDuplicates(total);
        return p(rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_DUPLICATE_COUNT.getMsg(Html.rendern(b(String.valueOf(total))))));
    }

    public ContainerTag outputDeleteKey(String key, List<Song> songsForKey)
    {
        // The key is escaped because the message is inserted as raw HTML; the number shown is the
        // size of that key's song list.
        return h4(rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_COUNT_FOR_KEY.getMsg(songsForKey.size(), escapeText(key))));
    }

    public ContainerTag outputArtist(String artist, List<DuplicateKey> keys, ListMultimap<DuplicateKey, Integer> duplicateMaps)
    {
        int filesDeleted = 0;
        for (DuplicateKey key : keys)
        {
            // Each key keeps one song, so each group adds its size minus one: groups of 3 and 2
            // give 2 + 1 = 3 files to remove.
            filesDeleted += duplicateMaps.get(key).size() - 1;
        }
        // Artist headings are h3 and album headings below are h4; both use the same key count and
        // removal count.
        return h3(TextLabel.AUDIOTAGNAME_ARTIST.getMsg() + ": " + artist + "; " + TextLabel.DELETE_DUP_KEY_HEADER.getMsg(keys.size(), filesDeleted)).withClass(SECTION_HEADING_CLASS);
    }

    public ContainerTag outputAlbum(String album,  List<DuplicateKey> keys,  ListMultimap<DuplicateKey, Integer> duplicateMaps)
    {
        int filesDeleted = 0;
        for (DuplicateKey key : keys)
        {
            // Same sum as outputArtist, limited to this album's keys.
            filesDeleted += duplicateMaps.get(key).size() - 1;
        }
        return h4(TextLabel.AUDIOTAGNAME_ALBUM.getMsg() + ": " + album + "; " + TextLabel.DELETE_DUP_KEY_HEADER.getMsg(keys.size(),filesDeleted)).withClass(SECTION_HEADING_CLASS);
    }


    private static String escapeText(String value)
    {
        // Null passes through unchanged; otherwise j2html's Text renders the value with HTML
        // special characters escaped.
        return value == null ? null : new Text(value).render();
    }

   private String getFilenameUrl(Song song)
   {
       return getFilenameUrl(new File(song.getFilename()));
    }

    private String getFilenameUrl(File file)
    {
        try
        {
            // The link text is the file path and the href is the file: URL. If URL creation fails
            // (MalformedURLException is an IOException), the error is logged and an empty string
            // is returned, so the message shows no link.
            URL url = file.toURI().toURL();
            return Html.rendern(a(file.getPath()).withHref(url.toString()));
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            return "";
        }
    }

    public ContainerTag outputKeptSong(Song song)
    {
        // In preview the inline players come before the keep message;
        // outputKeptSongWhenActuallyDeleting puts the message first.
        return div(HyperlinkMaker.addAudioPlayerLocalInline(song.getFilename()),
                HyperlinkMaker.addAudioPlayerRemoteInline(song.getFilename()),
                   span(rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_KEEP.getMsg(getFilenameUrl(song)))))
                .withStyle("display:flex; align-items:center;");
    }

    public ContainerTag outputKeptSongWhenActuallyDeleting(Song song)
    {
        return div(span(rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_KEEP.getMsg(getFilenameUrl(song)))),
                HyperlinkMaker.addAudioPlayerLocalInline(song.getFilename()),
                HyperlinkMaker.addAudioPlayerRemoteInline(song.getFilename()))
                .withStyle("display:flex; align-items:center;");

    }

    public ContainerTag outputDeletedSongPreview(Song song, String reason)
    {
        // Preview delete line: the file link and the reason in parentheses are both placed inside
        // the message.
        return div(   HyperlinkMaker.addAudioPlayerLocalInline(song.getFilename()),
                HyperlinkMaker.addAudioPlayerRemoteInline(song.getFilename()),
                span(rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_DELETE.getMsg(getFilenameUrl(song) + " (" + reason + ")"))))
                .withStyle("display:flex; align-items:center;");
    }

    public ContainerTag outputDeletedSong(Song song, String reason)
    {
        // After a real delete the filename is escaped plain text, not a link, and the reason is
        // appended after the message rather than inside it.
        return div(span(
                rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_DELETE.getMsg(escapeText(song.getFilename())) + " (" + reason + ")")))
                .withStyle("display:flex; align-items:center;");
    }

    public ContainerTag outputMovedSongPreview(Song song, String moveFolder, String reason)
    {
        // Preview move: the players still point at the original file, and the file link and
        // escaped target folder are both italic.
        return div(HyperlinkMaker.addAudioPlayerLocalInline(song.getFilename()),
                HyperlinkMaker.addAudioPlayerRemoteInline(song.getFilename()),
                span(
                  rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_MOVE.getMsg(Html.makeItalic(getFilenameUrl(song)), Html.makeItalic(escapeText(moveFolder))) + " (" + reason + ")"))
        ).withStyle("display:flex; align-items:center;");
    }

    public ContainerTag outputMovedSong(Song song,File newFile, String reason)
    {
        // After a move the players use the new absolute path; the old path is escaped text and the
        // new file is the link.
        return div(HyperlinkMaker.addAudioPlayerLocalInline(newFile.getAbsolutePath()),
                HyperlinkMaker.addAudioPlayerRemoteInline(newFile.getAbsolutePath()),
                span(
                  rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_MOVE.getMsg(escapeText(new File(song.getFilename()).getPath()), getFilenameUrl(newFile)) + " (" + reason + ")"))
        ).withStyle("display:flex; align-items:center;");
    }

    public ContainerTag outputFailedDeletedSong(Song song)
    {
        return p(rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_FAILED_DELETE.getMsg(getFilenameUrl(song))));
    }

    public ContainerTag outputFailedMovedSong(Song song)
    {
        // The folder shown is read from preferences at render time, not passed by the caller.
        return p(rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_FAILED_MOVE.getMsg(getFilenameUrl(song), escapeText(UserPreferences.getInstance().getDuplicatesFolder()))));
    }


    public static void createNew(int currentReportId)
    {
        // This replaces the shared instance that getInstance returns; later output goes to the new
        // report.
        current = new DeleteDuplicatesReport(currentReportId);
    }

    public void setReportDatabaseObject(int savedSongs, Date endDate)
    {
        // savedSongs is stored as the deleted count. The base method then records preview mode,
        // the report type, the base folders derived from the controller's file mapping, and the
        // end date.
        report.setDeleted(savedSongs);
        setReportDatabaseObject(DeleteDuplicatesController.isPreview(), ReportType.DELETE_DUPLICATES,
                ReportsIndexPage.getBaseFoldersForReport(DeleteDuplicatesController.getFileMapping()), endDate);
    }

    public ContainerTag outputSummary(int savedSongs,Date startDate,Date endDate,boolean isReportCreationCancelled)
    {

        // A preview adds a note that these are the changes a real run would make. The action
        // preference picks the deleted or moved wording, both with the count and the run duration.
        // Since closeReport passes false for isReportCreationCancelled, the cancelled note appears
        // only when other callers pass true.
        ContainerTag div = div(
                h4(InfoMessage.MSG_SUMMARY.getMsg()).withClass(BS_MARGIN_TOP_TWO),
                iff(DeleteDuplicatesController.isPreview() , h6(InfoMessage.MSG_CHANGES_IF_NO_PREVIEW.getMsg())),
                iffElse(UserPreferences.getInstance().getDuplicateAction() == DuplicateAction.DUPLICATE_DELETE.ordinal(),
                        h6(InfoMessage.MSG_SONGS_DUPLICATES_DELETED.getMsg( savedSongs,SummaryReportSection.outputReportDuration(startDate, endDate))),
                        h6(InfoMessage.MSG_SONGS_DUPLICATES_MOVED.getMsg(savedSongs,SummaryReportSection.outputReportDuration(startDate, endDate)))),
                iff(isReportCreationCancelled, h6(InfoMessage.MSG_REPORT_CREATION_CANCELLED.getMsg()))
        );
        return div;
    }

    public ContainerTag outputCancelJavascript()
    {
        // When the page is opened from a file: URL, the inline script hides the element with id
        // "return"; the bundled delete-duplicates script is then inlined.
        ContainerTag div = div(
            script(
               rawHtml("if(window.location.protocol=='file:') { document.getElementById('return').style.visibility='hidden' }" ) ),
               scriptWithInlineFile("/javascript/report_delete_duplicates_javascript.js")
        );
        return div;
    }

    public static DeleteDuplicatesReport getInstance()
    {
        // The cast fails if current holds another report type, and the result is null if createNew
        // was never called.
        return (DeleteDuplicatesReport)current;
    }

    public void closeReport(int maxProgress)
    {
        Date endDate = new Date();
        // The counter is read here and again for the summary, so both should see the same final
        // count once processing has ended.
        setReportDatabaseObject(Counters.getDeleteDuplicates().getCounter().get(), endDate);

        // Order matters: failures, errors and the summary are written before the page endings are
        // added below.
        outputFailedToLoadSongs(maxProgress);
        outputErrors( maxProgress);

        String outputSummary = Html.rendern(outputSummary(Counters.getDeleteDuplicates().getCounter().get(),
                startDate, endDate, false));
        writeToMainSection(outputSummary);

        writeToMainSection(getHideMusicFunctions());
        // Every section, including the main one, gets the cancel script and then the page end, so
        // nothing should be written to a section after this loop.
        for (String section : sections.keySet())
        {
            writeToSection(section, Html.rendern(getInstance().outputCancelJavascript()));
            writeToSection(section, BootstrapReports.getReportPageEnd());
        }
        // The report file location goes to both the application log and the command-line log.
        SongKong.logger.warning("Delete Duplicates Report is:" + getInstance().getFile());
        CmdLogger.log("Delete Duplicates Report is:" + getInstance().getFile());
    }
}
