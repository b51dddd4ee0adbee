/*
 * Holds a file together with its jaudiotagger AudioFile and Tag, so they can be passed around as
 * one mutable object; each field stays null until its setter is called.
 */
package com.bravaza.songkong.fileloader.worker;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.Tag;

public class AudioFileWrapper {

    private File file;
    private AudioFile af;
    private Tag tag;


    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public AudioFile getAf()
    {
        return af;
    }

    public void setAf(AudioFile af) {this.af = af;}

    public Tag getTag() {return tag;}

    public void setTag(Tag tag) {this.tag = tag;}
}
