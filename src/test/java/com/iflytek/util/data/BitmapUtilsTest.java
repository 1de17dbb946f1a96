/*
 * Exercises BitmapUtils on a small generated image saved as a PNG in a temporary folder: decoding,
 * cropping, scaling, recolouring, graying, PNG-to-JPEG conversion, drawable wrapping and loading
 * over HTTP from a loopback server. Native graphics mode makes encoding, decoding and pixel reads
 * use real graphics code. Failure cases expect null, the unchanged input or the original path.
 */
package com.iflytek.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 16x16: left half red, right half green but its lower quarter transparent. */
    private static Bitmap sample() {
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                // Pixel layout the assertions rely on: columns 0-7 are red; columns 8-15 are green
                // in rows 0-7 and transparent in rows 8-15, so (12,12) is transparent.
                b.setPixel(x, y, x < 8 ? Color.RED : y < 8 ? Color.GREEN : Color.TRANSPARENT);
            }
        }
        return b;
    }

    private String savedPng() {
        File dir = tmp.getRoot();
        // The save is called with true as its last argument; the returned path is rebuilt from the
        // folder and name and not taken from the save call.
        BitmapUtils.saveBitmapToFile(sample(), dir.getPath(), "s.png", true);
        return new File(dir, "s.png").getPath();
    }

    @Test
    public void decodesCropsScalesAndRecolours() {
        Bitmap src = BitmapUtils.createBitmapFromFile(savedPng());
        assertEquals(16, src.getWidth());
        assertEquals(Color.RED, src.getPixel(0, 0));
        assertNull(BitmapUtils.createBitmapFromFile(tmp.getRoot() + "/none.png", true));

        // Crop starts at x=8, y=0 and is 8 by 8, so its (0,0) is the source pixel (8,0), which is
        // green.
        Bitmap crop = BitmapUtils.bitmapCrop(src, 8, 0, 8, 8, false);
        assertEquals(8, crop.getWidth());
        assertEquals(Color.GREEN, crop.getPixel(0, 0));

        Bitmap big = BitmapUtils.scaleBitmap(src, 2f, false);
        assertEquals(32, big.getWidth());
        assertEquals(32, big.getHeight());
        // A negative factor is expected to return the very same bitmap instance rather than a
        // copy.
        assertSame(src, BitmapUtils.scaleBitmap(src, -1f, false));

        Bitmap blue = BitmapUtils.changeBitmapColor(src, Color.BLUE, false);
        // Recolouring paints opaque pixels blue but keeps transparent ones transparent, as the
        // (12,12) check shows.
        assertEquals(Color.BLUE, blue.getPixel(8, 0));
        assertEquals(Color.TRANSPARENT, blue.getPixel(12, 12));

        int gray = BitmapUtils.toGrayImage(src, false).getPixel(0, 0);
        // Gray output is checked only by its red, green and blue channels being equal, not by any
        // particular level.
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.green(gray), Color.blue(gray));
    }

    @Test
    public void convertsPngToJpgAndWrapsDrawables() throws Exception {
        String png = savedPng();
        String jpg = BitmapUtils.changePngToJpg(png);
        // The JPEG path is the PNG path with ".jpg" appended; the extension is not replaced.
        assertEquals(png + ".jpg", jpg);
        // JPEG has no alpha: the transparent pixel is painted white
        int corner = BitmapUtils.createBitmapFromFile(jpg).getPixel(12, 12);
        assertTrue(Color.red(corner) > 200 && Color.blue(corner) > 200);
        assertEquals(tmp.getRoot() + "/none.png", BitmapUtils.changePngToJpg(tmp.getRoot() + "/none.png"));
        new File(jpg).delete();
        // A symlink into a directory that does not exist stands where the JPEG would go, so
        // writing fails and the original PNG path comes back.
        java.nio.file.Files.createSymbolicLink(new File(jpg).toPath(), new File(tmp.getRoot(), "gone/x").toPath());
        assertEquals(png, BitmapUtils.changePngToJpg(png)); // the jpg cannot be written there

        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = sample();
        BitmapDrawable drawable = BitmapUtils.createBitmapDrawable(context, bitmap);
        // The drawable is expected to wrap the given bitmap itself, so drawableToBitmap returns
        // the same instance.
        assertSame(bitmap, BitmapUtils.drawableToBitmap(drawable));
        Drawable clone = BitmapUtils.cloneDrawable(drawable, true);
        assertNotSame(drawable, clone);
        assertTrue(BitmapUtils.hasSameBitmap(drawable, clone));
        // Cloning with true must leave the shared bitmap usable, not recycled.
        assertTrue(!bitmap.isRecycled());
    }

    @Test
    public void loadsABitmapFromAUrl() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sample().compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Serves the PNG only at /s.png and answers every other path with 404 and no body (length
        // -1).
        server.createContext("/", exchange -> {
            boolean found = "/s.png".equals(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Bitmap loaded = BitmapUtils.loadBitmapFromUrl(base + "/s.png");
            assertNotNull(loaded);
            assertEquals(Color.GREEN, loaded.getPixel(8, 0));
            assertNull(BitmapUtils.loadBitmapFromUrl(base + "/missing.png"));
        } finally {
            server.stop(0);
        }
        assertNull(BitmapUtils.loadBitmapFromUrl("not a url"));
    }
}
