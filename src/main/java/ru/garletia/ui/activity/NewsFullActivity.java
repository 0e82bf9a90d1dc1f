/*
 * Shows one news article chosen by a long id extra, reading it from the news database on each
 * resume. When the stored body is empty, the article page is downloaded and parsed on a new
 * thread, its text and author are written to the same row, and the screen reloads from the
 * database on the main thread. mIsTextFetched stops an article with no text from being downloaded
 * again and again. The download subscription is cancelled in onDestroy.
 */
package ru.garletia.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;

import ru.garletia.App;
import ru.garletia.android.R;
import ru.garletia.database.DataSourceNews;
import ru.garletia.model.NewsItem;
import ru.garletia.ui.BaseActivity;
import ru.garletia.utils.parser.HTMLParser;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsFullActivity extends BaseActivity {
    /**
     * Intent extra key holding the article id as a long.
     */
    public static final String EXTRA_NEWS_ID = "newsID";

    public static final int GUI_LOADING = 0;
    public static final int GUI_DONE    = 1;

    private Subscription mNewsSubscription;
    /** Set once a download has stored the article, so a page without text is not fetched again. */
    private boolean mIsTextFetched = false;
    /**
     * Stays 0 when no id came with the intent.
     */
    private long mNewsId = 0;
    private TextView txtTitle, txtDate, txtText, txtAuthor, txtDescription;
    private TextView mTxtLoading;
    private ProgressWheel mPbLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_full);
        initToolbar();
        Bundle bundle = getIntent().getExtras();
        mNewsId = (bundle != null) ? bundle.getLong(EXTRA_NEWS_ID, 0) : 0;
        // A missing extra yields 0 and also ends up here, closing the screen before the views are
        // looked up.
        if (mNewsId < 1) {
            Toast.makeText(this, "Ошибка при открытии новости. newsId < 0", Toast.LENGTH_LONG).show();
            finish();
        } else {
            txtTitle   = (TextView) findViewById(R.id.txtNFTitle);
            txtDate    = (TextView) findViewById(R.id.txtNFDate);
            txtText    = (TextView) findViewById(R.id.txtNFText);
            txtDescription = (TextView) findViewById(R.id.txtNFDescription);
            mTxtLoading    = (TextView) findViewById(R.id.txtNFLoading);
            txtAuthor  = (TextView) findViewById(R.id.txtNFAuthor);
            mPbLoading = (ProgressWheel) findViewById(R.id.pb_nf_loading);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshNews();
    }

    private void refreshNews() {
        // A new data source is opened and closed around this single read.
        DataSourceNews datasource = new DataSourceNews();
        datasource.open();

        NewsItem news = datasource.get(mNewsId);

        if (datasource.isOpen()) datasource.close();

        // A null result leaves every view as it was.
        if (news != null) {
            txtDate.setText     (news.getDateFormatted());
            txtTitle.setText    (news.getTitle());
            String s = news.getDescription();
            // A blank description hides its view, so no empty gap is left.
            if (!s.isEmpty()) {
                txtDescription.setText(s);
                txtDescription.setVisibility(View.VISIBLE);
            } else {
                txtDescription.setVisibility(View.GONE);
            }
            // An empty stored text means the article body has not been fetched yet, which triggers
            // the download, once for this screen.
            if (news.getText().isEmpty() && !mIsTextFetched) {
                txtText  .setVisibility(View.GONE);
                txtAuthor.setVisibility(View.GONE);
                fetchNews(news.getUrl());
            } else {
                txtText  .setVisibility(View.VISIBLE);
                txtAuthor.setVisibility(View.VISIBLE);
                txtText  .setText(news.getText());
                txtAuthor.setText(news.getAuthor());
            }
        }
    }

    /**
     * Observable.just("") only triggers the chain; parseNews and insertInDb both run on the new
     * thread, and results reach the subscriber on the main thread. A failure in parsing or storing
     * goes to onError, which leaves mIsTextFetched false, so the next resume tries again.
     */
    private void fetchNews(String url) {
        mPbLoading .setVisibility(View.VISIBLE);
        mTxtLoading.setVisibility(View.VISIBLE);
        mNewsSubscription = Observable.just("")
                .subscribeOn(Schedulers.newThread()).flatMap((empty) -> Observable.just(HTMLParser.parseNews(url)))
                .flatMap(this::insertInDb)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // The application context is used for the toast.
                        Toast toast = Toast.makeText(App.inst().getApplicationContext(), NewsFullActivity.this.getString(R.string.error_data_loading), Toast.LENGTH_LONG);
                        toast.show();
                        mPbLoading .setVisibility(View.GONE);
                        mTxtLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        // Reloads from the database instead of using the parsed data directly, so
                        // what is shown always matches what was saved; an article with no text
                        // is shown as it is, not downloaded again.
                        mIsTextFetched = true;
                        refreshNews();
                        mPbLoading .setVisibility(View.GONE);
                        mTxtLoading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Writes the parsed body from index 0 and the author from index 1 into row mNewsId, so the
     * array must hold at least two items. A null from update yields false, but onNext reloads the
     * screen whatever value arrives.
     */
    public Observable<Boolean> insertInDb(String[] newsData) {
        boolean b = true;
        DataSourceNews datasource;
        datasource = new DataSourceNews();
        datasource.open();
        // newsData: [0] - текст новости, [1] - автор
        NewsItem ns = datasource.update(mNewsId, newsData[0], newsData[1]);
        if (ns == null) b = false;

        if (datasource != null && datasource.isOpen()) datasource.close();

        return Observable.just(b);
    }

    @Override
    protected void onDestroy() {
        // A download still running would deliver its callbacks to this closed screen.
        if (mNewsSubscription != null) mNewsSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Sets up the toolbar only when the layout contains it; the title goes both on the toolbar and
     * on the action bar through the overridden setTitle.
     */
    private void initToolbar() {
        Toolbar toolbar;
        //Initializing toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbarNews);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(getString(R.string.news));
            toolbar.setSubtitle("");
            setTitle(getString(R.string.news));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

}
