/*
 * Runs the camera preview for this screen and tries each preview frame for a QR code. onResume
 * clears decoded and opens the camera, and onPause releases it. The surface callbacks track
 * whether the display surface exists, so setPreviewDisplay is called by whichever of openCamera
 * and surfaceCreated runs second. onPreviewFrame decodes the frame's luminance plane with one
 * shared QRCodeReader. The first success sets decoded, so later frames are ignored, and
 * handleResult routes the text and finishes this screen.
 */
package com.tellerio.yizhengtong.codescan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.main.DrugOrders;
import com.tellerio.yizhengtong.main.FileEncrypted;
import com.tellerio.yizhengtong.main.SafeLogin;
import com.tellerio.yizhengtong.view.TitleBarView;

import java.io.IOException;

/**
 * QR code scanner: the camera preview runs while the screen is in front, every preview frame
 * (NV21 at the camera's preview size) is searched for a QR code, and the first text found is
 * passed on by its query string: type=2 to FileEncrypted, type=5 to DrugOrders, type=6 to
 * SafeLogin (each with its encryptData), anything else to ShowResult as a whole.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    private static final String TAG = MipcaActivityCapture.class.getSimpleName();

    private TitleBarView titleBarView;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; openCamera attaches the preview
     * display only while it is true.
     */
    private boolean hasSurface;
    private Camera camera;
    private QRCodeReader reader = new QRCodeReader();
    /**
     * Latch that stops further decoding once a frame has produced text; reset in onResume so a
     * returning screen scans again.
     */
    private boolean decoded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setTitle("扫一扫");
        titleBarView.setRightVisible(false);
        titleBarView.setClickCallback(new TitleBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        decoded = false;
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released before the activity pauses so other apps can open it; onResume
        // opens it again.
        closeCamera();
        super.onPause();
    }

    /**
     * The preview starts at once; its display is set now if the surface exists, else when it is
     * created (allowed once after startPreview).
     */
    private void openCamera() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera.open failed", e);
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        // Rotates only the on-screen preview; the frame bytes passed to onPreviewFrame keep the
        // sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (hasSurface) {
            setPreviewDisplay();
        }
        camera.startPreview();
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay failed", e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame is delivered to a camera being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // When the camera opened first, the display is attached now that the surface exists.
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Falls back to the field when the callback passes no camera.
        Camera source = cam != null ? cam : camera;
        if (decoded || data == null || source == null) {
            return;
        }
        // The frame's size is read from the camera, since the byte array carries no dimensions.
        Camera.Size size = source.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            decoded = true;
            handleResult(text);
        }
    }

    /**
     * The luminance (Y) plane of the whole frame, or null when it holds no readable QR code.
     */
    private String decode(byte[] data, int width, int height) {
        // The Y plane of an NV21 frame fills the first width*height bytes; for 640x480 that is
        // 307200 of the frame's 460800 bytes, so a shorter array cannot hold it.
        if (data.length < width * height) {
            return null;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            return reader.decode(bitmap).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset runs after every attempt, successful or not, so no state from one frame
            // carries over to the next.
            reader.reset();
        }
    }

    /**
     * Pairs are split on & and then on the first =. Only the first type and the first encryptData
     * are taken; every other pair, a repeated key included, goes to rest in its original order.
     * Example: type=5&encryptData=abc&id=7 gives type 5, encryptData abc and rest id=7, so
     * DrugOrders receives data id=7. A pair without = counts as a key with an empty value.
     */
    private void handleResult(String text) {
        Log.i(TAG, "scan result---->" + text);
        String type = null;
        String encryptData = null;
        StringBuilder rest = new StringBuilder();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if ("type".equals(key) && type == null) {
                type = value;
            } else if ("encryptData".equals(key) && encryptData == null) {
                encryptData = value;
            } else {
                if (rest.length() > 0) {
                    rest.append('&');
                }
                rest.append(pair);
            }
        }
        Intent intent = new Intent();
        // Each routed type also needs encryptData; without it the text goes to ShowResult like any
        // other.
        if (encryptData != null && "2".equals(type)) {
            intent.setClass(this, FileEncrypted.class);
            intent.putExtra("encryptData", encryptData);
        } else if (encryptData != null && "5".equals(type)) {
            intent.setClass(this, DrugOrders.class);
            intent.putExtra("data", rest.toString());
            intent.putExtra("encryptData", encryptData);
        } else if (encryptData != null && "6".equals(type)) {
            intent.setClass(this, SafeLogin.class);
            intent.putExtra("encryptData", encryptData);
        } else {
            intent.setClass(this, ShowResult.class);
            intent.putExtra("data", text);
        }
        startActivity(intent);
        // Finishing removes the scanner so the back key does not return to it.
        finish();
    }
}
