/*
 * Shows one day's pairs for the group given by the host ScheduleActivity as a list, under labels
 * for the date and the week type. onCreateView reads the day from the "date" argument, or uses the
 * current moment if it is missing or unparsable. It derives the week type from the term start date
 * and START_WEEK_TYPE, then fills the labels. The list itself is filled only by refreshSchedule,
 * which onResume calls and which runs again after each edit or delete. Tapping an item and the
 * context menu both open the edit dialog, and the menu can also delete the pair.
 */
package ru.garletia.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import ru.garletia.android.R;
import ru.garletia.database.DataSourcePairs;
import ru.garletia.model.PairItem;
import ru.garletia.model.enums.DaysEnum;
import ru.garletia.ui.BaseFragment;
import ru.garletia.ui.Dialogs;
import ru.garletia.ui.activity.ScheduleActivity;
import ru.garletia.ui.adapters.ScheduleDayAdapter;
import ru.garletia.utils.DateUtils;

public class ScheduleDayFragment extends BaseFragment {

    private TextView mLblDate;
    private TextView mLblWeek;
    private Activity mContext;
    private Calendar mCurrentDate;
    private int mCurWeekType;
    private String mGroupNum; // Номер группы

    private ListView mLvSchedule;
    /**
     * Replaced with a new list on every refresh; the context menu resolves positions against
     * whatever list the current adapter was built from.
     */
    List<PairItem> mPairList = new ArrayList<PairItem>();

