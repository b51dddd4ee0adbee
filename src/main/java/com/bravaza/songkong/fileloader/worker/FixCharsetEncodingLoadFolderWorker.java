/*
 * Loads folders like any LoadFolderWorker but changes how files already stored in the database are
 * sorted: each one is marked as needing an update, whether or not it has changed on disk. Each
 * loaded SongGroup is then submitted to the song saver service as an IncorrectEncodingSongSaver
 * labelled "FixIncorrectEncoding".
 */
package com.bravaza.songkong.fileloader.worker;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.task.songsaver.IncorrectEncodingSongSaver;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songlayer.SongFile;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads folders and submits their songs for fixing incorrect charset encoding
 */
public class FixCharsetEncodingLoadFolderWorker extends LoadFolderWorker
{
    public FixCharsetEncodingLoadFolderWorker(Set<FolderWithFiles> foldersWithFiles)
    {
        super(foldersWithFiles);
    }

    public FixCharsetEncodingLoadFolderWorker(FolderWithFiles folderWithFiles)
    {
        super(folderWithFiles);
    }

    @Override
    protected void submitToNextTask(SongGroup sg)
    {
        SongSaverAnalyserService.getInstanceOf().submit(this, new IncorrectEncodingSongSaver("FixIncorrectEncoding", sg));
    }

    /**
     * Every file already in the database is treated as needing an update
     */
    @Override
    protected void categoriseFilesAlreadyInDatabase(Map<String, SongFile> fileNameToDatabaseMap, File file, List<SongFile> validFiles, Map<SongFile, File> songFilesThatNeedUpdating)
    {
        // The lookup key is the file's absolute path, so the map must be keyed in that same form
        // for the stored row to be found.
        SongFile songFile = fileNameToDatabaseMap.get(file.getAbsolutePath());
        // validFiles is never filled here, so no stored file is treated as up to date, and each
        // one goes on to be updated.
        songFilesThatNeedUpdating.put(songFile, file);
    }
}
