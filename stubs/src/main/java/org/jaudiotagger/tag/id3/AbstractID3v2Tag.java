package org.jaudiotagger.tag.id3;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_16;
import static java.nio.charset.StandardCharsets.UTF_16BE;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.ID3V2Version;

/**
 * Stand-in for the tag library's ID3v2 tag. Reads ID3v2.3 and v2.4 tags: text frames, TXXX, COMM,
 * USLT, UFID and APIC; other frames are kept as they are and written back unchanged. Values are held
 * under v2.4 frame ids: a v2.3 tag maps TYER and TDAT, TORY and IPLS to and from TDRC, TDOR and
 * TIPL. The values of one frame are separated by a null character. The tag is written in its own
 * version, text as UTF-8 in v2.4 and as UTF-16 in v2.3.
 */
public abstract class AbstractID3v2Tag extends Tag
{
    private static final Logger LOG = Logger.getLogger("org.jaudiotagger");
    private static final Pattern GENRE_REF = Pattern.compile("\\((\\d+)\\)(.*)|(\\d+)");
    private static final int PADDING = 1024;

    private final int major;

    AbstractID3v2Tag(int major)
    {
        this.major = major;
    }

    /**
     * @return a new empty tag of the version
     */
    public static AbstractID3v2Tag create(ID3V2Version version)
    {
        return version == ID3V2Version.ID3_V24 ? new ID3v24Tag() : new ID3v23Tag();
    }

    /**
     * @return a copy of the tag in the version, or the tag itself when it has that version
     */
    public static AbstractID3v2Tag convert(AbstractID3v2Tag tag, ID3V2Version version)
    {
        if (tag.major == (version == ID3V2Version.ID3_V24 ? 4 : 3))
        {
            return tag;
        }
        AbstractID3v2Tag converted = create(version);
        converted.entries.addAll(tag.entries);
        converted.artwork.addAll(tag.artwork);
        return converted;
    }

    /**
     * Reads a tag from its ten byte header and its body.
     *
     * @return the tag, or null for a version other than 2.3 and 2.4
     */
    public static AbstractID3v2Tag read(byte[] header, byte[] body)
    {
        int major = header[3];
        // A v2.2 tag gives null and a warning in this stub, unlike the library, which reads
        // ID3v2.2 tags into an ID3v22Tag.
        if (major != 3 && major != 4)
        {
            LOG.warning("ID3v2." + major + " tag is not read");
            return null;
        }
        AbstractID3v2Tag tag = major == 3 ? new ID3v23Tag() : new ID3v24Tag();
        boolean unsync = (header[5] & 0x80) != 0;
        byte[] b = major == 3 && unsync ? unsync(body) : body;
        int pos = (header[5] & 0x40) == 0 ? 0 : major == 3 ? 4 + int32(b, 0, false) : int32(b, 0, true);
        while (pos + 10 <= b.length && b[pos] != 0)
        {
            String id = new String(b, pos, 4, ISO_8859_1);
            int size = int32(b, pos + 4, major == 4);
            int flags = b[pos + 9];
            pos += 10;
            if (size < 0 || pos + size > b.length)
            {
                break;
            }
            int skip = major == 4 ? ((flags & 0x40) != 0 ? 1 : 0) + ((flags & 0x01) != 0 ? 4 : 0) : (flags & 0x20) != 0 ? 1 : 0;
            byte[] payload = Arrays.copyOfRange(b, Math.min(pos + skip, pos + size), pos + size);
            pos += size;
            // This stub drops compressed frames and encrypted frames alike. The library instead
            // inflates a zlib-compressed frame and reads it, and it keeps an encrypted frame as an
            // encrypted body.
            if ((flags & (major == 4 ? 0x0C : 0xC0)) != 0)
            {
                LOG.warning("Compressed or encrypted ID3 frame " + id + " dropped");
            }
            else
            {
                tag.readFrame(id, major == 4 && (unsync || (flags & 0x02) != 0) ? unsync(payload) : payload);
            }
        }
        List<String> year = tag.values("TDRC");
        List<String> date = tag.values("TDAT");
        tag.remove("TDAT");
        if (!year.isEmpty() && !date.isEmpty() && date.get(0).length() == 4)
        {
            tag.remove("TDRC");
            tag.put("TDRC", year.get(0) + "-" + date.get(0).substring(2) + "-" + date.get(0).substring(0, 2), null);
        }
        return tag;
    }

