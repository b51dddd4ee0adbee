/*
 * Table cell renderer for CoverImage values: it loads the thumbnail file from the platform report
 * folder, scales it to a 16x16 icon and shows the resized width and height as text. A null cell
 * gives a blank cell, and an unreadable thumbnail gives an empty icon and no text. The same
 * component is returned for every cell, so each branch sets both icon and text to clear values
 * left from the previous cell.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.CoverImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CoverImageCellRenderer extends DefaultTableCellRenderer {
        Icon        defaultIcon;
        static AbstractButton button = new AbstractButton() {};

         static {
             button.setModel(new DefaultButtonModel());
         }

        @Override
        public Component getTableCellRendererComponent(JTable table,Object value,
                              boolean isSelected,boolean hasFocus,int row,int column) {
            if(value!=null)
            {
                //Load Thumbnail
                CoverImage ci                   = (CoverImage) value;
                // Path is relative to the report folder, e.g. data key abc gives images/abc.jpg.
                String imageThumbnailLocation   = "images/" + ci.getDataKey() + "." + "JPG".toLowerCase();
                try {
                    BufferedImage image             = ImageIO.read(new File(Platform.getPlatformReportFolder(),imageThumbnailLocation));
                    // The image is drawn scaled into a new 16x16 RGB buffer, so its aspect ratio
                    // is not kept.
                    BufferedImage ret = new BufferedImage(16 , 16, BufferedImage.TYPE_INT_RGB);
                    ret.getGraphics().drawImage(image, 0, 0,16,16, null);
                    Icon icon                       = new ImageIcon(ret);
                    setIcon(icon);

                    //Display resized dimensions inside table
                    setText(ci.getResizedWidth()+ " x " +ci.getResizedHeight());
                } catch (IOException ex) {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                    // On a read failure the error is logged and the cell gets an empty icon and no
                    // text instead of stale content.
                    Icon icon                       = new ImageIcon();
                    setIcon(icon);
                    setText("");

                }
            }
            else
            {
                setIcon(null);
                setText("");

            }


            // Applied in both branches so a selected row is highlighted whether or not it has art.
            setBackground(getCorrectBackground(table, isSelected));
            return this;
        }

        private Color getCorrectBackground(JTable table, boolean sel) {
            return sel ? table.getSelectionBackground() : table.getBackground();
        }
    }
