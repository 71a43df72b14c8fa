package com.ralvevan.android.hzb.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Audio resource utility class
 *
 */
public class AmrUtils {

    /**
     * Get audio duration in ms
     *
     * @param amrFilePath e.g. /sdcard/audio.amr
     * @return in ms
     */
    public static long getAmrDuration(String amrFilePath) {
        // Stays -1 if opening or reading throws, so callers get -1 on I/O failure.
        long duration = -1;
        // Indexed by the 4-bit field taken from each frame's header byte. Zero entries make the
        // step just the one header byte.
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            File file = new File(amrFilePath);
            randomAccessFile = new RandomAccessFile(file, "r");
            long length = file.length();//file's length
            int pos = 6;
            int frameCount = 0;
            int packedPos;
            byte[] datas = new byte[1];
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // End of file: every frame is counted.
                    break;
                }
                // Masking with 0x0F keeps the index in 0..15 even when the byte is negative, so it
                // always fits the 16-entry table.
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            // Each frame counts as 20 ms, e.g. 50 frames give 1000 ms.
            duration = frameCount * 20;//ms
        } catch (IOException e) {
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
        return duration;
    }

}
