/*
 * Covers the image path from the page to the upload: the page asks for images, the dialog offers
 * the gallery, files are picked, each is compressed and posted to uploadImg.php, and the page's
 * ImageSelectorDialogCallback gets a JSON array of entries. choose drives that whole UI path for
 * one round and parses the callback. uploads reads back the requests the back-end recorded. A test
 * must start the app and see the game WebView before it calls choose. Native graphics make the
 * compressed files real images whose sizes can be compared.
 */
package com.dorbenia.rywebshell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.rzm.downloadlibrary.utils.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * Job 7: android.showImageSelectorDialog -> gallery -> Luban -> uploadForumImg -> ImageSelectorDialogCallback.
 * NATIVE graphics: Bitmap decode and JPEG encode are real (LEGACY shadows write no image bytes).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUploadTest extends AppTestBase {
    /** A 1x1 GIF. */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, -1, -1, -1, 0, 0, 0,
            0x21, (byte) 0xF9, 4, 1, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};

    /**
     * Holds the generated originals and the odd files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void galleryImagesAreCompressedUploadedAndHandedToThePage() throws Throwable {
        // A mid-size PNG and a large JPEG; both are expected to come out smaller after
        // compression.
        File[] originals = {image("a.png", 1000, 800, Bitmap.CompressFormat.PNG),
                image("b.jpg", 2600, 1400, Bitmap.CompressFormat.JPEG)};
        start();
        awaitShown("WEBVIEW https://h5.game1.example/");
        List<String> entries = choose(originals);
        List<Backend.Request> uploads = uploads();
        assertEquals(2, entries.size());
        assertEquals(2, uploads.size());
        for (int i = 0; i < 2; i++) {
            Backend.Request r = uploads.get(i);
            File stored = r.files.get("img");
            // The i-th entry given to the page matches the i-th upload's img parameter, so the
            // callback keeps upload order.
            assertEquals(r.params.get("img"), entries.get(i));
            // The message shows both sizes, for example "41230 < 2501174", when the compressed
            // file is not smaller.
            assertTrue(stored.length() + " < " + originals[i].length(), stored.length() < originals[i].length());
            assertNotNull(BitmapFactory.decodeFile(stored.getPath()));
            // signed: md5(lower(md5(bytes) + uid + "rygame" + token + time))
            String signed = Md5Utils.md5(Files.readAllBytes(stored.toPath())) + "YOUR_UID" + "rygame" + "YOUR_TOKEN"
                    + r.params.get("time");
            assertEquals(Md5Utils.md5(signed.toLowerCase().getBytes(StandardCharsets.UTF_8)), r.params.get("md5"));
        }
    }

    @Test
    public void cancelUploadsNothingAndFailedOrRefusedPhotosAreSkipped() throws Throwable {
        File gif = tmp.newFile("c.gif");
        Files.write(gif.toPath(), GIF);
        File broken = tmp.newFile("d.png");
        // Text under a .png name cannot be decoded, so the app has to skip it.
        Files.write(broken.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        File good = image("e.png", 300, 200, Bitmap.CompressFormat.PNG);
        start();
        awaitShown("WEBVIEW https://h5.game1.example/");
        choose();
        // the broken photo is skipped, the gif goes up as it is, the chain goes on
        List<String> entries = choose(broken, gif, good);
        // Three files were picked and two entries came back: the broken one is dropped and the
        // round goes on.
        assertEquals(2, entries.size());
        assertEquals(2, uploads().size());
        // The first upload holds the GIF's exact bytes, so GIFs bypass compression and the broken
        // file was never sent.
        assertArrayEquals(GIF, Files.readAllBytes(uploads().get(0).files.get("img").toPath()));
        backend.reply("uploadImg.php", "{\"status\":false,\"info\":\"${file}\"}");
        assertEquals(0, choose(good).size());
        assertEquals(3, uploads().size());
    }

    /** A photo-like image (noise over a gradient). */
    private File image(String name, int w, int h, Bitmap.CompressFormat format) throws IOException {
        // Pixels are stored row by row: i % w is the column and i / w is the row. For w=1000 and
        // i=500, red is 500*255/1000 = 127. Blue ramps down the rows, and green is noise seeded by
        // the width, so every run makes the same image.
        int[] pixels = new int[w * h];
        Random random = new Random(w);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(i % w * 255 / w, random.nextInt(256), i / w * 255 / h);
        }
        File file = tmp.newFile(name);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 for both formats. assertTrue makes a failed encode fail the test instead
            // of leaving an empty file.
            assertTrue(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(format, 100, out));
        }
        return file;
    }

    /** The page asks for images, the user picks the gallery and files (none: cancels); the callback's entries. */
    private List<String> choose(File... files) throws Throwable {
        // Only lines shown after this index are searched, so lines from earlier rounds cannot
        // satisfy the waits below.
        int from = phone.shown.size();
        phone.run("js showImageSelectorDialog 2");
        awaitLine(from, "DIALOG RyCustomAlertDialog");
        // Moves the main looper clock one second forward, so PictureSelector's double-click guard
        // accepts the tap; the base class reset its last click time to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // PictureSelector's click guard
        phone.run("tap 从手机相册选择");
        awaitLine(from, "ACTIVITY android.intent.action.");
        // For example, "pick /tmp/a.png /tmp/b.jpg"; with no files this is just "pick".
        phone.run("pick" + Arrays.stream(files).map(f -> " " + f.getPath()).collect(Collectors.joining()));
        // A cancelled pick leads to no callback, so there is nothing to wait for.
        if (files.length == 0) {
            return null;
        }
        String url = awaitLine(from, "WEBVIEW javascript:ImageSelectorDialogCallback(");
        // Takes the text between the first '(' and the last ')' of the javascript: url as the JSON
        // array.
        JSONArray array = new JSONArray(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getString(i));
        }
        return out;
    }

    /**
     * Searches from the given index for the first line with the prefix. It holds the list's lock
     * because the app adds lines from other threads. The one-slot array lets the lambda hand its
     * result back.
     */
    private String awaitLine(int from, String prefix) throws Throwable {
        String[] found = new String[1];
        await(() -> {
            synchronized (phone.shown) {
                for (int i = from; i < phone.shown.size() && found[0] == null; i++) {
                    found[0] = phone.shown.get(i).startsWith(prefix) ? phone.shown.get(i) : null;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * All recorded requests to uploadImg.php, in the order the back-end got them.
     */
    private List<Backend.Request> uploads() {
        return backend.requests().stream().filter(r -> r.path.endsWith("uploadImg.php")).collect(Collectors.toList());
    }
}
