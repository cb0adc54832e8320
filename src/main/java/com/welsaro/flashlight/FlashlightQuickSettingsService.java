/*
 * Quick Settings tile that shows whether the torch is lit and turns it off on tap; turning it on,
 * or any tap without camera permission, opens FlashLightActivity through its toggle intent
 * instead. Camera work runs as CameraHandler messages on a background HandlerThread, and tile
 * redraws are posted to the main-thread handler. While the tile listens, API 23+ devices get a
 * torch callback that updates torchOn and redraws the tile, and older devices open the legacy
 * camera and read its flash mode once.
 */
package com.welsaro.flashlight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.core.content.ContextCompat;

import com.welsaro.flashlight.util.AppLog;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.N)
public class FlashlightQuickSettingsService extends TileService {
    /**
     * Written on the CameraHandler thread and read by tileUpdater on the main thread.
     */
    private boolean torchOn = false;
    private HandlerThread handlerThread;

    /**
     * Created during construction, so it uses the main looper that services are built on.
     */
    private Handler handler = new Handler();
    private CameraHandler cameraHandler;

    public FlashlightQuickSettingsService() {
        // The thread starts in the constructor so cameraHandler can take messages from the first
        // callback; onDestroy quits it.
        handlerThread = new HandlerThread(FlashlightQuickSettingsService.class.getSimpleName() + "-NoneUIHandlerThread");
        handlerThread.start();

        cameraHandler = new CameraHandler(this, handlerThread.getLooper());
    }

    // Runs on the UI thread so no additional synchronization is needed
    private Runnable tileUpdater = new Runnable() {
        @Override
        public void run() {
            Tile tile = getQsTile();
            if (tile == null) {
                return;
            }

            if (torchOn) {
                tile.setState(Tile.STATE_ACTIVE);
            } else {
                tile.setState(Tile.STATE_INACTIVE);
                // Turning the tile inactive also clears the flashlight notification.
                FlashLightActivity.cancelFlashNotification(FlashlightQuickSettingsService.this);
            }
            tile.updateTile();
        }
    };

    private void refreshTile() {
        // Dropping a pending update first keeps at most one queued, so a burst of torch changes
        // draws the tile once with the latest state.
        handler.removeCallbacks(tileUpdater);
        handler.post(tileUpdater);
    }

    @Override
    public void onClick() {
        super.onClick();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            startActivityAndCollapse(FlashLightActivity.createToggleIntent(this));
            return;
        }

