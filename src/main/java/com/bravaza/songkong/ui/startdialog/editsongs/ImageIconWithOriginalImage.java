/*
 * Wraps a resized image for display as an icon and keeps the full-size original beside it, so code
 * that holds only the icon can still get the original back.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class ImageIconWithOriginalImage extends ImageIcon
{
    private BufferedImage originalImage;

    public ImageIconWithOriginalImage(BufferedImage resizedImage,BufferedImage originalImage)
    {
        super(resizedImage);
        this.originalImage = originalImage;
    }

    public BufferedImage getOriginalImage()
    {
        return originalImage;
    }


}
