package com.bravaza.songkong.analyse.naim;

import com.google.common.base.Strings;

import java.io.IOException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a cddbinfo.txt file. Lines are "KEY=VALUE" (or "KEY: VALUE") in CD database style: DISCID, DTITLE (or
 * TITLE) as "Artist / Album", ARTIST, ALBUM, DYEAR (or YEAR), DGENRE (or GENRE) and one TTITLEn (or TRACKn) line per
 * track, a long value split over several lines with the same key; a line that starts with a number and a dash is
 * also taken as a track, other lines are ignored. Tracks are "No-Artist-Title" or "No-Title", a title without a number is
 * numbered by its position.
 */
public class CddbParser
{
    private static final Pattern KEY_VALUE = Pattern.compile("^\\s*([A-Za-z]+)(\\d*)\\s*[=:]\\s*(.*)$");
    private static final Pattern TRACK_LINE = Pattern.compile("^\\s*\\d+\\s*-.*");
    private static final String TITLE_SEPARATOR = " / ";

    /**
     * @param path the cddbinfo.txt file
     * @return its contents
     */
    public CddbInfo parse(Path path) throws IOException
    {
        List<String> lines;
        try
        {
            lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        }
        catch (MalformedInputException mie)
        {
            lines = Files.readAllLines(path, StandardCharsets.ISO_8859_1);
        }

        CddbInfo cddb = new CddbInfo();
        Map<String, String> values = new HashMap<>();
        Map<Integer, String> trackData = new LinkedHashMap<>();
        for (String line : lines)
        {
            Matcher m = KEY_VALUE.matcher(line);
            if (TRACK_LINE.matcher(line).matches())
            {
                trackData.put(trackData.size(), line.trim());
                continue;
            }
            if (!m.matches())
            {
                continue;
            }
            String key = m.group(1).toUpperCase(Locale.ROOT);
            if (key.equals("TTITLE") || key.equals("TRACK"))
            {
                int index = Strings.isNullOrEmpty(m.group(2)) ? trackData.size() : Integer.parseInt(m.group(2));
                trackData.merge(index, m.group(3), String::concat);
            }
            else
            {
                values.merge(key, m.group(3), String::concat);
            }
        }

        cddb.setDiscId(values.get("DISCID"));
        cddb.setTitle(values.containsKey("DTITLE") ? values.get("DTITLE") : values.get("TITLE"));
        cddb.setYear(values.containsKey("DYEAR") ? values.get("DYEAR") : values.get("YEAR"));
        cddb.setGenre(values.containsKey("DGENRE") ? values.get("DGENRE") : values.get("GENRE"));
        cddb.setArtist(values.get("ARTIST"));
        cddb.setAlbum(values.get("ALBUM"));
        String title = Strings.nullToEmpty(cddb.getTitle());
        int separator = title.indexOf(TITLE_SEPARATOR);
        if (cddb.getArtist() == null && separator != -1)
        {
            cddb.setArtist(title.substring(0, separator).trim());
        }
        if (cddb.getAlbum() == null)
        {
            cddb.setAlbum(separator == -1 ? title : title.substring(separator + TITLE_SEPARATOR.length()).trim());
        }

        //Number any track that is not numbered by its position
        List<String> raw = new ArrayList<>();
        for (String next : trackData.values())
        {
            raw.add(TRACK_LINE.matcher(next).matches() ? next : (raw.size() + 1) + "-" + next);
        }

        //Tracks are split into the number of fields most tracks have
        Map<Integer, Integer> splitCounts = new HashMap<>();
        for (String next : raw)
        {
            splitCounts.merge(next.split("-").length, 1, Integer::sum);
        }
        int mostPopularSplit = 0;
        for (Map.Entry<Integer, Integer> next : splitCounts.entrySet())
        {
            if (mostPopularSplit == 0 || next.getValue() > splitCounts.get(mostPopularSplit))
            {
                mostPopularSplit = next.getKey();
            }
        }
        for (String next : raw)
        {
            CddbTrack track = new CddbTrack(next);
            track.parse(String.valueOf(path.getParent()), cddb.isClassicalGenre(), mostPopularSplit);
            cddb.getTracks().add(track);
        }
        return cddb;
    }
}
