/*
 * Home screen of the support flow. It lists FAQ categories, lets the user search articles, and
 * offers a chat button when conversations are enabled in the cache. On each resume the search box
 * is cleared and loadFaq runs a background task that may sync the device and download FAQ data,
 * depending on cache flags. The task switches among three panes: loading, FAQ content and a
 * refresh prompt. Typing in the search box hands a search to the debouncer, which ends with either
 * results or a no-result pane, and emptying the box returns to the categories.
 */
package com.teldevo.support.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldevo.support.R;

import altenor.obfuscated.adapter.HomeCategoryAdapter;
import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.db.MetricStore;
import altenor.obfuscated.input.SearchKeyListener;
import altenor.obfuscated.request.DeviceSyncTask;
import altenor.obfuscated.request.FaqDownloadTask;
import altenor.obfuscated.util.Debouncer;
import altenor.obfuscated.util.KeyboardUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    /**
     * The three panes faqContainer, loadingContainer and refreshContainer are shown one at a time
     * by showFaqContent, showLoading and showRefreshPrompt.
     */
    private View faqContainer;
    private View loadingContainer;
    private View refreshContainer;
    private EditText searchInput;
    private View searchClearButton;
    private RecyclerView faqList;
    private HomeCategoryAdapter faqAdapter;
    private View chatWithUsButton;
    private View noResultContainer;
    /**
     * Created in onCreate after the views, and receives each search runnable from the text
     * watcher.
     */
    private Debouncer backgroundExecutor;

    private void initViews() {
        faqContainer = findViewById(R.id.dk__home_faq_container);
        loadingContainer = findViewById(R.id.dk__home_loading_container);
        refreshContainer = findViewById(R.id.dk__home_refresh_container);
        searchInput = (EditText) findViewById(R.id.dk__home_search_input);
        searchClearButton = findViewById(R.id.dk__home_search_clear);
        noResultContainer = findViewById(R.id.dk__home_search_no_result_container);
        // initSearch uses searchInput and searchClearButton directly, so this call must stay after
        // they are looked up.
        initSearch();
        faqList = (RecyclerView) findViewById(R.id.dk__home_faq_list);
        faqAdapter = new HomeCategoryAdapter(this);
        faqList.setAdapter(faqAdapter);
        faqList.setLayoutManager(new LinearLayoutManager(this));
        // Touching the list hides the keyboard; returning false leaves the touch to the list, so
        // scrolling and taps still work.
        faqList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtil.hideKeyboard(HomeActivity.this);
                return false;
            }
        });
        chatWithUsButton = findViewById(R.id.dk__home_chat_with_us);
    }

    private void initSearch() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even spaces, starts a search. An empty box goes back to the
                // category list at once, without the debouncer.
                if (searchInput.getText().length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                    // The query is captured now so that the delayed run can check whether the box
                    // still holds it.
                    final String query = searchInput.getText().toString();
                    backgroundExecutor.debounce(new Runnable() {
                        @Override
                        public void run() {
                            // The search, its adapter notification and the visibility changes are
                            // posted to the UI thread, since the debounced work is not assumed to
                            // run there. A search whose text the box no longer holds, as after a
                            // clear, is dropped.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!query.equals(searchInput.getText().toString())) {
                                        return;
                                    }
                                    faqAdapter.searchArticles(query);
                                    faqAdapter.notifyDataSetChanged();
                                    // Zero matches hide the list and show the no-result pane; one
                                    // or more matches do the reverse.
                                    if (faqAdapter.getItemCount() > 0) {
                                        faqList.setVisibility(View.VISIBLE);
                                        noResultContainer.setVisibility(View.GONE);
                                    } else {
                                        faqList.setVisibility(View.GONE);
                                        noResultContainer.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    });

                } else {
                    // This branch also runs when onClearClicked or onResume empties the box.
                    faqAdapter.loadCategories();
                    faqList.setVisibility(View.VISIBLE);
                    searchClearButton.setVisibility(View.GONE);
                    noResultContainer.setVisibility(View.GONE);
                }
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        // Recorded only when focus is gained, not when it is lost.
                        MetricStore.getInstance().record(new JSONObject().put("name", "user.clicked.search"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action only hides the keyboard. Returning true consumes it, because
                // the search already runs as the user types.
                KeyboardUtil.hideKeyboard(HomeActivity.this, searchInput);
                return true;
            }
        });

        searchInput.setOnKeyListener(new SearchKeyListener(this));
    }

    /**
     * Emptying the text fires the watcher's empty branch, which already hides the clear button and
     * the no-result pane.
     */
    public void onClearClicked(View view) {
        searchInput.setText("");
        KeyboardUtil.hideKeyboard(this, searchInput);
        // Clear the edit text focus to collapse the cursor.
        searchInput.clearFocus();
        faqAdapter.loadCategories();
    }

    /**
     * If faq_need_update is set, the FAQ is downloaded at once and that result is returned.
     * Otherwise, when start_with_reloading is set, a device sync runs first and a failed sync
     * returns false. The update flag is read again after the sync, so a value changed during the
     * sync is still seen. With neither flag set the task succeeds without any network work.
     */
    private void loadFaq() {
        final CacheManager cacheManager = CacheManager.getInstance();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (cacheManager.getBoolean("faq_need_update")) {
                        return new FaqDownloadTask().download();
                    }
                    if (cacheManager.getBoolean("start_with_reloading")) {
                        // A null result would fail when unboxed in the test below; that exception
                        // is caught and the task reports false.
                        Boolean result = new DeviceSyncTask(HomeActivity.this, null, true).sync();
                        if (!result) {
                            return false;
                        }
                    }

                    if (cacheManager.getBoolean("faq_need_update")) {
                        return new FaqDownloadTask().download();
                    }
                } catch (Exception e) {
                    // An exception from the sync or the download counts as a failure.
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected void onPostExecute(Boolean succeeded) {
                if (succeeded) {
                    // Clearing this flag on success makes later resumes skip the sync.
                    cacheManager.putBoolean("start_with_reloading", false);
                    showFaqContent();
                } else {
                    // On failure, stored FAQ content is still shown if the cached version is above
                    // zero; with version 0 the refresh prompt is shown instead.
                    if (cacheManager.getInt("stored_faq_version") > 0) {
                        showFaqContent();
                    } else {
                        showRefreshPrompt();
                    }

                }
            }
        }.execute();
    }

    private void showFaqContent() {
        faqContainer.setVisibility(View.VISIBLE);
        // The adapter is reloaded so the list reflects whatever the download stored.
        faqAdapter.loadCategories();
        loadingContainer.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.GONE);
    }

    private void showLoading() {
        faqContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        refreshContainer.setVisibility(View.GONE);
    }

    private void showRefreshPrompt() {
        faqContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When conversations are disabled the button is INVISIBLE, so it keeps its layout space.
        // isChatEnabled reads the same flag for the chat menu item.
        if (CacheManager.getInstance().getBoolean("enable_conversation")) {
            chatWithUsButton.setVisibility(View.VISIBLE);
        } else {
            chatWithUsButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_home);
        initToolbar();
        initViews();
        backgroundExecutor = new Debouncer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the box on every resume resets any earlier search to the category list before
        // the FAQ reload starts.
        searchInput.setText("");
        loadFaq();
    }

    public void startChatActivity(View view) {
        try {
            // The metric carries the current search words, then startChat picks between chat and
            // the ticket form.
            MetricStore.getInstance().record(new JSONObject()
                    .put("name", "user.clicked.start_new_chat_with_no_search_result")
                    .put("words", searchInput.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startChat();
    }

    @Override
    protected boolean isChatEnabled() {
        return CacheManager.getInstance().getBoolean("enable_conversation");
    }

    @Override
    protected boolean isSubmitTicketEnabled() {
        // The home screen never shows the submit item.
        return false;
    }

    public void onRefreshClicked(View view) {
        // Retries the whole flow, including showing the loading pane again.
        loadFaq();
    }
}
