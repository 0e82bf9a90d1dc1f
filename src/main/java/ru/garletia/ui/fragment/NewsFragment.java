/*
 * Shows news items that are always read back from a local database and refilled from the server on
 * demand. onCreateView builds the list and calls fetchNews, and both swipe-to-refresh and the
 * action bar refresh item call it too. fetchNews runs the request off the main thread. On success
 * it replaces the stored news with the received items, and then refreshNewsList reloads the
 * displayed list from the database. On error only the stored copy is shown. A static flag allows
 * one fetch at a time, and onDestroyView clears it and cancels the pending request.
 */
package ru.garletia.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.garletia.App;
import ru.garletia.android.R;
import ru.garletia.database.DataSourceNews;
import ru.garletia.model.NewsItem;
import ru.garletia.network.ServerCommunicator;
import ru.garletia.ui.BaseFragment;
import ru.garletia.ui.activity.MainActivity;
import ru.garletia.ui.activity.NewsFullActivity;
import ru.garletia.ui.adapters.NewsListAdapter;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


	protected static final int ON_REFRESH_DELAY_TIME = 100;
	private SwipeRefreshLayout mSwipeLayout;
	private ListView mLvNews;
	private NewsListAdapter mAdapter;
	private LinearLayout mLlLoading;
	private Context mContext;
	private Subscription mNewsSubscription;

	/**
	 * Static, so the flag is shared by every instance; onDestroyView resets it so a later view is
	 * not locked out of loading.
	 */
	private static boolean mIsLoadingNews = false;

	/**
	 * Backing list handed to the adapter; refreshNewsList clears and refills this same list and
	 * then notifies the adapter.
	 */
	private List<NewsItem> mNews = new ArrayList<>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_news, container, false);

		// The hosting activity is cast to MainActivity here and in every callback to set the
		// title, so hosting this fragment elsewhere throws ClassCastException.
		mContext = getActivity();
		((MainActivity)mContext).getSupportActionBar().setTitle(mContext.getString(R.string.news));

		mLlLoading = (LinearLayout)v.findViewById(R.id.ll_news_loading);
		mLlLoading.setVisibility(View.GONE);

		mSwipeLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_news);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.primaryColor, R.color.primary_dark, R.color.primaryColor, R.color.primary_dark);

		mLvNews = (ListView)v.findViewById(R.id.lvNews);
		mLvNews.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){}
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is allowed only while the first row is visible, so an upward
				// drag in the middle of the list scrolls it instead of starting a fetch.
				if(firstVisibleItem == 0)
					mSwipeLayout.setEnabled(true);
				else
					mSwipeLayout.setEnabled(false);
			}
		});
		mLvNews.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, NewsFullActivity.class);
				// The clicked item is taken from the adapter at the clicked position, and its id
				// is the only data handed to NewsFullActivity, under the key "newsID".
				intent.putExtra("newsID", ((NewsItem)mLvNews.getAdapter().getItem(position)).getId());
				startActivity(intent);
			}
		});
		mLvNews.setClickable(false);
		mLvNews.setLongClickable(false);

		mAdapter = new NewsListAdapter(mContext, mNews);
		mLvNews.setAdapter(mAdapter);

		// Nothing is shown from the database until this fetch finishes, because refreshNewsList is
		// only called from the request callbacks.
		fetchNews();

		return v;

	}

	@Override
	public void onResume() {
		super.onResume();
	}




	@Override
	public void onRefresh() {
		fetchNews();
	}

	/**
	 * While the flag is set, calls do nothing, so repeated swipes or menu taps never start a
	 * second parallel request.
	 */
	public void fetchNews(){
		if(!mIsLoadingNews)
		{
			mIsLoadingNews = true;
			mLlLoading.setVisibility(View.VISIBLE);
			mSwipeLayout.setRefreshing(true);
			((MainActivity)mContext).getSupportActionBar().setTitle(mContext.getString(R.string.data_refreshing));
			ServerCommunicator communicator = App.inst().getCommunicator();
			// The empty string only triggers the chain; subscribeOn moves the getNews call to a
			// new thread, and observeOn brings results back to the main thread so the callbacks
			// may touch views.
			mNewsSubscription = Observable.just("")
					.subscribeOn(Schedulers.newThread())
					.flatMap( empty -> communicator.getNews() )
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<NewsItem.Response>() {
						@Override public void onCompleted() {}

						// Clears the flag so a later refresh can run, and still shows what is
						// stored, so a failed request leaves the last saved news on screen.
						@Override public void onError(Throwable e) {
							mSwipeLayout.setRefreshing(false);
							((MainActivity)mContext).getSupportActionBar().setTitle(mContext.getString(R.string.news));
							mIsLoadingNews = false;
							Toast.makeText(mContext, getString(R.string.error_data_loading) + getString(R.string.error_connect), Toast.LENGTH_LONG).show();
							refreshNewsList();
							mLlLoading.setVisibility(View.GONE);
						}

						@Override public void onNext(NewsItem.Response news) {
							mSwipeLayout.setRefreshing(false);
							((MainActivity)mContext).getSupportActionBar().setTitle(mContext.getString(R.string.news));
							List<NewsItem> list = news.getChannel().getNewsList();
							// An empty server list leaves the database untouched, so the older
							// stored items are redisplayed below.
							if(list.isEmpty())
							{
								Toast.makeText(mContext, getString(R.string.error_news_not_found), Toast.LENGTH_LONG).show();
							}
							else {
								DataSourceNews datasource = new DataSourceNews();
								datasource.open();
								// Stored news is replaced as a whole, so items no longer sent by
								// the server are dropped rather than mixed with new ones.
								datasource.deleteAll();
								datasource.insert(list);
								if(datasource != null && datasource.isOpen())
								{
									datasource.close();
								}
							}
							refreshNewsList();
							mIsLoadingNews = false;
							mLlLoading.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * Reads every stored item and closes the source before touching the UI; a null result keeps
	 * the current list unchanged.
	 */
	public void refreshNewsList() {
		DataSourceNews datasource = new DataSourceNews();
		datasource.open();
		List<NewsItem> list = datasource.getAll();
		if(datasource != null && datasource.isOpen())
		{
			datasource.close();
		}

		if(list != null) {
			mNews.clear();

			mNews.addAll(list);
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.ab_refersh, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Menu refresh goes through the same fetchNews guard as a swipe.
			case R.id.ab_news_refresh:
				fetchNews();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return false;
	}


	/**
	 * Unsubscribing drops pending callbacks so they do not run after the view is gone (a fragment
	 * left on the back stack would otherwise retitle the screen shown instead).
	 */
	@Override
	public void onDestroyView() {
		mIsLoadingNews = false;
		if(mNewsSubscription != null && !mNewsSubscription.isUnsubscribed())
			mNewsSubscription.unsubscribe();
		super.onDestroyView();
	}
}
