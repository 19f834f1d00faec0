package app.app.messaging;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTypeClassifierTest {

    /** A chat attachment's kind comes from its file name's last extension, in any case; anything else is "". */
    @Test
    public void attachmentKindFollowsTheLastExtension() {
        assertEquals("Video", FileTypeClassifier.classify("/sdcard/x.y/Clip.MP4"));
        assertEquals("Files", FileTypeClassifier.classify("report.final.pdf"));
        assertEquals("Image", FileTypeClassifier.classify("http://host/a/b/photo.JPeG"));
        assertEquals("", FileTypeClassifier.classify("/dir.with.dots/noextension"));
        assertEquals("", FileTypeClassifier.classify("song.mp3"));
        assertEquals("", FileTypeClassifier.classify(null));
    }
}
