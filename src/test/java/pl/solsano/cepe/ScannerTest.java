/*
 * Walks the code entry screen through the camera permission request, the scanner activity and its
 * result. A back camera is registered with ShadowCamera, and the test feeds NV21 preview frames
 * straight into BarcodeScannerView.onPreviewFrame: one plain white, one with a QR code drawn by
 * ZXing inside the viewfinder. The scanner's result is handed back to CodeActivity, which must
 * start LoadingDataActivity with the scanned code. A second CodeActivity, with the permission
 * already granted, opens the scanner at once and stays open when the scan is cancelled. The camera
 * helper reads the opened camera by reflection, and frame builds the images.
 */
package pl.solsano.cepe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

import me.dm7.barcodescanner.core.BarcodeScannerView;

/** Scanning the conference code. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    @Test
    public void scannedCodeGoesOnAsATypedOneAndACancelledScanStays() throws Exception {
        // Registering a back camera with orientation 0 gives the scanner a camera to open, with no
        // rotation.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 0;
        ShadowCamera.addCameraInfo(0, back);

        CodeActivity code = Robolectric.buildActivity(CodeActivity.class).setup().get();
        code.findViewById(R.id.buttonZeskanujKod).performClick();
        // Without the permission, the click asks for CAMERA with request code 101, which
        // Robolectric records as an activity started for result with the permissions action.
        assertEquals(101, shadowOf(code).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(code).getNextStartedActivityForResult().intent.getAction());
        shadowOf(code.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not call the callback after granting, so it is delivered by hand and
        // then starts the scanner for result.
        code.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(code).getNextStartedActivityForResult();
        assertEquals(CodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());

        ActivityController<CodeScannerActivity> controller = Robolectric.buildActivity(CodeScannerActivity.class, scan.intent).setup();
        CodeScannerActivity scanner = controller.get();
        BarcodeScannerView view = (BarcodeScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // The camera must be open and the viewfinder, child 1, laid out with a width before the
        // framing rectangle is read from it.
        TestServer.waitUntil(() -> camera(view) != null && view.getChildCount() > 1 && view.getChildAt(1).getWidth() > 0);
        Camera camera = camera(view);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The user holds the code inside the viewfinder's frame.
        Rect finder = view.getFramingRectInPreview(size.width, size.height);

        // A frame holding no code decodes nothing, so the scanner must not finish.
        view.onPreviewFrame(frame(size, finder, null), camera);
        TestServer.waitUntil(() -> true);
        assertFalse(scanner.isFinishing());
        // A frame holding the conference code finishes the scanner with RESULT_OK and the text
        // under ReturnedCode.
        view.onPreviewFrame(frame(size, finder, TestServer.CODE), camera);
        TestServer.waitUntil(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(TestServer.CODE, result.getStringExtra("ReturnedCode"));

        // The scanner's result intent is passed back as if returned, and the scanned code goes on
        // exactly as a typed one would.
        shadowOf(code).receiveResult(scan.intent, Activity.RESULT_OK, result);
        Intent loading = shadowOf(code).getNextStartedActivity();
        assertEquals(LoadingDataActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(TestServer.CODE, loading.getStringExtra("code"));

        // With the camera granted the scanner opens at once; leaving it with Back keeps the user here.
        CodeActivity again = Robolectric.buildActivity(CodeActivity.class).setup().get();
        // Clearing the recorded starts means the check below sees only what the click started.
        shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.buttonZeskanujKod).performClick();
        assertEquals(CodeScannerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        ShadowActivity.IntentForResult second = shadowOf(again).getNextStartedActivityForResult();
        // A cancelled scan with no data starts nothing and leaves the code screen open.
        shadowOf(again).receiveResult(second.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    /**
     * Reads the private mCameraWrapper and then its mCamera field, giving null until the camera is
     * open; reflection errors become an AssertionError so the helper can be used inside waitUntil
     * lambdas.
     */
    private static Camera camera(BarcodeScannerView view) {
        try {
            Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
            wrapper.setAccessible(true);
            Object cameraWrapper = wrapper.get(view);
            return cameraWrapper == null ? null : (Camera) cameraWrapper.getClass().getField("mCamera").get(cameraWrapper);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A camera preview frame (NV21) of a white page, with the QR code of text in the middle of the finder. */
    private static byte[] frame(Camera.Size size, Rect finder, String text) throws Exception {
        // NV21 is a width*height luma plane followed by interleaved chroma at half size, e.g.
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma 255 is white and chroma 128 carries no colour, so the frame is a plain white page.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (text != null) {
            // The code's side is four fifths of the finder's shorter side, e.g. a 500x400 finder
            // gives 320, placed with left = centerX - 160.
            int side = Math.min(finder.width(), finder.height()) * 4 / 5;
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = finder.centerX() - side / 2;
            int top = finder.centerY() - side / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Dark modules are written as luma 0 into the Y plane only, with one row
                    // taking size.width bytes.
                    if (qr.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
