package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.Completeness;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.SongSaver;
import com.bravaza.songkong.analyse.editsongs.EditSongsConfig;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.TaskSongs;
import com.bravaza.songkong.ituneshelper.UpdateItunesWithChanges;
import com.bravaza.songkong.reports.EditSongsReport;
import com.bravaza.songkong.reports.EditSongsReportCreator;
import com.bravaza.songkong.server.page.EditSongsPage;
import com.bravaza.songkong.text.SongFieldDataType;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.hibernate.Session;

import spark.QueryParamsMap;

/**
 * Update the song files based on information in the database
 * and any additional input from UI
 *
 *
 */
public class EditSongsController
{
    protected static FileMapping fileMapping;

    public static final String EDIT_MULTI_VALUE = ";;;";

    public static String iTunesPlaylistName = "";

    public static volatile boolean isRemoteStarted   = false;

    public static volatile boolean isRemoteCompleted = false;

    /**
     * Called before starting batch
     */
    protected void reset()
    {
        Completeness.resetCompletenessCounts();
        SongGroup.resetCounter();
        SongSaver.resetPipelineCount();
        FailedToLoadFiles.reset();
        Errors.reset();
        UpdateItunesWithChanges.getInstance().resetList();
        TagOptions.setTagOptions();
        UpdateItunesWithChanges.getInstance().resetList();
        iTunesPlaylistName = "";
        SongSaver.init();
        TaskSongs.taskSongs.clear();
        isRemoteCompleted = false;
    }


    private void remoteUISaveChangesToSong(Session session,Song song,SongFieldName next,QueryParamsMap queryMap)
    {
        if(next== SongFieldName.COVER_ART)
        {
            String coverartKey = queryMap.value("COVERART" + song.getRecNo());
            if(!Strings.isNullOrEmpty(coverartKey))
            {
                try
                {
                    CoverImage ci = (CoverImage) session.get(CoverImage.class, coverartKey);
                    if (ci!=null)
                    {
                        ArtworkHelper.updateSongWithCoverArtworkFromUserEdit(song,ci);
                        Counters.getFoundArtwork().incrementAndGet(song);
                        SongKong.refreshProgress(7);
                    }
                }
                catch(Exception ex)
                {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
        else if(next==SongFieldName.FILENAME)
        {
            song.setNewFilename(queryMap.value(EditSongsPage.makeUnderScore(song.getRecNo(),next.getSongFieldKey().name())));
        }
        else if(next.getDataType()== SongFieldDataType.BOOLEAN)
        {
            if (queryMap.hasKey(EditSongsPage.makeUnderScore(song.getRecNo(), next.getSongFieldKey().name())))
            {
                song.setField(next.getSongFieldKey(),"1");
            }
            else
            {
                song.setField(next.getSongFieldKey(),"0");
            }
        }
        //Need to process track and disc no to remove trailing total if exists, so that user provided data in the right format
        else if(next.getDataType()==SongFieldDataType.SMALL_NUMBER)
        {
            String val = queryMap.value(EditSongsPage.makeUnderScore(song.getRecNo(), next.getSongFieldKey().name()));
            if(!Strings.isNullOrEmpty(val))
            {
                song.setField(next.getSongFieldKey(), TrackFormatter.getInstanceOf().formatValue(val));
            }
            else
            {
                song.setField(next.getSongFieldKey(),val);
            }
        }
        else
        {
             song.setField(next.getSongFieldKey(),queryMap.value(EditSongsPage.makeUnderScore(song.getRecNo(), next.getSongFieldKey().name())).replace(EDIT_MULTI_VALUE, Character.toString('\u0000')));
        }
    }

    /**
     * Edit a batch of songs
     *
     * @throws InterruptedException
     * @throws IOException
     */
    public void start(FileMapping fileMapping,List<Song> songs) throws InterruptedException, IOException
    {

        try
        {
            this.fileMapping = fileMapping;

            reset();

            //We need to start counting from a singular point
            int currentReportId = ReportCache.incCurrentReport();
            MatchedToMusicBrainzCache.writeDummyRecord();
            //User is going to have a report
            EditSongsReport.createNew(currentReportId);

            //Used by SongSaver to identify which songs need saving
            List<Integer> recNos = new ArrayList<>();
            for (Song song : songs)
            {
                recNos.add(song.getRecNo());
            }

            //We set progress on number of songs not number of edits
            SongKong.setMaxProgress(recNos.size());
            Counters.getFileLoaded().getCounter().set(recNos.size());
            SongKong.refreshProgress(1);

            String cancellationName = "";
            try
            {
                cancellationName = Paths.get(songs.get(0).getFilename()).getParent().toString();
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }

            SongSaver ss = new SongSaver(cancellationName, recNos, false, false, true);
            ss.call();
        }
        catch(Throwable ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        finally
        {
            try
            {
                Completeness.logCounts();
                //BatchSong summary information
                new EditSongsReportCreator().createBodyOfReport();
            }
            catch(Throwable ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            finally
            {
                isRemoteCompleted = true;
                isRemoteStarted = false;
            }
        }
    }

    public void start(FileMapping fileMapping,QueryParamsMap queryMap) throws InterruptedException, IOException
    {
        MainWindow.userInfoLogger.log(Level.INFO,"*********************"+ TextLabel.STARTBUTTON.getMsg());

        Session session = null;

        try
        {
            this.fileMapping = fileMapping;

            reset();
            isRemoteStarted = true;

            //We need to start counting from a single point
            int currentReportId = ReportCache.incCurrentReport();
            MatchedToMusicBrainzCache.writeDummyRecord();
            EditSongsReport.createNew(currentReportId);

            //Apply changes to database
            String nos[] = queryMap.value("SONGS").split(",");
            List<Integer>recNos = new ArrayList<>();
            for(String no:nos)
            {
                recNos.add(Integer.valueOf(no));
            }

            //We set progress on number of songs not number of edits
            SongKong.setMaxProgress(recNos.size());
            Counters.getFileLoaded().getCounter().set(recNos.size());
            SongKong.refreshProgress(1);

            session = HibernateUtil.beginTransaction();
            List<Song> songs = SongCache.getSongsFromDatabase(session, recNos);

            for (Song song : songs)
            {
                for (String key : EditSongsConfig.getTabMapping().keySet())
                {
                    for (SongFieldName next : EditSongsConfig.getTabMapping().get(key))
                    {
                        remoteUISaveChangesToSong(session,song,next,queryMap);
                    }
                }
            }

            String cancellationName = "";
            try
            {
                cancellationName = Paths.get(songs.get(0).getFilename()).getParent().toString();
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }

            session.getTransaction().commit();
            SongSaver ss = new SongSaver(cancellationName,recNos,false,false, true);
            ss.call();
        }
        catch(Throwable ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        finally
        {
            try
            {
                Counters.getReportCreation().getBar().setIndeterminate(false);
                Counters.getReportCreation().getBar().setMaximum(Counters.PERCENTAGE_MAXIMUM);
                Counters.getReportCreation().add(10);
                Completeness.logCounts();

                //BatchSong summary information
                SongKong.refreshProgress(19);
                new EditSongsReportCreator().createBodyOfReport();
            }
            catch(Throwable ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            finally
            {
                isRemoteCompleted = true;
                isRemoteStarted = false;
                if(session != null && session.isOpen())
                {
                    HibernateUtil.closeSession(session);
                }
            }
        }
    }


    public static FileMapping getFileMapping()
    {
        return fileMapping;
    }
}
