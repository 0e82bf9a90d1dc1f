/*
 * Shows one row per subject, with the subject name and a result line built from string resources
 * and the item's values. The row's background is a solid shape in the item's own color. Views are
 * looked up on every bind rather than cached.
 */
package ru.garletia.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.garletia.android.R;
import ru.garletia.model.ProgressItem;

public class ProgressListAdapter extends BaseAdapter {
    private final Context context;
    private List<ProgressItem> values;

    public ProgressListAdapter(Context c, List<ProgressItem> values) {
        super();
        this.context = c;
        this.values = values;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view to reuse.
        View rowView = convertView;
        if(rowView == null) {
            LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_progress, parent, false);
        }
        TextView txtPSubjName = (TextView)rowView.findViewById(R.id.txtPSubjName);
        TextView txtPSubjResult = (TextView)rowView.findViewById(R.id.txtPSubjResult);
        txtPSubjName.setText(values.get(position).getSubjectName());
        // The text is the rating label, the rating, the separator resource and the result. For
        // rating 85 and result "5" it reads label, "85", separator, "5".
        txtPSubjResult.setText(context.getString(R.string.rating) + values.get(position).getSubjectRating()
        		+ context.getString(R.string.space_devider) + values.get(position).getSubjectResult());
        
        // A new shape is made per bind. setBackground exists only from API 16 (JELLY_BEAN), so
        // older devices use setBackgroundDrawable.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(values.get(position).getColor());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        	rowView.setBackgroundDrawable(shape);
        else
        	rowView.setBackground(shape);        
        return rowView;
    }

    @Override
    public int getCount() {
        return values.size();
    }
    @Override
    public ProgressItem getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
