/*
 * Renders the glyph of every FontAwesomeIcon from a bundled TrueType font into PNG files. main
 * loads the font once and derives sizes from it. For each icon it writes four images: suffixes 0
 * and 1 at 16 point in near-black and near-white text, and suffixes 2 and 3 at 32 point in the
 * same two colours. saveImage gets each picture from buildImage and writes it into a fixed
 * resources folder, using the icon's file name plus the suffix.
 */
import com.bravaza.songkong.server.FontAwesomeIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

/**
 * Creates the Icons images for Songkong ui server icons from Font AWesome Icons
 */
public class FontAwesomeImageCreator
{

    public static void main(String[] args) throws Exception {

        // Only IOException is caught and printed here; other failures leave main through its
        // throws clause.
        try {

            Font font;
            // try-with-resources closes the font stream as soon as the font has been created.
            try (InputStream is = FontAwesomeImageCreator.class.getResourceAsStream("/fa-light-300.ttf")) {
                font = Font.createFont(Font.TRUETYPE_FONT, is);
            }

            Font font16 = font.deriveFont(Font.PLAIN, 16f);
            Font font32 = font.deriveFont(Font.PLAIN, 32f);
            Font font64 = font.deriveFont(Font.PLAIN, 64f);
            // colorNormal is near-black and colorDark near-white; each icon is written once in
            // each.
            Color colorNormal = new Color(20, 20, 20);
            Color colorDark   = new Color(220, 220, 220);

            for(FontAwesomeIcon next:FontAwesomeIcon.values())
            {
                saveImage(next.getIconUnicode(), font16, colorNormal, next.getSongKongIcon().getFileName() + "0.png");
                saveImage(next.getIconUnicode(), font16, colorDark, next.getSongKongIcon().getFileName() + "1.png");
                saveImage(next.getIconUnicode(), font32, colorNormal, next.getSongKongIcon().getFileName() + "2.png");
                saveImage(next.getIconUnicode(), font32, colorDark, next.getSongKongIcon().getFileName() + "3.png");
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private static void saveImage(String text, Font font, Color color, String filename) throws Exception
    {
        BufferedImage bi = buildImage(text, font, color);
        // The file name is resolved under a fixed absolute folder, so the write fails if that
        // folder does not exist.
        File outputfile = new File("C:\\Code\\jthink\\SongKong\\src\\main\\resources\\icon", filename);
        ImageIO.write(bi, "png", outputfile);
    }

    /**
     * Build buffered image of text using font and color
     */
    private static BufferedImage buildImage(String text, Font font, Color color)
    {
        JLabel label = new JLabel(text);
        label.setForeground(color);
        label.setFont(font);
        // Size the label to fit the text

        Dimension dim = label.getPreferredSize();
        // One pixel of slack is added to each preferred dimension, so a 20 by 17 preferred size
        // gives a 21 by 18 image.
        int width = dim.width + 1;
        int height = dim.height + 1;
        // The label is never added to a container, so it must be sized by hand before print can
        // draw it.
        label.setSize(width, height);
        // ARGB gives the image an alpha channel, so pixels the label does not paint stay
        // transparent.
        BufferedImage bufImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufImage.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // print draws the label's text onto the image, and the graphics context is disposed once
        // drawing is done.
        label.print(g2d);
        g2d.dispose();
        return bufImage;

    }
}
