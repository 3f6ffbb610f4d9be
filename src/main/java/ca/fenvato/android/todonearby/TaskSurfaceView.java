/*
 * Shows a live camera preview and takes JPEG shots. The camera is opened when the host reports the
 * surface created and released when it reports it destroyed, so capture and startPreview work only
 * between those two callbacks.
 */
package ca.fenvato.android.todonearby;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview surface. The camera is held only while the surface exists.
 */
public class TaskSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;

	public TaskSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e("Preview", "Error setting the preview display", e);
		}
		camera.startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	/** Takes a picture; the callback gets the JPEG data. */
	public void capture(Camera.PictureCallback jpegCallback) {
		// The shutter and raw callbacks are null, so only the JPEG callback runs; the preview
		// stops after a shot until startPreview resumes it.
		camera.takePicture(null, null, jpegCallback);
	}

	public void startPreview() {
		camera.startPreview();
	}
}
