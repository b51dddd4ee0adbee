/*
 * Builds a 32-bit disc id from three parts: the sum of the decimal digits of each track's start
 * time in seconds, taken modulo 255; the total length in seconds; and the track count.
 * calcCddbDiscId measures real audio files and only logs the id, while main applies the same
 * formula to a fixed table of 75-per-second frame offsets.
 */
package com.bravaza.songkong.analyse;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.io.File;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;

public class Cddb {

    public static final int TRACK_OFFSET_TWO_SECONDS = 2;
    public static final int TWO_THOUSAND_MILLISECONDS = 2000;
    public static final int ONE_THOUSAND_MILLISECONDS = 1000;

    /**
     * Adds the decimal digits of n, so 1747 gives 1+7+4+7 = 19; zero or negative input gives 0.
     */
    public static int sumOfDigits(int n) { int sum = 0; for (; n > 0; n /= 10) sum += n % 10; return sum; }

    public static void calcCddbDiscId(List<Song> songs) throws Exception
    {
        int totalLengthAsMilliseconds = 0;
        // Starts from the digit sum of the first track's two-second start offset, matching the
        // frames[0]/75 = 2 term in main.
        int checkSum = sumOfDigits(2);
        // Needs at least one song. Each pass adds one track's length, then digit-sums the next
        // track's start in whole seconds; a 180.5 s first track gives (180500+2000)/1000 = 182,
        // adding 1+8+2 = 11.
        for(int i=0;i<songs.size()-1;i++)
        {
            int lengthInMilliseconds = (int)(AudioFileIO.read(new File(songs.get(i).getFilename())).getAudioHeader().getPreciseTrackLength() * ONE_THOUSAND_MILLISECONDS);
            totalLengthAsMilliseconds = totalLengthAsMilliseconds + lengthInMilliseconds;
            checkSum = checkSum + sumOfDigits(((totalLengthAsMilliseconds) + TWO_THOUSAND_MILLISECONDS)/ONE_THOUSAND_MILLISECONDS);
        }
        int lengthInMilliseconds = (int)(AudioFileIO.read(new File(songs.get(songs.size()-1).getFilename())).getAudioHeader().getPreciseTrackLength() * ONE_THOUSAND_MILLISECONDS);
        totalLengthAsMilliseconds = totalLengthAsMilliseconds + lengthInMilliseconds;

        int xx = checkSum % 255;
        int yyyy = totalLengthAsMilliseconds/ONE_THOUSAND_MILLISECONDS;
        int zz = songs.size();
        MainWindow.logger.config("xx:"+xx+"yy"+yyyy+"zz"+zz);
        // Packs xx into the top byte, the seconds into the middle 16 bits and the track count into
        // the low byte.
        int discID = xx << 24 | yyyy << 8 | zz;
        MainWindow.logger.severe("Disc Id is " + Integer.toHexString(discID));
    }

    //Reference Implementation
    public static void main(String[] args)
    {
        int FRAMES_PER_SECOND = 75;
        int[] frames = { 150, 6376, 14138, 20824, 30749, 41561, 52669, 66412, 76918, 84023, 93122, 98537, 105595, 113624, 131247 };
        int n = frames.length - 1;
        // Whole seconds from the first offset to the last: 131247/75 - 150/75 = 1749 - 2 = 1747,
        // which is 0x06D3 in the middle field, with n = 14 (0x0E) in the low byte.
        int totalSeconds = frames[n] / FRAMES_PER_SECOND - frames[0] / FRAMES_PER_SECOND;
        int digitSum = 0;
        for (int i = 0; i < n; i++)
        {
            digitSum += sumOfDigits(frames[i] / FRAMES_PER_SECOND);
        }
        int xx = digitSum % 255;
        int yyyy = totalSeconds;
        int zz = n;
        System.out.println("xx:"+xx);
        System.out.println("yy"+yyyy);
        System.out.println("zz"+zz);
        int discID = xx << 24 | yyyy << 8 | zz;
        System.out.println(Integer.toHexString(discID));



        // ex. xxxxxxxx yyyyyyyyyyyyyyyy zzzzzzzz
    }
}
