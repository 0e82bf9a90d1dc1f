/*
 * Looks up a student's grade records by a typed ID, stores them locally, and shows them one
 * semester at a time. getProgress saves the ID to shared preferences, fetches the records on a new
 * thread and stores them through insertInDb in the same chain. Back on the main thread,
 * refreshSemesterAdapter reloads that ID's records from the database into progressList and fills
 * the spinner with their distinct semesters. Choosing a semester makes refreshProgressList show
 * only the matching records. progressList is shared by those two methods and stays empty until
 * refreshSemesterAdapter has run.
 */
package ru.garletia.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.garletia.App;
import ru.garletia.android.R;
import ru.garletia.database.DataSourceProgress;
import ru.garletia.model.ProgressItem;
import ru.garletia.network.ServerCommunicator;
import ru.garletia.ui.BaseFragment;
import ru.garletia.ui.activity.MainActivity;
import ru.garletia.ui.adapters.ProgressListAdapter;
import ru.garletia.ui.adapters.ProgressSemesterListAdapter;
import ru.garletia.utils.Utils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.android.widget.OnTextChangeEvent;
import rx.android.widget.WidgetObservable;
import rx.schedulers.Schedulers;

@SuppressWarnings("ResourceType")
public class ProgressFragment extends BaseFragment {

	private Context mContext;

	protected static final int ON_REFRESH_DELAY_TIME = 100;
	private Button mBtnGetProgress;
	private LinearLayout mLlLoading;
	private EditText mTxtStudID;
	private ListView mLvOutput;
	private Spinner mSpnSemesterNum;



