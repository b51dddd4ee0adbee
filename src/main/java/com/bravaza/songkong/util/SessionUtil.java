/*
 * Ends Hibernate units of work without letting exceptions escape, except in commitAndCloseOrThrow.
 * Each method checks the session and its transaction before acting and skips a transaction already
 * rolled back. Failures are logged at SEVERE through MainWindow.logger. The commitAndClose
 * variants roll back if the current thread has been interrupted, otherwise commit whatever is
 * still active, roll back on any exception, and close the session through HibernateUtil in a
 * finally block. A SongGroup, when given, prefixes its short key to each message. Small helpers
 * print start and end markers at CONFIG level and close a JDBC connection.
 */
package com.bravaza.songkong.util;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.StatelessSession;
import org.hibernate.exception.GenericJDBCException;
import org.hibernate.resource.transaction.spi.TransactionStatus;

public class SessionUtil
{
    /**
     * Commit work to database
     *
     * @param session
     */
    public static void commit(Session session)
    {
        // The && chain stops at the first false test, so getTransaction is never called on a null
        // or closed session, and an inactive transaction is left untouched. A failed commit is
        // only logged: the caller gets no signal and no rollback is attempted here.
        try
        {
            if ((session != null) &&
                (session.isOpen()) &&
                (session.getTransaction() != null) &&
                (session.getTransaction().isActive()))
            {
                //Don't commit if user aborted
                if(!(session.getTransaction().getStatus() == TransactionStatus.ROLLED_BACK))
                {
                    session.getTransaction().commit();
                }
            }
        } catch (HibernateException he)
        {
            MainWindow.logger.log(Level.SEVERE, he.getMessage(), he);
        }
    }

    /**
     * Rolls back an active transaction under the same guards as commit, logging any
     * HibernateException instead of throwing it.
     */
    public static void rollback(Session session)
    {

        try
        {
            if ((session != null) &&
                (session.isOpen()) &&
                (session.getTransaction() != null) &&
                (session.getTransaction().isActive()))
            {
                //Don't roll back twice
                if(!(session.getTransaction().getStatus() == TransactionStatus.ROLLED_BACK))
                {
                    session.getTransaction().rollback();
                }
            }
        } catch (HibernateException he)
        {
            MainWindow.logger.log(Level.SEVERE, he.getMessage(), he);
        }
    }

