/*
 * Runs both download calls of HttpResponseApi and records every callback. answers collects success
 * and failure payloads in the order they arrive, and percents collects progress values. both()
 * starts downloadFile and waits for its answer before starting downloadAndSaveFile, so index 0 of
 * answers always belongs to the first call and index 1 to the second. Each test then checks where
 * the file landed, or that nothing was kept.
 */
package com.sydelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydelix.sajiao.http.HttpResponseApi;
import com.sydelix.sajiao.http.HttpResponseInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class DownloadTest extends ClipCase {
    final List<Object> answers = new ArrayList<>();
    final List<Integer> percents = new ArrayList<>();
    final HttpResponseInterface res = new HttpResponseInterface() {
        public void onsuccess(Object obj) { answers.add(obj); }
        public void onfailed(Object obj) { answers.add(obj); }
        public void onPro(int value) { percents.add(value); }
    };

    private void both() {
        HttpResponseApi.downloadFile(res, "http://file.bmob.cn/m/a.mp3", "a.mp3");
        // If the second call started before this wait, its callbacks could interleave with the
        // first call's, and answers.get(0) would no longer be the downloadFile result.
        idleUntil(() -> answers.size() == 1);
        HttpResponseApi.downloadAndSaveFile(res, "http://file.bmob.cn/m/a.mp3", "a.mp3");
        idleUntil(() -> answers.size() == 2);
    }

    @Test
    public void downloadsLandInSajiaoAndShengyingWithPercent() throws Exception {
        serve(CLIP);
        both();
        // Given the name "a.mp3", downloadFile reports sajiao/a without the extension, while
        // downloadAndSaveFile keeps the full name under shengying.
        assertEquals(stored("sajiao/a").getAbsolutePath(), answers.get(0));
        assertEquals(stored("shengying/a.mp3").getAbsolutePath(), answers.get(1));
        assertArrayEquals(CLIP, Files.readAllBytes(stored("shengying/a.mp3").toPath()));
        // Progress must end at exactly 100 and start below it, so the 5000-byte body has to
        // produce at least two onPro calls.
        assertEquals(100, (int) percents.get(percents.size() - 1));
        assertTrue(percents.get(0) < 100);
    }

    @Test
    public void aFailedDownloadReachesOnfailedAndKeepsNoFile() throws Exception {
        // When serve is given null, both calls must end in onfailed with a Throwable, and neither
        // target path may exist afterwards.
        serve(null);
        both();
        assertTrue(answers.get(0) instanceof Throwable);
        assertTrue(answers.get(1) instanceof Throwable);
        assertFalse(stored("sajiao/a").exists());
        assertFalse(stored("shengying/a.mp3").exists());
    }
}
