/*
 * Accepts files dragged onto a Swing component and writes them as that component's text, encoded
 * by FileMapping.encodeFileSelection. drop reads the transfer as a Java file list when one is
 * offered, otherwise as a text/uri-list string turned into existing local files, and passes the
 * list to processFiles. A single dropped playlist is replaced by the files its reader lists. The
 * component is kept from construction and cast to JTextField whenever text is set.
 */
package com.bravaza.songkong.ui.dragndrop;

import com.bravaza.songkong.analyse.playlist.PlayListFormat;
import com.bravaza.songkong.analyse.playlist.PlayListReader;
import com.bravaza.songkong.analyse.playlist.PlayListReaderFactory;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.MainWindow;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class FileDropTarget extends DropTarget
{
    /**
     * Built once in the static block; if the flavour cannot be created, the wrapping
     * RuntimeException makes loading this class fail.
     */
    private static final DataFlavor uriListFlavor;

    static
    {
        try
        {
            uriListFlavor =
                    new DataFlavor("text/uri-list;class=java.lang.String");
        } catch (ClassNotFoundException cne)
        {
            throw new RuntimeException("unable to create uri-list flavor in drop target:"+cne.getMessage());
        }
    }

    private JComponent dropComponent;

    public FileDropTarget(JComponent dropComponent)
    {
        this.dropComponent = dropComponent;
    }

    @Override
    public synchronized void drop(DropTargetDropEvent dtde)
    {
        try
        {
            Transferable t = dtde.getTransferable();
            // The file-list flavour is tried first, so a source offering both flavours is read as
            // a file list.
            if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                dtde.acceptDrop(DnDConstants.ACTION_LINK);

                List<File> folderList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
                processFiles(folderList);
            }
            else if (t.isDataFlavorSupported(uriListFlavor))
            {
                // files arrive as a newline separated list of uris
                dtde.acceptDrop(DnDConstants.ACTION_LINK);

                String uris = (String) t.getTransferData(uriListFlavor);
                // Both CR and LF act as delimiters, so CRLF line ends yield no empty tokens.
                StringTokenizer izer = new StringTokenizer(uris, "\r\n");
                List<File> folderList = new ArrayList<File>();
                while (izer.hasMoreTokens())
                {
                    String uri = izer.nextToken();
                    URI uriFile = new URI(uri);
                    // A URI with no path part is skipped, as is any path that names no existing
                    // file; if none remain, processFiles gets an empty list and the text is left
                    // as it was.
                    if (uriFile.getPath() != null)
                    {
                        File file = new File(uriFile.getPath());
                        if (file.exists())
                        {
                            folderList.add(file);
                        }
                    }
                }
                processFiles(folderList);
            }
            else
            {
                dtde.rejectDrop();
                return;
            }
            // Reached for both accepted flavours, even when nothing was added to the text.
            dtde.dropComplete(true);
        } catch (Exception ex)
        {
            // Any failure, including a malformed URI, is logged and the drop is reported as
            // failed.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(),ex);
            dtde.dropComplete(false);
        }

    }

    private void processFiles(List<File> fileList)
    {
        // One file that is a valid playlist type is expanded through its reader, and a null reader
        // leaves the text unchanged; an empty list changes nothing.
        if(fileList.size() ==1)
        {
            if(PlayListFormat.isValidFileType(fileList.get(0)))
            {
                PlayListReader pl = PlayListReaderFactory.getReader(fileList.get(0));
                if(pl!=null)
                {
                    List<File> filesInPlaylist =pl.getFiles();
                    ((JTextField) dropComponent).setText(FileMapping.encodeFileSelection(filesInPlaylist));
                }
            }
            else
            {
                ((JTextField) dropComponent).setText(FileMapping.encodeFileSelection(fileList));
            }
        }
        else if(fileList.size()>0)
        {
            ((JTextField) dropComponent).setText(FileMapping.encodeFileSelection(fileList));
        }
    }
}
