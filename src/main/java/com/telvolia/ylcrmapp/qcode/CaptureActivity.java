/*
 * Opens the camera in onResume, starts its preview once the surface exists, and tries to read a
 * code from every preview frame with ZXing. A single scan ends the activity with the first code
 * read; continuous mode collects distinct codes on screen until the done button returns them.
 * onPause detaches the callbacks and releases the camera, so each resume starts with a newly
 * opened camera.
 */
package com.telvolia.ylcrmapp.qcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telvolia.ylpmapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans QR and bar codes from the camera's preview frames. The code comes back in the extra
 * "ponitcode"; started with "iscontinuous" it keeps scanning and returns every distinct code,
 * joined by "|", when the user confirms. Back returns no Intent.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	private boolean continuous;
	private List<String> codes = new ArrayList<String>();
	private TextView statusView;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanview);
		// Read once at creation; it decides both whether the done button is shown and how
		// onPreviewFrame handles each code.
		continuous = getIntent().getBooleanExtra("iscontinuous", false);
		statusView = (TextView) findViewById(R.id.status_view);
		View done = findViewById(R.id.return_scan_result);
		done.setVisibility(continuous ? View.VISIBLE : View.GONE);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no codes collected the activity finishes without setResult, so the caller
				// gets RESULT_CANCELED with no data.
				if (codes.isEmpty())
					finish();
				else
					returnCode(TextUtils.join("|", codes));
			}
		});
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// The callback is registered only after the camera is open, since surfaceCreated calls
		// straight into the camera field.
		holder.addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the callback first keeps a later surfaceCreated from reaching a released
		// camera; the preview callback is cleared before release so no frame arrives afterwards.
		holder.removeCallback(this);
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// A failure here is caught and ignored; no frames then reach onPreviewFrame.
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The luminance source reads the first width × height bytes of the frame; for a 640 × 480
		// preview that is the first 307200 bytes, with the whole frame as the crop and no
		// mirroring.
		Camera.Size size = cam.getParameters().getPreviewSize();
		Result result;
		try {
			// Any failure, including no code in this frame, just skips the frame, and the next
			// preview frame is tried.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false))));
		} catch (Exception e) {
			return;
		} finally {
			// reset runs on every path, success or not, so reader state from one frame does not
			// carry into the next.
			reader.reset();
		}
		String code = result.getText();
		if (!continuous) {
			returnCode(code);
		} else if (!codes.contains(code)) {
			codes.add(code);
			statusView.setText(TextUtils.join("\n", codes));
		}
	}

	private void returnCode(String code) {
		Intent intent = new Intent();
		// The code is returned with RESULT_OK under the key "ponitcode", which the caller must
		// read exactly as written.
		intent.putExtra("ponitcode", code);
		setResult(RESULT_OK, intent);
		finish();
	}
}
