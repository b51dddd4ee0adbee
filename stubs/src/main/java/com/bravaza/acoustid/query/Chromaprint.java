package com.bravaza.acoustid.query;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Decodes the compressed fingerprints that fpcalc prints (base64 of a header and delta-coded changed bits) and
 * compares two of them, as the AcoustID service does. Part of the AcoustID stand-in.
 */
final class Chromaprint
{
    /**
     * How far, in fingerprint items (about 0.12 s each), two fingerprints may be shifted against each other.
     */
    private static final int MAX_SHIFT = 16;

    private Chromaprint()
    {
    }

    /**
     * @param compressed a fingerprint as fpcalc prints it
     * @return its 32-bit items
     * @throws IllegalArgumentException if it is not a compressed fingerprint
     */
    static int[] decode(String compressed)
    {
        byte[] data = Base64.getUrlDecoder().decode(compressed.trim());
        if (data.length < 4)
        {
            throw new IllegalArgumentException("Fingerprint too short");
        }
        int count = ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);

        //Bit position deltas of 3 bits each, a 0 ends one item; 7 means a 5-bit extension follows later
        BitReader normal = new BitReader(data, 4 * 8);
        List<Integer> deltas = new ArrayList<>();
        int ends = 0;
        while (ends < count)
        {
            int delta = normal.read(3);
            deltas.add(delta);
            if (delta == 0)
            {
                ends++;
            }
        }
        BitReader exceptional = new BitReader(data, (4 + (deltas.size() * 3 + 7) / 8) * 8);

        int[] items = new int[count];
        int index = 0;
        int value = 0;
        int bit = 0;
        for (int delta : deltas)
        {
            if (delta == 0)
            {
                //Each item is stored as its difference (xor) to the one before
                items[index] = index > 0 ? value ^ items[index - 1] : value;
                index++;
                value = 0;
                bit = 0;
                continue;
            }
            if (delta == 7)
            {
                delta += exceptional.read(5);
            }
            bit += delta;
            value |= 1 << (bit - 1);
        }
        return items;
    }

    /**
     * @return how alike the fingerprints are, from 0 (unrelated) to 1 (the same), at the best shift between them
     */
    static double similarity(int[] a, int[] b)
    {
        double best = 0;
        for (int shift = -MAX_SHIFT; shift <= MAX_SHIFT; shift++)
        {
            long differentBits = 0;
            int overlap = 0;
            for (int i = Math.max(0, -shift); i < a.length && i + shift < b.length; i++)
            {
                differentBits += Integer.bitCount(a[i] ^ b[i + shift]);
                overlap++;
            }
            //Too small an overlap says nothing
            if (overlap == 0 || overlap < Math.min(a.length, b.length) / 2)
            {
                continue;
            }
            //Unrelated fingerprints differ in about half their bits
            double errorRate = differentBits / (32.0 * overlap);
            best = Math.max(best, 1 - 2 * errorRate);
        }
        return best;
    }

    /**
     * Reads values of a few bits, least significant bit first.
     */
    private static final class BitReader
    {
        private final byte[] data;
        private int position;

        BitReader(byte[] data, int position)
        {
            this.data = data;
            this.position = position;
        }

        int read(int bits)
        {
            int value = 0;
            for (int i = 0; i < bits; i++, position++)
            {
                if (position / 8 >= data.length)
                {
                    throw new IllegalArgumentException("Fingerprint truncated");
                }
                value |= ((data[position / 8] >> (position % 8)) & 1) << i;
            }
            return value;
        }
    }
}
