package org.jaudiotagger.tag.id3.valuepair;

/**
 * Stand-in for the tag library's image formats: format names, MIME types, and the MIME type of
 * image bytes found from their signature.
 */
public final class ImageFormats
{
    private static final String[][] FORMATS = {{"JPEG", "image/jpeg"}, {"PNG", "image/png"}, {"GIF", "image/gif"},
            {"BMP", "image/bmp"}, {"TIFF", "image/tiff"}, {"JPEG", "image/jpg"}};

    private ImageFormats()
    {
    }

    /**
     * @return the format name for the MIME type, such as "PNG", or null when unknown
     */
    public static String getFormatForMimeType(String mimeType)
    {
        for (String[] f : FORMATS)
        {
            if (f[1].equalsIgnoreCase(mimeType))
            {
                return f[0];
            }
        }
        return null;
    }

    /**
     * @return the MIME type for the format name, such as "image/png", or null when unknown
     */
    public static String getMimeTypeForFormat(String format)
    {
        for (String[] f : FORMATS)
        {
            if (f[0].equalsIgnoreCase(format))
            {
                return f[1];
            }
        }
        return null;
    }

    /**
     * @return the MIME type of the image from its first bytes, or null when not recognised
     */
    public static String getMimeTypeForBinarySignature(byte[] data)
    {
        if (data.length < 4)
        {
            return null;
        }
        int a = data[0] & 0xFF;
        int b = data[1] & 0xFF;
        if (a == 0xFF && b == 0xD8)
        {
            return "image/jpeg";
        }
        if (a == 0x89 && b == 'P' && data[2] == 'N' && data[3] == 'G')
        {
            return "image/png";
        }
        if (a == 'G' && b == 'I' && data[2] == 'F')
        {
            return "image/gif";
        }
        if (a == 'B' && b == 'M')
        {
            return "image/bmp";
        }
        if ((a == 'I' && b == 'I' && data[2] == 42) || (a == 'M' && b == 'M' && data[3] == 42))
        {
            return "image/tiff";
        }
        return null;
    }
}
