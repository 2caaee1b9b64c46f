/*
 * Checks NoticeApi against the test server. The notice list comes in pages of ten. A refusal or an
 * unknown notice id reaches the listener's error with the server's message, and an answer that
 * cannot be read reaches error with a parse-failure prefix.
 */
package com.tellerel.sdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellerel.sdk2.beans.NoticeBean;
import com.tellerel.sdk2.beans.NoticeInfoBean;
import com.tellerel.sdk2.init.KyzhLib;

import org.junit.Test;

public class NoticeApiTest extends SdkTestBase {

    @Test
    public void noticeListComesInPagesOfTen() throws Exception {
        // Twelve notices fill the first page with 10 and leave the last 2, n11 and n12, for page
        // 2, so index 1 of the second page is n12.
        for (int i = 1; i <= 12; i++) {
            server.addNotice("n" + i, "标题" + i, "内容" + i);
        }
        NoticeBean first = awaitAnswer(load(1)).value;
        NoticeBean second = awaitAnswer(load(2)).value;

        assertEquals(10, first.getData().size());
        assertEquals("标题1", first.getData().get(0).getTitle());
        assertEquals(2, second.getData().size());
        assertEquals("n12", second.getData().get(1).getId());
    }

    @Test
    public void noticeListRefusalReachesError() throws Exception {
        // Re-initialising with an app id that setup never registered makes the server refuse the
        // request, and its message reaches error unchanged.
        KyzhLib.init(org.robolectric.RuntimeEnvironment.getApplication(), "no-such-app", "key1");

        assertEquals("应用不存在", awaitAnswer(load(1)).error);
    }

    @Test
    public void oneNoticeHasItsContentAndAnUnknownIdGivesTheServerMessage() throws Exception {
        server.addNotice("n7", "维护公告", "今晚维护");
        Answer<NoticeInfoBean.Data> found = new Answer<>();
        Answer<NoticeInfoBean.Data> missing = new Answer<>();
        NoticeApi.loadNoticeInfo("n7", found);
        NoticeApi.loadNoticeInfo("n8", missing);

        assertEquals("今晚维护", awaitAnswer(found).value.getContent());
        assertEquals("维护公告", found.value.getTitle());
        assertEquals("公告不存在", awaitAnswer(missing).error);
    }

    @Test
    public void anUnreadableAnswerReachesErrorAsParseFailure() throws Exception {
        // With the server stopped, the request gets no readable answer, and the test expects error
        // to begin with the parse-failure prefix.
        server.stop();

        assertTrue(awaitAnswer(load(1)).error.startsWith("解析异常: "));
    }

    /**
     * Starts one page request and returns its Answer before the result arrives, so awaitAnswer can
     * run the main looper until it is done.
     */
    private static Answer<NoticeBean> load(int page) {
        Answer<NoticeBean> answer = new Answer<>();
        NoticeApi.loadNotice(page, answer);
        return answer;
    }
}
