/*
 * Drives the notice and knowledge-base screens end to end through the logged-in tab host and
 * checks what they show against the test server's store. Each test starts from login(), reaches a
 * screen by clicking, and picks up the screen that was started with next(). Because loading is
 * asynchronous, every check that depends on a server reply is wrapped in waitFor. Reads are also
 * verified on the server side, through server.store().
 */
package com.telvolia.ylcrmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;

import com.telvolia.ylcrmapp.ui.KB_ArticleActivity;
import com.telvolia.ylcrmapp.ui.KB_ArticleDetailActivity;
import com.telvolia.ylcrmapp.ui.KB_CataLogsActivity;
import com.telvolia.ylcrmapp.ui.MainTabActivity;
import com.telvolia.ylcrmapp.ui.NT_NoticeDetailBaseHttpActivity;
import com.telvolia.ylpmapp.R;

import java.util.Arrays;

import org.junit.Test;

/** Notices and the knowledge base. */
public class NoticeKbTest extends AppTest {
    @Test
    public void noticesShowTheTopImageAndOpeningAnUnreadOneMarksItRead() {
        MainTabActivity tabs = login();
        // The home tab's banner starts at two unread notices. Opening one should bring it to one,
        // which the end of this test checks.
        waitFor("unread count", () -> "您有2条通知未读！".equals(text(tab(tabs, "tab0"), R.id.noticeMsg)));
        click(tabs, R.id.btnNotice);
        Activity notices = tab(tabs, "tab5");
        waitFor("notice list", () -> rowTexts(notices, R.id.lv_notice).size() == 3);
        assertEquals(Arrays.asList(Arrays.asList("春季新品上市"), Arrays.asList("门店积分规则调整"), Arrays.asList("年终盘点通知")),
                rowTexts(notices, R.id.lv_notice));
        // The top image loads on its own, so the test only waits for a drawable to be set and
        // never checks its content.
        waitFor("top image", () -> ((ImageView) notices.findViewById(R.id.topIV)).getDrawable() != null);

        // Row 2 is the third notice, which matches store index 2 checked below; list order and
        // store order agree here.
        clickRow(notices, R.id.lv_notice, 2);
        NT_NoticeDetailBaseHttpActivity detail = next(NT_NoticeDetailBaseHttpActivity.class);
        assertEquals("年终盘点通知", text(detail, R.id.txt_topic));
        WebView body = detail.findViewById(R.id.detail_webView);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("库存盘点"));
        // Marking as read is a server call, so the test polls until ReadBy gains one entry rather
        // than asserting at once.
        waitFor("read mark", () -> server.store().notices.get(2).getAsJsonArray("ReadBy").size() == 1);

        // Going back restarts the tab host. The new instance is fetched with next() and its banner
        // is read again: 2 unread minus the one just opened gives 1.
        notices.onBackPressed();
        MainTabActivity home = next(MainTabActivity.class);
        waitFor("unread count", () -> "您有1条通知未读！".equals(text(tab(home, "tab0"), R.id.noticeMsg)));
    }

    /**
     * Shared path into a catalogue: login, the tab3 screen, the catalogue list (checked for its
     * two titles and their images), then the row at position, whose article screen is returned.
     */
    private KB_ArticleActivity catalogue(int position) {
        MainTabActivity tabs = login();
        click(tabs, R.id.btnReciprocal);
        click(tab(tabs, "tab3"), R.id.kbcatalogBtn);
        KB_CataLogsActivity catalogs = next(KB_CataLogsActivity.class);
        waitFor("catalogues", () -> rowTexts(catalogs, R.id.catalog_list).size() == 2);
        assertEquals(Arrays.asList(Arrays.asList("喂养知识"), Arrays.asList("产品介绍")), rowTexts(catalogs, R.id.catalog_list));
        waitFor("catalogue images", () -> rows(catalogs, R.id.catalog_list).stream()
                .allMatch(r -> ((ImageView) r.findViewById(R.id.catalog_image)).getDrawable() != null));
        clickRow(catalogs, R.id.catalog_list, position);
        return next(KB_ArticleActivity.class);
    }

    @Test
    public void browseACatalogueAndReadAnArticleWhoseReadIsCounted() {
        KB_ArticleActivity articles = catalogue(0);
        waitFor("articles", () -> rowTexts(articles, R.id.atricle_list).size() == 2);
        assertEquals(Arrays.asList(Arrays.asList("新生儿每日喂奶量"), Arrays.asList("如何正确冲调奶粉")), rowTexts(articles, R.id.atricle_list));
        clickRow(articles, R.id.atricle_list, 1);
        KB_ArticleDetailActivity detail = next(KB_ArticleDetailActivity.class);
        assertEquals("如何正确冲调奶粉", text(detail, R.id.txt_topic));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.detail_webView)).getLastLoadDataWithBaseURL().data.contains("先加水后加奶粉"));
        // Row 1 of the article list is store article 1; its ReadCount goes from 0 to 1 only after
        // the detail screen reports the read.
        waitFor("read count", () -> server.store().kbArticles.get(1).get("ReadCount").getAsInt() == 1);
    }

    @Test
    public void searchArticlesByKeyword() {
        KB_ArticleActivity articles = catalogue(0);
        waitFor("articles", () -> rowTexts(articles, R.id.atricle_list).size() == 2);
        type(articles, R.id.et_keyword, "水温");
        click(articles, R.id.bt_search);
        // The keyword matches only the second article, so the list shrinks from 2 rows to 1.
        waitFor("search result", () -> rowTexts(articles, R.id.atricle_list).size() == 1);
        assertEquals(Arrays.asList("如何正确冲调奶粉"), rowTexts(articles, R.id.atricle_list).get(0));
        type(articles, R.id.et_keyword, "没有这个词");
        click(articles, R.id.bt_search);
        // A search with no match is treated as an empty reply. The test waits until dialog 2 is
        // gone and then expects the previous single result to remain instead of an empty list.
        waitFor("the empty reply", () -> shadowOf(articles).getDialogById(2) == null);
        assertEquals(1, rowTexts(articles, R.id.atricle_list).size());
    }
}
