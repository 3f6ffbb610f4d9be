package ca.fenvato.android.todonearby.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the tasks database. Points are kept in microdegrees and dates in milliseconds, as
 * TaskApplication reads and writes them.
 */
public class TasksSQLiteOpenHelper extends SQLiteOpenHelper
{
	public static final String DB_NAME = "tasks.sqlite";

	public static final int VERSION = 1;

	public TasksSQLiteOpenHelper( Context context )
	{
		super( context, DB_NAME, null, VERSION );
	}

	@Override
	public void onCreate( SQLiteDatabase db )
	{
		db.execSQL( "create table tasks (id integer primary key autoincrement not null, "
				+ "name text, address text, lat integer, lng integer, created integer, modified integer)" );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
	}
}
