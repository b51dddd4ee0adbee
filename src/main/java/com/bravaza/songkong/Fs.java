/*
 * Diagnostic main that prints whether a Windows drive path exists, its real path and each file
 * store of its file system, then the store that holds a root path; toRealPath throws an
 * IOException when the path is absent.
 */
package com.bravaza.songkong;

import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

public class Fs
{
    public static void main(String args[]) throws Exception
    {
        Path p = Paths.get("Z:\\\\Code");
        System.out.println(p+":"+Files.exists(p)+":"+p.toFile().exists());

        System.out.println(p.toRealPath());
        Iterator<FileStore> i = p.getFileSystem().getFileStores().iterator();
        while (i.hasNext())
        {
            FileStore fs = i.next();
            System.out.println("--"+fs.type()+":"+fs.name()+":"+fs.getTotalSpace());
        }

        // getRoot keeps only the root component of the path, so the existence check and store
        // lookup below apply to that root.
        Path p2 = Paths.get("\\nas").getRoot();
        System.out.println(p2+":"+Files.exists(p2)+":"+p2.toRealPath());

        FileStore fs2 = Files.getFileStore(p2);
        System.out.println("--"+fs2.type()+":"+fs2.name()+":"+fs2.getTotalSpace());
    }
}
