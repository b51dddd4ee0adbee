/*
 * Saves songs against a release the user has chosen, on a worker thread. doInBackground hands the
 * work to FinishMatchToOneAlbumTask, which records the match in the caches and runs the controller
 * with a MatchAlbumSongSaver. The inherited done() then shows the summary.
 */
package com.bravaza.songkong.ui.swingstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.match.Score;

/**
 * Save changes and match to MusicBrainz
 */
public class MatchAlbumTaskSaveSwingWorker extends AbstractPrimaryTaskSwingWorker {
    private Score score;

    public MatchAlbumTaskSaveSwingWorker(FileMapping fileMapping, AbstractTaskDetail taskDetail,Score score) {
        super(true, fileMapping, taskDetail);
        this.score = score;
    }

    /**
     * Task Executed in Background Thread
     *
     * @return String value from done method....
     * @throws Exception
     */
    @Override
    public String doInBackground() throws Exception {
        CmdLogger.writeToBothLogs("Starting Task:"+taskDetail.getTitle());
        // There is no try/catch here, because saveChangesAndCreateReport already logs any failure
        // and rethrows it.
        FinishMatchToOneAlbumTask finishTask = new FinishMatchToOneAlbumTask(fileMapping,taskDetail,score);
        return finishTask.saveChangesAndCreateReport();
    }
}
