package com.teldetro.wwtpos.controller.hezi;

/**
 * USB scan gun (扫码枪/盒子): hands each finished code to ScanGunCallBack.onScanFinish.
 */
public class ScanGun {

    private ScanGunCallBack mScanGunCallBack;

    public ScanGun(ScanGunCallBack scanGunCallBack) {
        this.mScanGunCallBack = scanGunCallBack;
    }

    public interface ScanGunCallBack {
        void onScanFinish(String scanResult);
    }
}
