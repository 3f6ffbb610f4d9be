/*
 * A list-row layout built from XML that shows a task's id, name and address. Inflation calls
 * onFinishInflate, which binds the three TextViews. After that, setTask copies the task's values
 * into them and keeps the task so the row can hand it back through getTask.
 */
package ca.fenvato.android.todonearby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.fenvato.android.todonearby.R;
import ca.fenvato.android.todonearby.task.Task;

public class TaskList_Item_LinearLayoutView extends LinearLayout
{
	private TextView textView_TaskId;

	private TextView textView_TaskName;

	private TextView textView_TaskAddress;

	private Task task;

	/**
	 * This two-argument constructor is the one layout inflation uses for a view declared in XML.
	 */
	public TaskList_Item_LinearLayoutView( Context context, AttributeSet attrs )
	{
		super( context, attrs );

	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		textView_TaskId = (TextView) this.findViewById( R.id.task_id );
		textView_TaskName = (TextView) this.findViewById( R.id.task_name );
		textView_TaskAddress = (TextView) this.findViewById( R.id.task_address );
	}

	/**
	 * Call only after inflation has finished. Before that the TextView fields are still null.
	 */
	public void setTask( Task task )
	{
		this.task = task;
		// Concatenation with "" turns the long id into text. setText(int) would instead treat the
		// number as a resource id.
		this.textView_TaskId.setText( "" + task.getTask_id() );
		this.textView_TaskName.setText( task.getTask_name() );
		this.textView_TaskAddress.setText( task.getTask_address() );

	}

	public Task getTask()
	{
		return task;
	}
}
