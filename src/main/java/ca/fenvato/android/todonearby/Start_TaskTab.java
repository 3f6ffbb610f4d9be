package ca.fenvato.android.todonearby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class Start_TaskTab extends Activity {
	private ProgressDialog pd;
	/**
	 * The handler is created on the UI thread, so handleMessage runs there and may touch the
	 * dialog and start activities. Once onDestroy has dismissed the dialog, the message is dropped.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!pd.isShowing())
				return;
			pd.dismiss();
			startActivity(new Intent(Start_TaskTab.this, TaskTab.class));
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The dialog cannot be cancelled, so the user waits until the handler dismisses it.
		pd = ProgressDialog.show(this, "",
				getString(R.string.msg_info_loading_please_wait_), true,
				false);

		// Tasks load off the UI thread, and TaskTab opens about one second after loading ends.
		new Thread() {
			public void run() {
				TaskApplication app = (TaskApplication) getApplication();
				app.loadTasks();
				handler.sendMessageDelayed(handler.obtainMessage(), 1000);
			}
		}.start();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pd.dismiss();
	}

}
