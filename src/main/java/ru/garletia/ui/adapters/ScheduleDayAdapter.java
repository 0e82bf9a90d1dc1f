/*
 * Lists the pairs of one day, with each row showing subject, lecturer, room and time. Each row's
 * views are found once and cached in a ViewHolder stored as the row's tag, and recycled rows reuse
 * it.
 */
package ru.garletia.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.garletia.android.R;
import ru.garletia.model.PairItem;

public class ScheduleDayAdapter extends BaseAdapter 
{
	private List<PairItem> mPairList;
    private Context mContext;
    
    /**
     * The list is kept by reference rather than copied.
     */
    public ScheduleDayAdapter(Context context, List<PairItem> list)
    {
    	this.mContext = context;
    	this.mPairList = list;
    }
    
    static class ViewHolder
    {
        public TextView txtPairName;
        public TextView txtTime;
        public TextView txtRoom;
        public TextView txtLectureName;
    }
    
    /**
     * Inflating with no parent ignores the layout's own root layout parameters, so the list
     * supplies them.
     */
    @Override
    @SuppressLint({ "NewApi", "InflateParams" })
    public View getView(int position, View convertView, ViewGroup parent)
    {	
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null)
        {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.list_item_schedule_day, null);
            
            holder = new ViewHolder();
            holder.txtPairName = (TextView) rowView.findViewById(R.id.txtSDPairName);
            holder.txtTime = (TextView)rowView.findViewById(R.id.txtSDTime);
            holder.txtRoom = (TextView)rowView.findViewById(R.id.txtSDRoom);
            holder.txtLectureName = (TextView) rowView.findViewById(R.id.txtSDLectureName);
            rowView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) rowView.getTag();
        }
        // Fetching by position means the position must be below getCount.
        PairItem pair = mPairList.get(position);
        
        // A null pair leaves a recycled row's old text in place.
        if (pair != null)
        {	        	
        	holder.txtPairName.setText(pair.getSubjectName());
        	holder.txtLectureName.setText(pair.getLectureName());
        	holder.txtRoom.setText(pair.getRoom());
            holder.txtTime.setText(pair.getTime());
        }
        return rowView;
    }
    
    @Override
    public int getCount()
    {	
        return mPairList.size();
    }
    
    @Override
    public Object getItem(int i)
    {
        return mPairList.get(i);
    }
    
    /**
     * Ids are positions, so they shift if the list changes.
     */
    @Override
    public long getItemId(int i)
    {
        return i;
    }
}
