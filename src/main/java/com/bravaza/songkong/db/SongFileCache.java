/*
 * Maps song records between the database and audio files on disk. The read methods find SongFile
 * rows by record number or by path prefix, using HQL, Criteria or raw JDBC. Most of them take a
 * caller's Session; those that catch HibernateException roll that session back, report the error
 * and return null. The load path takes an AudioFileWrapper already read by jaudiotagger and copies
 * each mapped tag field, the audio header values and the ID3 version into a SongFile, linking each
 * embedded picture to a CoverImage prepared beforehand in a CoverImageResult. The two update
 * methods clear a record's metadata, reload it from its file, stamp file times and save it through
 * the session, in that order.
 */
package com.bravaza.songkong.db;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.general.StringPair;
import com.bravaza.songkong.analyse.save.ID3TagFormat;
import com.bravaza.songkong.analyse.save.TagCreator;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.fileloader.worker.AudioFileWrapper;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.aiff.AiffTag;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v22Tag;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.wav.WavTag;

/**
 * Holds only static methods and one constant, with no instance state.
 */
public class SongFileCache
{
    /**
     * Upper bound, in characters, for a cover art description copied into a CoverArtFile; longer
     * text is cut to this length in updateSongFileArtworkFromArtwork.
     */
    public static final int MAX_ARTWORK_DESCRIPTION_LENGTH = 255;

    /**
     * CACHE READS
     */

    /**
     * Get SongFile Recno by Audio File Path
     *
     * @param session
     * @param origFilename     , must be normalised path
     * @return
     */
    public static Integer findSongFileRecNoByOrigFilename(Session session, String origFilename)
    {
        // Selects only the record number, not the whole entity, with a 300 second query timeout;
        // when no row matches, uniqueResult yields null.
        Query q = session.createQuery("select recNo from SongFile t1 where t1.origFilename = :origFilename").setTimeout(300);
        // The path is compared exactly, so "C:\Music\a" does not match "C:\Music\ab.mp3". Only
        // the first row is returned.
        q.setParameter("origFilename", origFilename, StandardBasicTypes.STRING);
        // Capping results at one keeps uniqueResult from failing when several rows share the same
        // original path.
        Integer recNo = (Integer) q.setMaxResults(1).uniqueResult();
        return recNo;
    }

    /**
     * Find files in this folder, just need id and filename and lastModified
     *
     * @param session
     * @param folder
     * @return
     */
    public static List<Object[]> findSongFilesRecNoAndModifiedDateWithinFolder(Session session, String folder)
    {
        // Returns raw Object[] rows of three columns in select order (index 0 recNo, 1 filename, 2
        // lastModified), so a folder scan can compare modification dates without loading whole
        // entities.
        Query q = session.createQuery("select recNo, filename, lastModified from SongFile t1 where t1.filename like :filename").setTimeout(300);
        // Each backslash is doubled so a Windows path stays literal where the database reads
        // backslash as the LIKE escape, and % matches anything after the prefix: C:\Music becomes
        // C:\\Music% and matches C:\Music\a.mp3, and also C:\Musical\b.mp3 since no separator is
        // appended here.
        q.setParameter("filename", folder.replace("\\", "\\\\") + "%", StandardBasicTypes.STRING);
        List<Object[]> results = q.list();
        return results;
    }

    /**
     * Find all songfiles within this folder
     *
     * @param session
     * @param folder
     * @return
     */
    public static List<SongFile> findSongFilesWithinFolder(Session session, String folder)
    {
        // Uses the same prefix pattern as the query above but loads whole SongFile entities, each
        // bound to the session.
        Query q = session.createQuery("from SongFile t1 where t1.filename like :filename").setTimeout(300);
        q.setParameter("filename", folder.replace("\\", "\\\\") + "%", StandardBasicTypes.STRING);
        List<SongFile> results = q.list();
        return results;
    }

