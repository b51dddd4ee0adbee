/*
 * Stores and loads Report records through Hibernate, and keeps the highest report id in a shared
 * static counter. Each public database method opens its own session and closes it in a finally
 * block. The only exception is the overload of getCurrentReportId that takes a caller's session,
 * which it leaves open. The counter is loaded lazily from max(reportId) in the database, or from
 * numbered report folder names when the table is empty. getLatestReport relies on the newest-first
 * order of getAllWithValidReport. The two profile helpers hand a profile file name from one to the
 * other through the task detail.
 */
package com.bravaza.songkong.db;

import com.bravaza.songkong.action.EmptyDatabaseAction;
import com.bravaza.songkong.action.ExitAction;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.ApplyPreviewProfiles;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Report;
import com.bravaza.songlayer.hibernate.Db;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SharedSessionContract;
import org.hibernate.criterion.Order;
import org.hibernate.exception.GenericJDBCException;

public class ReportCache
{
    /**
     * Null means not yet loaded; each getter loads it on first use, while incCurrentReport reloads
     * it on every call.
     */
    private static Integer currentReportId = null;

    public static void save(Report report)
    {
        Session session = null;
        try
        {
            session=HibernateUtil.beginTransaction();
            session.save(report);
            // The finally block closes the session whether the commit succeeds or throws.
            session.getTransaction().commit();
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    public static List<Report> getAll()
    {
        Session session = null;
        try
        {
            session=HibernateUtil.beginTransaction();
            // DISTINCT_ROOT_ENTITY removes duplicate root rows, the timeout is 300 seconds, and
            // descending start puts the newest report first.
            List<Report> result = session.createCriteria(Report.class).setTimeout(300).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .addOrder( Order.desc("start"))
                    .list();
            return result;
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    public static List<Report> getAllWithValidReport()
    {
        List<Report> withReport = new ArrayList<Report>();
        Session session = null;
        try
        {
            session=HibernateUtil.beginTransaction();
            List<Report> result = session.createCriteria(Report.class).setTimeout(300).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .addOrder( Order.desc("start"))
                    .list();
            for (final Iterator iterator = result.iterator(); iterator
                    .hasNext();)
            {
               Report report = (Report) iterator.next();
               // Keeps only reports whose name matches an existing file or folder in the platform
               // report folder, preserving the newest-first order.
               if(isReportFileExisting(report))
               {
                   withReport.add(report);
               }
            }
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
        return withReport;
    }

    private static boolean isReportFileExisting(Report report)
    {
        //Exists
        if(new File(Platform.getPlatformReportFolder(),report.getName()).exists())
        {
            return true;
        }
        return false;
    }

    /**
     * Get current report id and add one
     *
     * @return the incremented report id
     */
    public static int incCurrentReport()
    {
        Session session = null;
        try
        {
            session=HibernateUtil.beginTransaction();
            // Reloads the maximum from the database even if the counter is already set, so the
            // result is one above the stored maximum. With a maximum of 41 it returns 42, and it
            // returns 42 again until a report with that id is saved.
            setCurrentReportId(session);
            session.getTransaction().commit();
        }
        catch (GenericJDBCException ex)
        {
            // A GenericJDBCException is handled as a corrupt database. The code rolls back, flags
            // the database file for deletion, tells the user through a dialog in the GUI or the
            // command-line log otherwise, and then exits.
            SessionUtil.rollback(session);

            //Database is probably corrupt
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            String[] msgs = {InfoMessage.MSG_DB_CORRUPT.getMsg(Db.DBFOLDER),InfoMessage.MSG_DB_INSTRUCTIONS.getMsg(),InfoMessage.MSG_ABOUT_TO_EXIT.getMsg()};
            EmptyDatabaseAction.setDeleteDatabaseFile();
            if (SongKong.mainWindow!=null)
            {
                JOptionPane.showMessageDialog(SongKong.getMessageFrame(), msgs);
            }
            else
            {
                CmdLogger.log(InfoMessage.MSG_DB_CORRUPT.getMsg(Db.DBFOLDER));
                CmdLogger.log(InfoMessage.MSG_DB_INSTRUCTIONS.getMsg());
            }
            new ExitAction(true).actionPerformed(null);
        }
        catch (Exception ex)
        {
            if (SongKong.mainWindow!=null)
            {
                JOptionPane.showMessageDialog(SongKong.getMessageFrame(), ex.getMessage());
            }
            else
            {
                CmdLogger.log(ex.getMessage());
            }

            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            // Any other failure is shown to the user, logged with its stack trace and rethrown
            // carrying only the message.
            throw new RuntimeException(ex.getMessage());
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
        // Runs only after the session is closed and no exception has escaped.
        currentReportId+=1;
        return currentReportId;
    }

    /**
     * Get current reportId, loading it first if not yet set
     *
     * @param session
     * @return the current report id
     */
    public static int getCurrentReportId(SharedSessionContract session)
    {
        if(currentReportId==null)
        {
            // Uses the caller's session and leaves opening and closing it to the caller.
            setCurrentReportId(session);
        }
        return currentReportId;
    }


    /**
     * Get current reportId, loading it first if not yet set
     *
     * @return the current report id
     */
    public static int getCurrentReportId()
    {
        Session session = null;
        try
        {
            // Opens a plain session without a transaction, and the finally block closes it even
            // when the id was already cached.
            session = HibernateUtil.getSession();
            if (currentReportId == null)
            {
                setCurrentReportId(session);
            }
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }

        return currentReportId;
    }

    /**
     * Set current reportId from the database, or from the report folder names if the database has none
     *
     * @param session
     */
    public static void setCurrentReportId(SharedSessionContract session)
    {
        //Get From database
        Query q = session.createQuery("select max(reportId) from Report").setTimeout(300);
        // max over an empty table gives null, which selects the folder fallback below.
        currentReportId = (Integer)q.setMaxResults(1).uniqueResult();

        if(currentReportId==null)
        {
            //Find from report folder
            File[] files = Platform.getPlatformReportFolder().listFiles();
            // Starts at zero, so if no folder name parses the id stays 0 and the next
            // incCurrentReport returns 1.
            currentReportId=0;
            for(int i =0 ; i<files.length;i++)
            {
                File next = files[i];
                // Skips directories whose names start with images, style or webhelp.
                if(next.isDirectory() && !(next.getName().startsWith("images") || next.getName().startsWith("style") || next.getName().startsWith("webhelp")))
                {
                    try
                    {
                        // Takes the text from the first '0' character to the end, so a folder
                        // named abc0017 parses as 17. A name with no '0' makes indexOf return -1
                        // and substring throw. Non-numeric text after the '0' makes parseInt
                        // throw. Both are caught below and the folder is ignored.
                        String count = next.getName().substring(next.getName().indexOf('0'));
                        int nextCount=Integer.parseInt(count);
                        if(nextCount>currentReportId)
                        {
                            currentReportId=nextCount;
                        }
                    }
                    catch(Exception e)
                    {
                        //Do Nothing report folder did not conform to standard
                    }
                }
            }
        }

        //Might be no reports in system
    }

    public static Report getLatestReport()
    {
        // Returns the first element, which is the newest report that still has its file, or null
        // when there is none.
        for (final Iterator iterator = getAllWithValidReport().iterator(); iterator
                .hasNext();)
        {
            Report report = (Report) iterator.next();
            return report;
        }
        return null;
    }

    public static void setProfileAndSwitchOffLite(AbstractTaskDetail taskDetail)
    {
        Vector<Profile> profiles=taskDetail.getProfiles().findProfiles();
        // Takes the first profile from findProfiles, so at least one profile must exist.
        Profile currentProfile= profiles.get(0);
        Path profileFile = currentProfile.getPath();
        // Stores only the file name; copyPreviewProfileToApplyLastPreview later resolves it
        // against the preferences folder.
        taskDetail.setCurrentProfile(profileFile.getFileName().toString());
        UserPreferences.switchProfiles(currentProfile);

        //Want to scan not preview
        UserPreferences.getInstance().setPreview(false);
        // Preview is switched off in both the user preferences and the controller's static flag.
        AbstractModifySongsController.setPreview(false);
    }

    public static void copyPreviewProfileToApplyLastPreview(AbstractTaskDetail taskDetail)
    {
        try
        {
            Path current = new File(Platform.getPlatformPreferencesFolder(), taskDetail.getCurrentProfile()).toPath();
            Path applyPreview = new File(Platform.getPlatformPreferencesFolder(), (new ApplyPreviewProfiles()).getProfileName() + ".properties").toPath();
            // The target file is the ApplyPreviewProfiles profile name plus ".properties" in the
            // preferences folder. An existing file there is overwritten.
            Files.copy(current, applyPreview, StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ioe)
        {
            // I/O failures are only logged, so the caller continues as though the copy happened.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }
}
