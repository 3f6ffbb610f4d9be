package ca.fenvato.android.todonearby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.FileOutputStream;

/**
 * Full-screen camera preview. The shot button writes the captured image to
 * the application's files; the options menu lets the user restart the
 * preview or go on to add a new task.
 */
public class TaskCameraPreview extends Activity {
	/**
	 * These ids only need to differ from the other items in this activity's options menu.
	 */
	public static final int MENU_ITEM_RETAKE = 20;
	public static final int MENU_ITEM_USE = 21;

	private ImageButton btnShot_Local;
	private TaskSurfaceView mTaskSurfaceView;
	private static final String STILL_IMAGE_FILE = "capture.jpg";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.task_camera);

		// setup the surface view that will do all of the rendering for us
		final TaskSurfaceView taskSurfaceView = new TaskSurfaceView(getApplicationContext());
		mTaskSurfaceView = taskSurfaceView;
		final FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
		frame.addView(taskSurfaceView);

		// Get a reference to our take still image button
		btnShot_Local = (ImageButton) findViewById(R.id.btnShot_Local);
		btnShot_Local.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				taskSurfaceView.capture(new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera camera) {
						Log.v("Still", "Image data received from camera");
						try {
							String pathForAppFiles = TaskCameraPreview.this
									.getFilesDir().getAbsolutePath();
							// This full path is only logged. openFileOutput writes the same file
							// by name.
							pathForAppFiles = pathForAppFiles + "/"
									+ STILL_IMAGE_FILE;
							Log.d("Still image filename:", pathForAppFiles);

							// MODE_PRIVATE replaces any earlier capture.jpg, so only the latest
							// shot is kept.
							FileOutputStream fos = TaskCameraPreview.this
									.openFileOutput(STILL_IMAGE_FILE,
											Context.MODE_PRIVATE);
							// write the data; the stream is closed even when the write fails
							try {
								fos.write(data);
							} finally {
								fos.close();
							}
						} catch (Exception e) {
							// Any write error is logged here and not reported to the user.
							Log.e("Still", "Error writing file", e);
						}
					}
				});
			}
		});

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ITEM_RETAKE, Menu.NONE, "Retake");
		// Order 4 puts Use after Retake, which has order Menu.NONE (0).
		menu.add(Menu.NONE, MENU_ITEM_USE, 4, "Use");
		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		case MENU_ITEM_RETAKE:
			// Retaking restarts the preview. The saved file stays until the next shot replaces it.
			mTaskSurfaceView.startPreview();
			break;
		case MENU_ITEM_USE:
			start_addNewTask();
			break;
		default:
			consumed = false;
			break;
		}
		return consumed;
	}

	private void start_addNewTask() {
		Intent intent = new Intent(this, TaskMapEditor.class);
		// The id is sent as a String extra, so the receiver has to read it as a string.
		intent.putExtra("task_id", "-1");
		startActivity(intent);
	}

}
