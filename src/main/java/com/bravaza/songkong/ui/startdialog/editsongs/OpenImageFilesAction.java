/*
 * Lets the user pick one image file and makes it the new cover art for the edit dialog.
 * showImageFiles opens a file chooser filtered to images, starting in the folder named by the main
 * window's folder field. It reads the chosen file and converts its bytes when the tagger does not
 * support the format. It then builds an image, stores it as a CoverImage within the size limits in
 * ImageSizeDefaults, and registers it with ArtworkDropTarget and the report store. Last, it shows
 * a thumbnail and the original size on the label passed to the constructor.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.imagefilters.ImageFileFilter;
import com.bravaza.songlayer.CoverImage;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

public class OpenImageFilesAction extends AbstractAction
{
    private JLabel displayArtwork;

    public OpenImageFilesAction(JLabel displayArtwork)
    {
        super("Open Image Files");
        this.displayArtwork = displayArtwork;
    }
    public void actionPerformed(ActionEvent e)
    {
        showImageFiles();
    }

    /**
     * Cancelling the chooser does nothing; an unreadable file is logged and leaves the label
     * unchanged.
     */
    public  void showImageFiles()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setLocale(Locale.getDefault());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setCurrentDirectory(new File(FileMapping.decodeFileSelectionForInitOpenFolder(SongKong.mainWindow.getFolderField().getText())));
        chooser.setFileFilter(new ImageFileFilter());
        int result = chooser.showOpenDialog(SongKong.mainWindow.frame);
        if (result == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                byte[] imageData = Files.readAllBytes(chooser.getSelectedFile().toPath());

                //Rewrite the data if its format is not supported by the tagger
                imageData = ArtworkHelper.rewriteByteDataIfFormatisNotTaggerFormatSupported(imageData);

                // Built from the possibly rewritten bytes, so the image, the stored data and the
                // key taken from that data all describe the same content.
                BufferedImage image = ArtworkHelper.createBufferedImageFromRawData(imageData, chooser.getSelectedFile().getName());
                CoverImage coverImage = ImageCache.saveNewCoverImage(image, imageData, chooser.getSelectedFile().getName(), CoverImage.createKeyFromData(imageData), ImageSizeDefaults.MIN_IMAGE_SIZE, ImageSizeDefaults.MAX_IMAGE_SIZE);
                ArtworkDropTarget.setCoverImage(coverImage);
                SongCache.saveImagesForReport(coverImage, null);

                // The thumbnail is stretched to 200 by 200 whatever the source shape, so a 1000 x
                // 500 image is squashed to a square.
                BufferedImage ret = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
                ret.getGraphics().drawImage(image, 0, 0, 200, 200, null);

                ImageIcon ii = new ImageIcon(ret);
                displayArtwork.setIcon(ii);
                // The text gives the size of the full image, not the thumbnail: for example, 1000
                // x 500.
                displayArtwork.setText(image.getWidth() + " x " + image.getHeight());
                ArtworkFont.formatArtworkLabel(displayArtwork);
            }
            catch (IOException ioe)
            {
                MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            }
        }
    }
}
