/*
 * End-to-end Robolectric tests of MainActivity. They cover the saved-files list read from the
 * MyDownloadManager folder and opening an item through a chooser. They also check the download
 * button's toasts and DownloadManager requests. Pages come from PageServer, so the builders fetch
 * from localhost. Building runs on a worker thread, so the download helper polls the toast count
 * while idling the main looper.
 */
package com.solverio.client.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A Vimeo page whose second script holds the config. The 720p progressive entry comes first
     * and is the one the test expects to be queued.
     */
    private static final String VIMEO_PAGE = "<script>var a = 1;</script><script>var config = {\"request\":"
            + "{\"files\":{\"progressive\":[{\"quality\":\"720p\",\"url\":\"https://cdn.test/720.mp4\"},"
            + "{\"quality\":\"360p\",\"url\":\"https://cdn.test/360.mp4\"}]}},\"ga_account\":\"UA-1\"};</script>";
    private final File folder = new File(Environment.getExternalStorageDirectory(), "MyDownloadManager");
    /**
     * Built together with the test instance, before the test body creates any files.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private ListView savedFiles(MainActivity activity) {
        return activity.findViewById(R.id.lvMySavedFiles);
    }

    @Test
    public void listsEverySavedFileAndOpensOne() throws Exception {
        new File(folder, "sub").mkdirs();
        new File(folder, "clip.mp4").createNewFile();
        // The file inside a subfolder must appear by name while the subfolder itself must not, so
        // the listing is expected to be recursive and to hold files only.
        new File(folder, "sub/notes.pdf").createNewFile();
        // A fresh activity is needed because the field one was built before these files existed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = savedFiles(activity);
        Set<String> names = new HashSet<>();
        int clip = -1;
        // The list order isn't fixed, so the names go into a set and clip's position is found by
        // name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
            names.add(name);
            clip = name.equals("clip.mp4") ? i : clip;
        }
        assertEquals(new HashSet<>(Arrays.asList("clip.mp4", "notes.pdf")), names);

        shadowOf(list).performItemClick(clip);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open file", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(folder, "clip.mp4")), view.getData());
        assertEquals("video/mp4", view.getType());

        // checkActivities(true) makes starting an unresolvable intent fail, which must produce the
        // no-app toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(list).performItemClick(clip);
        assertEquals("No application to open file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingFolderShowsToastAndEmptyList() {
        // The folder doesn't exist here, so this toast shows and the list is empty.
        assertEquals("No File Downloaded yet", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedFiles(activity).getAdapter().getCount());
    }

    private String download(String link) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        activity.<EditText>findViewById(R.id.etLink).setText(link);
        activity.findViewById(R.id.btnDownload).performClick();
        // Waits up to 400 × 25 ms = 10 s for a new toast. Idling the main looper lets the worker's
        // runOnUiThread post run.
        for (int i = 0; i < 400 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void downloadsVimeoAndYoutubeLinksIntoTheSavedFilesFolder() throws Exception {
        PageServer.serve("/video/42", VIMEO_PAGE);
        PageServer.serve("/watch?v=abcdefghij2", PageServer.youtubePage(
                "itag=18&quality=medium&url=https%3A%2F%2Fcdn.test%2Fyt.mp4"));

        assertEquals("Downloading 42.mp4", download("https://vimeo.com/42"));
        // A youtu.be link counts as YouTube, and the name is the id plus .mp4.
        assertEquals("Downloading abcdefghij2.mp4", download("https://youtu.be/abcdefghij2"));
        assertEquals(2, downloads().getRequestCount());
        assertEquals(Uri.parse("https://cdn.test/720.mp4"), shadowOf(downloads().getRequest(0)).getUri());
        assertEquals(Uri.fromFile(new File(folder, "42.mp4")), shadowOf(downloads().getRequest(0)).getDestination());
        assertEquals(Uri.parse("https://cdn.test/yt.mp4"), shadowOf(downloads().getRequest(1)).getUri());
        assertEquals(Uri.fromFile(new File(folder, "abcdefghij2.mp4")),
                shadowOf(downloads().getRequest(1)).getDestination());
    }

    @Test
    public void refusesEmptyAndOtherLinksAndVideosNotFound() throws Exception {
        PageServer.serve("/watch?v=gone0000001", "<html></html>");
        assertEquals("Please enter a video link", download(""));
        assertEquals("Only YouTube and Vimeo links are supported", download("https://example.com/v/1"));
        // A page with no player config ends in Video not found.
        assertEquals("Video not found", download("https://www.youtube.com/watch?v=gone0000001"));
        // None of the three cases may queue a request.
        assertEquals(0, downloads().getRequestCount());
    }
}
