/*
 * Backs a list of saved groups, one row per group showing its number, department, name and load
 * date, plus a button that opens a per-group popup menu. The group number is the key for
 * everything: it is stored as the button's tag, passed into the menu handler and used to match
 * rows in the list and records in DataSourceGroups. Deleting tells the listener and then removes
 * matching rows. Editing reads the record, shows a dialog built by newInstanceMaterialDialog, and
 * on save updates the database, replaces the row in the list and tells the listener. The list
 * given to the constructor is changed in place, so the caller sees every removal and replacement.
 */
package ru.garletia.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ru.garletia.android.R;
import ru.garletia.database.DataSourceGroups;
import ru.garletia.model.GroupItem;
import ru.garletia.ui.fragment.GroupListFragment;
import ru.garletia.ui.materialDialogs.DialogAction;
import ru.garletia.ui.materialDialogs.MaterialDialog;
import ru.garletia.utils.Utils;

public class GroupListAdapter extends BaseAdapter
{
	/**
	 * Callbacks to the owner: onGroupDeleted gets the number before the adapter drops the row, and
	 * onGroupsChanged runs after an edit dialog's save button is handled.
	 */
	public interface GroupListener
	{
		void onGroupDeleted(String groupNum);
		void onGroupsChanged();
	}
	
	private GroupListener listener;
    private List<GroupItem> mGroupList;
    private Activity mContext;
    /**
     * Holder of whichever row getView bound last; it is reassigned on every call, so it only means
     * something inside getView.
     */
    private ViewHolder mHolder;
    
    public GroupListAdapter(Activity context, List<GroupItem> item, GroupListener listener)
    {
    	this.mContext = context;
    	this.mGroupList = item;
    	this.listener = listener;
    }
    
    static class ViewHolder
    {
        public TextView txtGroupNum;
        public TextView txtGroupDep;
        public TextView txtGroupName;
        public TextView txtGroupDate;
        public ImageButton btnMore;
    }
    
