/*
 * Routes the user on start with no layout of its own. It reads def_group from the settings
 * preferences and, if that number matches a group from DataSourceGroups, starts ScheduleActivity
 * for it; otherwise it starts MainActivity. In both cases it finishes itself.
 */
package ru.garletia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;

import ru.garletia.android.R;
import ru.garletia.database.DataSourceGroups;
import ru.garletia.model.GroupItem;

public class LoaderActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Routing runs in onResume rather than onCreate, so it runs again whenever this activity
        // resumes before it has finished.
        loadInfo();
    }

    private void loadInfo(){
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        if(settings.contains("def_group")){
            String groupnum=settings.getString("def_group","");
            // An empty stored value is treated the same as no saved group.
            if(!groupnum.isEmpty()){
                List<GroupItem> groupList = getGroupList();
                for (GroupItem group: groupList) {
                    // The saved number must still exist in the group table; a value that no longer
                    // matches falls through to MainActivity.
                    if(group.getNumber().equals(groupnum)) {
                        Intent intent = new Intent(this, ScheduleActivity.class);
                        intent.putExtra(getString(R.string.groupNum), groupnum);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        // Returning here skips the MainActivity launch below.
                        return;
                    }
                }
            }
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Возвращаем список групп
     * @return список найденных групп
     */
    private List<GroupItem> getGroupList() {
        final DataSourceGroups datasource = new DataSourceGroups();
        datasource.open();
        final List<GroupItem> groupList = datasource.getAll();
        // The source is closed only if isOpen reports it as open.
        if (datasource.isOpen()) {
            datasource.close();
        }
        return groupList;
    }
}
