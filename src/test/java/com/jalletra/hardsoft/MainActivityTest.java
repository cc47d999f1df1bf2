/*
 * Robolectric tests launch MainActivity through the package's launch intent, with fake input
 * devices registered on the shadow InputManager, and check the brand, model and device-list text
 * views. Each test registers devices with plug, calls start, and may then run the main looper to
 * reach the one-second refresh or deliver a USB broadcast. ONE and TWO are built from plug's
 * mapping of a device id to its PID and VID.
 */
package com.jalletra.hardsoft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInputManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ONE = "设备个数：1\nPID = 11   VID = 21\n";
    private static final String TWO = "设备个数：2\nPID = 11   VID = 21\nPID = 12   VID = 22\n";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowInputManager input = shadowOf(app.getSystemService(InputManager.class));
    private ActivityController<MainActivity> controller;

    private void plug(int id) {
        // The product id is 10 + id and the vendor id is 20 + id, so plug(2) gives PID 12 and VID
        // 22, which is the second device line of TWO.
        input.addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setProductId(10 + id).setVendorId(20 + id).build());
    }

    private void start() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the package's launch intent resolves to MainActivity before the activity is
        // built from it.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the first device list
        // is already on screen.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void launch() {
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("X1");
        plug(1);
        plug(2);
        start();
        assertEquals("Brand：Acme", text(R.id.tv_brand));
        assertEquals("Model：X1", text(R.id.tv_model));
        assertEquals(TWO, text(R.id.tv_pid));
    }

    @Test
    public void refreshesOnceASecond() {
        plug(1);
        start();
        plug(2);
        // Device 2 is added after launch, so only a timed refresh after one second can make the
        // text show TWO.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(TWO, text(R.id.tv_pid));
    }

    @Test
    public void keepsTextWhenNoDeviceIsLeft() {
        plug(1);
        start();
        input.removeInputDevice(1);
        // With no device left, getInputDevices returns null, and the text must still show ONE
        // afterwards instead of being cleared.
        assertNull(MainActivity.getInputDevices(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ONE, text(R.id.tv_pid));
    }

    @Test
    public void usbBroadcastRefreshesUntilDestroyed() {
        start();
        plug(1);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // The clock is not advanced here, so the attach broadcast alone must refresh the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ONE, text(R.id.tv_pid));
        controller.pause().stop().destroy();
        // After destroy, no receiver is left for the detach action, which shows the USB receiver
        // was unregistered.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)));
    }
}