	/**
	 * Current student ID: loaded from preferences on view creation, overwritten by getProgress,
	 * and used as the key for deleting, storing and querying records.
	 */
	private String mStudID;
	private List<ProgressItem> progressList;
	private Subscription mProgressSubscription;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_progress, container, false);

		mContext = getActivity();

		mLlLoading = (LinearLayout)v.findViewById(R.id.ll_progress_loading);
		mLlLoading.setVisibility(View.GONE);

		mBtnGetProgress = (Button) v.findViewById(R.id.btnProgressGet);
		mBtnGetProgress.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Clicks with an empty field only show a toast; the button is also disabled while
				// the field is empty.
				if (TextUtils.isEmpty(mTxtStudID.getText())) {
					Toast.makeText(mContext, "Не введен номер группы", Toast.LENGTH_LONG).show();
				}
				else {
					getProgress();
				}
			}
		});

		mTxtStudID = (EditText) v.findViewById(R.id.txtProgressStudId);
		mTxtStudID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The keyboard send action skips the emptiness check above; getProgress checks
				// again itself after saving the ID.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					getProgress();
					handled = true;
				}
				return handled;
			}
		});

		mLvOutput = (ListView)v.findViewById(R.id.lvProgress);
		mLvOutput.setClickable(false);
		mLvOutput.setLongClickable(false);
		progressList = new ArrayList<ProgressItem>();

		mSpnSemesterNum = (Spinner)v.findViewById(R.id.spnProgressSemestr);
		mSpnSemesterNum.setPrompt(getString(R.string.change_semester));
		mSpnSemesterNum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner entry's text is the semester key used for filtering.
				String semester = mSpnSemesterNum.getItemAtPosition(position).toString();
				refreshProgressList(semester);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		// The last ID entered is restored from the "settings" preferences, defaulting to an empty
		// string on first use.
		SharedPreferences settings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		mStudID = settings.getString("lastStudID", "");
		mTxtStudID.setText(mStudID!=null && !mStudID.isEmpty()?mStudID:"");

		// the button is enabled only while a student ID is entered
		Observable<OnTextChangeEvent> changeObservable = WidgetObservable.text(mTxtStudID);
		changeObservable.map(e -> e.text())
			.map(text -> !text.toString().isEmpty())
			.subscribe(enabled -> mBtnGetProgress.setEnabled(enabled));
		// Sets the enabled state for the restored text straight away.
		mBtnGetProgress.setEnabled(!TextUtils.isEmpty(mTxtStudID.getText()));

		((MainActivity)mContext).getSupportActionBar().setTitle("Успеваемость");
		// Stored records are not shown at this point, because refreshSemesterAdapter runs only
		// after a request ends.
		return v;

	}


	/**
	 * The ID is saved before the emptiness check, so an empty entry is also saved and the field
	 * comes up empty on the next view creation.
	 */
	private void getProgress() {
		mStudID = mTxtStudID.getText().toString();
		SharedPreferences settings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("lastStudID", mStudID);
		ed.commit();
		if(mStudID.isEmpty())
			Toast.makeText(mContext, R.string.error_empty_studID , Toast.LENGTH_LONG).show();
		else {
			// Spinner and list stay hidden while loading; refreshSemesterAdapter shows them again
			// only if records are found.
			mLlLoading.setVisibility(View.VISIBLE);
			mSpnSemesterNum.setVisibility(View.GONE);
			mLvOutput.setVisibility(View.GONE);
			ServerCommunicator communicator = App.inst().getCommunicator();
			// insertInDb runs before observeOn switches to the main thread, so the database write
			// also happens off the main thread.
			mProgressSubscription = Observable.just("")
				.subscribeOn(Schedulers.newThread())
				.flatMap( empty -> communicator.getProgress(mStudID) )
				.flatMap( response -> insertInDb(response.getProgress(), mStudID) )
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Integer>() {
					@Override public void onCompleted() {}

					// Still refreshes from the database, so records stored earlier for this ID are
					// shown after a failed request.
					@Override public void onError(Throwable e) {
						Toast.makeText(mContext, getString(R.string.error_data_loading) + getString(R.string.error_connect), Toast.LENGTH_LONG).show();
						refreshSemesterAdapter();
						mLlLoading.setVisibility(View.GONE);
					}

					@Override public void onNext(Integer failed) {
						// -1 comes back when the server list is null or empty, or when insertList
						// returns it. For example, an empty response shows this toast and then
						// redisplays any older stored records for the ID, since nothing was
						// deleted.
						if(failed == -1)
							Toast.makeText(mContext, getString(R.string.error_incorrect_idNum), Toast.LENGTH_LONG).show();
						refreshSemesterAdapter();
						mLlLoading.setVisibility(View.GONE);
					}
				});
		}
	}

	/**
	 * Normalises each string field with Utils.getClearData, gives each item a colour and the
	 * student ID, then replaces that ID's stored rows. It returns the result as a single-item
	 * Observable so it can sit in the flatMap chain.
	 */
	private Observable<Integer> insertInDb(List<ProgressItem> progItemList, String studID)
	{
		// Stays -1 when the list is null or empty; then the database is not opened and earlier
		// records are kept.
		int fail = -1;
		if(progItemList != null  && !progItemList.isEmpty()) {
			for (ProgressItem progressItem : progItemList) {
				progressItem.setSemesterNum(Utils.getClearData(progressItem.getSemesterNum()));
				progressItem.setExamType(Utils.getClearData(progressItem.getExamType()));
				progressItem.setSubjectName(Utils.getClearData(progressItem.getSubjectName()));
				progressItem.setSubjectRating(Utils.getClearData(progressItem.getSubjectRating()));
				progressItem.setSubjectResult(Utils.getClearData(progressItem.getSubjectResult()));
				String exType = progressItem.getExamType();
				// isAtt is true when the exam type contains either of two fixed markers; together
				// with the rating it decides the item's colour.
				boolean isAtt = exType.contains("\u0430\u0442\u04421") || exType.contains("\u0430\u0442\u04422");
				int color = Utils.determineColorProgress(progressItem.getSubjectRating(), isAtt);
				progressItem.setStudID(studID);
				progressItem.setColor(color);
			}
			DataSourceProgress datasource = new DataSourceProgress();
			datasource.open();
			datasource.delete(mStudID);
			fail = datasource.insertList(progItemList);
			if (datasource != null && datasource.isOpen()) {
				datasource.close();
			}
		}
		return Observable.just(fail);
	}



	@Override
	public void onDestroyView() {
		// Unsubscribing stops the request callbacks from touching views or the title after the
		// view is destroyed.
		if(mProgressSubscription != null  && !mProgressSubscription.isUnsubscribed())
			mProgressSubscription.unsubscribe();
		super.onDestroyView();
	}

	public void refreshSemesterAdapter() {
		// With no ID there is nothing to query, so only the title is reset.
		if(mStudID.isEmpty()) {
			((MainActivity)mContext).getSupportActionBar().setTitle("Успеваемость");
		}
		else {
			DataSourceProgress datasource = new DataSourceProgress();
			datasource.open();
			progressList = datasource.get(mStudID);
			if(datasource.isOpen())
			{
				datasource.close();
			}
			if(progressList != null && !progressList.isEmpty()) {
				// Collects distinct semesters in order of first appearance; records with semesters
				// "1", "1", "2", "1" give the spinner ["1", "2"].
				ArrayList<String> curSemesterList = new ArrayList<String>();
				for (ProgressItem prgItem : progressList) {
					String curSemesterNum = prgItem.getSemesterNum();
					if (!curSemesterList.contains(curSemesterNum))
						curSemesterList.add(curSemesterNum);
				}

				// The list itself is filled by refreshProgressList when the spinner reports a
				// selection from this adapter.
				ProgressSemesterListAdapter semestrAdapter = new ProgressSemesterListAdapter(mContext, android.R.layout.simple_spinner_item, curSemesterList);
				mSpnSemesterNum.setAdapter(semestrAdapter);
				mSpnSemesterNum.setVisibility(View.VISIBLE);
				mLvOutput.setVisibility(View.VISIBLE);
				((MainActivity)mContext).getSupportActionBar().setTitle("Зачетка №" + mStudID);
			}
			else {
				// No stored records for the ID hides both widgets and restores the generic title.
				mSpnSemesterNum.setVisibility(View.GONE);
				mLvOutput.setVisibility(View.GONE);
				((MainActivity)mContext).getSupportActionBar().setTitle("Успеваемость");
			}
		}
	}

	/**
	 * Lists the items of exactly that semester, so "1" does not also select "11".
	 */
	public void refreshProgressList(String curSemester) {
		// Each selection builds a fresh adapter over a filtered copy, so progressList keeps every
		// semester for later selections.
		ArrayList<ProgressItem> list = new ArrayList<ProgressItem>();
		for (ProgressItem progItem : progressList) {
			if(progItem.getSemesterNum().equals(curSemester))
			{
				list.add(progItem);
			}
		}

		ProgressListAdapter adapter = new ProgressListAdapter(mContext, list);
		mLvOutput.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.ab_progress, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The refresh item does not reload anything: it disables the button and resets the
			// title, and the text listener enables the button again on the next edit.
			case R.id.ab_progress_refresh:
				mBtnGetProgress.setEnabled(false);
				((MainActivity)mContext).getSupportActionBar().setTitle("Успеваемость");
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return false;
	}
}
