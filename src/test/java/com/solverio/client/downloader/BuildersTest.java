/*
 * Robolectric tests that drive YoutubeBuilder against pages served locally by PageServer. They
 * cover stream selection and URL decoding, signature handling, pages without a player config, and
 * video-id extraction.
 */
package com.solverio.client.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildersTest {

    @Test
    public void youtubeTakesTheFirstMediumUrlDecoded() throws Exception {
        PageServer.serve("/watch?v=abcdefghij1", PageServer.youtubePage(
                "itag=36&quality=small&url=https%3A%2F%2Fcdn.test%2Fsmall,"
                + "itag=18&quality=medium&url=https%3A%2F%2Fcdn.test%2Fplay%3Fid%3D7,"
                + "itag=22&quality=medium&url=https%3A%2F%2Fcdn.test%2Fother"));
        YoutubeBuilder builder = new YoutubeBuilder("https://www.youtube.com/watch?v=abcdefghij1");
        builder.process();
        assertEquals("https://cdn.test/play?id=7", builder.getFile().getUrl());
        // The expected name is everything after the link's last slash plus .mp4, query included.
        assertEquals("watch?v=abcdefghij1.mp4", builder.getFile().getName());
    }

    @Test
    public void youtubeSignaturesMissingConfigAndVideoIds() throws Exception {
        // decryptionCode is never set, so Rhino finds no decrypt function and the signature is empty.
        PageServer.serve("/watch?v=signed00001", PageServer.youtubePage(
                "itag=18&quality=medium&s=ABC&url=https%3A%2F%2Fcdn.test%2Fs"));
        YoutubeBuilder builder = new YoutubeBuilder("https://www.youtube.com/watch?v=signed00001");
        builder.process();
        // When s is present, &signature= is still appended even though the decrypted value is
        // empty.
        assertEquals("https://cdn.test/s&signature=", builder.getFile().getUrl());

        PageServer.serve("/watch?v=noconfig001", "<html><body>unavailable</body></html>");
        builder = new YoutubeBuilder("https://www.youtube.com/watch?v=noconfig001");
        builder.process();
        // A page without ytplayer.config yields a null URL but still gets a name.
        assertNull(builder.getFile().getUrl());
        assertEquals("watch?v=noconfig001.mp4", builder.getFile().getName());

        assertEquals("abcdefghij1", builder.getVideoId("https://www.youtube.com/watch?v=abcdefghij1&t=3"));
        assertEquals("abcdefghij1", builder.getVideoId("https://youtu.be/abcdefghij1"));
        // A non-YouTube link gives an empty id.
        assertEquals("", builder.getVideoId("https://vimeo.com/42"));
    }
}
