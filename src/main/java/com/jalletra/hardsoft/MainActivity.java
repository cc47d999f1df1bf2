/*
 * Shows the device brand and model, plus the product and vendor IDs of every input device the
 * system reports. onCreate fills the list once, then keeps it current in two ways: a
 * self-rescheduling one-second timer and a receiver for USB attach and detach broadcasts. Both
 * paths call updateUsb on the main thread, which overwrites the same TextView.
 */
package com.jalletra.hardsoft;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.InputDevice;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    TextView usbContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView tvBrand = findViewById(R.id.tv_brand);
        TextView tvModel = findViewById(R.id.tv_model);
        usbContent = findViewById(R.id.tv_pid);

        tvBrand.setText("Brand："+ Build.BRAND);
        tvModel.setText("Model："+Build.MODEL);

        updateUsb(usbContent);
        postUsb();
        registerUsbReceiver();
    }

    // Refreshes the device list once a second.
    private void postUsb() {
        // Each run posts the next one, so the chain lasts until the view drops pending callbacks.
        usbContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUsb(usbContent);
                postUsb();
            }
        },1000);
    }

    /**
     * Builds the whole text from scratch, e.g. two ids give a count line of 2 followed by two
     * PID/VID lines. When getInputDevices returns null, the previous text stays as it was.
     */
    private void updateUsb(TextView usbContent) {
        List<InputDevice> devices = getInputDevices(this);
        if (devices!=null){
            String msg = "设备个数："+devices.size()+"\n";
            for (InputDevice device:devices){
                // The count above still includes null entries, but only non-null devices get a
                // line.
                if (device!=null){
                    msg+="PID = "+device.getProductId()+"   VID = "+device.getVendorId()+"\n";
                }
            }
            usbContent.setText(msg);
        }
    }

    /**
     * Attach and detach events trigger an immediate refresh instead of waiting for the next timer
     * tick.
     */
    private BroadcastReceiver mUSBBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("UsbWatch","onReceive: ");
            updateUsb(usbContent);
        }
    };
    public void registerUsbReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUSBBroadcastReceiver,intentFilter);
    }
    public void unregisterUsbReceiver(){
        unregisterReceiver(mUSBBroadcastReceiver);
    }
    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterUsbReceiver();
        super.onDestroy();
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static List<InputDevice> getInputDevices(Context context) {
        InputManager im = (InputManager) context
                .getSystemService(Context.INPUT_SERVICE);
        if (im != null) {
            int[] ids = im.getInputDeviceIds();
            if (ids != null && ids.length > 0) {
                List<InputDevice> devices = new ArrayList<>();
                for (int i : ids) {
                    devices.add(im.getInputDevice(i));
                }
                return devices;
            }
        }
        return null;
    }
}
