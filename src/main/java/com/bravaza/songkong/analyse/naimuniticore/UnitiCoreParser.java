package com.bravaza.songkong.analyse.naimuniticore;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.naim.SongWrapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

public class UnitiCoreParser extends CancelableTask implements Callable<Boolean>
{

    @Override
    public Boolean call() {
        return false;
    }

    /**
     * Reads the whole file as UTF-8 and maps it onto UnitiCore, then updates the songs from it.
     * The printing below dereferences user, meta, freedb and defaults, and element 0 of several
     * arrays. A file that lacks any of these throws NullPointerException or
     * ArrayIndexOutOfBoundsException, which ends the printing; the songs are still updated.
     */
    public void parsePath(Path path, SongGroup songGroup, List<SongWrapper> songWrappers) throws IOException
    {
        String contents = Files.readString(path);
        // With this policy, camel-case Java fields match underscore JSON keys, so albumTitle would
        // read "album_title". Fields already written with underscores, such as toc_authority,
        // match as written.
        Gson gson
                = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setPrettyPrinting()
                .create();

        UnitiCore json = gson.fromJson(contents, UnitiCore.class);

        try
        {
            System.out.println(json.getRipped());
            System.out.println(json.getToc_authority());
            System.out.println(json.getToc());
            System.out.println(json.getUser().getArtist());
            System.out.println(json.getMeta().getFreedb().getRelease().getId());
            System.out.println(json.getMeta().getFreedb().getRelease().getArtistname());
            System.out.println(json.getMeta().getFreedb().getDescriptors()[0].getName());
            System.out.println(json.getMeta().getFreedb().getArtist()[0].getName());
            System.out.println(json.getMeta().getFreedb().getTracks()[0].getTitle());
            System.out.println(json.getMeta().getFreedb().getTracks()[0].getArtist()[0].getName());

            System.out.println(json.getMeta().getDefaults().getVersion());
            System.out.println(json.getMeta().getFreedb().getRelease().getId());
            System.out.println(json.getMeta().getFreedb().getRelease().getArtistname());
            System.out.println(json.getMeta().getFreedb().getArtist()[0].getName());
            System.out.println(json.getMeta().getFreedb().getTracks()[0].getTitle());
            System.out.println(json.getMeta().getFreedb().getTracks()[0].getArtist()[0].getName());
        }
        catch (NullPointerException | ArrayIndexOutOfBoundsException e)
        {
            // Debug output only; parts missing from the file are not printed
        }

        NaimCoreUpdateSong ncus = new NaimCoreUpdateSong(this);
        ncus.updateSongsFromMetadataFile(songGroup, songWrappers, json);

    }

    public static void main(String[] args) throws Exception
    {
        Path.of("C:\\Code\\example\\SongKong\\meta.naim");
    }
}
