/*
 * Writes an HTML report of one duplicate-finding run, stored as a single file inside a folder
 * named after the report id under the platform report folder. The constructor creates that folder
 * and file and writes the page head, an optional preview banner, and headers showing the start
 * time and the duplicate rule in use. Every later output method gets a writer from getWriter,
 * writes one HTML fragment and closes the writer again, so fragments appear in the order the
 * methods are called. closeReport writes the summary and closing tags, then resets the stored
 * current report number to 0. Each IOException is logged and rethrown as a RuntimeException; the
 * two failure-entry methods only log an IllegalArgumentException.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.songkong.analyse.duplicates.DuplicateAction;
import com.bravaza.songkong.analyse.duplicates.Duplicateif;
import com.bravaza.songkong.analyse.filename.AudioFormatQuality;
import com.bravaza.songkong.analyse.filename.DeletionCriteria;
import com.bravaza.songkong.analyse.filename.PreferredDeletionCriteria;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.DeleteDuplicatesController;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Song;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public class DeleteDuplicatesReport extends SongChangesReport {

    /**
     * Called once for each fragment. It wraps the report file that the constructor assigned, so it
     * must not be used before the constructor has set report.
     */
    @Override
    protected Writer getWriter() {
        return getUTF8Writer(report);
    }

    /**
     * Builds the shared name of the folder and the file: the localized report message followed by
     * the id formatted by nf. For example, id 42 becomes "00042" because nf uses no grouping and
     * has a minimum of five digits.
     */
    @Override
    protected String getReportBase() {
        String reportNameBase = InfoMessage.MSG_DELETE_DUPLICATES_REPORT.getMsg() + nf.format(currentReportId);
        return reportNameBase;
    }

    public DeleteDuplicatesReport(int currentReportId) {
        try {
            this.currentReportId = currentReportId;
            // nf must be set up before the first call to getReportBase a few lines below, because
            // that method formats the id with it.
            this.nf = NumberFormat.getIntegerInstance();
            nf.setGroupingUsed(false);
            nf.setMinimumIntegerDigits(5);
            Date date = new Date();
            File reportsDir = new File(Platform.getPlatformReportFolder(), getReportBase());
            // The result of mkdir is ignored, so an existing folder with the same name is reused.
            reportsDir.mkdir();
            report = new File(reportsDir, getReportBase() + ".html");
            // createNewFile returns false rather than failing when the file already exists, so a
            // clash with an existing report name does not stop the run here.
            report.createNewFile();
            Writer fw = getWriter();
            //Start Html
            fw.write("<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/html\" xml:lang=\"en\" lang=\"en\">\n" +
                    "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/><link rel=\"stylesheet\" type=\"text/css\" href=\"../style/songkong.css\">\n" +
                    "<link href='http://fonts.googleapis.com/css?family=Source+Sans+Pro:400,400italic,600' rel='stylesheet' type='text/css'>\n" +
                    "<script type=\"text/javascript\" src=\"../style/jquery/jquery-1.9.1.js\"></script>\n" +
                    "<script type=\"text/javascript\" src=\"../style/jquery/ui/js/jquery-ui-1.9.2.custom.js\"></script>\n" +
                    "<link rel=\"stylesheet\" href=\"../style/jquery/ui/css/smoothness/jquery-ui-1.9.2.custom.css\" />\n"+
                    "<link rel=\"stylesheet\" href=\"../style/jstree/themes/style.css\"/>\n"+
                    "</head><changes>");
            // The banner appears only when the controller is in preview mode. closeReport adds a
            // matching note at the end of the report.
            if (DeleteDuplicatesController.isPreview()) {
                fw.write("<h1 class=\"warning ui-corner-all\">" + InfoMessage.MSG_PREVIEW_REPORT.getMsg() + "</h1>\n");
            }

            // dfHtml is inherited and formats the moment the report object was created, not the
            // start of the scan.
            fw.write("<h1 class=\"ui-widget-header ui-corner-all\">" + InfoMessage.MSG_DELETE_DUPLICATES_STARTED.getMsg(
                    currentReportId,
                    dfHtml.format(date)
            ) + "</h1>\n");
            fw.write("<h2 class=\"ui-widget-header ui-corner-all\">" + InfoMessage.MSG_SONGS_ARE_DUPLICATED_IF.getMsg(calculateheader()) + "</h2>\n");
            fw.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Output the duplicate type that we are looking to match on
     * @return label of the configured duplicate criteria
     */
    private String calculateheader() {
        // The preference holds an ordinal used as an index into Duplicateif.values(). A stored
        // value outside that range throws ArrayIndexOutOfBoundsException, which the constructor
        // does not catch.
        Duplicateif dupIf = Duplicateif.values()[UserPreferences.getInstance().getDuplicateIf()];
        return dupIf.getLabel().getMsg();
    }

    private static String escapeHtml(String s) {
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped a second time. For example, "<" becomes "&lt;" and not "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void outputSongsChecked(int count) {
        try {
            Writer fw = getWriter();
            fw.write("<p>" + InfoMessage.MSG_SONGS_CHECKED_FOR_DUPLICATES.getMsg(count) + "</p>\n");
            fw.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }


    public void outputFolderChecked(Path path) {
        try {
            Writer fw = getWriter();
            fw.write("<p><b>" + TextLabel.SELECTED_FOLDER.getMsg() + ":</b>" + path + "</p>\n");
            fw.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    public void outputFilesInFolderChecked(Path path,int count) {
        try {
            Writer fw = getWriter();
            fw.write("<p><b>" + TextLabel.SELECTED_FOLDER.getMsg() + ":</b>" + path + " " + InfoMessage.MSG_SONGS_ONLY.getMsg(count) + "</p>\n");
            fw.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }
      /**
       * Records the settings for this run. The iTunes line appears only when that option is on.
       * The action is "delete" only when the stored action equals the ordinal of DUPLICATE_DELETE,
       * and any other value is reported as a move to the configured duplicates folder.
       */
      public void outputParameters() {
        try (Writer fw = getWriter()) {
            if(UserPreferences.getInstance().isUpdateItunes()) {
                fw.write("<p><b>" + InfoMessage.MSG_SAVE_TO_ITUNES.getMsg() + ":</b>true</p>\n");
            }
            if (UserPreferences.getInstance().getDuplicateAction() == DuplicateAction.DUPLICATE_DELETE.ordinal()) {
                fw.write("<p><b>" + TextLabel.DELETE_DUP_ACTION.getMsg() + ":</b>" + TextLabel.DELETE_DUP_ACTION_DELETE.getMsg() + "\n");
            }
            else {
                fw.write("<p><b>" + TextLabel.DELETE_DUP_ACTION.getMsg() + ":</b>" + TextLabel.DELETE_DUP_ACTION_MOVE.getMsg() + ":" + UserPreferences.getInstance().getDuplicatesFolder() + "\n");
            }

            fw.write("<p><b>" + TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA.getMsg() + ": </b>");
            // Criteria are written in the order of the preference set, each followed by ", ". The
            // list therefore ends with a trailing separator; for example, two criteria produce "A,
            // B, ".
            for (DeletionCriteria dc : PreferredDeletionCriteria.getInstanceOf().getOrderedSet()) {
                fw.write(dc.getLabel().getMsg() + ", ");
            }
            fw.write("\n");

            fw.write("<p><b>" + TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_AUDIOFORMAT.getMsg() + ": </b>");
            // Audio formats are listed by file suffix in preference order, in the same format as
            // the criteria above.
            for (AudioFormat af : AudioFormatQuality.getInstanceOf().getOrderedSet()) {
                fw.write(af.getFileSuffix() + ", ");
            }
            fw.write("\n");
            fw.close();

        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    public void outputTotal(int total) {
        try {
            Writer fw = getWriter();
            fw.write("<p>" + InfoMessage.MSG_DELETE_DUPLICATES_DUPLICATE_COUNT.getMsg(total) + "</p>\n");
            fw.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Writes one header for each group of duplicates, giving the group size and the key the songs
     * share.
     */
    public void outputDeleteKey(String key, List<Song> songsForKey) {
        try {
            Writer fw = getWriter();
            fw.write("<h4 class=\"ui-widget-header ui-corner-all\">" + InfoMessage.MSG_DELETE_DUPLICATES_COUNT_FOR_KEY.getMsg(songsForKey.size(), key) + "</h4>\n");
            fw.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * The link points at the file URI of the kept song. The link text is the filename, escaped so
     * that characters such as "<" or "&" in a path do not break the markup.
     */
    public void outputKeptSong(Song song) {
        try {
            File file = new File(song.getFilename());
            URL url = file.toURI().toURL();

            Writer fw = getWriter();
            fw.write("<p>" + InfoMessage.MSG_DELETE_DUPLICATES_KEEP.getMsg("<a href=\"" + url + "\">" + escapeHtml(song.getFilename()) + "</a>") + "</p>\n");
            fw.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Preview form of a deletion entry. It links to the song's current file location.
     */
    public void outputDeletedSongPreview(Song song) {
        try {
            File file = new File(song.getFilename());
            URL url = file.toURI().toURL();
            Writer fw = getWriter();
            fw.write("<p>" + InfoMessage.MSG_DELETE_DUPLICATES_DELETE.getMsg("<a href=\"" + url + "\">" + song.getFilename() + "</a>") + "</p>\n");
            fw.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Entry for an actual deletion. It gives only the filename, with no link.
     */
    public void outputDeletedSong(Song song) {
        try {

            File file = new File(song.getFilename());
            Writer fw = getWriter();
            fw.write("<p>" + InfoMessage.MSG_DELETE_DUPLICATES_DELETE.getMsg(song.getFilename()) + "</p>\n");
            fw.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    public void outputMovedSongPreview(Song song, String moveFolder) {
        try {
            File file = new File(song.getFilename());
            URL url = file.toURI().toURL();
            Writer fw = getWriter();
            fw.write("<p>" + InfoMessage.MSG_DELETE_DUPLICATES_MOVE.getMsg("<a href=\"" + url + "\">" + song.getFilename() + "</a>", moveFolder) + "</p>\n");
            fw.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * The link targets the new location, newFile, while the link text keeps the original filename.
     * The absolute destination path is given as the second message argument.
     */
    public void outputMovedSong(Song song, File newFile) {
        try {
            Writer fw = getWriter();
            fw.write("<p>" + InfoMessage.MSG_DELETE_DUPLICATES_MOVE.getMsg("<a href=\"" + newFile.toURI().toURL() + "\">" + song.getFilename() + "</a>", newFile.getAbsolutePath()) + "</p>\n");
            fw.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Unlike most output methods, this one only logs an IllegalArgumentException raised while
     * building the entry. A single bad entry is skipped, and only an IOException ends the report.
     */
    public void outputFailedDeletedSong(Song song) {
   try {
       //Java 7 try with Resource
            try (Writer fw = getWriter()) {
                File file = new File(song.getFilename());
                URL url = file.toURI().toURL();
                fw.write("<p>" + InfoMessage.MSG_DELETE_DUPLICATES_FAILED_DELETE.getMsg("<a href=\"" + url + "\">" + song.getFilename() + "</a>") + "</p>\n");
            }
        } catch(IllegalArgumentException ie) {
            MainWindow.logger.log(Level.SEVERE,ie.getMessage(),ie);
            //Dont throw exception, carry on with the rest of the report
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    public void outputFailedMovedSong(Song song) {
       try {
           try (Writer fw = getWriter()) {
               File file = new File(song.getFilename());
               URL url = file.toURI().toURL();
               // The failure message is given the configured duplicates folder and an empty string
               // as its second and third arguments.
               fw.write("<p>" + InfoMessage.MSG_DELETE_DUPLICATES_FAILED_MOVE.getMsg("<a href=\"" + url + "\">" + song.getFilename() + "</a>", UserPreferences.getInstance().getDuplicatesFolder(), "") + "</p>\n");
           }
        } catch(IllegalArgumentException ie) {
            MainWindow.logger.log(Level.SEVERE,ie.getMessage(),ie);
            //Dont throw exception, carry on with the rest of the report
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Replaces the inherited current report with a new one. The constructor has already created
     * the file and written its header by the time this assignment happens.
     */
    public static void createNew(int currentReportId) {
        current = new DeleteDuplicatesReport(currentReportId);
    }

   @Override
    public void closeReport(int savedSongs, Date startDate, Date endDate, boolean isCancelled) {
        try (Writer fw = getWriter()) {

            if (DeleteDuplicatesController.isPreview()) {
                fw.write("<h4>" + InfoMessage.MSG_CHANGES_IF_NO_PREVIEW.getMsg() + "</h4>");
            }
            // Chooses "deleted" or "moved" wording with the same ordinal test that
            // outputParameters uses, so the summary matches the action stated at the top.
            if(UserPreferences.getInstance().getDuplicateAction() == DuplicateAction.DUPLICATE_DELETE.ordinal()) {
                fw.write("<h4>" + InfoMessage.MSG_SONGS_DUPLICATES_DELETED.getMsg(savedSongs, (endDate.getTime() - startDate.getTime()) / 1000) + "</h4>\n");
            }
            else {
                fw.write("<h4>" + InfoMessage.MSG_SONGS_DUPLICATES_MOVED.getMsg(savedSongs, (endDate.getTime() - startDate.getTime()) / 1000) + "</h4>\n");
            }
            if (isCancelled) {
                fw.write("<h4>" + InfoMessage.MSG_REPORT_CREATION_CANCELLED.getMsg() + "</h4>\n");
            }

            // Closes the changes element and the html element that the constructor opened.
            fw.write("</changes>\n</html>\n");
            fw.close();
            MainWindow.logger.severe("AcoustidQueries:"+ AbstractAcoustidQuery.getQueryCount());
            // Clears the stored current report number and saves the preferences, which marks that
            // no report is in progress.
            UserPreferences.getInstance().setCurrentReport(0);
            UserPreferences.getInstance().saveSettingsAndIgnoreException();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    @Override
    public void outputFailedToLoadSongs() {
         // Returns early when no files failed to load, so no empty section header is written.
         if(FailedToLoadFiles.getFiles().size()==0) {
           return;
         }
         try {
        Writer fw = getWriter();
        fw.write("<h2 class=\"ui-widget-header ui-corner-all\">"+InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg()+"</h2>");
        for(String filename:FailedToLoadFiles.getFiles()) {
          fw.write("<p>" +filename+"</p>");
        }
         fw.close();
         } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }

    @Override
    public void outputErrors() {
         // Same early return as above: the errors section appears only when at least one error was
         // recorded.
         if(Errors.getFiles().size()==0) {
           return;
         }
        try {
        Writer fw = getWriter();
        fw.write("<h2 class=\"ui-widget-header ui-corner-all\">"+InfoMessage.MSG_REPORT_ERRORS.getMsg()+"</h2>");
        for(String error:Errors.getFiles()) {
          fw.write("<p>" +error+"</p>\n");
        }
         fw.close();
         } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            throw new RuntimeException(ioe);
        }
    }
}
