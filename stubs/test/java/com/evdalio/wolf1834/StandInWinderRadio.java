// Stand-in for a real winder device: puts a StandInWinder on the air under Robolectric 4.18.1.
// It advertises the winder's 14-byte name to the app's BLE scans every 500 ms, accepts the app's
// GATT connections, offers the winder service (fff0: write fff9, notify fffb with CCCD 2902),
// hands every written frame to the model and, while notifications are on, notifies the model's
// frames once a second. App callbacks are always posted on the main looper, never called from
// inside an app call.
package com.evdalio.wolf1834;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class StandInWinderRadio {

    final StandInWinder winder;
    /** The adapter's (cached) device for the address: scan results and every screen's btDevice. */
    final BluetoothDevice device;
    /** Every frame the app wrote to this winder (fff9 or fffb), oldest first. */
    final List<byte[]> written = new ArrayList<>();
    /** false: the winder ignores connection attempts, as one out of reach does. */
    boolean answering = true;
    /** false: scans no longer hear the winder (with answering = false: gone out of reach). */
    boolean advertising = true;
    private final Handler main = new Handler(Looper.getMainLooper());

    static StandInWinderRadio attach(StandInWinder winder, String address) {
        return new StandInWinderRadio(winder, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    private StandInWinderRadio(StandInWinder winder, BluetoothDevice device) {
        this.winder = winder;
        this.device = device;
        shadowOf(device).setName(winder.advName());
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        main.post(this::advertise);
    }

    private void advertise() {
        shadowOf(device).setName(winder.advName());             // a rename shows in the next advertisement
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = advertising && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            byte[] adv = new byte[5 + winder.name.length];      // flags, then the complete local name
            adv[0] = 2;
            adv[1] = 0x01;
            adv[2] = 0x06;
            adv[3] = (byte) (winder.name.length + 1);
            adv[4] = 0x09;
            System.arraycopy(winder.name, 0, adv, 5, winder.name.length);
            // Signal strength is fixed at -60 dBm, where a real device's readings vary.
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -60, SystemClock.elapsedRealtimeNanos());
            // Every registered scan callback gets the result, whatever ScanFilters its startScan
            // gave; Android delivers only results that pass them.
            for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        main.postDelayed(this::advertise, 500);
    }

    /** Called inside connectGatt, before it returns: set the gatt up, answer later. */
    private void onNewGatt(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(BluetoothUUID.C_BLE_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothUUID.C_BLE_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothUUID.C_BLE_CHARACTERISTICS_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothUUID.C_BLE_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Connection(gatt, notify, shadow.getGattCallback()));
        // With answering false no callback ever arrives, whereas Android ends an unanswered direct
        // connection after a timeout with a disconnected state.
        if (answering) {
            main.post(() -> shadow.notifyConnection(device.getAddress()));
        }
    }

    /** One GATT connection: relays the shadow's callbacks to the app's, posted, and notifies frames. */
    private final class Connection extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCharacteristic notify;
        private final BluetoothGattCallback app;
        private boolean notifying, ticking, sentFirst;

        Connection(BluetoothGatt gatt, BluetoothGattCharacteristic notify, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.notify = notify;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> app.onConnectionStateChange(g, status, newState));
            if (newState == BluetoothProfile.STATE_CONNECTED && !ticking) {
                ticking = true;
                main.postDelayed(this::tick, 1000);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            main.post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue().clone();
            written.add(frame);
            winder.onWrite(frame);
            main.post(() -> app.onCharacteristicWrite(g, characteristic, status));
        }

        private void tick() {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            if (shadow.isClosed() || !shadow.isConnected()) {
                ticking = false;
                return;
            }
            if (notifying) {
                notify.setValue(sentFirst ? winder.nextFrame() : winder.firstFrame());
                sentFirst = true;
                app.onCharacteristicChanged(gatt, notify);
            }
            main.postDelayed(this::tick, 1000);
        }
    }
}
