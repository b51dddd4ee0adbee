/*
 * Accepts images dropped onto a Swing component and turns each one into a stored cover image with
 * a preview. drop() checks the offered flavours in a fixed order: icon object, file list, Java
 * image, uri-list, then URL. It hands the payload to one of three setExistingArtwork overloads,
 * for image, URI or file. Each overload decodes the image and keeps its raw bytes. It then saves
 * them through ImageCache, registers the result with SongCache, and shows a 200x200 preview with
 * the real dimensions on the label. The resulting CoverImage is kept in a static field shared by
 * every instance, read through getCoverImage and replaceable through setCoverImage.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.musicbrainz.RemoteArtworkLookup;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.startdialog.imagefilters.ImageFileFilter;
import com.bravaza.songkong.ui.startdialog.imagefilters.ImageFilterFactory;
import com.bravaza.songlayer.CoverImage;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import static com.bravaza.songkong.ui.MainWindow.logger;

public class ArtworkDropTarget extends DropTarget
{
    /**
     * Static, so every drop target writes to the same slot and the most recent successful drop
     * overwrites any earlier one.
     */
    private static CoverImage coverImage;

    public static DataFlavor uriListFlavor;
    static public DataFlavor imageFlavor;
    static public DataFlavor urlFlavour;
    static public DataFlavor pictImageFlavor;
    static public DataFlavor imageIconDataFlavor;
    static public DataFlavor macOSDataFlavor;

    /**
     * Used to display new coverart to user
     */
    private JLabel displayArtwork;

    /**
     * Builds the MIME-based flavours once. A ClassNotFoundException is rethrown unchecked so class
     * initialisation fails instead of leaving flavours null.
     */
    static
    {
        try
        {
            uriListFlavor = new DataFlavor( "text/uri-list;class=java.lang.String" );
            urlFlavour = new DataFlavor("application/x-java-url;class=java.net.URL");
            imageFlavor = new DataFlavor("image/x-java-image;class=java.awt.Image");
            pictImageFlavor = new DataFlavor("image/x-pict;class=java.io.InputStream");
            // Matches an Icon passed by object reference inside the same JVM rather than as
            // serialized data. The class name is quoted inside the MIME parameter.
            imageIconDataFlavor = new DataFlavor("application/x-java-jvm-local-objectref;class=\"" + Icon.class.getName() + "\"");
        }
        catch (ClassNotFoundException cne)
        {
            throw new RuntimeException( "unable to create uri-list flavor in drop target:" + cne.getMessage() );
        }
    }

    /**
     * Registers the component for copy drops only, starting active, with no separate listener
     * because drop is overridden here.
     */
    public ArtworkDropTarget(Component c, JLabel displayArtwork) throws HeadlessException
    {
        super(c, DnDConstants.ACTION_COPY, null, true, null);
        this.displayArtwork = displayArtwork;
    }

    public static void setCoverImage(CoverImage coverImage)
    {
        ArtworkDropTarget.coverImage = coverImage;
    }

    /**
     * The drop is accepted before the data is read. dropComplete(true) is reported after any
     * branch, including unsupported flavours or rejected files. It reports false only when an
     * exception escapes to the catch below.
     */
    public void drop(DropTargetDropEvent dtde)
    {
        logger.severe("Starting Drop");
        dtde.acceptDrop(DnDConstants.ACTION_COPY);
        Transferable trans = dtde.getTransferable();
        try
        {
            // Order decides the handling: the first supported flavour wins, so a drag offering
            // both a file list and an image is treated as a file.
            if (trans.isDataFlavorSupported(imageIconDataFlavor))
            {
		        // The cast expects the richer icon type so the full original image is saved rather
		        // than the display icon. Any other Icon throws ClassCastException, which marks the
		        // drop as failed.
		        ImageIconWithOriginalImage icon = (ImageIconWithOriginalImage) trans.getTransferData(imageIconDataFlavor);
                logger.severe("Received ImageIcon:" + icon);
                setExistingArtwork(icon.getOriginalImage());
            }
            //File Imported from local filing system
            else if (trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                java.util.List<File> files = (java.util.List<File>) trans.getTransferData(DataFlavor.javaFileListFlavor);
                // Only the first file is used. An empty list throws here and the drop is reported
                // as failed.
                File file = files.get(0);
                ImageFileFilter imageFileFilter = ImageFilterFactory.getImageFilter();
                if(imageFileFilter.accept(file))
                {
                    logger.severe("Received Files:" + file);
                    setExistingArtwork(file);
                }
                else
                {
                    logger.severe("Received Unsupported File Type:" + file);
                }
            }
            else if (trans.isDataFlavorSupported(imageFlavor))
            {
                Object data = trans.getTransferData(imageFlavor);
                // Image implementations other than BufferedImage are only logged, so the cover
                // image is left unchanged.
                if(data instanceof BufferedImage)
                {
                    BufferedImage bi = (BufferedImage) data;
                    logger.severe("Received Image:" + bi);
                    setExistingArtwork(bi);
                }
                else
                {
                    logger.severe("Received Unsupported Image Type:" +data.getClass());
                }
            }
            else if (trans.isDataFlavorSupported(uriListFlavor))
            {
                String urlAsString = (String) trans.getTransferData(uriListFlavor);
                // A string that is not a valid URI makes URI.create throw
                // IllegalArgumentException, which fails the drop.
                URI url = URI.create(urlAsString);
                logger.severe("Received macOSFlavour:" + urlAsString);
                if(urlAsString.contains("base64"))
                {
                    // For a data URI the payload follows "base64,", whose 7 characters are
                    // skipped. For "data:image/png;base64,XXXX" the decoder receives "XXXX".
                    byte[] imageAsBytes = Base64.getDecoder().decode(urlAsString.substring(urlAsString.indexOf("base64,")+7));
                    setExistingArtwork(ArtworkHelper.createBufferedImageFromRawData(imageAsBytes,urlAsString));
                }
                else
                {
                    // A non-null result means an embedded image URL was extracted. It is used only
                    // when the outer URL is confirmed as an image search; otherwise nothing is
                    // set. A null result means the dropped URI itself is fetched.
                    URI subUri = GoogleImageSearch.getImageUrlFromImageSearchUrl(url);
                    if (subUri != null)
                    {
                        if (GoogleImageSearch.isGoogleImageSearch(url))
                        {
                            logger.severe("Received Google ImageSubUrl:" + subUri);
                            setExistingArtwork(subUri);
                        }
                        else
                        {
                            logger.severe("Failed To Find Valid Google ImageSubUrl:" + subUri);
                        }
                    }
                    else
                    {
                        logger.severe("Received Google ImageUrl:" + url);
                        setExistingArtwork(url);
                    }
                }
            }
            else if (trans.isDataFlavorSupported(urlFlavour))
            {
                URI imageUri = ((URL) trans.getTransferData(urlFlavour)).toURI();
                logger.severe("Received ImageUrl:" + imageUri);
                URI subUri = GoogleImageSearch.getImageUrlFromImageSearchUrl(imageUri);
                // Falls back to the dropped URI whenever it is not a search page or no embedded
                // URL could be extracted.
                if ((!GoogleImageSearch.isGoogleImageSearch(imageUri)) || subUri == null)
                {
                    logger.severe("Received ImageUrl:" + imageUri);
                    setExistingArtwork(imageUri);
                }
                else
                {
                    logger.severe("Received ImageSubUrl:" + subUri);
                    setExistingArtwork(subUri);
                }
            }
            else
            {
                logger.severe("Unknown DataFlavor for ImageUrl");
                // Logs every offered flavour so unsupported drag sources can be diagnosed.
                for(DataFlavor nextFlavour:trans.getTransferDataFlavors())
                {
                    logger.severe(nextFlavour.toString());
                }
            }
            dtde.dropComplete(true);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            dtde.dropComplete(false);
        }
    }

    /**
     * Set the new artwork object, using original data
     */
    private void setExistingArtwork(BufferedImage bi)
    {
        try
        {
            // Re-encodes at full quality to get the bytes that are stored and from which the cache
            // key is derived.
            byte[] imageData = writeCompressedJpegImageToByteArray(bi, 1.0f);

            // Non-file sources are labelled "internet". The user's minimum and maximum artwork
            // sizes are passed to the cache.
            coverImage =
                ImageCache.saveNewCoverImage(
                    bi,
                    imageData,
                    "internet",
                    CoverImage.createKeyFromData(imageData),
                    UserOption.ARTWORK_MIN_SIZE.getIntValue(),
                    UserOption.ARTWORK_MAX_SIZE.getIntValue());

            SongCache.saveImagesForReport(coverImage, null);
            createNewArtworkImage(bi);
        }
        catch (IOException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Encode the image as a jpeg at the given compression quality
     */
    private static byte[] writeCompressedJpegImageToByteArray(BufferedImage bi, float compressionLevel) throws IOException
    {
        // Takes the first registered JPEG writer. next() throws NoSuchElementException if none is
        // available.
        ImageWriter imageWriter = ImageIO.getImageWritersByFormatName("jpg").next();
        ImageWriteParam writeParams = imageWriter.getDefaultWriteParam();
        // Explicit mode is required for setCompressionQuality to apply. A quality of 1.0 is the
        // highest the writer allows.
        writeParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        writeParams.setCompressionQuality(compressionLevel);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        imageWriter.setOutput(new MemoryCacheImageOutputStream(output));
        IIOImage outputImage = new IIOImage(bi, null, null);
        imageWriter.write(null, outputImage, writeParams);
        imageWriter.dispose();
        output.flush();
        byte[] imageData = output.toByteArray();
        return imageData;
    }

    /**
     * Set the new artwork object, using artwork data
     */
    private void setExistingArtwork(URI imageUri)
    {
        // A null result means the fetch failed. Nothing is saved and the previous cover image and
        // preview stay as they were.
        byte[] imageData = RemoteArtworkLookup.getDirectImage(imageUri.toString());
        if (imageData != null)
        {
            BufferedImage image = ArtworkHelper.createBufferedImageFromRawData(imageData, imageUri.toString());
            coverImage =
                    ImageCache.saveNewCoverImage(
                            image,
                    imageData,
                    "internet",
                    CoverImage.createKeyFromData(imageData),
                            UserOption.ARTWORK_MIN_SIZE.getIntValue(),
                            UserOption.ARTWORK_MAX_SIZE.getIntValue());

            SongCache.saveImagesForReport(coverImage, null);
            createNewArtworkImage(image);
        }
        else
        {
            logger.severe("Unable To Decode Image:" + imageUri.toString());
        }
    }

    /**
     * Set the new artwork object, using file data
     */
    private void setExistingArtwork(File file)
    {
        try
        {
            ImageFileFilter imageFileFilter = ImageFilterFactory.getImageFilter();
            if(imageFileFilter.accept(file))
            {
                // The whole file is read into memory. The helper may replace the bytes before
                // decoding, so the image, the stored bytes and the key all come from the same
                // final data.
                byte[] imageData = Files.readAllBytes(file.toPath());
                imageData = ArtworkHelper.rewriteByteDataIfFormatisNotTaggerFormatSupported(imageData);
                BufferedImage image = ArtworkHelper.createBufferedImageFromRawData(imageData,file.getName());
                coverImage =
                        ImageCache.saveNewCoverImage(
                                image,
                                imageData,
                                file.getName(),
                                CoverImage.createKeyFromData(imageData),
                                UserOption.ARTWORK_MIN_SIZE.getIntValue(),
                                UserOption.ARTWORK_MAX_SIZE.getIntValue());

                SongCache.saveImagesForReport(coverImage, null);
                createNewArtworkImage(image);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Scales to a fixed 200x200, so non-square artwork is stretched. The label text keeps the
     * original size, for example "600 x 400".
     */
    private void createNewArtworkImage(BufferedImage image)
    {
        BufferedImage ret = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        ret.getGraphics().drawImage(image, 0, 0, 200, 200, null);
        ImageIcon icon = new ImageIcon(ret);
        displayArtwork.setIcon(icon);
        displayArtwork.setText(image.getWidth() + " x " + image.getHeight());
        ArtworkFont.formatArtworkLabel(displayArtwork);
    }

    /**
     * Get the Coverart that has been dragged and dropped in
     */
    public static CoverImage getCoverImage()
    {
        // Null until a drop succeeds or setCoverImage is called.
        return coverImage;
    }
}