    /**
     * Recycled rows carry their ViewHolder as a tag, so findViewById runs only when a row is first
     * inflated.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        if (rowView == null) 
        {
            LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item_grouplist, null);
            
            mHolder = new ViewHolder();
            mHolder.txtGroupNum = (TextView) rowView.findViewById(R.id.txtGlNumber);
            mHolder.txtGroupDep = (TextView) rowView.findViewById(R.id.txtGlDepartment);
            mHolder.txtGroupName = (TextView) rowView.findViewById(R.id.txtGlName);
            mHolder.txtGroupDate = (TextView) rowView.findViewById(R.id.txtGlDate);
            mHolder.btnMore = (ImageButton) rowView.findViewById(R.id.imgBtnGlMore);
            rowView.setTag(mHolder);
        }
        else
        {
            mHolder = (ViewHolder) rowView.getTag();
        }
        GroupItem item = mGroupList.get(position);
        
        // A null entry leaves a recycled row showing the previous group's text.
        if (item != null)
        {
        	mHolder.txtGroupNum.setText(item.getNumber());
        	mHolder.txtGroupDep.setText(item.getDepartment());
        	mHolder.txtGroupName.setText(item.getName());
            mHolder.txtGroupDate.setText("Загружено: " + item.getDate());
            // The number goes into the button's tag so the click handler reads it from the clicked
            // view itself.
            mHolder.btnMore.setTag(item.getNumber());
            mHolder.btnMore.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v) {
					showPopupMenu(v, (String)v.getTag());
				}
            });
        }
        return rowView;
    }
    
    /**
     * The menu actions all act on groupNum, the number captured when the menu opened.
     */
    private void showPopupMenu(View view, final String groupNum)
    {
    	PopupMenu popupMenu = new PopupMenu(mContext, view);
    	popupMenu.inflate(R.menu.popup_group);
    	popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    	{
			@Override
			public boolean onMenuItemClick(MenuItem item) 
			{
				switch (item.getItemId())
				{
				case R.id.pop_go:
					GroupListFragment.openGroup(mContext, groupNum);
					break;
					
				case R.id.pop_edit:
					openAddGroupDialog(groupNum);
					break;
					
				case R.id.pop_copy:
					Utils.copyTextToBuffer(groupNum);
					break;
					
				// The listener hears of the deletion first. The iterator's own remove is used so
				// the list can shrink while it is walked; every row whose number matches is
				// removed, and the view refreshes after each removal.
				case R.id.pop_del:
					listener.onGroupDeleted(groupNum);
					for (Iterator<GroupItem> i = mGroupList.iterator(); i.hasNext(); ) 
					{
					    GroupItem group = i.next();
					    if (group.getNumber().equals(groupNum))
					    {
					    	i.remove();
					    	notifyDataSetChanged();
					    }
					}
					break;
				}
				// True marks the click as handled for any item id, including ones no case matches.
				return true;
			}    		
    	});
    	popupMenu.show();
    }
    
    @Override
    public int getCount()
    {	
        return mGroupList.size();
    }
    
    @Override
    public Object getItem(int i)
    {
        return mGroupList.get(i);
    }
    
    /**
     * The id is just the position, so it changes when rows above are removed.
     */
    @Override
    public long getItemId(int i)
    {
        return i;
    }
	
    /**
     * The database is opened only to read the record and is closed before the dialog shows. If no
     * record has this number, a toast is shown instead of the dialog.
     */
    private void openAddGroupDialog(final String groupNum)
    {
    	DataSourceGroups datasource = new DataSourceGroups();
		datasource.open();
		GroupItem group = datasource.get(groupNum);
		if (datasource != null && datasource.isOpen())
			datasource.close();
		
		if (group == null)
			Toast.makeText(mContext, "Ошибка при открытии группы", Toast.LENGTH_LONG).show();
		else
		{		 
			MaterialDialog dialog = newInstanceMaterialDialog(groupNum);
			final View btnDialogPositive = dialog.getActionButton(DialogAction.POSITIVE);
			EditText txtGroupName = (EditText) dialog.getCustomView().findViewById(R.id.txtAGName);
			EditText txtGroupDepartment = (EditText) dialog.getCustomView().findViewById(R.id.txtAGDepartment);
			final EditText txtGroupNum = (EditText) dialog.getCustomView().findViewById(R.id.txtAGNumber);
			
			// The number field is locked, so the number handed to the save handler is always the
			// one being edited.
			txtGroupNum.setEnabled(false);
			txtGroupNum.setText(group.getNumber());
			txtGroupName.setText(group.getName());
			txtGroupDepartment.setText(group.getDepartment());
			        
	        btnDialogPositive.setEnabled(true);
			// While the number field is empty the save button stays disabled.
			txtGroupNum.addTextChangedListener(new TextWatcher() 
	        {	        	
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }	 
	            public void onTextChanged(CharSequence s, int start, int before, int count) {        	
	            	btnDialogPositive.setEnabled(!TextUtils.isEmpty(s));        	
	            }	 
	            public void afterTextChanged(Editable s) {
	            }
	        });	
			dialog.show();
		}
    }
    
    /**
     * The save callback reads the field values at click time, not when the dialog is built.
     */
    private MaterialDialog newInstanceMaterialDialog(final String groupNum)
    {	
		return new MaterialDialog.Builder(mContext)
		 	.title(mContext.getString(R.string.edit_group))
	        .customView(R.layout.dialog_add_group, true)
	        .positiveText(mContext.getString(R.string.save))
	        .negativeText(mContext.getString(R.string.cancel))
	        .callback(new MaterialDialog.ButtonCallback() 
	        {	        	
	            @Override
	            public void onPositive(MaterialDialog dialog) 
	            {
	            	EditText txtGroupNum = (EditText) dialog.getCustomView().findViewById(R.id.txtAGNumber);
	    			EditText txtGroupName = (EditText) dialog.getCustomView().findViewById(R.id.txtAGName);
	    			EditText txtGroupDepartment = (EditText) dialog.getCustomView().findViewById(R.id.txtAGDepartment);
	    					    			
	    			String number = txtGroupNum.getText().toString();
	    			String name = txtGroupName.getText().toString();
	    			String department = txtGroupDepartment.getText().toString();
	    			// The save time is formatted as year-month-day hours:minutes:seconds in the
	    			// default locale.
	    			final String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", 
	    					Locale.getDefault()).format(new Date());
	    			
	    			final GroupItem newGroup = new GroupItem(number, name, department, date);
	    			   			
	    			DataSourceGroups datasource = new DataSourceGroups();
	    			datasource.open();
	    			boolean isExist = datasource.isExist(number);
	    			
	    			// A clash is refused only when the number exists under a different group.
	    			// Saving group "A1" as "A1" finds it existing, but it equals groupNum, so the
	    			// update goes ahead.
	    			if (isExist && !number.equals(groupNum))
	    				Toast.makeText(mContext, mContext.getString(R.string.error_group_schedule_already_exist), Toast.LENGTH_LONG).show();
	    			else
	    			{
	    				// The record returned by update replaces every list entry that still has
	    				// the old number.
	    				GroupItem item = datasource.update(groupNum, newGroup);
	    				for (int i = 0; i < mGroupList.size(); i++)
	    					if (mGroupList.get(i).getNumber().equals(groupNum))
	    						mGroupList.set(i, item);
	    				notifyDataSetChanged();
	    				listener.onGroupsChanged();
	    			}
	    			// The database is closed on both the refused and the updated branch.
	    			if (datasource != null && datasource.isOpen())
	    				datasource.close();
	    			
	    			// This notification runs whether or not the save was refused.
	    			listener.onGroupsChanged();
	            }
	            
	            @Override
	            public void onNegative(MaterialDialog dialog) 
	            {	           	
	            }	 
	        })	
	        .build();
    }
}