    private void readFrame(String id, byte[] p)
    {
        if (p.length == 0)
        {
            return;
        }
        int enc = p[0];
        if (major == 3)
        {
            id = switch (id)
            {
                case "TYER" -> "TDRC";
                case "TORY" -> "TDOR";
                case "IPLS" -> "TIPL";
                default -> id;
            };
        }
        if (id.equals("APIC"))
        {
            int mimeEnd = end(p, 1, 0);
            int descEnd = end(p, mimeEnd + 2, enc);
            Artwork image = new Artwork();
            image.setMimeType(str(p, 1, mimeEnd, ISO_8859_1));
            image.setPictureType(p[mimeEnd + 1] & 0xFF);
            image.setDescription(str(p, mimeEnd + 2, descEnd, charset(enc, null)));
            image.setBinaryData(Arrays.copyOfRange(p, Math.min(descEnd + step(enc), p.length), p.length));
            artwork.add(image);
        }
        else if (id.equals("UFID"))
        {
            int ownerEnd = end(p, 0, 0);
            put("UFID:" + str(p, 0, ownerEnd, ISO_8859_1), str(p, ownerEnd + 1, p.length, ISO_8859_1), null);
        }
        else if (id.startsWith("T") || id.matches("GRP1|MVNM|MVIN|COMM|USLT"))
        {
            // The three language bytes of COMM and USLT are skipped and not stored, so the writer
            // below gives every such frame the language eng. The library instead keeps each
            // frame's own language.
            int pos = id.equals("COMM") || id.equals("USLT") ? 4 : 1;
            if (pos == 4 || id.equals("TXXX"))
            {
                int descEnd = end(p, pos, enc);
                id = id + ":" + str(p, pos, descEnd, charset(enc, null));
                pos = descEnd + step(enc);
            }
            Charset cs = charset(enc, TagOptionSingleton.getInstance().getOverrideCharsetForId3(id));
            while (pos < p.length)
            {
                int valueEnd = end(p, pos, enc);
                String value = str(p, pos, valueEnd, cs);
                Matcher m = GENRE_REF.matcher(value);
                if (id.equals("TCON") && m.matches())
                {
                    int n = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(3));
                    value = m.group(2) != null && !m.group(2).isEmpty() ? m.group(2) : n < ID3v11Tag.GENRES.size() ? ID3v11Tag.GENRES.get(n) : value;
                }
                put(id, value, null);
                pos = valueEnd + step(enc);
            }
        }
        else
        {
            put(id, null, p);
        }
    }

    /**
     * Writes the tag: header, frames and padding. When the tag fits in the given size it is padded
     * to exactly that size, so that it can replace an old tag in place.
     */
    public byte[] toBytes(long size) throws IOException
    {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (Entry e : entries)
        {
            if (e.text() != null)
            {
                groups.computeIfAbsent(e.id(), k -> new ArrayList<>()).add(e.text());
            }
        }
        for (Map.Entry<String, List<String>> g : groups.entrySet())
        {
            writeTextFrame(frames, g.getKey(), g.getValue());
        }
        int enc = major == 4 ? 3 : 1;
        for (Artwork image : artwork)
        {
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            p.write(enc);
            p.write(Objects.toString(image.getMimeType(), "").getBytes(ISO_8859_1));
            p.write(0);
            p.write(image.getPictureType() < 0 ? 3 : image.getPictureType());
            p.write(terminated(Objects.toString(image.getDescription(), ""), enc));
            p.write(image.getBinaryData());
            writeFrame(frames, "APIC", p.toByteArray());
        }
        for (Entry e : entries)
        {
            if (e.raw() != null)
            {
                writeFrame(frames, e.id(), e.raw());
            }
        }
        int total = 10 + frames.size();
        byte[] tag = Arrays.copyOf(("ID3" + (char) major + "\0\0").getBytes(ISO_8859_1), (int) (total <= size ? size : total + PADDING));
        writeInt(tag, 6, tag.length - 10, true);
        System.arraycopy(frames.toByteArray(), 0, tag, 10, frames.size());
        return tag;
    }

    private void writeTextFrame(ByteArrayOutputStream out, String id, List<String> values) throws IOException
    {
        String[] idAndDesc = id.split(":", 2);
        String frameId = idAndDesc[0];
        String first = values.get(0);
        if (major == 3 && frameId.matches("TDRC|TDOR|TIPL"))
        {
            frameId = frameId.equals("TDRC") ? "TYER" : frameId.equals("TDOR") ? "TORY" : "IPLS";
            if (!frameId.equals("IPLS"))
            {
                values = List.of(first.substring(0, Math.min(4, first.length())));
            }
            if (frameId.equals("TYER") && first.length() >= 10)
            {
                writeTextFrame(out, "TDAT", List.of(first.substring(8, 10) + first.substring(5, 7)));
            }
        }
        if (frameId.equals("TCON") && !TagOptionSingleton.getInstance().isWriteMp3GenresAsText())
        {
            List<String> genres = new ArrayList<>();
            for (String v : values)
            {
                int n = ID3v11Tag.genreIndex(v);
                genres.add(n < 0 ? v : major == 3 ? "(" + n + ")" : String.valueOf(n));
            }
            values = genres;
        }
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        int enc = major == 4 ? 3 : 1;
        if (frameId.equals("UFID"))
        {
            p.write(idAndDesc[1].getBytes(ISO_8859_1));
            p.write(0);
            p.write(first.getBytes(ISO_8859_1));
        }
        else
        {
            p.write(enc);
            if (frameId.equals("COMM") || frameId.equals("USLT"))
            {
                p.write("eng".getBytes(ISO_8859_1));
            }
            if (idAndDesc.length > 1)
            {
                p.write(terminated(idAndDesc[1], enc));
            }
            for (int i = 0; i < values.size(); i++)
            {
                p.write(i < values.size() - 1 ? terminated(values.get(i), enc) : bytes(values.get(i), enc));
            }
        }
        writeFrame(out, frameId, p.toByteArray());
    }

    private void writeFrame(ByteArrayOutputStream out, String id, byte[] payload) throws IOException
    {
        byte[] header = Arrays.copyOf(id.getBytes(ISO_8859_1), 10);
        writeInt(header, 4, payload.length, major == 4);
        out.write(header);
        out.write(payload);
    }

    private static byte[] terminated(String s, int enc)
    {
        byte[] b = bytes(s, enc);
        return Arrays.copyOf(b, b.length + step(enc));
    }

    /**
     * @return the string in the encoding, UTF-16 always led by its byte order mark
     */
    private static byte[] bytes(String s, int enc)
    {
        return enc == 1 ? ("\uFEFF" + s).getBytes(UTF_16BE) : s.getBytes(charset(enc, null));
    }

    private static Charset charset(int enc, Charset override)
    {
        return switch (enc)
        {
            case 1 -> UTF_16;
            case 2 -> UTF_16BE;
            case 3 -> UTF_8;
            default -> override != null ? override : ISO_8859_1;
        };
    }

    private static int step(int enc)
    {
        return enc == 1 || enc == 2 ? 2 : 1;
    }

    /**
     * @return the index of the terminator of the string starting at pos, or the length when none
     */
    private static int end(byte[] b, int pos, int enc)
    {
        int step = step(enc);
        for (int i = pos; i + step <= b.length; i += step)
        {
            if (b[i] == 0 && (step == 1 || b[i + 1] == 0))
            {
                return i;
            }
        }
        return b.length;
    }

    private static String str(byte[] b, int from, int to, Charset cs)
    {
        return from >= to ? "" : new String(b, from, to - from, cs).replace("\uFEFF", "");
    }

    /**
     * @return the big-endian 32 bit number at pos, of 7 bit bytes when syncsafe
     */
    public static int int32(byte[] b, int pos, boolean syncsafe)
    {
        int n = 0;
        for (int i = 0; i < 4; i++)
        {
            n = syncsafe ? (n << 7) | (b[pos + i] & 0x7F) : (n << 8) | (b[pos + i] & 0xFF);
        }
        return n;
    }

    private static void writeInt(byte[] b, int pos, int n, boolean syncsafe)
    {
        for (int i = 3; i >= 0; i--)
        {
            b[pos + i] = (byte) (syncsafe ? n & 0x7F : n & 0xFF);
            n = syncsafe ? n >>> 7 : n >>> 8;
        }
    }

    /**
     * @return the bytes with the zero byte that follows each 0xFF removed
     */
    private static byte[] unsync(byte[] b)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++)
        {
            out.write(b[i]);
            if (b[i] == (byte) 0xFF && i + 1 < b.length && b[i + 1] == 0)
            {
                i++;
            }
        }
        return out.toByteArray();
    }
}
