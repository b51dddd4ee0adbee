package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.PausableExecutor;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.worker.ApplyPreviewSongWorker;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.StatelessSession;

/**
 * Loads and processes songs from the SongPreview Table and performs this in a multi-threaded routine
 * using ApplyPreviewSongWorker, then clears the preview tables
 *
 */
public class ApplyPreviewSongLoader extends SongLoader implements Runnable
{
    /**
     * Capacity of the queue used to distribute the work between
     * worker threads
     */
    public static final int QUEUE_CAPACITY = 2000;


    /**
     * Constructor Entry point when instantiated by different parts of the GUI
     *
     */
    public ApplyPreviewSongLoader()
    {
        // No file mapping is used because song recNos come from the SongPreview table, not from
        // scanned folders.
        super(null,false);
    }

    /**
     * Use the executor service for song loaders that do all the work
     */
    @Override
    protected void initWorkerExecutorService()
    {
        workerExecutorService = PausableExecutor.getSongLoaderDoesAllWorkExecutorService();
    }

    @Override
    public void run()
    {
        // Bounded queue: put blocks once 2000 recNos are waiting, so the database read cannot run
        // far ahead of the workers.
        BlockingQueue<Integer> queue = new ArrayBlockingQueue<Integer>(QUEUE_CAPACITY);

        //Create workers, a thread task that takes a songRecno from the shared
        //queue, loads it and processes it 
        int workerCount = Runtime.getRuntime().availableProcessors();
        // One worker thread per available processor.
        ExecutorService pool = Executors.newFixedThreadPool(workerCount);

        //Start Workers
        for (int i = 0; i < workerCount; i++)
        {
            pool.submit(new ApplyPreviewSongWorker(queue));
        }

        //Produce jobs for workers and add to the shared queue for processing
        StatelessSession statelessSession=HibernateUtil.getStatelessSession();
        ScrollableResults scroll=null;
        try
        {
            //Progress maximum is the number of preview songs
            Long tableCount=(Long)statelessSession.createQuery("select count(e) from SongPreview e").setTimeout(300).uniqueResult();
            // The maximum progress value is the number of preview rows. The count query has a
            // 300-second timeout.
            SongKong.setMaxProgress(tableCount.intValue());

            // A forward-only scroll with fetch size 500 streams recNos instead of loading them all
            // at once.
            scroll= statelessSession.createQuery("select sp.recNo from SongPreview sp").setFetchSize(500).scroll(ScrollMode.FORWARD_ONLY);

            //Load next songs to be processed from database
            while(scroll.next())
            {
                // Blocks while the queue is full.
                queue.put((Integer) scroll.get(0));
                Counters.getFileLoaded().increment();
                SongKong.refreshProgress(1);
            }

            //Add poison pill to terminate threads
            for (int i = 0; i < workerCount; i++)
            {
                // One -1 per worker, so each worker sees exactly one. They are queued after all
                // real recNos, so those are taken first, and -1 must never be a real recNo.
                queue.put(-1);
            }

            pool.shutdown();
            // shutdown lets running workers drain the queue. awaitTermination waits for them.
            pool.awaitTermination(10, TimeUnit.DAYS);

        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(), ex);
            MainWindow.userInfoLogger.log(Level.SEVERE,ex.getMessage(), ex);
            Errors.addError(ex.getMessage());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
        catch (Throwable t)
        {
            MainWindow.logger.log(Level.SEVERE,t.getMessage(), t);
            throw t;
        }
        finally
        {
            // After a failure or a stop, the workers are interrupted so none is left waiting on the
            // queue; after a normal run the pool has already terminated.
            pool.shutdownNow();
            // The scroll is closed before the session it came from.
            if(scroll!=null)
            {
                scroll.close();
            }
            if(statelessSession!=null)
            {
                statelessSession.close();
            }

        }
        
        // Runs after an ordinary exception too, but not when a Throwable is rethrown.
        clearLastPreview();

        //Any errors
        errorHandling();

        //User Log
        MainWindow.userInfoLogger.log(Level.INFO,InfoMessage.MSG_FILE_LOADED.getMsg(Counters.getFileLoaded().getCount()));
    }

    /**
     * Remove all previewed  data
     */
    private static void clearLastPreview()
    {
        Session session=null;
        try
        {
    	    session=HibernateUtil.beginTransaction();
            // H2 syntax. Integrity checks are off so the tables can be truncated despite foreign
            // keys, then turned back on.
            session.createSQLQuery("SET REFERENTIAL_INTEGRITY FALSE").setTimeout(300).executeUpdate();     //H2
            session.createSQLQuery("TRUNCATE TABLE CoverArtPreview").setTimeout(300).executeUpdate();
            session.createSQLQuery("TRUNCATE TABLE SongPreview").setTimeout(300).executeUpdate();
		    session.createSQLQuery("SET REFERENTIAL_INTEGRITY TRUE").setTimeout(300).executeUpdate();     //H2
            // Drops any entities the session holds from before the truncate.
            session.clear();
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }
}
