/*
 * Reads the address text typed into a dialog layout. It looks up the EditText inside the given
 * root view the first time it is needed, then reuses it.
 */
package ca.fenvato.android.todonearby.view;

import android.view.View;
import android.widget.EditText;

import ca.fenvato.android.todonearby.R;

public class TaskAddressDialogWrapper
{
	EditText addressField = null;

	View base = null;

	public TaskAddressDialogWrapper( View base )
	{
		this.base = base;
	}

	public String getAddress()
	{
		return ( getAddressField().getText().toString() );
	}

	private EditText getAddressField()
	{
		if ( addressField == null )
		{
			// The base view must contain a view with id address. Otherwise the later getText call
			// fails on null.
			addressField = (EditText) base.findViewById( R.id.address );
		}

		return ( addressField );
	}
}
