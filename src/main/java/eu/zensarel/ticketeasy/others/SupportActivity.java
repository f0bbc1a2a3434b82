/*
 * Browses a remote help-article catalogue in three levels (category list, article list of one
 * category, full article) and offers two buttons that open an email chooser. The int field page
 * records the current level (1, 2 or 3), and onBackPressed uses it to step back one level instead
 * of closing the activity. Categories and the current category's articles are cached in the two
 * lists, so going back redraws from memory without a new request. Each request reads a base URL
 * from private shared preferences, sends basic-auth credentials from Const, and renders the JSON
 * items into mainLinearLayout. The article view loads HTML into a WebView.
 */
package eu.zensarel.ticketeasy.others;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.digimobee.hcemobeepass.HMPTypes.ReturnedData;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.SplashActivity;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends BaseActivity {

    Toolbar toolbar;
    ProgressBar progressBar;
    LinearLayout mainLinearLayout;
    LinearLayout article_detail_contact;
    LinearLayout contact;
    TextView txt_title;
    WebView txt_description;
    View articleDetail;
    /**
     * Current level: 0 before any load, 1 categories, 2 articles of one category, 3 a single
     * article; onBackPressed branches on it.
     */
    int page = 0;
    /**
     * Category JSON objects, filled at most once per activity instance and reused whenever the
     * category level is shown again.
     */
    ArrayList<JSONObject> listCategories = new ArrayList<>();
    /**
     * Articles of the category in currentId; cleared on each category tap so a new category is
     * fetched, but kept when returning from an article.
     */
    ArrayList<JSONObject> listArticles = new ArrayList<>();
    ArrayList<JSONObject> related_articles = new ArrayList<>();
    /**
     * Id of the last category opened, used by onBackPressed to return from an article to that
     * category's list; stays null when an article is opened directly from onCreate.
     */
    String currentId;

    /**
     * Recreates either list if it has been set to null, so the size checks and add calls that
     * follow it cannot hit a null list; callers run it before each read of the lists.
     */
    private void checkIfArrayAreInitialized() {
        try {
            if (listArticles == null) {
                listArticles = new ArrayList<>();
            }
            if (listCategories == null) {
                listCategories = new ArrayList<>();
            }
        } catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_support);
            toolbar = findViewById(R.id.toolbar);
            articleDetail = findViewById(R.id.article_detail);
            mainLinearLayout = findViewById(R.id.mainLinearLayout);
            article_detail_contact = findViewById(R.id. article_detail_contact);
            contact = findViewById(R.id.contact);
            setSupportActionBar(toolbar);
            progressBar = findViewById(R.id.progressBar);
            txt_title = findViewById(R.id.txt_title);
            txt_description = findViewById(R.id.txt_description);

            // Opens a chooser for a mailto intent with one fixed recipient and a subject built
            // from the card number and app version.
            findViewById(R.id.contact_us).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto","", null));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                        try {
                            // The subject string gets two arguments: SplashActivity.calypso_number
                            // parsed as a base-16 long, and the installed versionName. A null or
                            // non-hex number throws NumberFormatException, which is not caught
                            // here but by the outer catch, so no chooser is shown.
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    getResources().getString(R.string.info_i_need_help_subject,
                                            Long.parseLong(SplashActivity.calypso_number, 16),
                                            getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // email.
                        startActivity(Intent.createChooser(emailIntent, ""));
                    } catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });

            // Second entry point to the same email intent, attached to the contact view shown
            // below an article.
            findViewById(R.id.contact_us_description).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto","", null));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                        try {
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    getResources().getString(R.string.info_i_need_help_subject,
                                            Long.parseLong(SplashActivity.calypso_number, 16),
                                            getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(emailIntent, ""));
                    } catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });


            // When the launching intent carries tutoValidate=true, one fixed article opens
            // directly and the category list is never requested; page becomes 3 with currentId
            // still null, so Back then leaves the activity.
            if(getIntent().getBooleanExtra("tutoValidate", false)){
                getArticleDetails("5aa4de932c7d3a7549518916");
                return;
            }

            // Normal start: load (or redraw) the category level.
            getCategoriesRequest();

        } catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the action bar title and shows the up arrow; if anything throws, it still returns true
     * so the menu is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_support, menu);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.faq));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            return super.onCreateOptionsMenu(menu);
        } catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            return true;
        }

    }

    /**
     * The home action opens MainActivity with extra itemId 4 and a left-to-right slide; the up
     * arrow goes through onBackPressed so it follows the same level-by-level navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.action_home:
                    startActivity(new Intent(this, MainActivity.class).putExtra("itemId", 4));
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    return true;
                case android.R.id.home:
                    onBackPressed();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
            return true;
        }
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network reports
     * connected; a missing manager, no active network or any exception gives false.
     */
    public boolean isInternetAvailable() {
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = null;
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            }

            isAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.NETWORK);
            Log.e("isInternetAvailable:", ex.toString());
        }

        return isAvailable;

    }

    /**
     * Shows level 1: sets page, hides the article view and restores the title, then either redraws
     * cached categories or fetches them. Offline, it shows the error dialog with the retry action
     * and makes no request.
     */
    void getCategoriesRequest() {
        try {
            page = 1;

            articleDetail.setVisibility(View.GONE);
            getSupportActionBar().setTitle(getResources().getString(R.string.faq));

            checkIfArrayAreInitialized();
            // Any cached categories short-circuit the request, so the catalogue is downloaded at
            // most once per activity instance.
            if (listCategories.size() > 0) {
                setLayoutCategories();
                return;
            }

            if (!isInternetAvailable()) {
                CustomAlert.showErrorMessage(SupportActivity.this, new ReturnedData(), Const.A_RETRY);
                return;

            }

            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(Const.helpscoutToken, Const.helpscoutPassword); // basic auth


            // Base URL comes from the "docs_api_url" preference in the "<package>_prefs" file,
            // falling back to the built-in default when the key is absent; the collection id is
            // appended as a fixed path.
            client.get(getSharedPreferences(getPackageName() + "_prefs", MODE_PRIVATE).getString("docs_api_url", "https://docsapi.helpscout.net/v1") + "/collections/5aa25de82c7d3a7549517efa/categories", null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {

                        JSONArray arr = new JSONObject(new String(response)).getJSONObject("categories").getJSONArray("items");
                        checkIfArrayAreInitialized();
                        // Fills the list only if it is still empty, so a second response arriving
                        // after a first one does not add duplicate entries.
                        if (listCategories.size() == 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                // One category id is skipped and never shown in the list.
                                if(!arr.getJSONObject(i).getString("id").equals("5aa25de82c7d3a7549517efb"))
                                    listCategories.add(arr.getJSONObject(i));
                            }
                        }
                        setLayoutCategories();
                    }catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                public void onStart() {
                    try {
                        super.onStart();
                        progressBar.setVisibility(View.VISIBLE);
                    }catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    try {
                        super.onProgress(bytesWritten, totalSize);
                        // Percentage from the byte counts, multiplied before dividing in long
                        // arithmetic; for example 512 of 2048 bytes gives 51200 / 2048 = 25.
                        int progress = (int) ((bytesWritten * 100) / totalSize);
                        progressBar.setVisibility(View.VISIBLE);

                        progressBar.setProgress(progress);
                    }catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        // Runs after success or failure, so the spinner is hidden in both cases.
                        progressBar.setVisibility(View.GONE);
                        super.onFinish();
                    }catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                // A failure shows the error page with the retry action, as when offline.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    try {
                        CustomAlert.showErrorMessage(SupportActivity.this, new ReturnedData(), Const.A_RETRY);
                    }catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
        }catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.NETWORK);
        }
    }

    /**
     * Shows level 2 for one category: records page and currentId, hides the article view, then
     * redraws cached articles or fetches that category's articles. The cache is only reused when
     * it was not cleared by a category tap.
     */
    void getArticlesRequest(String idCategory) {
        try {
            page = 2;
            currentId = idCategory;

            articleDetail.setVisibility(View.GONE);

            checkIfArrayAreInitialized();
            // Non-empty listArticles means this is a return from an article, so the same
            // category's list is redrawn without a request.
            if (listArticles.size() > 0) {
                setLayoutArticles();
                return;
            }

            if (!isInternetAvailable()) {
                CustomAlert.showErrorMessage(SupportActivity.this, new ReturnedData(), Const.A_RETRY);
                return;
            }

            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(Const.helpscoutToken, Const.helpscoutPassword); // basic auth


            client.get(getSharedPreferences(getPackageName() + "_prefs", MODE_PRIVATE).getString("docs_api_url", "https://docsapi.helpscout.net/v1") + "/categories/" + idCategory + "/articles", null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        JSONArray arr = new JSONObject(new String(response)).getJSONObject("articles").getJSONArray("items");
                        checkIfArrayAreInitialized();
                        // Same empty-list guard as for categories, preventing duplicate items from
                        // repeated responses.
                        if (listArticles.size() == 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                listArticles.add(arr.getJSONObject(i));
                            }
                        }
                        setLayoutArticles();
                    }catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                public void onStart() {
                    try {
                        super.onStart();
                        progressBar.setVisibility(View.VISIBLE);
                    }catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    try {
                        super.onProgress(bytesWritten, totalSize);
                        int progress = (int) ((bytesWritten * 100) / totalSize);
                        progressBar.setProgress(progress);
                    }catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        progressBar.setVisibility(View.GONE);
                        super.onFinish();
                    }catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    try {
                        CustomAlert.showErrorMessage(SupportActivity.this, new ReturnedData(), Const.A_RETRY);
                    }catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
        }catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.NETWORK);
        }
    }

    /**
     * Shows level 3: fetches one article by id each time, with no caching, and hands the "article"
     * object to setLayoutCurrentArticle. The list is hidden only once the response arrives.
     */
    void getArticleDetails(String idArticle) {
        try {
            page = 3;

            if (!isInternetAvailable()) {
                CustomAlert.showErrorMessage(SupportActivity.this, new ReturnedData(), Const.A_RETRY);
                return;
            }

            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(Const.helpscoutToken, Const.helpscoutPassword); // basic auth



            client.get(getSharedPreferences(getPackageName() + "_prefs", MODE_PRIVATE).getString("docs_api_url", "https://docsapi.helpscout.net/v1") + "/articles/" + idArticle, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        JSONObject responseObject = new JSONObject(new String(response));
                        setLayoutCurrentArticle(responseObject.getJSONObject("article"));
                    }catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    try {
                        if (response != null) {
                            String responseString = new String(response);
                        }
                    }catch (Exception ex) {
                        ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });

        }catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.NETWORK);
        }
    }

    /**
     * Rebuilds mainLinearLayout from scratch with one inflated row per category, titled by its
     * "name" field, then makes the layout visible.
     */
    void setMainLayoutCategories(final ArrayList<JSONObject> mainLayoutList)
    {
        try {
            mainLinearLayout.removeAllViews();

            for(int i=0;i<mainLayoutList.size();i++)
            {
                final int iteration = i;

                View separator = new View(this);
                final int separatorHeight = 1;
                separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separatorHeight));
                separator.setBackgroundColor(Color.parseColor("#C1D5E7"));

                // A 1-pixel separator goes before every row except the first, so n rows get n - 1
                // separators.
                if(i>0)
                    mainLinearLayout.addView(separator);

                View child = View.inflate(this, R.layout.item_support, null);

                ((TextView) child.findViewById(R.id.title)).setText(mainLayoutList.get(i).getString("name"));

                // The captured index picks this row's category. The list is hidden and
                // listArticles cleared before the request, so the article level always fetches the
                // tapped category instead of showing the previous one.
                child.setOnClickListener((View v) -> {
                    try {
                        mainLinearLayout.setVisibility(View.GONE);
                        checkIfArrayAreInitialized();
                        listArticles.clear();
                        getSupportActionBar().setTitle(mainLayoutList.get(iteration).getString("name"));
                        getArticlesRequest(mainLayoutList.get(iteration).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

                mainLinearLayout.addView(child);
            }

            mainLinearLayout.setVisibility(View.VISIBLE);
        }catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Same row building as for categories, with the article row layout; a tap opens that article's
     * detail by its "id".
     */
    void setMainLayoutArticles(final ArrayList<JSONObject> mainLayoutList)
    {
        try {
            mainLinearLayout.removeAllViews();

            for(int i=0;i<mainLayoutList.size();i++)
            {
                final int iteration = i;

                View separator = new View(this);
                final int separatorHeight = 1;
                separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separatorHeight));
                separator.setBackgroundColor(Color.parseColor("#C1D5E7"));

                if(i>0)
                    mainLinearLayout.addView(separator);

                View child = View.inflate(this, R.layout.item_support_article, null);

                ((TextView) child.findViewById(R.id.title)).setText(mainLayoutList.get(i).getString("name"));

                child.setOnClickListener((View v) -> {
                    try {
                        getArticleDetails(mainLayoutList.get(iteration).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

                mainLinearLayout.addView(child);
            }

            mainLinearLayout.setVisibility(View.VISIBLE);
        }catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Makes the contact area visible and draws the category rows when the cache is non-empty; with
     * an empty cache the list area is left as it was.
     */
    void setLayoutCategories() {
        try {
            contact.setVisibility(View.VISIBLE);
            checkIfArrayAreInitialized();
            if (listCategories.size() > 0) {
                setMainLayoutCategories(listCategories);
            }
        }catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }

    }

    /**
     * Makes the contact area visible and draws the cached article rows through
     * setMainLayoutArticles.
     */
    void setLayoutArticles() {
        try {
            contact.setVisibility(View.VISIBLE);
            checkIfArrayAreInitialized();
            if (listCategories.size() > 0) {
                setMainLayoutArticles(listArticles);
            }
        }catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Swaps the list for the detail view, then fills the title from "name" and the WebView from
     * the "text" field. A missing field is caught by the inner catch, so the detail view stays
     * visible with whatever content it already had.
     */
    void setLayoutCurrentArticle(JSONObject article) {
        try {
            mainLinearLayout.setVisibility(View.GONE);

            articleDetail.setVisibility(View.VISIBLE);

            try {
                txt_title.setText(article.getString("name"));
                // The HTML is loaded with a null base URL, so relative links and images have no
                // host to resolve against; about:blank is used as the history entry.
                txt_description.loadDataWithBaseURL(null, article.getString("text"), "text/html", "UTF-8", "about:blank");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Steps back one level. Example: from an article (page 3, currentId set), getArticlesRequest
     * redraws that category's cached list; from a category (page 2), the cached categories are
     * redrawn; at page 1, page 0 or an article opened directly (currentId null), the activity is
     * left normally.
     */
    @Override
    public void onBackPressed() {
        try {
            // The list is hidden first; the level being restored makes it visible again when it
            // redraws rows.
            mainLinearLayout.setVisibility(View.GONE);
            if(page == 2)
                getCategoriesRequest();
            else if(page == 3 && currentId != null)
                getArticlesRequest(currentId);
            else
                super.onBackPressed();
        }catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }
}
