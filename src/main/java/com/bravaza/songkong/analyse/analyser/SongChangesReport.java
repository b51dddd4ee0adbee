package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.general.SongKongError;
import com.bravaza.songkong.analyse.general.StringPair;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.hibernate.HibernateUtil;
import com.google.common.base.Strings;
import org.hibernate.Session;

import javax.swing.ProgressMonitor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Base of the HTML reports written as a frameset: the frameset file ({@link #report}), an index shown on the left
 * ({@link #index}), the body with the summary and song changes ({@link #changes}), and pages for the songs that
 * failed to load ({@link #notloaded}) and the errors ({@link #errors}), all in one folder named by
 * {@link #getReportBase()} in the report folder. Every write reopens its file for appending.
 */
public abstract class SongChangesReport
{
    protected static SongChangesReport current;

    protected NumberFormat nf;
    protected DateFormat dfHtml = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    protected Date startDate;
    protected int currentReportId;

    protected File report;
    protected File index;
    protected File changes;
    protected File notloaded;
    protected File errors;

    /**
     * @return the report currently being written
     */
    public static SongChangesReport getInstance()
    {
        return current;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    /**
     * @return the name shared by the report folder and its files
     */
    protected abstract String getReportBase();

    /**
     * Write the index page linking to the sections.
     */
    public abstract void createIndexHeader() throws IOException;

    /**
     * Write the summary and close the report.
     */
    public abstract void closeReport(int savedSongs, Date startDate, Date endDate, boolean isCancelled);

    protected static Writer getUTF8Writer(File file)
    {
        try
        {
            return new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
        }
        catch (IOException ioe)
        {
            throw new RuntimeException(ioe);
        }
    }

    protected Writer getWriter()
    {
        return getUTF8Writer(changes);
    }

    protected Writer getFramesetWriter()
    {
        return getUTF8Writer(report);
    }

    protected Writer getIndexWriter()
    {
        return getUTF8Writer(index);
    }

    private File getReportFolder()
    {
        return new File(Platform.getPlatformReportFolder(), getReportBase());
    }

    /**
     * Create a page of the report with the given suffix, holding the anchor its index entry links to.
     */
    private File createSectionFile(String suffix, String anchor)
    {
        File file = new File(getReportFolder(), getReportBase() + suffix + ".html");
        try (Writer fw = getUTF8Writer(file))
        {
            fw.write("<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n"
                    + "<link rel=\"stylesheet\" type=\"text/css\" href=\"../style/songkong.css\">\n</head>\n<body>\n"
                    + "<a name=\"" + anchor + "\"></a>\n");
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
        return file;
    }

    /**
     * Mark the start of the summary in the body, which the index links to.
     */
    protected void createSummaryHeader()
    {
        writeTo(changes, "<a name=\"Summary\"></a>\n");
    }

    protected void createNotLoadedHeader()
    {
        notloaded = createSectionFile("_notloaded", "FailedToLoad");
    }

    protected void createErrorsHeader()
    {
        errors = createSectionFile("_errors", "Errors");
    }

    private void writeTo(File file, String html)
    {
        try (Writer fw = getUTF8Writer(file))
        {
            fw.write(html);
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * List the files that could not be loaded.
     */
    public void outputFailedToLoadSongs()
    {
        StringBuilder sb = new StringBuilder("<h2 class=\"subheading ui-corner-all\">" + InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg() + "</h2>\n");
        for (StringPair file : FailedToLoadFiles.getFiles())
        {
            sb.append("<h4>").append(file.getMsg()).append("</h4>\n");
            for (String error : file.getErrors())
            {
                sb.append("<p>").append(error).append("</p>\n");
            }
        }
        writeTo(notloaded, sb.append("</body></html>").toString());
    }

    /**
     * List the errors met during the task.
     */
    public void outputErrors()
    {
        StringBuilder sb = new StringBuilder("<h2 class=\"subheading ui-corner-all\">" + InfoMessage.MSG_REPORT_ERRORS.getMsg() + "</h2>\n");
        for (SongKongError error : Errors.getFiles())
        {
            sb.append("<p>").append(Strings.nullToEmpty(error.getDateStamp())).append(' ').append(String.join("<br>", error.getMsgs())).append("</p>\n");
        }
        writeTo(errors, sb.append("</body></html>").toString());
    }

    /**
     * List in the body every song that this report's task changed.
     */
    public void outputSongChangedDetails(ProgressMonitor pm)
    {
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            List<Integer> recNos = SongChangesCache.findChangedRecnosByReportId(session, currentReportId);
            Map<Integer, String> filenames = SongCache.findFilenamesByRecNos(recNos);
            StringBuilder sb = new StringBuilder("<ul id=\"songchanges\">\n");
            for (String filename : filenames.values())
            {
                sb.append("<li>").append(filename).append("</li>\n");
            }
            writeTo(changes, sb.append("</ul>\n").toString());
            pm.setProgress(90);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }
}
