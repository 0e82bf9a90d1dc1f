/*
 * Spinner adapter over semester strings. The closed spinner and its open dropdown use separate
 * layouts. Both add the tag_semestr string after the entry.
 */
package ru.garletia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.garletia.android.R;

public class ProgressSemesterListAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
    private final Context context;
    /**
     * This is the same list passed to the superclass, so both views index into the list
     * ArrayAdapter counts.
     */
    private List<String> semesterList;

    public ProgressSemesterListAdapter(Context c, int resource, ArrayList<String> semesterList) {
        super(c, resource, semesterList);
        this.context = c;
        this.semesterList = semesterList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if(rowView == null) {
            LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_progress_semester, parent, false);
        }
        TextView txtSemesterNum = (TextView)rowView.findViewById(R.id.txtPSemesterNum);
        // An entry "3" is shown as "3" followed by the tag_semestr text.
        txtSemesterNum.setText(semesterList.get(position) + context.getString(R.string.tag_semestr));
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if(rowView == null) {
            LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_progress_semester_drop, parent, false);
        }
        TextView txtSemesterNum = (TextView)rowView.findViewById(R.id.txtPDSemesterNum);
        txtSemesterNum.setText(semesterList.get(position) + context.getString(R.string.tag_semestr));
        return rowView;
    }
}
