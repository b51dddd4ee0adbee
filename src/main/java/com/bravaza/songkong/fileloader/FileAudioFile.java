/*
 * Mutable holder pairing a java.io.File with a JAudioTagger AudioFile so both can be passed or
 * returned together. Either field can be replaced through its setter.
 */
package com.bravaza.songkong.fileloader;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;

/**
 * Helps when have to use Jaudiotagger to load files
 */
public class FileAudioFile
{
    private File      file = null;
    private AudioFile audioFile = null;

    public FileAudioFile(File file, AudioFile audioFile)
    {
        this.file = file;
        this.audioFile = audioFile;
    }

    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public AudioFile getAudioFile()
    {
        return audioFile;
    }

    public void setAudioFile(AudioFile audioFile)
    {
        this.audioFile = audioFile;
    }
}
