/*
 * Tests the default coder by encoding a generated tone and decoding it again, both in uneven
 * chunks, then checking the output's length and its correlation with the input. Other cases expect
 * bad buffers and garbage to give a non-zero error, and an unknown library or library name to give
 * no coder.
 */
package com.iflytek.speex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCoderImplTest {
    /** One second of a 440 Hz tone, 16 kHz 16-bit little-endian mono PCM. */
    private static byte[] tone() {
        // 32000 bytes hold 16000 two-byte samples, which is one second at 16 kHz.
        byte[] pcm = new byte[32000];
        for (int i = 0; i < 16000; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /**
     * Fails the test on a non-zero error and copies only the valid slice of the result; a null
     * buffer yields an empty array.
     */
    private static byte[] copy(CoderResult r) {
        assertEquals(0, r.error);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (r.buffer != null) {
            out.write(r.buffer, r.offset, r.length);
        }
        return out.toByteArray();
    }

    @Test
    public void encodesAndDecodesSpeechWithTheDefaultCoder() throws Exception {
        AudioCoder coder = AudioCoderImpl.createDefault();
        assertNotNull(coder);
        byte[] pcm = tone();
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        // uneven chunks: frames span calls
        encoded.write(copy(coder.encode(pcm, 0, 10000, false)));
        encoded.write(copy(coder.encode(pcm, 10000, 22000, false)));
        // Signals the end of input with no data; the result of this call is not collected.
        coder.encode(null, 0, 0, true);
        byte[] speex = encoded.toByteArray();
        // 50 wideband frames of 640 bytes each, compressed well below the PCM size
        assertTrue(speex.length > 0 && speex.length < pcm.length / 5);

        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        // A 7-byte first slice cuts into the encoded data, so the full-length output shows that
        // decoding carries partial input over to the next call.
        decoded.write(copy(coder.decode(speex, 0, 7, false)));
        decoded.write(copy(coder.decode(speex, 7, speex.length - 7, false)));
        coder.decode(null, 0, 0, true);
        byte[] out = decoded.toByteArray();
        assertEquals(pcm.length, out.length);
        // the decoded signal follows the tone: strongly correlated once the codec delay is skipped
        double best = 0;
        // Tries lags of 0 to 399 samples and keeps the best normalised correlation over samples
        // 4000 to 11999, so a codec delay of up to 399 samples still matches.
        for (int lag = 0; lag < 400; lag++) {
            double xy = 0, xx = 0, yy = 0;
            for (int i = 4000; i < 12000; i++) {
                double x = sample(pcm, i), y = sample(out, i + lag);
                xy += x * y;
                xx += x * x;
                yy += y * y;
            }
            best = Math.max(best, xy / Math.sqrt(xx * yy));
        }
        assertTrue("correlation " + best, best > 0.8);
        assertTrue(coder.destroy());
    }

    private static double sample(byte[] pcm, int i) {
        // Joins the masked low byte with the sign-carrying high byte; for example bytes 0x00 then
        // 0xFF give -256.
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }

    @Test
    public void rejectsBadBuffersAndReportsGarbage() {
        AudioCoder coder = AudioCoderImpl.createDefault();
        byte[] big = new byte[32769];
        CoderResult r = coder.encode(big, 0, big.length, false);
        assertEquals(1, r.error);
        assertNull(r.buffer);
        // Offset 4 plus length 8 runs past the end of a 10-byte array.
        assertEquals(1, coder.encode(new byte[10], 4, 8, false).error);
        assertEquals(0, coder.encode(null, 0, 0, true).error);
        byte[] garbage = new byte[200];
        garbage[0] = 0;
        assertTrue(coder.decode(garbage, 0, garbage.length, false).error != 0);
        assertTrue(coder.destroy());
    }

    @Test
    public void unknownLibraryGivesNoCoder() {
        assertNull(AudioCoderImpl.create("lib=opus"));
        assertNull(AudioCoderImpl.create("lib=speex,lib_name=nosuchcodec"));
    }
}
