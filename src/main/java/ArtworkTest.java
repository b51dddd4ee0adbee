/*
 * Prints the value of SpreadsheetReportSection.outputMem() before and after downloading one cover
 * image, then again after decoding the bytes into a buffered image, showing how each step affects
 * it.
 */
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.musicbrainz.RemoteArtworkLookup;
import com.bravaza.songkong.reports.fixsongsreport.SpreadsheetReportSection;

public class ArtworkTest
{

    public static void main(String[] args)
    {
        System.out.println(SpreadsheetReportSection.outputMem());

        byte[] imageData = RemoteArtworkLookup.getDirectImage("http://coverartarchive.org/release/f9a1da77-50a8-49c9-aa26-4d8be3969f17/front");

        // Prints the byte count, or null when the lookup returned no data.
        System.out.println(imageData != null ? String.valueOf(imageData.length) : "null");
        System.out.println(SpreadsheetReportSection.outputMem());

        // Decoding and the last reading are skipped when the download gave nothing.
        if (imageData != null)
        {
            ArtworkHelper.createBufferedImageFromRawData(imageData, "http://coverartarchive.org/release/f9a1da77-50a8-49c9-aa26-4d8be3969f17/front");
            System.out.println(SpreadsheetReportSection.outputMem());
        }
    }
}
