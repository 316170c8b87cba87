/*
 * Prints on a weipos device through the weipos SDK. Each public print overload reopens both the
 * plain printer and the lattice printer, ignoring any failure to open them. It then hands its
 * content to the matching printLattice method, which sets a fresh event listener and lets
 * ToolsUtil lay out and print the content. PrintManage.printdata uses the list overload.
 */
package com.teldetro.wwtpos.controller.printerhelper;

import android.content.Context;

import cn.weipass.pos.sdk.IPrint;
import cn.weipass.pos.sdk.LatticePrinter;
import cn.weipass.pos.sdk.Printer;
import cn.weipass.pos.sdk.impl.WeiposImpl;

import com.teldetro.wwtpos.controller.printerhelper.wprint.ToolsUtil;
import com.teldetro.wwtpos.model.bean.PrintDataInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import java.util.List;

/**
 * weipos机 打印
 */
public class WposPrint {
    //打印
    private Printer printer = null;
    /**
     * Reassigned on every print call; if opening fails, the field keeps its previous value, which
     * may be null or a handle from an earlier call.
     */
    private LatticePrinter latticePrinter;

    public void print(Context context, String title, String msg) {
        try {
            // Failures are swallowed so that the lattice printer is still tried; a null lattice
            // printer is then reported by printLattice as a toast.
            printer = WeiposImpl.as().openPrinter();
        } catch (Exception e) {
        }
        try {
            latticePrinter = WeiposImpl.as().openLatticePrinter();
        } catch (Exception e) {
        }
        printLattice(context, title, msg);
    }


    public void print(Context context, String title, String subtitle, String qrcode, String msg) {
        try {
            printer = WeiposImpl.as().openPrinter();
        } catch (Exception e) {
        }
        try {
            latticePrinter = WeiposImpl.as().openLatticePrinter();
        } catch (Exception e) {
        }
        printLattice(context, title, subtitle, qrcode, msg);
    }


    /**
     * 使用普通打印机 Printer 打印
     */
    @SuppressWarnings("unused")
    private void printCommon(Context context, String title, String msg) {
        // Only this method uses the plain printer field.
        if (printer == null) {
            ToastUtils.show(context, "尚未初始化打印sdk，请稍后再试");
        } else {
            printer.setOnEventListener(new IPrint.OnEventListener() {

                @Override
                public void onEvent(int what, String in) {
                }

            });
            ToolsUtil.printNormal(context, printer);
        }
    }

    /**
     * 使用点阵打印机 LatticePrinter 打印
     */
    private void printLattice(Context context, String title, String msg) {
        if (latticePrinter == null) {
            ToastUtils.show(context, "尚未初始化点阵打印sdk，请稍后再试");
        } else {
            // This is the only listener here that turns printer events into logged error text
            // through ToolsUtil; the other overloads install empty listeners.
            latticePrinter.setOnEventListener(new IPrint.OnEventListener() {

                @Override
                public void onEvent(int what, String in) {
                    String errinfo = ToolsUtil.getPrintErrorInfo(what, in);
                    LogUtils.i(errinfo);
                }

            });
            ToolsUtil.printLatticeCommon(context, title, msg, latticePrinter);
        }
    }

    private void printLattice(Context context, String title, String subtitle, String qrcode, String msg) {
        if (latticePrinter == null) {
            ToastUtils.show(context, "尚未初始化点阵打印sdk，请稍后再试");
        } else {
            latticePrinter.setOnEventListener(new IPrint.OnEventListener() {

                @Override
                public void onEvent(int what, String in) {
                }

            });
            ToolsUtil.printLatticeCommon(context, title, subtitle, qrcode, msg, latticePrinter);
        }
    }

    public void print(Context context, List<PrintDataInfo> datas) {
        try {
            printer = WeiposImpl.as().openPrinter();
        } catch (Exception e) {
        }
        try {
            latticePrinter = WeiposImpl.as().openLatticePrinter();
        } catch (Exception e) {
        }
        printLattice(context, datas);
    }

    /**
     * Each call replaces the previous listener with an empty one, so printer events during list
     * printing are ignored.
     */
    private void printLattice(Context context, List<PrintDataInfo> datas) {
        if (latticePrinter == null) {
            ToastUtils.show(context, "尚未初始化点阵打印sdk，请稍后再试");
        } else {
            latticePrinter.setOnEventListener(new IPrint.OnEventListener() {

                @Override
                public void onEvent(int what, String in) {
                }

            });
            ToolsUtil.printLatticeCommon(context, datas, latticePrinter);
        }
    }
}
