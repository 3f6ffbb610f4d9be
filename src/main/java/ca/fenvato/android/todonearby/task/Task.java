/*
 * A serializable to-do item holding an id, a name, an address string, an optional map point and
 * created/modified dates. Callers fill it through the constructors and setters. Java serialization
 * writes the ordinary fields by default. The map point is sent by hand as a presence flag followed
 * by its two coordinates, and rebuilt on read.
 */
package ca.fenvato.android.todonearby.task;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class Task implements Serializable
{
	private long task_id;

	private String task_name;

	private String task_address;

	/** GeoPoint is not serializable, so writeObject and readObject carry it as its two values. */
	private transient GeoPoint geoPoint;

	private Date createdDate;

	private Date modifiedDate;

	public Task( int id, String name, String strAddress )
	{
		this.task_id = id;
		this.task_name = name;
		this.task_address = strAddress;
	}

	/**
	 * Leaves task_id at 0 and both dates null until the setters assign them.
	 */
	public Task( String name, String strAddress, GeoPoint geoPoint )
	{
		super();
		this.task_name = name;
		this.task_address = strAddress;
		this.geoPoint = geoPoint;
	}

	public long getTask_id()
	{
		return task_id;
	}

	public void setTask_id( long task_id )
	{
		this.task_id = task_id;
	}

	public String getTask_name()
	{
		return task_name;
	}

	public void setTask_name( String task_name )
	{
		this.task_name = task_name;
	}

	public String getTask_address()
	{
		return task_address;
	}

	public void setTask_address( String task_address )
	{
		this.task_address = task_address;
	}

	public GeoPoint getGeoPoint()
	{
		return geoPoint;
	}

	public void setGeoPoint( GeoPoint geoPoint )
	{
		this.geoPoint = geoPoint;
	}

	public Date getCreatedDate()
	{
		return createdDate;
	}

	public void setCreatedDate( Date createdDate )
	{
		this.createdDate = createdDate;
	}

	public Date getModifiedDate()
	{
		return modifiedDate;
	}

	public void setModifiedDate( Date modifiedDate )
	{
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Format after the default fields: a boolean telling whether a point follows, then latitude
	 * and longitude as E6 ints. readObject must read them back in exactly this order.
	 */
	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		out.defaultWriteObject();
		out.writeBoolean( geoPoint != null );
		if ( geoPoint != null )
		{
			out.writeInt( geoPoint.getLatitudeE6() );
			out.writeInt( geoPoint.getLongitudeE6() );
		}
	}

	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		if ( in.readBoolean() )
		{
			// Java evaluates arguments left to right, so the first readInt is the latitude,
			// matching the write order.
			geoPoint = new GeoPoint( in.readInt(), in.readInt() );
		}
	}
}