    /**
     * Commit work to database
     *
     * @param session
     * @param songGroup
     */
    public static void commitAndClose(Session session, SongGroup songGroup)
    {
        try
        {
            // An interrupted thread abandons the work: after this rollback the status is
            // ROLLED_BACK, so the commit test below fails and only the close in finally runs.
            // isInterrupted does not clear the flag, so the interrupt stays visible to the caller.
            if(Thread.currentThread().isInterrupted())
            {
                SessionUtil.rollback(session);
            }

            // Commits only when the session is open and its transaction is active and not rolled
            // back, which covers both the interrupt case above and a rollback made before this
            // call.
            if ((session != null) &&
                (session.isOpen()) &&
                (!(session.getTransaction().getStatus() == TransactionStatus.ROLLED_BACK)) &&
                (session.getTransaction().isActive()))
            {
                session.getTransaction().commit();
            }
        }
        catch(GenericJDBCException gde)
        {
            // The transaction is rolled back before logging. The short key is joined straight onto
            // the message with no separator, so a key AB and message x log as ABx.
            SessionUtil.rollback(session);
            if (songGroup != null)
            {
                MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + gde.getMessage(), gde);
            }
            else
            {
                MainWindow.logger.log(Level.SEVERE, gde.getMessage(), gde);
            }
        }
        catch(Exception ex)
        {
            // Any other exception, including a runtime one from commit, is rolled back and logged,
            // and is also added to Errors with the same key prefix.
            SessionUtil.rollback(session);
            if (songGroup != null)
            {
                MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + ex.getMessage(), ex);
                Errors.addError(songGroup.getShortKey() + ex.getMessage());
            }
            else
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                Errors.addError(ex.getMessage());
            }
        }
        finally
        {
            try
            {
                // Runs whether the commit succeeded, failed or was skipped. The open test avoids
                // closing a session twice, and a failure while closing is only logged, never added
                // to Errors.
                if ((session != null) && (session.isOpen()))
                {
                    HibernateUtil.closeSession(session);
                }
            }
            catch (Exception ex)
            {
                if (songGroup != null)
                {
                    MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + ex.getMessage(), ex);
                }
                else
                {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Commit work to database
     *
     * @param session
     */
    public static void commitAndClose(Session session)
    {
        // With no SongGroup, messages carry no key prefix.
        commitAndClose(session, null);
    }

    public static void log(String msg, boolean isStart)
    {
        // Markers go to standard output, not to the logger, and appear only when MainWindow.logger
        // is loggable at CONFIG. For msg load, it prints a run of dashes followed by load:start or
        // load:end.
        if (MainWindow.logger.isLoggable(Level.CONFIG))
        {
            if (isStart)
            {
                System.out.println("-----------------------------" + msg + ":start");
            }
            else
            {
                System.out.println("-----------------------------" + msg + ":end");
            }
        }
    }

    public static void log(String msg, SongGroup sg, boolean isStart)
    {
        // sg is dereferenced only when CONFIG logging is on, so a null sg fails only in that case.
        if (MainWindow.logger.isLoggable(Level.CONFIG))
        {
            if (isStart)
            {
                System.out.println("-----------------------------" + msg + ":" + sg.getShortKey() + ":start");
            }
            else
            {
                System.out.println("-----------------------------" + msg + ":" + sg.getShortKey() + ":end");
            }
        }
    }

    /**
     * Close connection
     *
     * @param connection
     */
    public static void close(Connection connection)
    {
        try
        {
            // Null and already closed connections are skipped, and an SQLException from the check
            // or the close is logged, not thrown.
            if (connection != null)
            {
                if (!connection.isClosed())
                {
                    connection.close();
                }
            }
        }
        catch (SQLException sqle)
        {
            MainWindow.logger.log(Level.SEVERE, sqle.getMessage(), sqle);
        }
    }

    /**
     * Rolls back an active stateless transaction unless it is already rolled back, logging and
     * swallowing any HibernateException.
     */
    public static void rollback(StatelessSession session)
    {
        try
        {
            if ((session != null) &&
                    (session.getTransaction() != null) &&
                    (session.getTransaction().isActive()))
            {
                //Don't roll back twice
                if(!(session.getTransaction().getStatus() == TransactionStatus.ROLLED_BACK))
                {
                    session.getTransaction().rollback();
                }
            }
        } catch (HibernateException he)
        {
            MainWindow.logger.log(Level.SEVERE, he.getMessage(), he);
        }
    }

    /**
     * Commit work to database
     *
     * @param session
     * @param songGroup
     */
    public static void commitAndClose(StatelessSession session, SongGroup songGroup)
    {
        // Same flow as the Session version, except that a GenericJDBCException is also recorded
        // with Errors.addError.
        try
        {
            // As in the Session version, an interrupt rolls back first, so the commit test below
            // is skipped and the session is still closed in finally.
            if(Thread.currentThread().isInterrupted())
            {
                SessionUtil.rollback(session);
            }

            if ((session != null) &&
                    (!(session.getTransaction().getStatus() == TransactionStatus.ROLLED_BACK)) &&
                    (session.getTransaction().isActive()))
            {
                session.getTransaction().commit();
            }
        }
        catch(GenericJDBCException gde)
        {
            SessionUtil.rollback(session);
            if (songGroup != null)
            {
                MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + gde.getMessage(), gde);
                Errors.addError(songGroup.getShortKey() + gde.getMessage());
            }
            else
            {
                MainWindow.logger.log(Level.SEVERE, gde.getMessage(), gde);
                Errors.addError(gde.getMessage());
            }
        }
        catch(Exception ex)
        {
            SessionUtil.rollback(session);
            if (songGroup != null)
            {
                MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + ex.getMessage(), ex);
                Errors.addError(songGroup.getShortKey() + ex.getMessage());
            }
            else
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                Errors.addError(ex.getMessage());
            }
        }
        finally
        {
            try
            {
                // Closes whenever the session is non-null, and close failures are logged but not
                // added to Errors.
                if ((session != null))
                {
                    HibernateUtil.closeSession(session);
                }
            }
            catch (Exception ex)
            {
                if (songGroup != null)
                {
                    MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + ex.getMessage(), ex);
                }
                else
                {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Commit work to database
     *
     * @param session
     */
    public static void commitAndClose(StatelessSession session)
    {
        commitAndClose(session, null);
    }

    /**
     * Commit work to database
     *
     * @param session
     */
    public static void commitAndCloseOrThrow(Session session)
    {
        // There is no catch block. An exception from commit reaches the caller after finally
        // closes the session, with no rollback, logging or Errors entry made here, and no
        // interrupt check first.
        try
        {
            if ((session != null) &&
                    (session.isOpen()) &&
                    (session.getTransaction() != null) &&
                    (session.getTransaction().isActive()) &&
                    (!(session.getTransaction().getStatus() == TransactionStatus.ROLLED_BACK)))
            {
                session.getTransaction().commit();
            }
        }
        finally
        {
            {
                // If closing throws while a commit exception is propagating, Java discards the
                // commit exception and the caller sees the close failure instead.
                if ((session != null) && (session.isOpen()))
                {
                    HibernateUtil.closeSession(session);
                }
            }
        }
    }
}
