/*
 * Shows one help-center article in a web view and collects a thumbs-up or thumbs-down vote on it.
 * onCreate only inflates the layout and builds the ArticleRepository. Each onStart rereads the
 * Article from the launching intent, loads its stored content into the web view and records a view
 * metric. The vote handlers, wired from the layout by method name, update the feedback area on the
 * UI thread, then record the metric and send the vote on a new background thread.
 */
package com.teldevo.support.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.widget.DKWebView;

import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.db.ArticleRepository;
import altenor.obfuscated.db.MetricStore;
import altenor.obfuscated.model.Article;
import altenor.obfuscated.request.VoteArticleTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends BaseActivity {

    /**
     * Filled from the "article" intent extra in onStart. If the extra is missing it is null and
     * setupWebView loads nothing.
     */
    private Article article;
    private View voteView;
    private View chatWithUsView;
    private DKWebView articleWebView;
    private TextView noticeTextView;
    private RelativeLayout chatWithUsContainer;
    private LinearLayout praiseContainer;
    private ImageView praiseButton;
    /**
     * Built in onCreate, so it already exists when onStart uses it to fetch content.
     */
    private ArticleRepository articleHelper;

    private void initViews() {
        voteView = findViewById(R.id.dk__faq_vote_view);
        chatWithUsView = findViewById(R.id.dk__faq_chat_with_us);
        articleWebView = (DKWebView) findViewById(R.id.dk__faq_article_web);

        noticeTextView = (TextView) findViewById(R.id.dk__faq_notice_content);
        chatWithUsContainer = (RelativeLayout) findViewById(R.id.dk__faq_chat_with_us_container);
        praiseContainer = (LinearLayout) findViewById(R.id.dk__faq_praise_container);
        praiseButton = (ImageView) findViewById(R.id.dk__article_praise);
    }

    private void setupWebView() {
        articleWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The vote bar is made visible only once the page has finished loading.
                voteView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links in the article open outside the app
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                // Returning true stops the WebView from loading the link itself. If no app can
                // handle the URL, the tap does nothing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Content is looked up by both id and updatedAt. Null or empty content leaves the web view
        // unloaded.
        if (article != null) {
            String content = articleHelper.getArticleContent(article.getId(), article.getUpdatedAt());
            if (!TextUtils.isEmpty(content)) {
                articleWebView.loadContent(content);
            }
        }
    }

    private void loadArticle() {
        Intent data = getIntent();
        // Reread on every onStart from the intent the activity currently holds.
        article = (Article) data.getSerializableExtra("article");
    }

    private void voteDown() {
        // Negative vote: show the apology and the chat area, and hide the praise buttons. The chat
        // button uses INVISIBLE rather than GONE when conversations are off, so its space is kept.
        noticeTextView.setText(R.string.dk__article_sorry_about_not_helped);
        chatWithUsView.setVisibility(CacheManager.getInstance().getBoolean("enable_conversation") ? View.VISIBLE : View.INVISIBLE);
        chatWithUsContainer.setVisibility(View.VISIBLE);
        praiseContainer.setVisibility(View.GONE);

        // The metric and the network vote both run off the UI thread in one try block. If tracking
        // throws, the vote is not sent, and any failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MetricStore.getInstance().record(new JSONObject().put("name", "user.clicked.vote").put("id", article.getId()).put("vote", "down"));
                    new VoteArticleTask(article.getId(), false).sendVote();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void voteUp() {
        // Disabling the button first means further taps on it do nothing while the vote is sent.
        // Its container is then hidden with INVISIBLE, keeping the layout space.
        praiseButton.setClickable(false);
        praiseContainer.setVisibility(View.INVISIBLE);
        noticeTextView.setText(R.string.dk__article_thanks_for_feedback);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MetricStore.getInstance().record(new JSONObject().put("name", "user.clicked.vote").put("id", article.getId()).put("vote", "up"));
                    new VoteArticleTask(article.getId(), true).sendVote();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected boolean isChatEnabled() {
        // Same setting that decides whether the chat button appears after a down vote.
        return CacheManager.getInstance().getBoolean("enable_conversation");
    }

    @Override
    protected boolean isSubmitTicketEnabled() {
        return false;
    }

    @SuppressWarnings("unused")
    public void chatWithUs(View view) {
        try {
            // Called from the layout by name, hence the unused suppression. A failed metric build
            // is printed and the conversation still opens.
            MetricStore.getInstance().record(new JSONObject().put("name", "user.clicked.start_new_chat"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startChat();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dk__activity_article);
        initToolbar();

        initViews();
        articleHelper = new ArticleRepository(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        loadArticle();
        // Must follow loadArticle, because setupWebView reads the article field.
        setupWebView();

        try {
            // Recorded on every onStart, so returning to this screen counts as another view. With
            // no article there is nothing viewed to record.
            if (article != null) {
                MetricStore.getInstance().record(new JSONObject().put("name", "user.viewed.article").put("id", article.getId()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void voteDown(View view) {
        // Layout click entry points that delegate to the private vote methods.
        voteDown();
    }

    @SuppressWarnings("unused")
    public void voteUp(View view) {
        voteUp();
    }

}
