/*
 * Robolectric tests that drive the help centre end to end through a SupportHost, which supplies
 * the game activity, the application and a server object whose recorded devices, FAQ downloads,
 * votes and metrics the tests read back. Each test gets a new host in setUp, acts through the
 * public Support calls or by clicking views, and asserts on view visibility, on the server's
 * records and on the CacheManager and MetricStore singletons. The helpers are layered: openHome
 * starts the FAQ home and waits for loading to end, rows lays out the list so its rows can be
 * read, tapRow builds on rows, and openFirstArticle builds on tapRow.
 */
package com.teldevo.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.teldevo.support.activity.ArticleActivity;
import com.teldevo.support.activity.HomeActivity;
import com.teldevo.support.activity.TicketActivity;

import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.db.MetricStore;
import altenor.obfuscated.model.Metric;
import altenor.obfuscated.request.MetricsUploadTask;
import altenor.obfuscated.util.ClientInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

/** The help centre: device sync, the FAQ home and its search, articles and votes, metrics, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class SupportFaqTest {
    /**
     * Created anew before every test and stopped after it; every test reaches the game, the app,
     * the server records and the waits only through this field.
     */
    private SupportHost host;

    @Before
    public void setUp() throws Exception {
        host = new SupportHost();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed or not, so a failing test still stops its host.
        host.stop();
    }

    /** Opens the help centre from the game and waits until it shows the FAQ (or can't). */
    private HomeActivity openHome(boolean enableConversation) throws Exception {
        Support.startFAQs(host.game, enableConversation);
        final HomeActivity home = host.next(HomeActivity.class);
        // The loading container goes away both when the FAQ appears and when the refresh prompt
        // appears, so callers must check which of the two they got; the offline test relies on
        // getting the prompt.
        host.until("the FAQ or the refresh prompt", () -> !visible(home, R.id.dk__home_loading_container));
        return home;
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as not visible; an id missing from the
     * layout makes findViewById return null and this throws.
     */
    private static boolean visible(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static RecyclerView faqList(HomeActivity home) {
        return home.findViewById(R.id.dk__home_faq_list);
    }

    private static List<String> rows(HomeActivity home) {
        RecyclerView list = faqList(home);
        // Measuring and laying out at a fixed 480 by 2000 size makes the RecyclerView bind its
        // view holders, so findViewHolderForAdapterPosition returns a holder for each position
        // read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.dk__category_name);
            // A row without a category name view is taken to be an article row; the two-space
            // prefix lets the asserts tell articles from categories.
            rows.add(name != null ? name.getText().toString() : "  " + ((TextView) row.findViewById(R.id.dk__article_title)).getText());
        }
        return rows;
    }

    /**
     * An id of 0 clicks the whole row, any other id clicks that child view of the row.
     */
    private static void tapRow(HomeActivity home, int position, int id) {
        // Called only for its layout side effect, so that the holder at the position exists before
        // it is clicked.
        rows(home);
        View row = faqList(home).findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    private ArticleActivity openFirstArticle(HomeActivity home) {
        // Position 0 is the first category; expanding it puts its first article at position 1, as
        // the home test's expanded list shows.
        tapRow(home, 0, 0);
        tapRow(home, 1, R.id.dk__article_title);
        ArticleActivity article = host.next(ArticleActivity.class);
        // the WebView tells when the page has loaded
        WebView web = article.findViewById(R.id.dk__faq_article_web);
        // The shadow WebView renders nothing, so the client's onPageFinished is called by hand;
        // the vote view stays GONE until this call.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        return article;
    }

    private static String noticeOf(ArticleActivity article) {
        return ((TextView) article.findViewById(R.id.dk__faq_notice_content)).getText().toString();
    }

    /**
     * optString gives an empty string for a metric without a name, so such a metric adds ""
     * instead of throwing.
     */
    private static List<String> metricNames(List<JSONObject> metrics) {
        List<String> names = new ArrayList<>();
        for (JSONObject metric : metrics) {
            names.add(metric.optString("name"));
        }
        return names;
    }

    /**
     * Reads the metrics still waiting in the store, i.e. those not yet uploaded, parsing each
     * stored JSON string.
     */
    private static List<String> storedMetricNames() throws Exception {
        List<JSONObject> metrics = new ArrayList<>();
        for (Metric metric : MetricStore.getInstance().getAll()) {
            metrics.add(new JSONObject(metric.getJson()));
        }
        return metricNames(metrics);
    }

    @Test
    public void loginAndPropertiesReachTheServerWhoseAnswerIsKept() throws Exception {
        Support.login("u-42", "Alice", "alice@example.com");
        Support.Properties properties = new Support.Properties();
        properties.put("level", 7);
        Support.setProperties(properties);

        String uuid = ClientInfo.getDeviceId();
        final CacheManager cache = CacheManager.getInstance();
        // Waits for both directions: the server holds the device with its properties, and the
        // client has cached the avatar URL from the server's answer, so the cache asserts below do
        // not run before that answer is stored.
        host.until("the device sync", () -> host.server.device(uuid) != null && host.server.device(uuid).has("properties")
                && cache.getString("app_avatar_url") != null);
        JSONObject device = host.server.device(uuid);
        assertEquals("u-42", device.getString("user_id"));
        assertEquals("Alice", device.getString("name"));
        assertEquals("alice@example.com", device.getString("email"));
        assertEquals(7, device.getJSONObject("properties").getInt("level"));
        // These three cache entries come from the server's answer to the sync, not from anything
        // the test set.
        assertTrue(cache.getBoolean("faq_need_update"));
        assertTrue(cache.getString("faq_css_url").endsWith("/faq.css"));
        assertTrue(cache.getString("app_avatar_url").endsWith("/avatar.png"));
    }

    @Test
    public void aSpanishDeviceSendsItsLanguageCode() throws Exception {
        // The default locale is JVM-wide, so it is saved here and restored in finally to keep it
        // from leaking into later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            // A null email is accepted by login.
            Support.login("u-5", "Ana", null);
            String uuid = ClientInfo.getDeviceId();
            host.until("the device sync", () -> host.server.device(uuid).has("user_id"));
            // Sent as Locale.toString gives it, language and country joined by an underscore: es
            // plus ES gives "es_ES".
            assertEquals("es_ES", host.server.device(uuid).getString("language"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void homeShowsTheDownloadedCategoriesAndATapOpensAndClosesOne() throws Exception {
        HomeActivity home = openHome(false);

        // Opening the home for the first time downloads the FAQ once.
        assertEquals(1, host.server.faqDownloads());
        assertEquals(List.of("Account", "Payment"), rows(home));
        // Tapping a category toggles it: the first tap inserts its articles right after it, the
        // second removes them.
        tapRow(home, 0, 0);
        assertEquals(List.of("Account", "  How do I keep my game data when I change phones?",
                "  I forgot my inherit code password", "Payment"), rows(home));
        tapRow(home, 0, 0);
        assertEquals(List.of("Account", "Payment"), rows(home));
    }

    @Test
    public void searchFindsArticlesAsYouTypeAndClearBringsBackTheCategories() throws Exception {
        final HomeActivity home = openHome(false);
        EditText input = home.findViewById(R.id.dk__home_search_input);

        input.setText("phone");
        host.until("the result", () -> rows(home).equals(List.of("  How do I keep my game data when I change phones?")));
        assertTrue(visible(home, R.id.dk__home_search_clear));
        // "receipt" does not occur in the title it finds, so the search matches more than article
        // titles.
        input.setText("receipt");
        host.until("the result", () -> rows(home).equals(List.of("  I paid but did not receive my items")));
        input.setText("h1");
        // A query that matches nothing hides the list entirely (GONE) and shows the no-result
        // container.
        host.until("no result", () -> visible(home, R.id.dk__home_search_no_result_container));
        assertEquals(View.GONE, faqList(home).getVisibility());

        // Clearing restores the categories and hides both the no-result container and the clear
        // button itself.
        home.findViewById(R.id.dk__home_search_clear).performClick();
        assertEquals(List.of("Account", "Payment"), rows(home));
        assertEquals(View.GONE, home.findViewById(R.id.dk__home_search_no_result_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.dk__home_search_clear).getVisibility());
    }

    @Test
    public void theListShowsOneSearchAtATimeAndASearchPendingAtAClearIsDropped() throws Exception {
        final HomeActivity home = openHome(false);
        EditText input = home.findViewById(R.id.dk__home_search_input);
        input.setText("receipt");
        host.until("the result", () -> rows(home).equals(List.of("  I paid but did not receive my items")));
        // the next search's delay ends and the list draws a frame before the screen's queued work
        input.setText("inherit");
        // A one-second shadow-clock step was enough to end the search delay here; the assert below
        // checks that the list still shows the previous result at this point and that the new one
        // appears only later, whole.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertEquals(List.of("  I paid but did not receive my items"), rows(home));
        host.until("the result", () -> rows(home).equals(List.of("  How do I keep my game data when I change phones?",
                "  I forgot my inherit code password")));

        // Typing and clearing at once leaves a search pending at the clear.
        input.setText("phone");
        home.findViewById(R.id.dk__home_search_clear).performClick();
        final long end = SystemClock.uptimeMillis() + 2000;
        // Waiting two seconds of uptime, twice the step that ended the delay above, gives any
        // pending search time to fire before the list is checked.
        host.until("the search delay", () -> SystemClock.uptimeMillis() > end);
        assertEquals(List.of("Account", "Payment"), rows(home));
        assertEquals(View.GONE, home.findViewById(R.id.dk__home_search_no_result_container).getVisibility());
    }

    @Test
    public void anArticleScreenWithoutItsArticleOpensEmptyAndALinkNoAppOpensDoesNothing() throws Exception {
        // Built with an Intent that carries no article, so the WebView is never given any data.
        ArticleActivity empty = Robolectric.buildActivity(ArticleActivity.class, new Intent(host.app, ArticleActivity.class)).setup().get();
        assertNull(shadowOf((WebView) empty.findViewById(R.id.dk__faq_article_web)).getLastLoadDataWithBaseURL());

        ArticleActivity article = openFirstArticle(openHome(false));
        WebView web = article.findViewById(R.id.dk__faq_article_web);
        // With activity checking on, starting an activity that nothing resolves is not recorded as
        // started, so the market link has no app to open.
        shadowOf(host.app).checkActivities(true);
        // The client reports the link as handled even though nothing opens, and the article screen
        // stays open.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertFalse(article.isFinishing());
    }

    @Test
    public void anArticleShowsItsStoredContentAndAVoteUpThanksAndReachesTheServer() throws Exception {
        HomeActivity home = openHome(false);
        tapRow(home, 0, 0);
        tapRow(home, 1, R.id.dk__article_title);
        ArticleActivity article = host.next(ArticleActivity.class);
        WebView web = article.findViewById(R.id.dk__faq_article_web);
        // The article is loaded as data with a base URL rather than fetched, so its stored body
        // and the cached CSS URL can be read from the last load.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("create an inherit code"));
        assertTrue(page.data.contains(CacheManager.getInstance().getString("faq_css_url")));
        assertEquals(View.GONE, article.findViewById(R.id.dk__faq_vote_view).getVisibility());

        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertTrue(visible(article, R.id.dk__faq_vote_view));
        article.findViewById(R.id.dk__article_praise).performClick();
        assertEquals(article.getString(R.string.dk__article_thanks_for_feedback), noticeOf(article));
        // After a vote the praise buttons become INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, article.findViewById(R.id.dk__faq_praise_container).getVisibility());
        // votes returns the counts for an article id as up votes at index 0 and down votes at
        // index 1; "101" is the first article of the first category.
        host.until("the vote", () -> host.server.votes("101")[0] == 1);
        assertEquals(0, host.server.votes("101")[1]);
    }

    @Test
    public void chatIsOfferedOnlyWhenConversationIsEnabled() throws Exception {
        // Both settings run in one test against the same server, so down votes on article 101 add
        // up: one after the first pass, two after the second.
        for (final boolean enabled : new boolean[]{false, true}) {
            final HomeActivity home = openHome(enabled);
            Toolbar toolbar = home.findViewById(R.id.dk__home_toolbar);
            assertEquals(enabled, toolbar.getMenu().findItem(R.id.dk__action_home_chat).isVisible());
            ((EditText) home.findViewById(R.id.dk__home_search_input)).setText("xyzzy");
            host.until("no result", () -> visible(home, R.id.dk__home_search_no_result_container));
            // Without conversation the chat entry is INVISIBLE, not GONE.
            assertEquals(enabled ? View.VISIBLE : View.INVISIBLE, home.findViewById(R.id.dk__home_chat_with_us).getVisibility());

            home.findViewById(R.id.dk__home_search_clear).performClick();
            ArticleActivity article = openFirstArticle(home);
            ((ViewGroup) article.findViewById(R.id.dk__faq_praise_container)).getChildAt(1).performClick();
            assertEquals(article.getString(R.string.dk__article_sorry_about_not_helped), noticeOf(article));
            assertTrue(visible(article, R.id.dk__faq_chat_with_us_container));
            assertEquals(enabled ? View.VISIBLE : View.INVISIBLE, article.findViewById(R.id.dk__faq_chat_with_us).getVisibility());
            final int downVotes = enabled ? 2 : 1;
            host.until("the vote", () -> host.server.votes("101")[1] == downVotes);
            if (enabled) {
                // Both chat entries, from the article and from the home, open the ticket screen.
                article.findViewById(R.id.dk__faq_chat_with_us).performClick();
                host.next(TicketActivity.class);
                home.findViewById(R.id.dk__home_chat_with_us).performClick();
                host.next(TicketActivity.class);
            }
        }
    }

    @Test
    public void theFaqIsDownloadedAgainOnlyForANewVersion() throws Exception {
        openHome(false);
        assertEquals(1, host.server.faqDownloads());
        // A restart without a newer FAQ reuses the stored one, so the download count stays at 1.
        host.restart();
        HomeActivity home = openHome(false);
        assertEquals(List.of("Account", "Payment"), rows(home));
        assertEquals(1, host.server.faqDownloads());

        // Publishing a new FAQ makes the next start download it again, giving 2.
        host.server.publishFaq();
        host.restart();
        home = openHome(false);
        assertEquals(List.of("Account", "Payment"), rows(home));
        assertEquals(2, host.server.faqDownloads());
    }

    @Test
    public void offlineTheHomeShowsTheCachedFaqOrOffersRefresh() throws Exception {
        host.setOnline(false);
        final HomeActivity home = openHome(false);
        // Offline with nothing cached, the home shows the refresh prompt and keeps the FAQ
        // container GONE.
        assertTrue(visible(home, R.id.dk__home_refresh_container));
        assertEquals(View.GONE, home.findViewById(R.id.dk__home_faq_container).getVisibility());

        host.setOnline(true);
        ((ViewGroup) home.findViewById(R.id.dk__home_refresh_container)).getChildAt(1).performClick();
        host.until("the FAQ", () -> visible(home, R.id.dk__home_faq_container));
        assertEquals(List.of("Account", "Payment"), rows(home));

        host.setOnline(false);
        // Once a FAQ is cached, an offline restart shows it instead of the refresh prompt.
        host.restart();
        HomeActivity offline = openHome(false);
        assertTrue(visible(offline, R.id.dk__home_faq_container));
        assertEquals(List.of("Account", "Payment"), rows(offline));
        host.setOnline(true);
    }

    @Test
    public void screenMetricsAndTheCrashOfAResumedScreenReachTheServerOnTheNextStart() throws Exception {
        // The default uncaught-exception handler is JVM-wide, so it is saved and restored in
        // finally.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> gameSaw = new ArrayList<>();
        // Set before the help centre starts, this plays the game's own handler; the asserts show
        // the help centre's handler passes crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> gameSaw.add(throwable));
        try {
            ArticleActivity article = openFirstArticle(openHome(false));
            RuntimeException crash = new IllegalStateException("boom");
            // Calling the current default handler directly simulates an uncaught crash while the
            // article screen is resumed.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The game's handler still receives the very same throwable.
            assertEquals(List.of(crash), gameSaw);
            assertTrue(storedMetricNames().containsAll(List.of("user.viewed.article", "sdk.crash")));

            host.restart();
            // On the next start the stored metrics are uploaded and the store empties.
            host.until("the upload", () -> MetricStore.getInstance().getAll().isEmpty());
            List<JSONObject> sent = host.server.metrics();
            assertTrue(metricNames(sent).containsAll(List.of("user.viewed.article", "sdk.crash")));
            // The crash metric carries the stack, which contains the exception's message.
            assertTrue(sent.get(metricNames(sent).indexOf("sdk.crash")).getString("stack").contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void metricsStayUntilAnUploadSucceeds() throws Exception {
        openFirstArticle(openHome(false));
        host.setOnline(false);
        // upload is called directly and the asserts follow at once; offline it leaves the stored
        // metrics in place and the server gets none.
        new MetricsUploadTask().upload();
        assertTrue(storedMetricNames().contains("user.viewed.article"));
        assertTrue(host.server.metrics().isEmpty());
        host.setOnline(true);
        // Online, the same call empties the store and the server now holds the metrics.
        new MetricsUploadTask().upload();
        assertTrue(storedMetricNames().isEmpty());
        assertTrue(metricNames(host.server.metrics()).contains("user.viewed.article"));
    }
}
