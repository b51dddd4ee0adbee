/*
 * Builds an HTML report of a revert-songs run as a two-frame page: a navigation index on the left
 * and a body page on the right, all inside a folder under the platform report folder named from
 * the zero-padded report id. The constructor creates the files and writes their headers, leaving
 * the body's options list open. The output methods add items to that list, and closeReport closes
 * it, writes the summary counts and elapsed time, and clears the current report in the
 * preferences. Each writing method opens a writer on its file, writes, closes it, and turns any
 * IOException into a logged RuntimeException.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.undo.UndoLocation;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.Date;
import java.util.logging.Level;

public class RevertChangesReport extends SongChangesReport
{
    protected String getReportBase()
    {
        // The id is formatted with nf, set in the constructor: five minimum digits and no
        // grouping, so id 42 gives "00042" after the localized prefix. Every file and folder name
        // is derived from this value.
        String reportNameBase = InfoMessage.MSG_REVERT_SONGS_REPORT.getMsg() + nf.format(currentReportId);
        return reportNameBase;
    }

    public RevertChangesReport(int currentReportId)
    {
        // nf must be configured before the header calls below, since each one calls getReportBase
        // to build its file names.
        nf = NumberFormat.getIntegerInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumIntegerDigits(5);
        startDate = new Date();
        this.currentReportId = currentReportId;
        // Order matters: the frameset page comes first, then the body page that the later output
        // calls extend.
        createReportHeader();
        createSongChangesHeader();
        createSummaryHeader();
        createNotLoadedHeader();
        createErrorsHeader();
    }

    public static void createNew(int currentReportId)
    {
        // Replaces the static current report, then stores this id and the revert type in the
        // preferences. A nonzero current report in the preferences marks a report in progress
        // until closeReport resets it to 0.
        RevertChangesReport.current = new RevertChangesReport(currentReportId);
        UserPreferences.getInstance().setCurrentReport(currentReportId);
        UserPreferences.getInstance().setReportType(ReportType.REVERT_SONGS);
        UserPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    protected void createReportHeader()
    {
        try
        {
            String reportNameIndex = getReportBase() + "_index.html";
            String reportNameBody  = getReportBase() + "_body.html";
            
            // The per-report folder sits directly under the platform report folder, which is why
            // the body and index pages reach shared styles through "../style".
            File reportFolder = new File(Platform.getPlatformReportFolder(),getReportBase());
            // The boolean result of mkdir is ignored, so an existing folder is reused; a folder
            // that cannot be created surfaces as an IOException from createNewFile.
            reportFolder.mkdir();;
            report = new File(reportFolder,getReportBase() + ".html");
            report.createNewFile();
            Writer fw = getFramesetWriter();
            fw.write("<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/html\" xml:lang=\"en\" lang=\"en\">\n" +
                    "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head>\n");
            // The frames are named "nav" and "main"; the index page's base target and its tree
            // click handler load links into "main", so these names must stay in step with
            // createIndexHeader.
            fw.write("<frameset cols=\"20%,*\">\n"
                + "<frame src=\"" + reportNameIndex + "\" name=\"nav\">\n"
                + "<frame src=\"" + reportNameBody  +"\"  name=\"main\">\n"
                + "</frameset>\n");
            fw.close();

        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    protected void createSongChangesHeader() {
        try {
            // The body file lives in the same report folder as the frameset, and its name matches
            // the "_body.html" frame source written by createReportHeader.
            changes = new File(Platform.getPlatformReportFolder() + File.separator + getReportBase(), getReportBase() + "_body" + ".html");
            changes.createNewFile();
            Writer fw = getWriter();
            fw.write("<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/html\" xml:lang=\"en\" lang=\"en\">\n"
                    + "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n"
                    + "<link rel=\"stylesheet\" type=\"text/css\" href=\"../style/songkong.css\">\n"
                    + "<link href='http://fonts.googleapis.com/css?family=Source+Sans+Pro:400,400italic,600' rel='stylesheet' type='text/css'>\n"
                    + "<script type=\"text/javascript\" src=\"../style/jquery/jquery-1.9.1.js\"></script>\n"
                    + "<script type=\"text/javascript\" src=\"../style/jquery/ui/js/jquery-ui-1.9.2.custom.js\"></script>\n"
                    + "<link rel=\"stylesheet\" href=\"../style/jquery/ui/css/smoothness/jquery-ui-1.9.2.custom.css\" />\n"
                    + "</head>\n");
            fw.write("<body>\n");
            fw.write("<h2 class=\"subheading ui-corner-all\" title=\""+ InfoMessage.MSG_UNDO_SONGS_SUMMARY_TOOLTIP.getMsg() +"\">" + InfoMessage.MSG_SUMMARY.getMsg() + "</h2>\n");
            fw.write("<h4>" + InfoMessage.MSG_REVERT_SONGS_REPORT_STARTED.getMsg(currentReportId, dfHtml.format(startDate)) + "</h4>\n");


            // The options list is opened here and left unclosed; outputFolder and
            // outputFilesInFolderChecked add items to it, and closeReport writes the closing tag.
            // Those methods must therefore run after construction and before closeReport.
            fw.write("<b>" + InfoMessage.MSG_OPTIONS.getMsg() + "</b>\n"
                    + "<ul>"
                    + "<li>"
                    + TextLabel.UNDO_LOCATION_LABEL.getMsg() + " " + UndoLocation.values()[UserPreferences.getInstance().getUndoLocation()].getLabel().getMsg() + "</li>\n");
            fw.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    public void outputFolder(Path folder)
    {
        try
        {
            Writer fw = getWriter();
            // The folder path is written as is, without HTML escaping.
            fw.write("<li><b>" + TextLabel.SELECTED_FOLDER.getMsg() + ":</b>" + folder + "</li>\n");
            fw.close();
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    public void outputFilesInFolderChecked(Path path, int count)
    {
        try
        {
            Writer fw = getWriter();
            // Same item as outputFolder, with the count of songs checked in that folder added
            // after the path.
            fw.write("<li><b>" + TextLabel.SELECTED_FOLDER.getMsg() + ":</b>" + path + " " + InfoMessage.MSG_SONGS_ONLY.getMsg(count) + "</li>\n");
            fw.close();
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }


    public void closeReport(int savedSongs,  Date startDate, Date endDate, boolean isCancelled)
    {
        try (Writer fw = getWriter())
        {
            // Closes the options list opened by createSongChangesHeader.
            fw.write("</ul>\n");
            fw.write("<b>" + InfoMessage.MSG_SUMMARY.getMsg() + "</b>\n");
            fw.write("<ul>\n");
            fw.write("<li>Found " + Counters.getRevertSongs().getCounter().get() + " songs previously fixed by SongKong" + "</li>\n");
            fw.write("<li>Of these found " + Counters.getRevertSongChanges().getCounter().get() + " songs that had outstanding changes undone by SongKong" + "</li>\n");
            fw.write("</ul>\n");

            // Elapsed time is truncated to whole seconds, and the cast to int limits it to about
            // 68 years.
            int timeInSecs = (int) ((endDate.getTime() - startDate.getTime()) / 1000);
            Duration duration = Duration.ofSeconds(timeInSecs);
            if(isCancelled)
            {
                fw.write("<p>" + InfoMessage.MSG_REPORT_CREATION_CANCELLED.getMsg() + "</p>\n");
            }
            // When no songs were saved, only the no-change message is written, and the finish
            // heading and timing are left out.
            if (savedSongs == 0)
            {
                fw.write("<p>"+InfoMessage.MSG_NO_FIELDS_CHANGED.getMsg()+"</p>\n");
            }
            else
            {
                //How long it took to create the report
                StringBuilder sb = new StringBuilder(InfoMessage.MSG_SONGS_MATCHED_IN.getMsg());
                // Worked example: 90061 seconds gives 1 day; minusDays(1) leaves 1 hour;
                // minusHours(25 total hours) leaves 1 minute; minusMinutes(1501 total minutes)
                // leaves 1 second. Each unit comes from removing every larger unit.
                if (duration.toDays() > 0)
                {
                    sb.append(InfoMessage.MSG_DAYS.getMsg(duration.toDays()));
                }
                // Hours are shown whenever a larger unit is shown, so zero hours still appear
                // after a nonzero day count.
                if ((duration.toHours() > 0) || (duration.toDays() > 0))
                {
                    sb.append(InfoMessage.MSG_HOURS.getMsg(duration.minusDays(duration.toDays()).toHours()));
                }
                // Minutes are shown when there are any minutes or hours in total; a 45-second run
                // shows only seconds.
                if ((duration.toMinutes() > 0) || (duration.toHours() > 0))
                {
                    sb.append(InfoMessage.MSG_MINUTES.getMsg(duration.minusHours(duration.toHours()).toMinutes()));
                }
                sb.append(InfoMessage.MSG_SECONDS.getMsg(duration.minusMinutes(duration.toMinutes()).getSeconds()));

                fw.write("<h4>" + InfoMessage.MSG_REVERT_SONGS_FINISH_REPORT.getMsg(currentReportId, dfHtml.format(endDate)) + "</h4>\n");
                fw.write("<h4>" + sb.toString() + "</h4>\n");
            }
            fw.write("</body></html>");
            fw.close();

            //Report has finished
            UserPreferences.getInstance().setCurrentReport(0);
            UserPreferences.getInstance().saveSettingsAndIgnoreException();
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    public void createIndexHeader() throws IOException
    {
        // Unlike the other headers, createNewFile here sits outside the try, so its IOException
        // reaches the caller, while write failures below are wrapped as RuntimeException.
        index = new File(Platform.getPlatformReportFolder() + File.separator + getReportBase(), getReportBase() + "_index" + ".html");
        index.createNewFile();

        try (Writer fw = getIndexWriter())
        {
            // The script sets up a collapsible accordion and a jstree on "#songchanges". Selecting
            // a tree node loads its link into the "main" frame, or, when the link is "#", opens or
            // closes the node.
            fw.write("<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/html\" xml:lang=\"en\" lang=\"en\">\n"
                    + "<head>\n"
                    + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n"
                    + "<link rel=\"stylesheet\" type=\"text/css\" href=\"../style/songkong.css\">\n"
                    + "<link href='http://fonts.googleapis.com/css?family=Source+Sans+Pro:400,400italic,600' rel='stylesheet' type='text/css'>\n"
                    + "<base target=\"main\">\n"
                    + "<script type=\"text/javascript\" src=\"../style/jquery/jquery-1.9.1.js\"></script>\n"
                    + "<script type=\"text/javascript\" src=\"../style/jquery/ui/js/jquery-ui-1.9.2.custom.js\"></script>\n"
                    + "<link rel=\"stylesheet\" href=\"../style/jquery/ui/css/smoothness/jquery-ui-1.9.2.custom.css\" />\n"
                    + "<link rel=\"stylesheet\" href=\"../style/jstree/themes/style.css\"/>\n"
                    + "<script type=\"text/javascript\" src=\"../style/jstree/jstree.js\"></script>\n"
                    + "<link rel=\"stylesheet\" href=\"/resources/demos/style.css\" />\n"
                    + "<script>\n"
                    +"\t$(function () {\n"
                    +"    $(\"#accordion\").accordion({\n"
                    +"        active: false, \n"
                    +"        collapsible: true,\n"
                    +"        heightStyle: \"content\"\n"
                    +"    });\n"
                    +"});"
                    + "</script>\n"
                    + "<script type=\"text/javascript\" class=\"source below\">\n"

                    +"$(function () {\n"
                    +"  $(\"#songchanges\")\n"
                    +"  .jstree({\n"
                    +"    \"plugins\" : [\"themes\",\"html_data\",\"ui\",\"cookie\"],\n"
                    +"    \"core\" : { \"initially_open\" : [ \"phtml_1\" ] }\n"
                    +"   })\n"
                    +"   .bind(\"loaded.jstree\", function (event, data) {\n"
                    +"      $(this).jstree(\"open_all\");\n"
                    +"   })\n"
                    +"  .bind(\"select_node.jstree\", function (e, data) {\n"
                    +"      var href = data.rslt.obj.children(\"a\").attr(\"href\");\n"
                    +"      if(href!=\"#\"){\n"
                    +"          top.frames[\"main\"].location = href; }\n"
                    +"      else {\n"
                    +"          $(this).jstree('toggle_node', data.rslt.obj[0]);\n"
                    +"      }\n"
                    +"    })\n"
                    +"  ;\n"
                    +"});\n"
                    + "</script>"
            + "</head>\n"
            + "<body>\n");

            // Links to the "Summary" anchor in the body page, so changes must already be set,
            // which the constructor does.
            fw.write("<h2 class=\"subheading ui-corner-all\" title=\""+ InfoMessage.MSG_REPORT_SUMMARY_TOOLTIP.getMsg() +"\"><a style=\"text-decoration: none\" href=\"" + changes.getName() + "#Summary\">"+InfoMessage.MSG_SUMMARY.getMsg()+"</a></h2>\n");
            if(FailedToLoadFiles.getFiles().size()>0)
            {
                // Links to the failed-to-load and error pages are written only when their lists
                // are non-empty, and those links need the notloaded and errors files to be set by
                // then.
                fw.write("<h2 class=\"subheading ui-corner-all\"><a href=\"" + notloaded.getName() + "#FailedToLoad\">" + InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg() + "</a></h2>\n");
            }
            if(Errors.getFiles().size()>0)
            {
                fw.write("<h2 class=\"subheading ui-corner-all\"><a href=\"" + errors.getName() + "#Errors\">" + InfoMessage.MSG_REPORT_ERRORS.getMsg() + "</a></h2>\n");
            }
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }
}
