package app.sync;

import static backend.TestBackend.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import backend.TestBackend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaCacheTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * A test asserting on the whole list checks both which callbacks ran and their order.
     */
    private final List<String> events = new ArrayList<>();
    private final List<String> covers = new ArrayList<>();
    private final MediaCache cache = MediaCache.getInstance();

    private MediaCache.DownloadListener listener(final String name) {
        return new MediaCache.DownloadListener() {
            @Override public void onFailure(String url) { events.add(name + " failed"); }
            @Override public void onSuccess(String url, Uri localUri) { events.add(name + " " + localUri.getLastPathSegment()); }
        };
    }

    // The theme covers the backend hands out.
    @Before
    @SuppressWarnings("unchecked")
    public void themeCovers() {
        for (Object theme : (List<Object>) backend.call(backend.token, "GET", "/api/themes/", null).get("results")) {
            covers.add((String) ((Map<String, Object>) theme).get("cover"));
        }
    }

    private String name(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    @Test
    public void aFileIsDownloadedOnceAndThenAnsweredFromTheCache() throws Exception {
        final List<Uri> files = new ArrayList<>();
        // The first request has to download, so requestFile returns false and the file arrives
        // through the listener.
        assertFalse(cache.requestFile(covers.get(0), new MediaCache.DownloadListener() {
            @Override public void onFailure(String url) { }
            @Override public void onSuccess(String url, Uri localUri) { files.add(localUri); }
        }));
        await(() -> files.size() == 1);
        byte[] jpeg = Files.readAllBytes(new File(files.get(0).getPath()).toPath());
        // The first two bytes must be 0xFFD8, the JPEG start marker, to show the cached file holds
        // the image itself.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);

        // The event is already in the list when requestFile returns true, so a cached answer calls
        // the listener at once.
        assertTrue(cache.requestFile(covers.get(0), listener("again")));
        assertEquals(asList("again " + name(covers.get(0))), events);
    }

    @Test
    public void aRequestForAFileInFlightJoinsIt() throws Exception {
        // Two requests made before the first download ends both return false, and both listeners
        // are called in the order they asked.
        assertFalse(cache.requestFile(covers.get(0), listener("first")));
        assertTrue(cache.isPending(covers.get(0)));
        assertFalse(cache.requestFile(covers.get(0), listener("second")));
        await(() -> events.size() == 2);

        assertEquals(asList("first " + name(covers.get(0)), "second " + name(covers.get(0))), events);
        assertFalse(cache.isPending(covers.get(0)));
    }

    @Test
    public void aFileOfTheSameNameInAnotherFolderIsNotAnsweredFromTheCache() throws Exception {
        cache.requestFile(covers.get(0), listener("first"));
        await(() -> events.size() == 1);

        // Only the last path segment is the same, and the cache must not answer for it; this URL
        // does not exist on the backend, so the fetch fails.
        assertFalse(cache.requestFile(covers.get(0).replace("/media/", "/media/old/"), listener("other")));
        await(() -> events.size() == 2);
        assertEquals("other failed", events.get(1));
    }

    @Test
    public void aBadOrMissingUrlFails() throws Exception {
        // A string that is not a URL fails at once: its event is in the list without any wait.
        assertFalse(cache.requestFile("no url", listener("bad")));
        assertEquals(asList("bad failed"), events);

        cache.requestFile(backend.server.url() + "/media/missing.jpg", listener("missing"));
        await(() -> events.size() == 2);
        assertEquals("missing failed", events.get(1));
    }

    @Test
    public void theDownloadQueueFetchesItsUrlsOneAfterAnother() throws Exception {
        // Only the first of the three covers is pending right after enqueue, which shows the queue
        // starts one download at a time.
        DownloadQueue.getInstance().enqueue(covers);
        assertEquals(asList(true, false, false), asList(cache.isPending(covers.get(0)), cache.isPending(covers.get(1)),
                cache.isPending(covers.get(2))));
        await(() -> !cache.isPending(covers.get(0)) && !cache.isPending(covers.get(1)) && !cache.isPending(covers.get(2)));

        // Once the queue is drained each cover is a cache hit, and requestFile accepts a null
        // listener for a hit.
        for (String cover : covers) assertTrue(cache.requestFile(cover, null));
    }

    @Test
    public void clearCacheDropsTheFiles() throws Exception {
        cache.requestFile(covers.get(0), listener("first"));
        await(() -> events.size() == 1);

        cache.clearCache();

        // After clearCache the same URL is downloaded again, so requestFile returns false and the
        // listener fires later.
        assertFalse(cache.requestFile(covers.get(0), listener("after clear")));
        await(() -> events.size() == 2);
    }
}
