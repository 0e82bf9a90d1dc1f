/*
 * Lists the stored study groups and lets the user open, copy, delete or add one. The list is read
 * again from DataSourceGroups on each resume and after every change, and each of those refreshes
 * also calls onCurrentGroupChanged on MainActivity. Opening a group writes its number to the
 * "def_group" key of the "settings" preferences and then starts ScheduleActivity, so the chosen
 * group travels through preferences rather than the Intent. Adding a group starts with a dialog
 * that rejects a number already stored. A background download and parse of that group's schedule
 * follows, the result is written to the database, and on the main thread a status code picks the
 * toast to show.
 */
package ru.garletia.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.garletia.App;
import ru.garletia.android.R;
import ru.garletia.database.DataSourceGroups;
import ru.garletia.database.DataSourcePairs;
import ru.garletia.model.GroupItem;
import ru.garletia.model.PairItem;
import ru.garletia.ui.BaseFragment;
import ru.garletia.ui.activity.MainActivity;
import ru.garletia.ui.activity.ScheduleActivity;
import ru.garletia.ui.adapters.GroupListAdapter;
import ru.garletia.ui.materialDialogs.DialogAction;
import ru.garletia.ui.materialDialogs.MaterialDialog;
import ru.garletia.utils.Utils;
import ru.garletia.utils.parser.XMLParser;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupListFragment extends BaseFragment implements GroupListAdapter.GroupListener {

    /**
     * mLlLoading and mFabAddGroup together mark a download in progress: fetchGroupSchedule shows
     * the panel and disables the button, and both subscriber outcomes restore them.
     */
    private LinearLayout mLlLoading;
    private ListView mLvGrouplist;
    private FloatingActionButton mFabAddGroup;

    private Activity mContext;
    private List<GroupItem> mGroupList;
    private GroupListAdapter mAdapter;
    /**
     * Kept so onDestroy can unsubscribe a download that is still running, which stops its
     * callbacks from being delivered to a destroyed fragment.
     */
    private Subscription mScheduleSubscription;

    /**
     * Status codes passed from insertInDb to onNext: 0 means the schedule was stored, 1 means the
     * parser returned null and 2 means it returned an empty list.
     */
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_ERROR_INTERNET = 1;
    private static final int STATUS_ERROR_WRONG_NUMBER = 2;
    /**
     * Item ids for the context menu built in onCreateContextMenu; onContextItemSelected returns
     * false for any id outside these four.
     */
    public static final int IDM_OPEN_GROUP = 101;
    public static final int IDM_COPY_NUMGROUP = 102;
    public static final int IDM_DELETE_GROUP = 103;
    public static final int IDM_DELETE_ALLGROUPS = 104;

    public GroupListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grouplist, container, false);
        mContext = getActivity();
        mContext.setTitle(getString(R.string.group_list));

        mLlLoading = (LinearLayout) v.findViewById(R.id.ll_grouplist_loading);
        // Hidden at the start so the loading panel is visible only while fetchGroupSchedule is
        // running.
        mLlLoading.setVisibility(View.GONE);

        mLvGrouplist = (ListView) v.findViewById(R.id.lvGroupList);
        mLvGrouplist.setOnItemClickListener(onItemClickListener);
        mLvGrouplist.setOnItemLongClickListener(onItemLongClickListener);

        mFabAddGroup = (FloatingActionButton) v.findViewById(R.id.fab);
        mFabAddGroup.setEnabled(true);
        mFabAddGroup.setOnClickListener(view -> openAddGroupDialog(null));

        // A long press opens this context menu because the long-click listener returns false and
        // leaves the event unconsumed.
        registerForContextMenu(mLvGrouplist);
        return v;
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mGroupList directly, which matches the rows because
            // refreshGroupList builds the adapter from that same list.
            String groupNum = mGroupList.get(position).getNumber();
            openGroup(mContext, groupNum);
        }
    };

    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return false;
        }
    };

    /**
     * ScheduleActivity gets the number only through "def_group". apply writes to disk in the
     * background, but the in-memory value is visible at once to anything reading the same
     * preferences.
     */
    public static void openGroup(Context context, String groupNum) {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("def_group", groupNum).apply();
        Intent intent = new Intent(context, ScheduleActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.add(0, IDM_OPEN_GROUP, 0, getString(R.string.goto_schedule));
        menu.add(0, IDM_COPY_NUMGROUP, 0, getString(R.string.copy_num));
        menu.add(0, IDM_DELETE_GROUP, 0, getString(R.string.delete_group));
        menu.add(0, IDM_DELETE_ALLGROUPS, 0, getString(R.string.delete_allGroups));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        final int id = item.getItemId();

        // The menu info carries the position of the long-pressed row, so every action below works
        // on that row's group number.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        GroupItem group = (GroupItem) mLvGrouplist.getItemAtPosition(acmi.position);
        String groupNum = group.getNumber();

        switch (id) {
            case IDM_OPEN_GROUP: {
                openGroup(mContext, groupNum);
                break;
            }
            case IDM_COPY_NUMGROUP: {
                //copy group number in buffer
                Utils.copyTextToBuffer(groupNum);
                break;
            }
            case IDM_DELETE_GROUP: {
                deleteGroup(groupNum);
                // The refresh removes the deleted row and lets MainActivity react if the current
                // group was cleared.
                refreshGroupList();
                break;
            }
            case IDM_DELETE_ALLGROUPS: {
                // Drops the whole database file, so every group and every stored pair go at once,
                // unlike deleteGroup which removes one number; "def_group" is cleared with them.
                mContext.deleteDatabase("garletia.db");
                // commit writes the empty value synchronously, before the list is refreshed.
                App.inst().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("def_group", "").commit();
                refreshGroupList();
                break;
            }
            default: {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * The positive button starts disabled and the watcher enables it only while the number field
     * is non-empty, so onPositive cannot run with an empty number. Name and department may still
     * be empty.
     */
    private void openAddGroupDialog(String groupNum) {
        final MaterialDialog dialog = newInstanceMaterialDialog();

        View btnDialogPositive = dialog.getActionButton(DialogAction.POSITIVE);
        EditText txtGroupNum = (EditText) dialog.getCustomView().findViewById(R.id.txtAGNumber);

        btnDialogPositive.setEnabled(false);
        txtGroupNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing "1" enables the button and deleting that character disables
                // it again.
                btnDialogPositive.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
    }

    /**
     * Builds the add dialog. All the work happens in onPositive, which reads the three fields,
     * checks whether the number already exists and then either starts a download or shows a toast.
     */
    private MaterialDialog newInstanceMaterialDialog() {
        boolean wrapInScrollView = true;
        return new MaterialDialog.Builder(mContext)
                .title("Новая группа")
                .customView(R.layout.dialog_add_group, wrapInScrollView)
                .positiveText(getString(R.string.add))
                .negativeText(getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        EditText txtGroupNum = (EditText) dialog.getCustomView().findViewById(R.id.txtAGNumber);
                        EditText txtGroupName = (EditText) dialog.getCustomView().findViewById(R.id.txtAGName);
                        EditText txtGroupDepartment = (EditText) dialog.getCustomView().findViewById(R.id.txtAGDepartment);
                        String number = txtGroupNum.getText().toString();
                        String name = txtGroupName.getText().toString();
                        String department = txtGroupDepartment.getText().toString();

                        // The time of adding is stored with the group as year-month-day
                        // hour:minute:second, formatted in the device locale.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String date = dateFormat.format(new Date());

                        DataSourceGroups datasource = new DataSourceGroups();
                        datasource.open();
                        // The data source is closed before the decision, so it is not held open
                        // while the download runs.
                        boolean isExist = datasource.isExist(number);
                        if (datasource != null && datasource.isOpen()) {
                            datasource.close();
                        }
                        if(!isExist) {
                            // The analytics label joins the fields with "|": number 123, name A
                            // and department B give "123|A|B". Only new numbers are reported and
                            // downloaded.
                            App.inst().getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("GarleTiaGroup")
                                    .setAction("Added")
                                    .setLabel(number + "|" + name + "|" + department )
                                    .build());
                            fetchGroupSchedule(new GroupItem(number, name, department, date));
                        }
                        else{
                            Toast.makeText(mContext,
                                    getString(R.string.error_group_schedule_already_exist),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .build();
    }

    private void fetchGroupSchedule(final GroupItem group){
        // Until a result arrives, the add button stays disabled so a second download cannot be
        // started from it.
        mFabAddGroup.setEnabled(false);
        mLlLoading.setVisibility(View.VISIBLE);
        // The chain starts from one item whose value is ignored, so parseSchedule and insertInDb
        // both run on the new thread chosen by subscribeOn. Only the subscriber callbacks move to
        // the main thread through observeOn.
        mScheduleSubscription = Observable.just("")
                .subscribeOn(Schedulers.newThread())
                .flatMap((o) -> Observable.just(XMLParser.parseSchedule(group.getNumber())))
                .flatMap(pairs -> insertInDb(group, pairs))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown upstream, in parsing or in the database writes,
                        // ends here with the same message as STATUS_ERROR_INTERNET, and the views
                        // are reset as in onNext.
                        Toast.makeText(mContext,
                                getString(R.string.error_data_loading) +
                                        getString(R.string.error_connect),
                                Toast.LENGTH_LONG).show();
                        refreshGroupList();
                        mLlLoading.setVisibility(View.GONE);
                        mFabAddGroup.setEnabled(true);
                    }

                    @Override
                    public void onNext(Integer errorCode) {
                        // STATUS_SUCCESS shows no toast; the new group appears through
                        // refreshGroupList below.
                        if(errorCode == STATUS_ERROR_WRONG_NUMBER){
                            Toast.makeText(mContext,
                                    getString(R.string.error_incorrect_groupNum),
                                    Toast.LENGTH_LONG).show();
                        }
                        else if(errorCode == STATUS_ERROR_INTERNET){
                            Toast.makeText(mContext,
                                    getString(R.string.error_data_loading) +
                                            getString(R.string.error_connect),
                                    Toast.LENGTH_LONG).show();
                        }
                        // This runs for every status code, so the panel and the button are
                        // restored whatever the outcome.
                        refreshGroupList();
                        mLlLoading.setVisibility(View.GONE);
                        mFabAddGroup.setEnabled(true);
                    }
                });
    }

    /**
     * Maps the parser result to a status code. Null means the download failed, an empty list means
     * no schedule exists for the number, and anything else replaces that group's stored pairs and
     * its group row. The database work runs synchronously before the Observable is returned.
     */
    private Observable<Integer> insertInDb(final GroupItem group, List<PairItem> pairList){
        int errorCode = STATUS_SUCCESS;
        if (pairList == null) {
            //error Internet
            errorCode = STATUS_ERROR_INTERNET;
        } else if (pairList.isEmpty()) {
            //error number
            errorCode = STATUS_ERROR_WRONG_NUMBER;
        } else {
            // Old rows are deleted before the insert, so storing the same number again replaces
            // its pairs instead of adding to them.
            DataSourcePairs datasourcePairs = new DataSourcePairs();
            datasourcePairs.open();
            //clear old data by groupCode
            datasourcePairs.delete(group.getNumber());
            //insert data in database
            datasourcePairs.insertPairList(pairList);
            if (datasourcePairs != null && datasourcePairs.isOpen()) {
                datasourcePairs.close();
            }

            // The group row is written after its pairs, so if writing the pairs throws, no group
            // row is added for the number.
            DataSourceGroups datasourceGroups = new DataSourceGroups();
            datasourceGroups.open();
            //clear old data by NumberGroup
            datasourceGroups.delete(group.getNumber());
            //insert data in database
            datasourceGroups.insert(group);
            if (datasourceGroups != null && datasourceGroups.isOpen()) {
                datasourceGroups.close();
            }
        }
        return Observable.just(errorCode);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing a download that is still running keeps onNext and onError from reaching
        // views and getString after the fragment is destroyed.
        if(mScheduleSubscription != null && !mScheduleSubscription.isUnsubscribed()){
            mScheduleSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Static and built on App.inst() instead of the fragment's activity, so onContextItemSelected
     * and onGroupDeleted both use it. It removes the group row, then its pairs, then clears
     * "def_group" when that key points at this number.
     */
    public static void deleteGroup(String groupNum) {
        // remove group from database
        DataSourceGroups datasourceGroups = new DataSourceGroups();
        datasourceGroups.open();
        datasourceGroups.delete(groupNum);
        if (datasourceGroups != null && datasourceGroups.isOpen()) {
            datasourceGroups.close();
        }
        // Remove pairs from database
        DataSourcePairs datasourcePair = new DataSourcePairs();
        datasourcePair.open();
        datasourcePair.delete(groupNum);
        if (datasourcePair != null && datasourcePair.isOpen()) {
            datasourcePair.close();
        }

        // check preference
        SharedPreferences prefs = App.inst().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // For example, with "def_group" set to "123", deleting "123" clears the key and deleting
        // "456" leaves it alone.
        String paramNumber = prefs.getString("def_group", "");
        if (paramNumber.equals(groupNum)) {
            prefs.edit().putString("def_group", "").commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes the list match the database whenever the fragment comes
        // back to the foreground.
        refreshGroupList();
    }

    /**
     * Reads every group into mGroupList and builds a new adapter over it. When getAll returns null
     * the current adapter stays in place.
     */
    private void refreshGroupList(){
        DataSourceGroups datasource = new DataSourceGroups();
        datasource.open();
        mGroupList = datasource.getAll();
        if (datasource != null && datasource.isOpen()) {
            datasource.close();
        }
        if (mGroupList != null) {
            mAdapter = new GroupListAdapter(mContext, mGroupList, this);
            mLvGrouplist.setAdapter(mAdapter);
        }

        // getActivity returns null when the fragment is not attached, and in that case
        // MainActivity is not notified.
        Activity activity = getActivity();
        if (activity != null) {
            ((MainActivity) activity).onCurrentGroupChanged();
        }
    }

    @Override
    public void onGroupDeleted(String groupnum) {
        deleteGroup(groupnum);
        refreshGroupList();
    }

    @Override
    public void onGroupsChanged() {
        refreshGroupList();
    }
}