        // Only turning off is done here; the pending turn-off is removed first, so repeated taps
        // leave just one in the queue.
        if (torchOn) {
            if (cameraHandler != null) {
                cameraHandler.removeMessages(CameraHandler.MSG_TURN_OFF);
                cameraHandler.sendEmptyMessage(CameraHandler.MSG_TURN_OFF);
            }
        } else {
            startActivityAndCollapse(FlashLightActivity.createToggleIntent(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cameraHandler != null) {
            // A queued register is dropped so no listener is set up after destroy; nulling the
            // field turns later clicks and listening calls into no-ops.
            cameraHandler.removeMessages(CameraHandler.MSG_REGISTER_LISTENER);
            cameraHandler = null;
        }

        if (handlerThread != null) {
            // quitSafely still runs messages already due, such as a queued unregister, before the
            // looper stops.
            handlerThread.quitSafely();
            handlerThread = null;
        }

    }

    @Override
    public void onStartListening() {
        super.onStartListening();

        if (cameraHandler != null) {
            // Start and stop each remove the other's pending message, so a quick start, stop,
            // start leaves only one register in the queue.
            cameraHandler.removeMessages(CameraHandler.MSG_UNREGISTER_LISTENER);
            cameraHandler.sendEmptyMessage(CameraHandler.MSG_REGISTER_LISTENER);
        }
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        handler.removeCallbacks(tileUpdater);

        if (cameraHandler != null) {
            cameraHandler.removeMessages(CameraHandler.MSG_REGISTER_LISTENER);
            cameraHandler.sendEmptyMessage(CameraHandler.MSG_UNREGISTER_LISTENER);
        }
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    private static class CameraHandler extends Handler {
        /**
         * Message codes for handleMessage: attach the torch listener, release it, and turn the
         * torch off.
         */
        static final int MSG_REGISTER_LISTENER = 1000;
        static final int MSG_UNREGISTER_LISTENER = 1001;
        static final int MSG_TURN_OFF = 1002;

        @SuppressLint("NewApi")
        private CameraManager.TorchCallback torchCallback;
        private CameraManager cameraManager;
        private final WeakReference<FlashlightQuickSettingsService> serviceRef;
        /**
         * Legacy camera held open from register until releaseCamera, and used by
         * turnOffLegacyTorch.
         */
        private Camera camera;

        private CameraHandler(FlashlightQuickSettingsService service, Looper looper) {
            super(looper);
            this.serviceRef = new WeakReference<>(service);
        }

        /**
         * Returns true once flash mode is off and the preview is stopped; returns false with no
         * open camera or on any exception, which is logged.
         */
        private boolean turnOffLegacyTorch() {
            if (camera == null)
                return false;

            try {
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
                camera.stopPreview();
                return true;
            } catch (Exception ex) {
                AppLog.log("FlashlightQuickSettingsService", "closeFlashLight Exception " + ex.getMessage());
                return false;
            }
        }

        private boolean turnOffTorch() {
            if (cameraManager == null)
                return false;
            try {
                // Uses the first camera id; an empty list throws inside the try, so the method
                // returns false.
                String cameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(cameraId, false);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        private void turnOffFlashlight() {
            FlashlightQuickSettingsService service = serviceRef.get();
            if (service == null) {
                return;
            }
            FlashLightActivity.cancelFlashNotification(service);
            // Same SDK cut-off as registerTorchListener, so the path used matches the field that
            // was set there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                turnOffTorch();
            } else {
                turnOffLegacyTorch();
            }
        }

        private void registerTorchListener(final FlashlightQuickSettingsService service) {
            // Register for torch state callbacks if available
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                torchCallback = new CameraManager.TorchCallback() {
                    @Override
                    public void onTorchModeChanged(String cameraId, boolean enabled) {
                        super.onTorchModeChanged(cameraId, enabled);
                        // Runs on the handler thread, because a null handler makes the callback
                        // use the looper of the registering thread.
                        service.torchOn = enabled;
                        service.refreshTile();
                    }
                };

                cameraManager =
                        (CameraManager) service.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
                // Without a manager the callback is never registered, and turnOffTorch returns
                // false.
                if (cameraManager == null) {
                    return;
                }
                cameraManager.registerTorchCallback(torchCallback, null);
            } else {
                try {
                    // Reads the flash mode once and sets torchOn without redrawing the tile; a
                    // failure to open or read is logged and leaves torchOn unchanged.
                    camera = Camera.open();
                    Camera.Parameters p = camera.getParameters();

                    if (Camera.Parameters.FLASH_MODE_TORCH.equalsIgnoreCase(p.getFlashMode())) {
                        service.torchOn = true;
                    } else {
                        service.torchOn = false;
                    }

                } catch (Exception ex) {
                    AppLog.log("FlashlightQuickSettingsService", ex.getMessage());
                }
            }
        }

        private void releaseCamera() {
            // The same cut-off as registerTorchListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cameraManager != null) {
                    cameraManager.unregisterTorchCallback(torchCallback);
                    cameraManager = null;
                    torchCallback = null;
                }
            }
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            // A weak reference lets a queued message outlive the service without holding it; once
            // the service is collected, messages are dropped.
            FlashlightQuickSettingsService service = serviceRef.get();
            if (service == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REGISTER_LISTENER:
                    registerTorchListener(service);
                    break;
                case MSG_UNREGISTER_LISTENER:
                    releaseCamera();
                    break;
                case MSG_TURN_OFF:
                    turnOffFlashlight();
                    break;
                default:
                    break;
            }
        }
    }
}
