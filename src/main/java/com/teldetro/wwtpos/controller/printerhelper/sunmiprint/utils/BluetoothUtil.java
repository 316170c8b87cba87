/*
 * Connects to a paired Bluetooth printer. connectBlueTooth checks that Bluetooth is on and scans
 * the paired devices for a name containing "printer". It opens an SPP socket to the first match on
 * a background thread and stores that socket once the connection succeeds.
 */
package com.teldetro.wwtpos.controller.printerhelper.sunmiprint.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * sunmi机 蓝牙连接内置打印机
 */
public class BluetoothUtil {
    //串口服务(SPP) UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Static, and set only after connect succeeds; a failed attempt leaves any earlier socket in
     * place.
     */
    private static BluetoothSocket socket;

    /**
     * 在已配对设备中找到打印机并在后台建立连接
     */
    public static boolean connectBlueTooth(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            ToastUtils.show(context, "请打开蓝牙");
            return false;
        }
        for (final BluetoothDevice device : adapter.getBondedDevices()) {
            // The match ignores case, so "Printer" or "INNERPRINTER" both qualify, and only the
            // first matching device is used.
            if (device.getName() != null && device.getName().toLowerCase().contains("printer")) {
                // connect blocks until the link is up or fails, so it runs off the calling thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                            s.connect();
                            socket = s;
                            LogUtils.i("蓝牙打印机已连接：" + device.getName());
                        } catch (IOException e) {
                            LogUtils.i("蓝牙打印机连接失败：" + e.getMessage());
                        }
                    }
                }).start();
                // True means an attempt was started, not that it worked; a failure is only logged.
                return true;
            }
        }
        // Reached when no paired device name contains "printer", including when nothing is paired.
        ToastUtils.show(context, "未找到蓝牙打印机");
        return false;
    }
}