    /**
     * Find all songfiles within this folder, also loading their cover art
     *
     * @param session
     * @param folder
     * @return
     */
    public static List<SongFile> findSongFilesWithinFolderWithCoverArt(Session session, String folder)
    {
        String normalizedFolder = folder.replace("\\", "\\\\");
        try
        {
            // Fetch-joining coverArts returns one SQL row per cover art, so a song with three
            // pictures comes back three times; DISTINCT_ROOT_ENTITY collapses those rows to one
            // SongFile each, with its cover arts already loaded.
            org.hibernate.Criteria c = session.createCriteria(SongFile.class)
                    .setTimeout(300)
                    .setFetchMode("coverArts", FetchMode.JOIN)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.like("filename", normalizedFolder + "%"));
            return c.list();
        }
        catch (HibernateException he)
        {
            // The session is rolled back before logging so the caller isn't left inside a failed
            // transaction; null then marks a failed lookup, distinct from an empty list for a
            // folder with no songs.
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, folder + ":" + he.getMessage(), he);
            ExceptionHandling.handleHibernateException(he);
            return null;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, folder + ":" + "Failed LoadSongToDatabase:" + e.getMessage(), e);
            // Anything other than a Hibernate error is logged and rethrown unchecked, so it
            // reaches the caller instead of becoming null.
            throw new RuntimeException(e);
        }
    }

    /**
     * Just returns ids of all songfile rec Objects in this folder and
     * subfolders
     *
     * @param session
     * @param folder
     */
    public static List<Integer> findSongFileRecNosWithinFolder(Session session, String folder)
    {
        Query q = session.createQuery("select recNo from SongFile t1 where t1.filename like :filename").setTimeout(300);
        String filenameParameter = folder.replace("\\", "\\\\");
        // Unlike the plain prefix queries, a separator is appended so only entries inside the
        // folder match: on Windows C:\Music becomes C:\\Music\\% and skips C:\Musical\b.mp3, and
        // elsewhere /home/music becomes /home/music/%. Files in subfolders still match because %
        // spans further separators.
        if (Platform.isWindows())
        {
            filenameParameter = filenameParameter + "\\\\%";
        }
        else
        {
            filenameParameter = filenameParameter + "/%";
        }
        System.out.println(filenameParameter);
        q.setParameter("filename", filenameParameter, StandardBasicTypes.STRING);

        // The query selects a single column, so each element is an Integer recNo rather than an
        // Object[].
        List<Integer> matches = q.list();
        return matches;
    }

    /**
     * Find songfiles within this folder based on Original Folder
     *
     * @param session
     * @param folder
     * @return
     */
    public static List<Integer> findSongFileRecNosWithinOriginalFolder(Session session, String folder)
    {
        // Uses the same separator-aware pattern as findSongFileRecNosWithinFolder, but tests
        // origFilename. loadSongFileFromAudioFile only sets that field when asked to, so a record
        // can match here by an older path than its current filename.
        Query q = session.createQuery("select recNo from SongFile t1 where t1.origFilename like :filename").setTimeout(300);
        String filenameParameter = folder.replace("\\", "\\\\");
        if (Platform.isWindows())
        {
            filenameParameter = filenameParameter + "\\\\%";
        }
        else
        {
            filenameParameter = filenameParameter + "/%";
        }
        q.setParameter("filename", filenameParameter, StandardBasicTypes.STRING);

        List<Integer> matches = q.list();
        return matches;
    }

    /**
     * Retrieve SongFile from database based on its id, retrieving there embedded cover art
     * * files
     *
     * @param session
     * @param id
     * @return
     */
    public static SongFile getSongFileWithCoverArtFromDatabase(Session session, Integer id)
    {
        try
        {
            // Applies the same fetch join and row collapsing as
            // findSongFilesWithinFolderWithCoverArt, restricted to one record number.
            org.hibernate.Criteria c = session.createCriteria(SongFile.class)
                    .setTimeout(300)
                    .setFetchMode("coverArts", FetchMode.JOIN)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("recNo", id));

            List<SongFile> songs = c.list();
            // After collapsing, one element means the record exists; an unknown id leaves the list
            // empty and gives null.
            if (songs.size() == 1)
            {
                return songs.get(0);
            }
            else
            {
                return null;
            }
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
            return null;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed LoadSongToDatabase:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Find songs using there ids, we don't try and load any referenced objects
     *
     * @param ids
     */
    public static List<SongFile> getSongFilesFromDatabase(Session session, List<Integer> ids)
    {
        try
        {
            // LockMode.NONE asks for no database lock on the rows read. No fetch mode is set, so
            // coverArts are loaded however the mapping defines, not by this query.
            Criteria c = session.createCriteria(SongFile.class)
                    .setTimeout(300)
                    .setLockMode(LockMode.NONE)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.in("recNo", ids));

            // Ids that aren't found are simply absent, so the result can be shorter than ids, and
            // this query sets no order.
            List<SongFile> songs = c.list();
            return songs;
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
            return null;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed LoadSongToDatabase:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Find songs using their ids, and also load coverArtFiles
     *
     * @param ids
     */
    public static List<SongFile> getSongFilesWithCoverArtFromDatabase(Session session, List<Integer> ids)
    {
        try
        {
            // Unlike getSongFilesFromDatabase, this fetch-joins coverArts and orders by recNo
            // ascending, so for ids [7, 3] the songs come back as 3 then 7, each once despite the
            // join.
            Criteria c = session.createCriteria(SongFile.class)
                    .setTimeout(300)
                    .setLockMode(LockMode.NONE)
                    .setFetchMode("coverArts", FetchMode.JOIN)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .addOrder(Order.asc("recNo")).add(Restrictions.in("recNo", ids));

            List<SongFile> songs = c.list();
            return songs;
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
            return null;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed LoadSongToDatabase:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }
    /**
     * Retrieve SongFile from database based on its id
     *
     * @param id
     * @return
     */
    public static SongFile getSongFileFromDatabase(Integer id)
    {
        // Opens its own session instead of taking one, and commits and closes it in finally, so
        // the SongFile returned is no longer attached to an open session.
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // get reads by primary key and gives null when no row has that id.
            return session.get(SongFile.class, id);
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
            return null;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed LoadSongToDatabase:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        finally
        {
            SessionUtil.commitAndClose(session);
        }
    }

    /**
     * Retrieve SongFile from database based on its id
     *
     * @param id
     * @return
     */
    public static SongFile getSongFileFromDatabase(Session session, Integer id)
    {

        try
        {
            // Works in the caller's session and leaves its transaction alone; any failure,
            // Hibernate or not, is logged and rethrown unchecked, and a missing id returns null.
            return session.get(SongFile.class, id);
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed LoadSongToDatabase:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Populate all the fields in SongFile from an AudioFile
     *
     * @param audioFileWrapper
     * @param coverImageResult
     * @param songFile
     */
    public static void loadSongFileFromAudioFile(AudioFileWrapper audioFileWrapper, SongFile songFile, CoverImageResult coverImageResult, boolean isUpdateOriginalFilename)
    {
        // The current path is always set, while the original path is overwritten further down only
        // when isUpdateOriginalFilename is true.
        songFile.setFilename(audioFileWrapper.getFile().getAbsolutePath());

        // All field values and the artwork list come from this one tag; null values in it are
        // skipped, not stored.
        Tag tag = audioFileWrapper.getTag();

        //For each field in SongFieldKeyFieldKeyMap check if tag contains that field
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {

            // Each map entry pairs the app's SongFieldKey with the jaudiotagger FieldKey to read.
            // Keys absent from the tag add nothing, and addField is called once per non-null
            // value, so two ARTIST values give two calls.
            FieldKey next = entry.getValue();
            if (entry.getKey() == SongFieldKey.GROUPING)
            {

                //ASpecial Case Use Apple's ITUNES_GROUPING field but only in ID3 tags to save to GROUPING fielkd
                if (GeneralPreferences.getInstance().isUseId3AppleMusicGrouping() && songFile.isId3())
                {

                    List<String> values = tag.getAll(FieldKey.ITUNES_GROUPING);
                    for (String val : values)
                    {
                        if (val != null)
                        {
                            songFile.addField(entry.getKey(), val);
                            if (MainWindow.logger.isLoggable(Level.INFO))
                            {
                                MainWindow.logger.info("Reading Value:" + entry.getKey() + ":" + val);
                            }
                        }
                    }
                }

                //Normal Case using Grouping field regardless of tag version
                else
                {
                    if (audioFileWrapper.getTag().hasField(next))
                    {

                        // Some fields should be internalised to save excessive memory
                        if ((next == FieldKey.MUSICBRAINZ_RELEASE_TYPE)
                                || (next == FieldKey.DISC_NO)
                                || (next == FieldKey.DISC_TOTAL)
                                || (next == FieldKey.TRACK)
                                || (next == FieldKey.TRACK_TOTAL))
                        {
                            List<String> values = tag.getAll(next);
                            for (String val : values)
                            {
                                if (val != null)
                                {
                                    songFile.addField(entry.getKey(), val.intern());
                                    if (MainWindow.logger.isLoggable(Level.INFO))
                                    {
                                        MainWindow.logger.info("Reading Value:" + entry.getKey() + ":" + val);
                                    }
                                }
                            }
                        }

                        else
                        {
                            List<String> values = tag.getAll(next);
                            for (String val : values)
                            {
                                if (val != null)
                                {
                                    songFile.addField(entry.getKey(), val);
                                    if (MainWindow.logger.isLoggable(Level.INFO))
                                    {
                                        MainWindow.logger.info("Reading Value:" + entry.getKey() + ":" + val);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Every key other than grouping follows the same intern-or-copy rule as the
                // grouping fallback above.
                if (audioFileWrapper.getTag().hasField(next))
                {

                    // Some fields should be internalised to save excessive memory
                    if ((next == FieldKey.MUSICBRAINZ_RELEASE_TYPE)
                            || (next == FieldKey.DISC_NO)
                            || (next == FieldKey.DISC_TOTAL)
                            || (next == FieldKey.TRACK)
                            || (next == FieldKey.TRACK_TOTAL))
                    {
                        List<String> values = tag.getAll(next);
                        for (String val : values)
                        {
                            if (val != null)
                            {
                                songFile.addField(entry.getKey(), val.intern());
                                if (MainWindow.logger.isLoggable(Level.INFO))

                                {
                                    MainWindow.logger.info("Reading Value:" + entry.getKey() + ":" + val);
                                }

                            }

                        }
                    }

                    else
                    {
                        List<String> values = tag.getAll(next);
                        for (String val : values)
                        {
                            if (val != null)
                            {
                                songFile.addField(entry.getKey(), val);
                                if (MainWindow.logger.isLoggable(Level.INFO))
                                {
                                    MainWindow.logger.info("Reading Value:" + entry.getKey() + ":" + val);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Header values come from the AudioFile rather than the tag. Most are interned because
        // durations, formats, rates and encoders repeat across a library, while bit rate and file
        // size are stored as plain strings.
        AudioFile audioFile = audioFileWrapper.getAf();
        AudioHeader ah = audioFile.getAudioHeader();
        songFile.setDuration(String.valueOf(ah.getTrackLength()).intern());
        songFile.setAudioBitRate(String.valueOf(audioFile.getAudioHeader().getBitRateAsNumber()));
        songFile.setAudioBitsPerSample(String.valueOf(ah.getBitsPerSample()).intern());
        songFile.setAudioSampleRate(ah.getSampleRate().intern());
        songFile.setAudioFormat(ah.getFormat().intern());
        songFile.setAudioencoder(ah.getEncodingType().intern());
        songFile.setFilesize(String.valueOf(audioFile.getFile().length()));
        songFile.setAudioChannels(audioFile.getAudioHeader().getChannels());
        if (isUpdateOriginalFilename)
        {
            songFile.setOrigFilename(audioFile.getFile().getAbsolutePath());
        }
        // The suffix is whatever follows the last dot: song.flac gives flac, and a name without a
        // dot gives the whole name, since lastIndexOf returns -1 and substring then starts at 0.
        songFile.setFileSuffix(audioFile.getFile().getName().substring(audioFile.getFile().getName().lastIndexOf('.') + 1));

        //Record ID3 minor version, Wav and Aiff tags may wrap an ID3 tag
        if ((audioFile.getTag() instanceof AbstractID3v2Tag))
        {
            setTagFormat(audioFile.getTag(), songFile);
        }
        else if (audioFile.getTag() instanceof WavTag)
        {
            // A Wav or Aiff file whose inner ID3 tag is null passes null here, which setTagFormat
            // ignores.
            setTagFormat(((WavTag) audioFile.getTag()).getID3Tag(), songFile);
        }
        else if (audioFile.getTag() instanceof AiffTag)
        {
            setTagFormat(((AiffTag) audioFile.getTag()).getID3Tag(), songFile);
        }

        //Save reference to coverImage
        List<Artwork> artworkList = tag.getArtworkList();
        // Cover arts are rebuilt from scratch and set on the song at the end, so pictures no
        // longer in the file are no longer in the record.
        List<CoverArtFile> coverArtList = new ArrayList<>(artworkList.size());
        for (Artwork artwork : artworkList)
        {
            // Pictures with null or zero-length data are skipped.
            if (artwork.getBinaryData() != null && artwork.getBinaryData().length != 0)
            {
                byte[] data = artwork.getBinaryData();
                // The fast fingerprint is looked up first and maps to a full key prepared in
                // coverImageResult; an unknown fingerprint means the picture wasn't prepared, and
                // it is left out.
                long fp = ImageCache.fastFingerprint(data);
                String md5 = coverImageResult.getFingerprintToKey().get(fp);
                if (md5 != null)
                {
                    CoverImage coverImage = coverImageResult.getKeyCoverImageMap().get(md5);
                    // Different artwork can share a fingerprint, so the full key is used when the
                    // bytes differ.
                    if (coverImage != null && !Arrays.equals(coverImage.getImageData(), data))
                    {
                        coverImage = coverImageResult.getKeyCoverImageMap().get(CoverImage.createKeyFromData(data));
                    }
                    // If neither lookup finds a CoverImage the picture is dropped, so the song's
                    // list can be shorter than the tag's artwork list.
                    if (coverImage != null)
                    {
                        CoverArtFile coverArt = updateSongFileArtworkFromArtwork(artwork, coverImage);
                        // Only front cover and album artist pictures are also kept for the report,
                        // and both branches make the same call.
                        if (coverArt.getImageType() == PictureTypeLabel.FRONT_COVER.getType())
                        {
                            //We save the raw binary image and metadata we need for report
                            SongCache.saveImagesForReport(coverImage, songFile);
                        }
                        else if (coverArt.getImageType() == PictureTypeLabel.ALBUM_ARTIST.getType())
                        {
                            //We save the raw binary image and metadata we need for report
                            SongCache.saveImagesForReport(coverImage, songFile);
                        }
                        coverArtList.add(coverArt);
                    }
                }
            }
        }
        songFile.setCoverArts(coverArtList);

    }

    /**
     * Update the song file with the image details
     *
     * @param artwork
     * @param coverImage
     * @return
     */
    public static CoverArtFile updateSongFileArtworkFromArtwork(Artwork artwork, CoverImage coverImage)
    {
        // Dimensions, keys and file size come from the resized CoverImage, not the embedded
        // original; type and description come from the tag's Artwork.
        CoverArtFile coverArt = new CoverArtFile();
        coverArt.setDataKey(coverImage.getDataKey());
        coverArt.setWidth(coverImage.getResizedWidth());
        coverArt.setHeight(coverImage.getResizedHeight());
        coverArt.setProcessedDataKey(coverImage.getResizedDataKey());
        coverArt.setFileSize(coverImage.getResizedFileSize());
        coverArt.setMimeType(coverImage.getMimeType());

        //If artwork has no type, just assume Front Cover
        if (artwork.getPictureType() > -1)
        {
            coverArt.setImageType(artwork.getPictureType());
        }
        else
        {
            coverArt.setImageType(PictureTypeLabel.FRONT_COVER.getType());
        }

        //Truncate overlong descriptions
        String description = artwork.getDescription();
        // nullToEmpty guards only the length test. A null description measures 0 long, so
        // substring runs only on non-null text: 300 characters become the first 255, and null is
        // stored as null.
        if (Strings.nullToEmpty(description).length() > MAX_ARTWORK_DESCRIPTION_LENGTH)
        {
            description = description.substring(0, MAX_ARTWORK_DESCRIPTION_LENGTH);
        }
        coverArt.setDescription(description);
        return coverArt;
    }

    /**
     * Remove Metadata from SongFile
     *
     * @param songFile
     */
    public static void removeMetadataFromSongFile(SongFile songFile)
    {
        // Deletes each key from the same map that loadSongFileFromAudioFile reads, plus COVER_ART.
        // Paths and header values aren't cleared here, but the next load overwrites them.
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            songFile.deleteField(entry.getKey());
        }
        songFile.deleteField(SongFieldKey.COVER_ART);
    }

    /**
     * Update the songfile details from file
     *
     * @param file
     * @param songFile
     */
    public static boolean updateSongFileFromFileAfterUndoChanges(Session session, SongFile songFile, File file)
    {
        try
        {
            // Metadata is cleared before the reload so the record ends up holding only what the
            // file's tag holds now.
            removeMetadataFromSongFile(songFile);

            List<AudioFileWrapper> audioFileWrappers = new ArrayList<>();
            AudioFileWrapper afw = new AudioFileWrapper();
            afw.setFile(file);
            // The file is read afresh from disk rather than taken from any earlier wrapper.
            afw.setAf(AudioFileIO.read(file));
            afw.setTag(TagCreator.getOrCreateTag(afw.getAf()));
            audioFileWrappers.add(afw);
            // Cover images are prepared for this single file before loading, since
            // loadSongFileFromAudioFile only links pictures already in the result.
            CoverImageResult coverImageResult = ImageCache.getCreateCoverImagesForTheseFiles(audioFileWrappers);

            // Passing true makes origFilename the file's current path, unlike the batch update.
            loadSongFileFromAudioFile(afw, songFile, coverImageResult, true);
            songFile.setLastModified(new Date(file.lastModified()));
            // Both file system times are read as attributes and stored through toString, next to
            // lastModified kept as a Date.
            songFile.setLastModifiedTime(Files.getAttribute(file.toPath(), "lastModifiedTime").toString());
            songFile.setCreationTime(Files.getAttribute(file.toPath(), "creationTime").toString());
            // save's generated identifier is cast to Integer for the log line; any failure in this
            // block ends in a FailedToLoadFiles entry and a false result.
            Integer songId = (Integer) session.save(songFile);
            MainWindow.logger.info("Updated song in db from file:" + songId + ":" + file.getPath());
            return true;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed UpdateSongToDatabase for file:" + file.getAbsolutePath() + ":" + e.getMessage(), e);
            FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), e.getMessage()));
            return false;
        }
        catch (Throwable t)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed UpdateSongToDatabase for file:" + file.getAbsolutePath() + ":" + t.getMessage(), t);
            FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), t.getMessage()));
            return false;
        }
    }

    /**
     * Update song files with details from file
     *
     * @param songFileAudioFileWrapperMap
     * @param coverImageResult
     */
    public static List<SongFile> updateSongFilesFromFiles(Session session,
                                                          Map<SongFile, AudioFileWrapper> songFileAudioFileWrapperMap,
                                                          CoverImageResult coverImageResult,
                                                          String parentCreationTime,
                                                          String parentLastModifiedTime,
                                                          int noOfSongsInFolder)
    {
        List<SongFile> updatedFiles = new ArrayList<>();
        // A failure reading one file is logged and the loop moves on. That file is left out of the
        // returned list. Parent times and the song count are the same for every entry.
        for (Map.Entry<SongFile, AudioFileWrapper> entry : songFileAudioFileWrapperMap.entrySet())
        {
            SongFile songFile = entry.getKey();
            AudioFileWrapper afw = entry.getValue();
            File file = afw.getFile();
            try
            {
                removeMetadataFromSongFile(songFile);
                // Passing false keeps origFilename as stored; pictures are linked only if their
                // images are already in coverImageResult.
                loadSongFileFromAudioFile(afw, songFile, coverImageResult, false);
                songFile.setLastModified(new Date(file.lastModified()));
                songFile.setLastModifiedTime(Files.getAttribute(file.toPath(), "lastModifiedTime").toString());
                songFile.setCreationTime(Files.getAttribute(file.toPath(), "creationTime").toString());
                // Parent folder times and the song count come from the caller and are stamped
                // unchanged on each song.
                songFile.setParentLastModifiedTime(parentLastModifiedTime);
                songFile.setParentCreationTime(parentCreationTime);
                songFile.setNoOfSongsInFolder(noOfSongsInFolder);
                Integer songId = (Integer) session.save(songFile);
                updatedFiles.add(songFile);
                MainWindow.logger.info("Updated song in db from file:" + songId + ":" + file.getPath());
            }
            catch (HibernateException he)
            {
                // A Hibernate failure rolls back the session's transaction, undoing earlier saves
                // too, so the batch stops and no file is reported as updated.
                SessionUtil.rollback(session);
                MainWindow.logger.severe(he.getMessage());
                ExceptionHandling.handleHibernateException(he);
                updatedFiles.clear();
                return updatedFiles;
            }
            catch (Exception e)
            {
                // Non-Hibernate failures affect only this file: it is recorded in
                // FailedToLoadFiles with its message, and the loop carries on.
                MainWindow.logger.log(Level.SEVERE, "Failed UpdateSongToDatabase for file:" + file.getAbsolutePath() + ":" + e.getMessage(), e);
                FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), e.getMessage()));
            }
            catch (Throwable t)
            {
                MainWindow.logger.log(Level.SEVERE, "Failed UpdateSongToDatabase for file:" + file.getAbsolutePath() + ":" + t.getMessage(), t);
                FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), t.getMessage()));
            }
        }
        return updatedFiles;
    }

    /**
     * Retrieves assumed to be total records
     *
     * @return
     */
    public static int getMaxSongFileRecNo()
    {
        // Uses a plain JDBC connection rather than a Hibernate session, and closes it in finally.
        Connection connection = null;
        try
        {
            connection = HibernateUtil.getSqlSession();
            final String MAXRECNOSELECT = "select max(recNo) as recNo from SongFile";
            PreparedStatement ps = connection.prepareStatement(MAXRECNOSELECT);

            ResultSet rs = ps.executeQuery();
            // An aggregate query yields a row; on an empty table max is SQL NULL, which getInt
            // reads as 0. The value is the highest recNo, which equals the row count only when
            // recNos run from 1 with no gaps.
            if (rs.next())
            {
                return rs.getInt("recNo");
            }
            return 0;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed to get Mac SongFile RecNo:" + e.getMessage(), e);
            // Failures are logged and rethrown unchecked, so callers never receive a made-up
            // count.
            throw new RuntimeException(e);

        }
        finally
        {
            SessionUtil.close(connection);
        }

    }

    /**
     * Set the tag format from the ID3 minor version
     *
     * @param tag
     * @param songFile
     */
    public static void setTagFormat(Tag tag, SongFile songFile)
    {
        // A null tag, such as a Wav or Aiff file with no inner ID3 tag, leaves the song unchanged.
        if (tag == null)
        {
            return;
        }

        // Only these three ID3 classes set a format; a tag of any other class sets nothing, so a
        // previous value stays.
        if (tag instanceof ID3v24Tag)
        {
            songFile.setTagFormat(ID3TagFormat.V24.getLabel());
        }
        else if (tag instanceof ID3v23Tag)
        {
            songFile.setTagFormat(ID3TagFormat.V23.getLabel());
        }
        else if (tag instanceof ID3v22Tag)
        {
            songFile.setTagFormat(ID3TagFormat.V22.getLabel());
        }
    }
}
