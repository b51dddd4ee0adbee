package com.bravaza.songkong.ituneshelper;

import com.bravaza.songkong.fileloader.AudioFormat;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter to detect those files in ITunes iTunes Media/Automatically Add to ITunes
 * that iTunes would expect to be added.
 */
public class ITunesFileType implements FileFilter {

    public boolean accept(File file) {
        AudioFormat audioFormat = AudioFormat.getAudioFormatForFile(file);

        // Only MP4, MP3, AIF and WAV encoders are accepted; every other format returns false.
        if (audioFormat.isMp4Encoder() || audioFormat.isMp3Encoder() || audioFormat.isAifEncoder() || audioFormat.isWavEncoder()) {
            return true;
        }
        return false;
    }
}
