/*
 * Builds the artwork editing tab for a set of songs. It reloads each song through a Hibernate
 * session and shows the existing front covers as thumbnails read from the report folder. Next to
 * them is an area for new artwork, and below is a table of songs with tick boxes, backed by an
 * ArtworkTableModel. Existing thumbnails can be dragged onto the new-artwork area, and the replace
 * and remove buttons are given that same model, which acts on ticked rows. Album artist and album
 * names gathered from the songs feed a web image search URL, and the session is closed in a
 * finally block however the constructor exits.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.editsongs.EditSongsConfig;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.match.MetadataGatherer;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.guielement.HelpLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.swing.SongKongTable;
import com.bravaza.songkong.ui.swing.SongKongTableScrollPane;
import com.bravaza.songkong.util.DesktopHtml;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.TransferHandler;
import javax.swing.table.TableModel;

import org.hibernate.Session;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;

/**
 * Tab for editing Artwork
 */
public class ArtworkTab extends EditSongsTab
{
    /**
     * Width and height in pixels of every square thumbnail and placeholder; images are stretched
     * to fit, so a 600 by 400 cover is drawn at 200 by 200 without keeping its aspect ratio. It
     * also sets the preferred width of the help text.
     */
    public static final int ARTWORK_SIZE = 200;


    public ArtworkTab(String tabKey, List<Song> songs)
    {
        // Declared before the try so the finally block can reach it.
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();

            //Set Tab key
            this.tabKey = tabKey;

            JPanel innerPanel = new JPanel();
            GroupLayout layout = new GroupLayout(innerPanel);
            innerPanel.setLayout(layout);

            //Horizontal
            GroupLayout.SequentialGroup horizontalLayout = layout.createSequentialGroup();
            GroupLayout.SequentialGroup horizontalButtons = layout.createSequentialGroup();
            GroupLayout.SequentialGroup horizontalExistingArtworkImages = layout.createSequentialGroup();
            GroupLayout.SequentialGroup horizontalArtworkImages= layout.createSequentialGroup();
            GroupLayout.ParallelGroup horizontalContent = layout.createParallelGroup();
            GroupLayout.ParallelGroup horizontalNewArtwork = layout.createParallelGroup();
            GroupLayout.ParallelGroup horizontalExistingArtwork = layout.createParallelGroup();

            //Vertical
            GroupLayout.SequentialGroup verticalLayout = layout.createSequentialGroup();
            GroupLayout.SequentialGroup verticalNewArtwork= layout.createSequentialGroup();
            GroupLayout.SequentialGroup verticalExistingArtwork= layout.createSequentialGroup();
            GroupLayout.ParallelGroup verticalButtons = layout.createParallelGroup();
            GroupLayout.ParallelGroup verticalExistingArtworkImages= layout.createParallelGroup();
            GroupLayout.ParallelGroup verticalArtworkImages= layout.createParallelGroup();

            String helpText = TextLabel.EDITSONG_MENU_ARTWORK_HELP_DESKTOP.getMsg();
            JLabel help = new HelpLabel(DesktopHtml.wrapHtmlText4(helpText));
            help.setPreferredSize(new Dimension(  (ARTWORK_SIZE), 5));
            List<JLabel> existingImages = new ArrayList<>();
            // Maps each thumbnail file path to its caption; because it is keyed by path, songs
            // sharing one cover image yield a single thumbnail, and a HashMap gives no fixed
            // thumbnail order.
            Map<String,String> artworkUrls = new HashMap<>();


            //Get artist and albumnames, so we can use in Google Search URL. Note we search the database for this rather
            //than using what is in the GUI, to ensure updating to latest values in EditSong dialog
            Set<String> albumArtists = new HashSet<>();
            Set<String> albums = new HashSet<>();

            // merge returns the session-backed instance; reassigning the loop variable only
            // affects this iteration, so the songs list later given to the table model still holds
            // the caller's objects.
            for (Song song : songs)
            {
                //Refresh because we want latest from database not from EditSongs GUI
                song = (Song) session.merge(song);

                // Only the front cover picture type gets a thumbnail; other picture types a song
                // holds are not shown here.
                CoverArt coverart = ArtworkHelper.findArtworkForType(song.getCoverArts(), PictureTypeLabel.FRONT_COVER.getType());
                if(coverart!=null)
                {
                    // The image file name is the cover's data key plus .jpg, under images/ in the
                    // report folder, as SongCache.saveImagesForReport writes the thumbnail.
                    String imageLocation = "images/" +coverart.getDataKey()+"."+"JPG".toLowerCase();
                    // The caption is width x height followed by the format in brackets, so a 500
                    // by 500 cover reads "500 x 500 (" then the format name and ")".
                    artworkUrls.put(new File(Platform.getPlatformReportFolder(), imageLocation).getAbsolutePath(),coverart.getWidth() + " x " + coverart.getHeight() + " ("+ImageFormats.getFormatForMimeType(coverart.getMimeType())+")");
                }
                // Sets drop duplicates, so ten tracks from one album add a single album name, and
                // empty values are skipped so they never reach the search URL.
                if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST)))
                {
                    albumArtists.add(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST));
                }
                if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM)))
                {
                    albums.add(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM));
                }
            }

            //If couldnt find album artist or album gather from artist for column
            if(albumArtists.size()==0 && albums.size()==0)
            {
                //Gather all the artists for the songs
                for (Song song : songs)
                {
                    // Reached only when no song had an album artist or album; if even one album
                    // name was found, track artists are ignored entirely.
                    if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST)))
                    {
                        albumArtists.add(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST));
                    }
                }
            }

            //If still no album artist or album information, use filename data
            if(albumArtists.size()==0 && albums.size()==0)
            {
                // Reached only when tags supplied no album artist, album or artist; the keys of
                // the gathered artist and album maps become the search names.
                MetadataGatherer mg = MetadataGatherer.groupByMetadataAndFileDataForSongsWithoutMetadata(songs);
                albumArtists.addAll(mg.getArtists().keySet());
                albums.addAll(mg.getAlbums().keySet());
            }
            for (Map.Entry<String,String> next: artworkUrls.entrySet())
            {
                // getExistingArtwork attaches the drag listener and handler fields, which are
                // already set here because field initializers run before the constructor body.
                existingImages.add(getExistingArtwork(next));
            }
            //No existing artwork, so will need empty image placeholder
            if(existingImages.size()==0)
            {
                // Guarantees the existing-artwork row holds at least one label, so the layout
                // always has an image under the existing-artwork heading.
                existingImages.add(getNoExistingArtwork());
            }

            //New Artwork initially shows a placeholder image
            JLabel newArtwork = getNewArtwork();

            // Stored in the inherited table field, from which restoreFactoryDefaults later fetches
            // the model.
            table = new ArtworkTable();
            // Every row is ticked before the model is attached, so replace and remove act on all
            // songs unless the user unticks some.
            TableModel tableModel = new ArtworkTableModel(EditSongsConfig.getArtworkTableFields(),songs);
            ((ArtworkTableModel)tableModel).selectAll();
            table.setModel(tableModel);


            ((SongKongTable)(table)).setFocus();

            //Buttons
            JButton selectAllButton = new JButton(TextLabel.EDITSONG_SELECT_ALL.getMsg());
            selectAllButton.addActionListener(new SelectAllListener(tableModel));
            selectAllButton.setToolTipText(TextLabel.EDITSONG_SELECT_ALL.getMsg());

            JButton deselectAllButton = new JButton(TextLabel.EDITSONG_UNSELECT_ALL.getMsg());
            deselectAllButton.addActionListener(new UnSelectAllListener(tableModel));
            deselectAllButton.setToolTipText(TextLabel.EDITSONG_UNSELECT_ALL.getMsg());

            JScrollPane scroll =  new SongKongTableScrollPane(table,20,30);


            JLabel newArtworkHeading = new JLabel(TextLabel.EDITSONG_NEW_ARTWORK.getMsg());
            ArtworkFont.formatArtworkHeading(newArtworkHeading);

            JLabel existingArtworkHeading = new JLabel(TextLabel.EDITSONG_EXISTING_ARTWORK.getMsg());
            ArtworkFont.formatArtworkHeading(existingArtworkHeading);

            // The constructed object is not kept; the model's replaceArtwork reads the chosen
            // image through the static ArtworkDropTarget.getCoverImage, making that image state
            // shared between this drop area and the model.
            new ArtworkDropTarget(this,newArtwork);



            JButton replaceCoverArtButton = new JButton(TextLabel.EDITSONG_REPLACE_COVERART.getMsg());
            // The model's replaceArtwork changes no song while no new image has been dropped or
            // chosen, and otherwise applies it to each ticked row before refreshing the table.
            replaceCoverArtButton.addActionListener(new ReplaceCoverArt(tableModel));
            replaceCoverArtButton.setToolTipText(TextLabel.EDITSONG_REPLACE_COVERART.getMsg());

            JButton coverartSearchButton = new JButton(TextLabel.EDITSONG_COVERART_SEARCH.getMsg());
            // The search URL is built once here from the gathered names, so later edits to album
            // or artist in the dialog do not change it.
            coverartSearchButton.addActionListener(new  CoverArtWebSearch(GoogleImageSearch.createSearchUrl(albumArtists,albums)));
            coverartSearchButton.setToolTipText(TextLabel.EDITSONG_COVERART_SEARCH.getMsg());

            //Button to allow user to search for new cover art on file system
            JButton browseButton = new JButton(TextLabel.EDITSONG_BROWSE.getMsg());
            browseButton.addActionListener(new OpenImageFilesAction(newArtwork));
            browseButton.setToolTipText(TextLabel.EDITSONG_BROWSE.getMsg());

            JButton removeCoverArtButton = new JButton(TextLabel.REMOVE_ARTWORK_BUTTON.getMsg());
            // The model's removeArtwork drops only front-cover entries from ticked songs and keeps
            // any other picture types.
            removeCoverArtButton.addActionListener(new RemoveCoverArt(tableModel));
            removeCoverArtButton.setToolTipText(TextLabel.REMOVE_ARTWORK_BUTTON.getMsg());


            horizontalNewArtwork.addComponent(newArtworkHeading);
            horizontalNewArtwork.addComponent(newArtwork);

            verticalNewArtwork.addComponent(newArtworkHeading);
            verticalNewArtwork.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            verticalNewArtwork.addComponent(newArtwork);

            // Thumbnails sit side by side with a small gap after each, and all share one vertical
            // band.
            for(JLabel next:existingImages)
            {
                horizontalExistingArtworkImages.addComponent(next);
                horizontalExistingArtworkImages.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

                verticalExistingArtworkImages.addComponent(next);
            }

            verticalExistingArtwork.addComponent(existingArtworkHeading);
            verticalExistingArtwork.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            verticalExistingArtwork.addGroup(verticalExistingArtworkImages);

            horizontalExistingArtwork.addComponent(existingArtworkHeading);
            horizontalExistingArtwork.addGroup(horizontalExistingArtworkImages);


            verticalArtworkImages.addGroup(verticalNewArtwork)
                    .addGroup(verticalExistingArtwork);

            // New artwork goes on the left and existing thumbnails to its right, separated by the
            // wider unrelated gap.
            horizontalArtworkImages.addGroup(horizontalNewArtwork)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(horizontalExistingArtwork);


            // Buttons run in one row in the order search, browse, select all, unselect all,
            // replace, remove; the matching vertical parallel group keeps them on the same band.
            horizontalButtons.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(coverartSearchButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(browseButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(selectAllButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(deselectAllButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(replaceCoverArtButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(removeCoverArtButton);

            // Each content block is a parallel member horizontally, so the widest block sets the
            // panel width.
            horizontalContent.addGroup(horizontalArtworkImages)
                    .addComponent(help)
                    .addComponent(scroll)
                    .addGroup(horizontalButtons);


            horizontalLayout.addContainerGap()
                    .addGroup(horizontalContent)
                    .addContainerGap();
            layout.setHorizontalGroup(horizontalLayout);

            //Vertical
            verticalButtons.addComponent(coverartSearchButton)
                    .addComponent(browseButton)
                    .addComponent(selectAllButton)
                    .addComponent(deselectAllButton)
                    .addComponent(replaceCoverArtButton)
                    .addComponent(removeCoverArtButton);

            // Top to bottom: help, artwork row, buttons, then the table pinned to its preferred
            // height, since minimum, preferred and maximum are all preferred size, so extra space
            // is not given to it.
            verticalLayout.addContainerGap()
                    .addComponent(help)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(verticalArtworkImages)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(verticalButtons)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(scroll,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap();
            layout.setVerticalGroup(verticalLayout);

            //Add in the content panel
            super.wrapContentsPanel(innerPanel);
        }
        finally
        {
            // Runs even if building the panel throws, so the session used for the merges is handed
            // to closeSession on every exit path.
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Placeholder for the new artwork, replaced when an image is dropped or chosen
     *
     */
    private JLabel getNewArtwork()
    {
        // If the image cannot be read the empty label is returned, so the caller always gets a
        // component to lay out.
        JLabel label= new JLabel();
        try
        {
            String imageLocation = "style/images/new_artwork.jpg";
            // The placeholder comes from the report folder's style images and is stretched onto a
            // fresh 200 by 200 RGB image.
            BufferedImage image = ImageIO.read(new File(Platform.getPlatformReportFolder(),imageLocation));
            BufferedImage scaledImage = new BufferedImage(ARTWORK_SIZE, ARTWORK_SIZE, BufferedImage.TYPE_INT_RGB);
            scaledImage.getGraphics().drawImage(image, 0, 0, ARTWORK_SIZE, ARTWORK_SIZE, null);


            ImageIcon icon = new ImageIcon(scaledImage);
            label = new JLabel(icon);

        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return label;
    }

    /**
     * Take a placeholder artwork when no existing artwork
     */
    private JLabel getNoExistingArtwork()
    {
        // Same fallback as the new-artwork placeholder; unlike existing thumbnails it gets no
        // mouse listener or transfer handler, so it cannot be dragged.
        JLabel label= new JLabel();
        try
        {
            String imageLocation = "style/images/empty.jpg";

            BufferedImage image = ImageIO.read(new File(Platform.getPlatformReportFolder(),imageLocation));
            BufferedImage scaledImage = new BufferedImage(ARTWORK_SIZE, ARTWORK_SIZE, BufferedImage.TYPE_INT_RGB);
            scaledImage.getGraphics().drawImage(image, 0, 0, ARTWORK_SIZE, ARTWORK_SIZE, null);

            ImageIcon icon = new ImageIcon(scaledImage);
            label = new JLabel(icon);
            ArtworkFont.formatArtworkLabel(label);

            //Cant drag or clicked on
        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return label;
    }

    /**
     * Get the artwork to display on the screen as thumbnails from Filesystem.
     *
     * @param imageWithLabel
     */
    private JLabel getExistingArtwork(Map.Entry<String,String> imageWithLabel)
    {
        JLabel label= new JLabel();
        try
        {

            // The key is the absolute thumbnail path built in the constructor; an unreadable or
            // missing file raises IOException, which is logged and leaves an empty label without
            // drag support.
            BufferedImage image= ImageIO.read(new File(imageWithLabel.getKey()));
            BufferedImage scaledImage = new BufferedImage(ARTWORK_SIZE, ARTWORK_SIZE, BufferedImage.TYPE_INT_RGB);
            scaledImage.getGraphics().drawImage(image, 0, 0, ARTWORK_SIZE, ARTWORK_SIZE, null);


            ImageIcon icon = new ImageIconWithOriginalImage(scaledImage,image);
            label = new JLabel(icon);
            // The caption comes from the map value and is shown beside the image.
            label.setText(imageWithLabel.getValue());
            ArtworkFont.formatArtworkLabel(label);
            // Both come from instance fields, so every thumbnail shares one listener and one
            // handler.
            label.addMouseListener(existingArtworkMouseListener);
            label.setTransferHandler(existingArtworkDragHandler);
        }
        catch(IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }
        return label;
    }

    //In order to make a TransferHandler work we need to override this methods
    MouseListener existingArtworkMouseListener = new MouseAdapter()
    {
        // A press starts the drag at once through the label's own transfer handler, offering a
        // copy; exportDone below does nothing, so the source thumbnail is left as it was.
        public void mousePressed(MouseEvent e)
        {
            JComponent component = (JComponent)e.getSource();
            TransferHandler handler = component.getTransferHandler();
            handler.exportAsDrag(component, e, TransferHandler.COPY);
        }

    };

    //Handler for dragging existing artwork to the new artwork, existing artwork cannot be dropped onto
    TransferHandler existingArtworkDragHandler = new TransferHandler("icon")
    {
        private JComponent source;

        // Delegates unchanged; the "icon" property given to the handler's constructor means the
        // label's icon is what gets exported.
        public void exportAsDrag(JComponent comp, InputEvent e, int action)
        {
            super.exportAsDrag(comp, e, action);
        }

        // Refusing every import stops anything, including another thumbnail, from being dropped
        // onto an existing artwork label.
        public boolean canImport(TransferSupport support)
        {
            return false;
        }

        protected void exportDone(JComponent source, Transferable data, int action)
        {
        }

    };


    @Override
    public void restoreFactoryDefaults()
    {
        // Restores each song's cover art list as captured when the model was built, then refreshes
        // the table.
        ArtworkTableModel model= (ArtworkTableModel) this.table.getModel();
        model.reset();
    }


    public String getInfoHelpUrl()
    {
        return HelpUrls.EDIT_SONGS_DESKTOP_ARTWORK.getUrl();
    }
}