	private AdapterView.OnItemClickListener lvOnItemClickListener = new ListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            PairItem pair = (PairItem)mLvSchedule.getAdapter().getItem(position);
			// The callback reloads the list from the database, so an edit made in the dialog shows
			// up.
			Dialogs.OpenEditPairDialog(mContext, pair, new Callable<Void>() {
                @Override
                public Void call() {
                    refreshSchedule();
                    return null;
                }
            });
		}
	};

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // These ids are matched in onContextItemSelected; registerForContextMenu in onCreateView
        // makes a long press on the list show this menu.
        menu.add(0, ScheduleActivity.IDM_EDIT_PAIR, 0, getString(R.string.edit));
        menu.add(0, ScheduleActivity.IDM_DELETE_PAIR, 0, getString(R.string.delete));
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_schedule_day, container, false);
		mContext = getActivity();
		
		Bundle bundle = getArguments();

        // The host activity must be a ScheduleActivity; any other host makes this cast throw
        // ClassCastException.
        mGroupNum = ((ScheduleActivity)mContext).GetGroupNumber();

        mLblDate = (TextView) v.findViewById(R.id.lblSDCurrentDate);
        mLblWeek = (TextView) v.findViewById(R.id.lblSDCurrentWeek);
        // Tapping either label asks the activity to return to its default date.
        mLblWeek.setOnClickListener(view -> ((ScheduleActivity)mContext).GoToDefaultDate());
        mLblDate.setOnClickListener(view -> ((ScheduleActivity)mContext).GoToDefaultDate());

        // With no arguments an empty string is passed on; whenever parseDate gives null, the
        // fragment shows the current day instead.
        String sCurrentDate = bundle != null ? bundle.getString("date") : "";
        Calendar cal = DateUtils.parseDate(sCurrentDate, "dd-MM-yyyy");
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        mCurrentDate = cal;
        // текущая неделя
        Calendar currentCal = DateUtils.getFirstDayOfWeek(cal);
        // начальная дата (даты, расписание по которым мы имеем)
        Calendar startDate = DateUtils.getStartDate( mCurrentDate );
        // Debug output only; it logs the start date that the week type is counted from.
        Log.d("Date", String.format("%1$tA %1$tb %1$td %1$tY at %1$tI:%1$tM %1$Tp", startDate));
        // текущий день первой недели
        Calendar startCal = DateUtils.getFirstDayOfWeek( startDate );
        // START_WEEK_TYPE marks startCal as week type 1. The type for currentCal is counted from that week,
        // and setTitle shows the second-week label only when the result is 2.
        mCurWeekType = DateUtils.getCurrentWeekType(ScheduleActivity.START_WEEK_TYPE, /*week1*/startCal, currentCal);
        mLvSchedule = (ListView)v.findViewById(R.id.lvScheduleDay);
		mLvSchedule.setOnItemClickListener(lvOnItemClickListener);
        // Needed for onCreateContextMenu to be called on a long press over a list item.
        registerForContextMenu(mLvSchedule);
        setTitle();
		return v;
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu selections are offered to every fragment in the activity, so only the page
        // the user sees acts on them; the others return false and let the event pass on.
        if (!getUserVisibleHint())
            return false;

        int itemId = item.getItemId();
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = acmi.position;
        // acmi.position indexes mPairList, the list the current adapter was built from.
        PairItem pair = mPairList.get(pos);
        switch (itemId) {
            case ScheduleActivity.IDM_EDIT_PAIR:  // Изменить пару
                Dialogs.OpenEditPairDialog(mContext, pair, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        refreshSchedule();
                        return null;
                    }
                });
                return true;
            case ScheduleActivity.IDM_DELETE_PAIR: // Удалить пару
                DataSourcePairs datasource = new DataSourcePairs();
                datasource.open();
                // A result of 0 means no row was deleted, and the user is told the record was not
                // found.
                if (datasource.delete( pair.getId() ) == 0)
                    Toast.makeText(mContext, getString(R.string.error_delete) + getString(R.string.error_record_not_found), Toast.LENGTH_LONG).show();
                if (datasource!=null && datasource.isOpen())
                    datasource.close();
                // The list is reloaded whether or not the delete succeeded.
                refreshSchedule();
                return true;
            default: 
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is loaded here, not in onCreateView, so it is reread every time the page comes
        // back into view.
        refreshSchedule();
    }

	private void setTitle() {
        // This guard makes the method do nothing if called before onCreateView has set the date.
        if (mCurrentDate == null) return;

        final SimpleDateFormat format = new SimpleDateFormat("E, d MMM, yyyy", Locale.getDefault());
        // Only type 2 shows the second-week label; any other value, including 0, shows the
        // first-week label.
        String s = (mCurWeekType == 2) ? getString(R.string.weekType_second) : getString(R.string.weekType_first);
        final String date = format.format(mCurrentDate.getTime());
        mLblDate.setText(date);
        mLblWeek.setText(s);
	}

	
	/**
	 * Always returns 0, and it also replaces the adapter, so scroll position and selection start
	 * fresh.
	 */
	int refreshSchedule() {
        getPairList();
        ScheduleDayAdapter adapter = new ScheduleDayAdapter(this.mContext, mPairList);
        mLvSchedule.setAdapter(adapter);
        return 0;
    }

	
    // Получение списка пар
    private List<PairItem> getPairList() {
        // Resetting first means a day outside the group's year or outside term returns an empty
        // list.
        mPairList = new ArrayList<>();
        DataSourcePairs dataSourcePairs = new DataSourcePairs();
        dataSourcePairs.open();
        int month = mCurrentDate.get(Calendar.MONTH);
        int year = mCurrentDate.get(Calendar.YEAR);
        int yearGroup = ((ScheduleActivity) mContext).GetGroupDate().get(Calendar.YEAR);
        String day = DaysEnum.getDayByCalendar(mCurrentDate);
        // Example: a day in July has month 6, which fails both ranges in showSchedule, so no query
        // is made and the day shows empty.
        if (year == yearGroup && showSchedule(month)) {
            mPairList = dataSourcePairs.getByDay(mGroupNum, mCurWeekType, day);
        }
        // The connection is closed on both paths, whether or not the query ran.
        if (dataSourcePairs != null && dataSourcePairs.isOpen())
            dataSourcePairs.close();
        return mPairList;
    }

    /**
     * September to December and January to June show pairs; July and August show nothing.
     */
    private boolean showSchedule(int month) {
        // Calendar months count from 0, so SEPTEMBER to DECEMBER is 8 to 11 and JANUARY to JUNE is
        // 0 to 5; the values 6 and 7 fall in neither range.
        return ((month >= Calendar.SEPTEMBER && month <= Calendar.DECEMBER)
                || (month >= Calendar.JANUARY && month <= Calendar.JUNE));
    }
}
