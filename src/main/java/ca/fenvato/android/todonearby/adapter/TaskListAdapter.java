package ca.fenvato.android.todonearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ca.fenvato.android.todonearby.R;
import ca.fenvato.android.todonearby.TaskApplication;
import ca.fenvato.android.todonearby.task.Task;
import ca.fenvato.android.todonearby.view.TaskList_Item_LinearLayoutView;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

/**
 * Rows of the task list. All tasks are shown until a location filter is set; the filter keeps
 * the tasks TaskApplication finds near the given point.
 */
public class TaskListAdapter extends BaseAdapter
{
	private Context context;

	private ArrayList<Task> tasks;

	private ArrayList<Task> shownTasks;

	public TaskListAdapter( Context context, ArrayList<Task> tasks )
	{
		this.context = context;
		this.tasks = tasks;
		this.shownTasks = tasks;
	}

	public int getCount()
	{
		return shownTasks.size();
	}

	public Task getItem( int position )
	{
		return shownTasks.get( position );
	}

	public long getItemId( int position )
	{
		return getItem( position ).getTask_id();
	}

	public View getView( int position, View convertView, ViewGroup parent )
	{
		TaskList_Item_LinearLayoutView item = (TaskList_Item_LinearLayoutView) convertView;
		if ( null == item )
		{
			item = (TaskList_Item_LinearLayoutView) LayoutInflater.from( context ).inflate( R.layout.task_list_item,
					parent, false );
		}
		item.setTask( getItem( position ) );
		return item;
	}

	public void filterTasksByLocation( GeoPoint geoPoint, long meters )
	{
		TaskApplication app = (TaskApplication) context.getApplicationContext();
		shownTasks = app.isLocalTaskNearBy( geoPoint, meters );
		notifyDataSetChanged();
	}

	public void removeLocationFilter()
	{
		shownTasks = tasks;
		notifyDataSetChanged();
	}

	/**
	 * The task list is shared with TaskApplication, so redrawing shows what other screens changed.
	 */
	public void forceReload()
	{
		notifyDataSetChanged();
	}
}
