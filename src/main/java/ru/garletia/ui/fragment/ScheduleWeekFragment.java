/*
 * Shows one week of a group's pairs as a grid with a row of day headers, plus labels for the date
 * range and the week type. Cells can be added, viewed, edited, copied, pasted and deleted.
 * onCreateView sets mCurrentDate to the first day of the week given by the "date" argument and
 * takes the start date and week type from DateUtils. The grid is built only by
 * refreshScheduleGrid, which onResume calls and which runs again after every change. It loads the
 * group's pairs for the week type into a time-by-day matrix of placeholders, overwrites the cells
 * that hold real pairs, and flattens the matrix into mAPairList. Click and context-menu handlers
 * index mAPairList by grid position, and copied pairs sit in the static mBufPair, so every
 * instance of this fragment shares them.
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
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
import ru.garletia.model.enums.TimesEnum;
import ru.garletia.ui.BaseFragment;
import ru.garletia.ui.Dialogs;
import ru.garletia.ui.activity.ScheduleActivity;
import ru.garletia.ui.adapters.ScheduleWeekAdapter;
import ru.garletia.utils.DateUtils;

public class ScheduleWeekFragment extends BaseFragment {

    // Текстовое поле с текущей датой
	private TextView mLblDate;
	// Текстовое поле с текущей неделей (верхняя или нижняя)
    private TextView mLblWeek;
	// Таблица с расписанием
    private GridView mGvSchedule;
    // Заголовок таблицы
    private GridView mGvHeader;
    // Первый день текущей недели
	private Calendar mCurrentDate;
    // Текущий тип недели
    private int mCurWeekType; // Неделя 1 или 2
    // Родительский контекст
    private Activity mContext;
    // Номер группы
    private String mGroupNum;
    // Скопированная пара
    public static PairItem mBufPair = null;
    /**
     * Rebuilt on each refresh; position i in the grid adapter is element i here, so the handlers
     * look up cells by position.
     */
    private PairItem[] mAPairList; // Массив пар (используется в адаптере)
    // Начальная дата расписания
    private Calendar mStartDate;

    // Действие по нажатию на элемент сетки расписания
    private final AdapterView.OnItemClickListener gvOnItemClickListener = new GridView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Нажатие по пустому элементу (add)
            PairItem pair = mAPairList[position];
            // A cell with no subject name is an empty slot, so the edit dialog opens pre-set with
            // that slot's day, time, week type and group to add a pair; filled cells open a
            // read-only view.
            if (pair.getSubjectName().length() < 1) {
                Dialogs.OpenEditPairDialog(mContext, pair, new Callable<Void>() {
                    @Override
                    public Void call() {
                        // The grid is rebuilt so the new or changed pair appears.
                        refreshScheduleGrid();
                        return null;
                    }
                });
            } else {
                Dialogs.OpenViewPairDialog(mContext, pair);
            }
        }
    };

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The item ids are ScheduleActivity constants, shared with onContextItemSelected.
        menu.add(0, ScheduleActivity.IDM_EDIT_PAIR, 0, getString(R.string.edit));
        menu.add(0, ScheduleActivity.IDM_COPY_PAIR, 0, getString(R.string.copy));
        menu.add(0, ScheduleActivity.IDM_PASTE_PAIR, 0, getString(R.string.paste));
        menu.add(0, ScheduleActivity.IDM_DELETE_PAIR, 0, getString(R.string.delete));
	}

    private void setTitle() {
        if (mCurrentDate == null) return;

        final SimpleDateFormat formatStart = new SimpleDateFormat("d MMM", Locale.getDefault());
        final SimpleDateFormat formatEnd = new SimpleDateFormat("d MMM, yyyy", Locale.getDefault());
        String s = (mCurWeekType == 2) ? getString(R.string.weekType_second) : getString(R.string.weekType_first);
        // Cloned because Calendar.add changes the object it is called on; without the clone
        // mCurrentDate would move to the week's last day.
        final Calendar cal = (Calendar) mCurrentDate.clone(); // Копируем дату и добавляем 6 дней, чтобы получить конец недели
        // Adding 6 days to the first day of the week gives the seventh day, so the label covers
        // all seven days.
        cal.add(Calendar.DATE, 6);
        final String date = formatStart.format(mCurrentDate.getTime()) + " - " + formatEnd.format(cal.getTime());
        mLblDate.setText(date);
        mLblWeek.setText(s);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every fragment in the activity receives context-menu selections; only the page the user
        // sees handles them.
        if (!getUserVisibleHint())
            return false;

        int itemId = item.getItemId();
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // acmi.position is the grid position, which indexes the flattened matrix that the adapter
        // shows.
        PairItem pair = mAPairList[acmi.position];
        switch (itemId) {
            case ScheduleActivity.IDM_EDIT_PAIR:  // Изменить пару
                Dialogs.OpenEditPairDialog(mContext, pair, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        refreshScheduleGrid();
                        return null;
                    }
                });
                return true;
            case ScheduleActivity.IDM_COPY_PAIR: // Копировать
                // Placeholder cells have id 0 and hold no stored pair, so copying them is refused.
                if (pair.getId()==0) {
                    Toast.makeText(mContext, R.string.error_doesnt_change_pair, Toast.LENGTH_LONG).show();
                    return true;
                }
                // The PairItem object itself is kept, not a copy; the field is static, so the
                // buffer outlives this fragment and can be pasted into another week.
                mBufPair = pair;
                return true;
            case ScheduleActivity.IDM_PASTE_PAIR: // Вставить
                // Pasting before anything has been copied only shows a message and leaves the data
                // untouched.
                if (mBufPair == null) {
                    Toast.makeText(mContext, R.string.error_doesnt_copy, Toast.LENGTH_LONG).show();
                    return true;
                }
                if (pastePair(pair)!=0)
                    Toast.makeText(mContext, R.string.error_doesnt_paste_pair, Toast.LENGTH_LONG).show();
                // Reloading shows the pasted pair, or the unchanged grid.
                refreshScheduleGrid();
                return true;
            case ScheduleActivity.IDM_DELETE_PAIR: // Удалить пару
                DataSourcePairs datasource = new DataSourcePairs();
                datasource.open();
                // A result of 0 means no row was removed, for example on a placeholder cell with
                // id 0.
                if (datasource.delete( pair.getId() ) == 0)
                    Toast.makeText(mContext, getString(R.string.error_delete) + getString(R.string.error_record_not_found), Toast.LENGTH_LONG).show();
                if (datasource!=null && datasource.isOpen())
                    datasource.close();
                // The grid is rebuilt whether or not the delete succeeded.
                refreshScheduleGrid();
                return true;
            default:
        }
        return false;
    }

    //вставляет пару в указанный (endPair) день.
    int pastePair(PairItem endPair) {
        // Returns early, doing nothing, when the buffer is empty or holds an unsaved pair.
        if (mBufPair == null || mBufPair.getId() <= 0) return 0;
        DataSourcePairs datasource = new DataSourcePairs();
        datasource.open();
        long endID = endPair.getId();
        // An occupied target cell is replaced: its pair is deleted before the copy is inserted, so
        // the slot does not end up with two pairs.
        if (endID > 0) datasource.delete(endID); // Если пара находилась не в пустой ячейке, удаляем ее
        // The new row keeps the target's day, time and week type and this fragment's group, and
        // takes room, color, subject, short name and lecturer from the copied pair. Pasting a copy
        // into a different week type therefore stores it under the target's week type.
        datasource.insert(new PairItem(mGroupNum, endPair.getDay(), endPair.getTime(),
            mBufPair.getRoom(), mBufPair.getColor(), endPair.getWeekType(),
            mBufPair.getSubjectName(), mBufPair.getShortName(), mBufPair.getLectureName()));
        if (datasource!=null && datasource.isOpen())
            datasource.close();
        return 0;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_schedule_week, container, false);
		mContext = getActivity();
        // Добавление заголовка в виде GridView
        mGvSchedule = (GridView)v.findViewById(R.id.grdVwScheduleWeek);
		mGvHeader = (GridView)v.findViewById(R.id.grdVwHeader);
        // Only the schedule grid gets a context menu; the header grid has none.
        registerForContextMenu(mGvSchedule);
        mGvSchedule.setOnItemClickListener(gvOnItemClickListener);

        mLblWeek = (TextView) v.findViewById(R.id.lblSWCurrentWeek);
        mLblDate = (TextView) v.findViewById(R.id.lblSWCurrentDate);

        // Tapping either label asks the activity to return to its default date.
        mLblWeek.setOnClickListener(view -> ((ScheduleActivity)mContext).GoToDefaultDate());
        mLblDate.setOnClickListener(view -> ((ScheduleActivity)mContext).GoToDefaultDate());

        Bundle bundle = getArguments();
        mGroupNum = ((ScheduleActivity) mContext).GetGroupNumber();
        String sCurrentDate;

        if (bundle != null)
            sCurrentDate = bundle.getString("date");
        else sCurrentDate = "";
        // Starts as the current moment, so if parsing fails the current week is shown.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        try {
            // SimpleDateFormat throws ParseException on text it cannot read; the catch only logs
            // it and leaves cal unchanged.
            cal.setTime(sdf.parse(sCurrentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // текущий день недели
        Calendar currentCal = DateUtils.getFirstDayOfWeek(cal);
        // mCurrentDate is a separate copy of the week's first day, used for the title and for the
        // year and month checks in refreshScheduleGrid.
        mCurrentDate = (Calendar)currentCal.clone();
        // начальная дата (даты, расписание по которым мы имеем)
        mStartDate = DateUtils.getStartDate(mCurrentDate);
        // Debug output only; it logs the start date that the week type is counted from.
        Log.d("Date", String.format("%1$tA %1$tb %1$td %1$tY at %1$tI:%1$tM %1$Tp", mStartDate));
        // текущий день первой недели
        Calendar startCal = DateUtils.getFirstDayOfWeek(mStartDate);
        // The week type is counted from the start date's week, taken as START_WEEK_TYPE; type 2
        // selects the second-week label and the second set of pairs.
        mCurWeekType = DateUtils.getCurrentWeekType(ScheduleActivity.START_WEEK_TYPE, /*week1*/startCal, currentCal);

		setTitle();
		return v;
	}
	
	private void adjustGridView(GridView grdVw, int numColumns) {
		// Header and body are both given one column per day with the same spacing and stretch
		// mode, so each header lines up over its day's cells.
		grdVw.setNumColumns(numColumns);
		grdVw.setVerticalSpacing(5);
		grdVw.setHorizontalSpacing(1);
		grdVw.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	}

    // Заполняет все пустые ячейки (без пары) пустыми датоми и актуальными днями недели
    private void setEmptyElements(PairItem[][] pairMatrix, List<String> dayList, List<String> timeList) {
        // Заполняем все остальные элементы
        for( int timeNum = 0; timeNum < pairMatrix.length; timeNum++ ) {
            // Rows follow timeList and columns follow dayList, so pairMatrix[row][col] belongs to
            // time timeList[row] on day dayList[col].
            for( int dayNum = 0; dayNum < pairMatrix[timeNum].length; dayNum++ ) {
                // Only cells still holding an unsaved item (id 0) get slot data; this gives empty
                // slots the day, time, week type and group that the add dialog and pastePair read
                // from them.
                if(pairMatrix[timeNum][dayNum].getId() == 0) {
                    pairMatrix[timeNum][dayNum].setDay(dayList.get(dayNum));
                    pairMatrix[timeNum][dayNum].setTime(timeList.get(timeNum));
                    pairMatrix[timeNum][dayNum].setWeekType(mCurWeekType);
                    pairMatrix[timeNum][dayNum].setGroupNum(mGroupNum);
                    // The fixed cyan color marks a slot as empty.
                    pairMatrix[timeNum][dayNum].setColor(getResources().getColor(R.color.md_cyan_200));
                }
            }
        }
    }

    // Помещает пары в массив пар, для дальнейшего отображения
    private void setExistElements(PairItem[][] pairMatrix, List<PairItem> pairList, int timeRows, int dayColumns, List<String> dayList, List<String> timeList) {
        // Each pair is placed at the column whose day equals its day and the row whose time equals
        // its time; pairs whose day or time is not in the lists are skipped.
        for (PairItem pair : pairList)
        {
            boolean isBreak = false;
            // isBreak stops the day loop once the pair is placed. If two pairs share a slot, the
            // later one in pairList overwrites the earlier.
            for (int day = 0; day < dayList.size() && !isBreak; day++){
                if (dayList.get(day).equals(pair.getDay())) {
                    for (int time = 0; time < timeList.size(); time++) {
                        if (timeList.get(time).equals(pair.getTime())) {
                            // Example: with 2 days and 3 times, a pair on the second day at the
                            // second time lands in pairMatrix[1][1]; the bounds check keeps
                            // indexes inside the 3x2 matrix.
                            if (time < timeRows && day < dayColumns) {
                                pairMatrix[time][day] = pair;
                                isBreak = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is rebuilt each time the page comes back into view, so edits made elsewhere
        // show up.
        refreshScheduleGrid();
    }

    int refreshScheduleGrid() {
        List<PairItem> pairList = null;
        int month = mCurrentDate.get(Calendar.MONTH);
        int year = mCurrentDate.get(Calendar.YEAR);

        DataSourcePairs dataSourcePairs = new DataSourcePairs();
        dataSourcePairs.open();

        // Pairs are loaded only for weeks in the start date's year that showSchedule accepts;
        // other weeks get an empty list.
        if (year == mStartDate.get(Calendar.YEAR) && showSchedule(month)) {
            pairList = dataSourcePairs.getByGroup(mGroupNum, mCurWeekType);
        }

        if (dataSourcePairs != null && dataSourcePairs.isOpen())
            dataSourcePairs.close();

        // With no query or no result, the headers and matrix are built from an empty list instead
        // of null.
        if (pairList == null) pairList = new ArrayList<PairItem>();

        List<String> dayList = DaysEnum.getDayList(pairList); // Заголовки столбцов (дни недели)
        List<String> timeList = TimesEnum.getTimeList(pairList); // Заголовки строк (время)
        // Массив, который содержит пары в виде, пригодном для отображений
        // Сначала время, затем дни недели
        PairItem[][] pairMatrix = new PairItem[timeList.size()][dayList.size()];

        // Инициализируем pairMatrix
        for( int timeNum = 0; timeNum < pairMatrix.length; timeNum++ )
            for( int dayNum = 0; dayNum < pairMatrix[timeNum].length; dayNum++ )
                pairMatrix[timeNum][dayNum] = new PairItem();

        // Placeholders are filled before real pairs are placed, so each real pair then replaces
        // its cell's placeholder and the placeholder's slot data is not applied to stored pairs.
        setEmptyElements(pairMatrix, dayList, timeList);

        int timeRows = timeList.size();
        int dayColumns = dayList.size();

        setExistElements(pairMatrix, pairList, timeRows, dayColumns, dayList, timeList);

        // The header grid shows the dayList strings, in the same order as the matrix columns.
        ArrayAdapter<String> adHeader = new ArrayAdapter<String>(mContext, R.layout.grid_item_schedule_header, R.id.txtHeaderDay, dayList);
        mGvHeader.setAdapter(adHeader);

        adjustGridView(mGvHeader, dayList.size());
        adjustGridView(mGvSchedule, dayList.size());

        // The matrix is flattened for the grid adapter, which receives the day count as its column
        // count.
        mAPairList = PairItem.matrixToObjectArray(pairMatrix);
        mGvSchedule.setAdapter(new ScheduleWeekAdapter(mContext, mAPairList, dayList.size()));
        return 0;
    }

    /**
     * The autumn branch needs August or later with a start date in August. The spring branch needs
     * January to June with a start date in February.
     */
    private boolean showSchedule(int month) {
        // Calendar months count from 0. Example: October (9) with a start date in August passes
        // the first branch. July (6) fails both branches, since the first needs at least 7
        // (AUGUST) and the second at most 5 (JUNE), so that week's grid is empty.
        return (month >= Calendar.AUGUST && mStartDate.get(Calendar.MONTH) == Calendar.AUGUST)
                || (month >= Calendar.JANUARY && month <= Calendar.JUNE && mStartDate.get(Calendar.MONTH) == Calendar.FEBRUARY);
    }
}
