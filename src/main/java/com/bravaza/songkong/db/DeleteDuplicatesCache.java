/*
 * Saves one DeleteDuplicates row with record number 0 for the current report id in its own
 * transaction. A runtime failure is logged at severe level and rethrown to the caller.
 */
package com.bravaza.songkong.db;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.DeleteDuplicates;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.logging.Level;

import org.hibernate.Session;

public class DeleteDuplicatesCache
{
    /**
     * Write a placeholder record with record number 0 for the current report
     */
    public static void writeDummyRecord()
    {
        Session session = null;
        try
        {
            session = HibernateUtil.beginTransaction();
            DeleteDuplicates dd = new DeleteDuplicates();
            dd.setRecNo(0);
            dd.setReportId(ReportCache.getCurrentReportId());
            // saveOrUpdate lets the same call insert the row or update an existing one, depending
            // on the entity's state in the session.
            session.saveOrUpdate(dd);
            session.getTransaction().commit();
        }
        catch (RuntimeException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
        finally
        {
            // Runs on success and failure alike, so the session is released even when the commit
            // throws.
            HibernateUtil.closeSession(session);
        }
    }
}
