/*
 * Turns print requests into lists of PrintDataInfo blocks and sends them to whichever device
 * printer init detected. init reads the device brand, or the weipos device info, through
 * getPosType. It stores the type in currPostype and creates only the matching printer object;
 * printdata later dispatches on that same value, so init must run first. printPushMessage parses a
 * pushed JSON message, picks a receipt builder by its cmd value, and prints the result one or two
 * times. The builders share one layout pattern: a large centered title, a left-aligned text body,
 * optional QR blocks and a dashed separator line.
 */
package com.teldetro.wwtpos.controller.printerhelper;

import android.content.Context;
import android.os.SystemProperties;

import cn.weipass.pos.sdk.impl.WeiposImpl;

import com.teldetro.wwtpos.controller.printerhelper.sunmiprint.utils.AidlUtil;
import com.teldetro.wwtpos.controller.printerhelper.sunmiprint.utils.BluetoothUtil;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.model.bean.PrintDataInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.TimeUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打印管理类
 */
public class PrintManage {
    /**
     * Values returned by getPosType and compared by init and printdata; any other value, including
     * the -1 that getPosType returns when nothing matches, falls through to the unsupported-device
     * branch of printdata.
     */
    public static final int SUNMIPOS = 1;   //sunmi机型
    public static final int WPOS = 2;   //weipos机型
    public static final int APOS = 3;    //LANDI机型
    /**
     * Set by init and used for every toast in printdata, even though printdata also receives its
     * own context.
     */
    private Context mContext;
    private int currPostype;
    /**
     * init creates only the field that matches currPostype; the other two stay null.
     */
    private SunmiPrint sunmiPrint;
    private AposPrint aposPrint;
    private WposPrint wposPrint;
    private boolean isAidl;
    /**
     * Eagerly created singleton; the constructor is private, so getInstance is the only way to
     * obtain it.
     */
    private static PrintManage manage = new PrintManage();
    /**
     * Master switch checked at the top of printdata; when false, nothing is sent to any printer.
     */
    private boolean canPrint = true;

    public boolean isAidl() {
        return isAidl;
    }

    public void setAidl(boolean aidl) {
        isAidl = aidl;
    }


    public int getCurrPostype() {
        return currPostype;
    }

    /**
     * Setting a type other than the one init detected leaves that type's printer field null, so a
     * later printdata call would throw a NullPointerException.
     */
    public void setCurrPostype(int currPostype) {
        this.currPostype = currPostype;
    }


    private PrintManage() {
    }

    public static PrintManage getInstance() {
        if (manage == null) {
            manage = new PrintManage();
        }
        return manage;
    }

    /**
     * Must be called before printdata, because it creates the printer object that printdata
     * dispatches to; calling it again replaces the context and the printer object.
     */
    public void init(Context context) {
        LogUtils.i("initPrint...");
        mContext = context;
        currPostype = getPosType(context);
        LogUtils.i("当前POS机类型 1:sunmi 2:wpos 3:apos，currPostype = " + currPostype);
        //判断是不是使用aidl打印
        if (currPostype == SUNMIPOS) {
            sunmiPrint = new SunmiPrint();
            isAidl = true;
            // With isAidl set to true just above, this branch connects the printer service through
            // AidlUtil.
            if (isAidl) {
                AidlUtil.getInstance().connectPrinterService(context);
            } else {
                BluetoothUtil.connectBlueTooth(context);
            }
        } else if(currPostype == APOS){
            aposPrint = new AposPrint();
        } else if(currPostype == WPOS){
            wposPrint = new WposPrint();
        }
    }


    /**
     * Prints only when canPrint is true and the list is non-empty; the branch chosen by
     * currPostype hands the whole list to one device printer and then shows a toast through
     * mContext.
     */
    public void printdata(Context context, List<PrintDataInfo> printlist) {
        if(!canPrint){
            LogUtils.i("打印开关--不打印");
            ToastUtils.show(mContext, "打印开关--不打印");
            return;
        }
        if (printlist != null && printlist.size() > 0) {
            if (currPostype == SUNMIPOS) {//sunmi机打印
                sunmiPrint.print(context, printlist);
                ToastUtils.show(mContext, "打印成功.");
            } else if (currPostype == WPOS) {//weipos机打印
                wposPrint.print(context, printlist);
                ToastUtils.show(mContext, "打印成功.");
            } else if (currPostype == APOS) {
                aposPrint.print(context, printlist);
                ToastUtils.show(mContext, "打印成功.");
            } else {
                LogUtils.i("无效的设备，暂时不支持该设备打印！");
                ToastUtils.show(mContext, "无效的设备，暂时不支持该设备打印！");
            }
        } else {
            // A null or empty list is only logged, with no toast, so nothing appears on screen.
            LogUtils.i("打印数据不全！");
        }

    }


    /**
     * The brand checks come first. Only when neither brand string matches does it ask the weipos
     * SDK for device info, and any non-null answer marks the device as WPOS even if the JSON fails
     * to parse, since currPostype is set after the try block. Returns -1 when nothing matches.
     */
    private int getPosType(Context context) {
        int currPostype = -1;
        String brand = SystemProperties.get("ro.product.brand");
        String model = SystemProperties.get("ro.product.model");
        LogUtils.i("brand:" + brand + "  model:" + model);
        if (brand.equals("SUNMI")) {
            currPostype = SUNMIPOS;
        } else if (brand.equals("LANDI")) {
            currPostype = APOS;
        } else {
            //能取到weipos设备信息时按weipos设备处理
            String device_info = WeiposImpl.as().getDeviceInfo();
            if (device_info != null) {
                LogUtils.i("设备信息返回结果：" + device_info);
                try {
                    JSONObject json = new JSONObject(device_info);
                    String currsnCode = json.optString("snCode");
                    // optLong yields 0 for a missing key, so 0 is what gets stored in preferences
                    // in that case.
                    long lat = json.optLong("latitude");
                    long lon = json.optLong("longitude");

                    PreferencesUtils.putLong(context, "lat", lat);
                    PreferencesUtils.putLong(context, "lon", lon);
                    if (currsnCode != null) {
                        LogUtils.i("snCode = " + currsnCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                currPostype = WPOS;
            }
        }
        return currPostype;
    }


    /**
     * 调用打印方法
     */
    public void printPushMessage(Context context, String dataJson) {
        // The cmd field selects the builder: 11 builds a consumption receipt and 12 a refund
        // receipt. 13 builds invoice content but returns before printing, and any other value
        // returns at once. Every exception, including a JSON parse failure or an interrupted
        // sleep, is caught and only printed as a stack trace.
        LogUtils.i("调用打印 print.." + dataJson);
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            int cmd = jsonObject.optInt("cmd");
            List<PrintDataInfo> datas = new ArrayList<PrintDataInfo>();
            if (cmd == 11) {
                //消费订单
                //打印消费成功凭证
                String title = "消费成功凭证\n";
                datas = getPrintContent11(title, dataJson);
            } else if (cmd == 12) {
                //打印退款订单
                //打印退款成功凭证
                String title = "退款成功凭证\n";
                datas = getPrintContent12(title, dataJson);
            } else if (cmd == 13) {
                //生成开票凭证内容，不打印
                String storename = PreferencesUtils.getString(context, "storeName");
                datas = getPrintContent13(storename, dataJson);
                return;
            } else {
                //无效的cmd不打印
                LogUtils.i("无效的cmd 不打印...");
                return;
            };

            //打印次数限制在1~2次
            int printcount = PreferencesUtils.getInt(context, "printcount", 1);
            LogUtils.i("打印 printcount = " + printcount);
            if (printcount <= 0) {
                printcount = 1;
            }
            if(printcount >= 3){
                printcount = 2;
            }
            for (int i = 0; i < printcount; i++) {
                LogUtils.i("打印第"+i+"次");
                // Waits 2000 ms before each copy on the calling thread, so two copies block that
                // thread for about 4 seconds.
                Thread.sleep(2000);
                // A builder returns null on bad input, so this check skips printing rather than
                // passing null on.
                if (datas != null && datas.size() > 0) {
                    printdata(context, datas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印消费订单信息
     *
     * @param title
     * @param dataJson
     * @return
     */
    private List<PrintDataInfo> getPrintContent11(String title, String dataJson) {
        // Copies the order fields out of the JSON into an OrderInfo and delegates to the OrderInfo
        // overload; a malformed message yields null.
        List<PrintDataInfo> datas = null;
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrderId(jsonObject.optString("orderId"));
            orderInfo.setStoreName(jsonObject.optString("storeName"));
            orderInfo.setCtime(jsonObject.optLong("ctime"));
            orderInfo.setCashier(jsonObject.optString("cashier"));
            orderInfo.setPayMethod(jsonObject.optInt("payMethod"));
            orderInfo.setPlanAmount(jsonObject.optString("planAmount"));
            orderInfo.setActualAmount(jsonObject.optString("actualAmount"));
            orderInfo.setQrCode(jsonObject.optString("qrCode"));//二维码数据
            orderInfo.setRemark(jsonObject.optString("remark"));//备注内容
            LogUtils.i(orderInfo.toString());
            datas = getPrintContent11(title, orderInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Same as the consumption parse, plus the src fields describing the original order. Returns
     * null if parsing or the builder throws, because the OrderInfo overload has no try block of
     * its own.
     */
    private List<PrintDataInfo> getPrintContent12(String title, String dataJson) {
        List<PrintDataInfo> datas = null;
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrderId(jsonObject.optString("orderId"));
            orderInfo.setStoreName(jsonObject.optString("storeName"));
            orderInfo.setCtime(jsonObject.optLong("ctime"));
            orderInfo.setCashier(jsonObject.optString("cashier"));
            orderInfo.setPayMethod(jsonObject.optInt("payMethod"));
            orderInfo.setPlanAmount(jsonObject.optString("planAmount"));
            orderInfo.setActualAmount(jsonObject.optString("actualAmount"));

            orderInfo.setSrcOrderId(jsonObject.optString("srcOrderId"));
            orderInfo.setSrcAmount(jsonObject.optString("srcAmount"));
            orderInfo.setSrcTime(jsonObject.optLong("srcTime"));
            orderInfo.setSrcPayMethod(jsonObject.optInt("srcPayMethod"));
            datas = getPrintContent12(title, orderInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Reads amt, url and time from the nested data object; if data is missing or time is not a
     * number, the exception is caught and null is returned.
     */
    private List<PrintDataInfo> getPrintContent13(String storename, String dataJson) {
        List<PrintDataInfo> datas = null;
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            JSONObject data = jsonObject.optJSONObject("data");
            String amt = data.optString("amt");
            String qrcode = data.optString("url");
            String time = data.optString("time");
            LogUtils.i("调用打印 print..");

            final String LINE = "--------------------------------\n";
            String merchant = storename;

            String amount = "开票金额：" + amt + "\n";
            // time is taken as seconds and multiplied by 1000 before formatting, so "60" becomes
            // 60000.
            String msg1 = "请于" + TimeUtils.getTime(Long.valueOf(time) * 1000) + "前微信扫码开票，否则开票二维码将失效。\n\n";
            String msg2 = "使用微信扫码开具电子发票\n" +
                    "输入开票信息后提交申请\n" +
                    "微信扫码开票领取到微信卡包\n" +
                    "如需纸质发票，请自行打印\n";
            // The separator block is built first but appended only after the QR block, which
            // places it between the QR code and the instructions.
            PrintDataInfo printDataInfo0 = new PrintDataInfo();
            printDataInfo0.setPosition("center");
            printDataInfo0.setType("txt");
            printDataInfo0.setContent(LINE);
            printDataInfo0.setSize("2");

            // Resulting order: store name title, amount and deadline text, invoice QR code,
            // separator, instructions.
            datas = new ArrayList<>();
            //标题
            PrintDataInfo printDataInfo1 = new PrintDataInfo();
            printDataInfo1.setPosition("center");
            printDataInfo1.setType("txt");
            printDataInfo1.setContent(merchant);
            printDataInfo1.setSize("3");
            datas.add(printDataInfo1);

            // 金额信息等
            PrintDataInfo printDataInfo2 = new PrintDataInfo();
            printDataInfo2.setPosition("left");
            printDataInfo2.setType("txt");
            printDataInfo2.setContent(LINE + amount + LINE + "发票日期为实际开票当日\n" + msg1);
            printDataInfo2.setSize("2");
            datas.add(printDataInfo2);

            //开票二维码
            PrintDataInfo printDataInfo3 = new PrintDataInfo();
            printDataInfo3.setPosition("center");
            printDataInfo3.setType("qrcode");
            printDataInfo3.setContent(qrcode + "\n");
            printDataInfo3.setSize("2");
            datas.add(printDataInfo3);

            //说明
            datas.add(printDataInfo0);
            PrintDataInfo printDataInfo5 = new PrintDataInfo();
            printDataInfo5.setPosition("left");
            printDataInfo5.setType("txt");
            printDataInfo5.setContent(msg2);
            printDataInfo5.setSize("2");
            datas.add(printDataInfo5);
        } catch (Exception e) {
            datas = null;
        }
        return datas;
    }


    /**
     * Builds the consumption receipt in this order: a size-3 title, and a left text block with
     * store, time, order, cashier, pay type, amounts and discount. Then come an optional QR block,
     * the actual amount at size 3, a separator and a signature line. Any exception, such as a
     * non-numeric amount string, makes it return null instead of a partial list.
     */
    public List<PrintDataInfo> getPrintContent11(String title, OrderInfo orderInfo) {
        List<PrintDataInfo> datas = null;
        try {
            final String LINE = "--------------------------------\n";
            String merchant = "门店名称：" + orderInfo.getStoreName() + "\n";
            // ctime is treated as seconds and scaled to milliseconds before formatting.
            String time = "消费时间：" + TimeUtils.getTime(orderInfo.getCtime() * 1000) + "\n";
            String orderNo = "交易单号：" + orderInfo.getOrderId() + "\n";
            String cashier = "收银人员：" + orderInfo.getCashier() + "\n";
            StringBuilder sb = new StringBuilder();
            sb.append(LINE);
            sb.append(merchant);
            sb.append(time);
            sb.append(orderNo);
            sb.append(cashier);
            // 金额信息等
            sb.append(LINE);
            String pay = "交易类型：" + PubUtils.getPayMethodStr(orderInfo.getPayMethod()) + "\n";
            String should = "应收金额：" + orderInfo.getPlanAmount() + "\n";

            // The discount is the plan amount minus the actual amount, floored at zero. A plan of
            // "10.00" and an actual of "8.50" give 1.5, printed as 1.50 by the 0.00 pattern; an
            // actual of 12.00 gives -2, which is printed as 0.00.
            double dis = Double.valueOf(orderInfo.getPlanAmount()) - Double.valueOf(orderInfo.getActualAmount());
            if (dis < 0) {
                dis = 0d;
            }
            DecimalFormat df = new DecimalFormat("0.00");

            String discount = "减免金额：" + df.format(dis) + "\n";
            sb.append(pay);
            sb.append(should);
            sb.append(discount);

            sb.append(LINE);
            String truePay = "实收金额：" + orderInfo.getActualAmount() + "\n";
            StringBuilder signature = new StringBuilder();
            signature.append("顾客签字：" + "\n");

            // A single separator instance, appended once just before the signature line.
            PrintDataInfo printDataInfo0 = new PrintDataInfo();
            printDataInfo0.setPosition("center");
            printDataInfo0.setType("txt");
            printDataInfo0.setContent(LINE);
            printDataInfo0.setSize("2");

            datas = new ArrayList<>();
            //标题
            PrintDataInfo printDataInfo1 = new PrintDataInfo();
            printDataInfo1.setPosition("center");
            printDataInfo1.setType("txt");
            printDataInfo1.setContent(title);
            printDataInfo1.setSize("3");
            datas.add(printDataInfo1);

            PrintDataInfo printDataInfo2 = new PrintDataInfo();
            printDataInfo2.setPosition("left");
            printDataInfo2.setType("txt");
            printDataInfo2.setContent(sb.toString());
            printDataInfo2.setSize("2");
            datas.add(printDataInfo2);

            // The QR block is added only for a non-empty qrCode.
            if (orderInfo.getQrCode() != null && !orderInfo.getQrCode().equals("")) {
                PrintDataInfo printDataInfoQR = new PrintDataInfo();
                printDataInfoQR.setPosition("center");
                printDataInfoQR.setType("qrcode");
                printDataInfoQR.setContent(orderInfo.getQrCode() + "\n");
                printDataInfoQR.setSize("2");
                datas.add(printDataInfoQR);

                // The remark check is nested inside the QR check, so a remark without a QR code is
                // never printed.
                if (orderInfo.getRemark() != null && !orderInfo.getRemark().equals("")) {
                    PrintDataInfo printDataInfoRemark = new PrintDataInfo();
                    printDataInfoRemark.setPosition("center");
                    printDataInfoRemark.setType("txt");
                    printDataInfoRemark.setContent("备注：" + orderInfo.getRemark() + "\n\n");
                    printDataInfoRemark.setSize("2");
                    datas.add(printDataInfoRemark);
                }
            }


            PrintDataInfo printDataInfo3 = new PrintDataInfo();
            printDataInfo3.setPosition("left");
            printDataInfo3.setType("txt");
            printDataInfo3.setContent(truePay);
            printDataInfo3.setSize("3");
            datas.add(printDataInfo3);

            //签名
            datas.add(printDataInfo0);
            PrintDataInfo printDataInfo4 = new PrintDataInfo();
            printDataInfo4.setPosition("left");
            printDataInfo4.setType("txt");
            printDataInfo4.setContent(signature.toString());
            printDataInfo4.setSize("3");
            datas.add(printDataInfo4);
        } catch (Exception e) {
            datas = null;
        }
        return datas;
    }


    /**
     * Builds the refund receipt: a title and a text block with store, refund time, refund order,
     * operator, original pay type, original amount and original order number. The refund amount
     * follows at size 3, then a closing separator. It has no try block, so exceptions reach the
     * caller.
     */
    public List<PrintDataInfo> getPrintContent12(String title, OrderInfo orderInfo) {
        final String LINE = "--------------------------------\n";
        String merchant = "门店名称：" + orderInfo.getStoreName() + "\n";
        // The refund time is the current time when the receipt is built, not a time taken from the
        // message.
        String refundtime = "退款时间：" + TimeUtils.getCurrentTime() + "\n";
        String refundNo = "退款订单号：" + orderInfo.getOrderId() + "\n";
        String cashier = "操作人员：" + orderInfo.getCashier() + "\n";

        // The pay type comes from the original order's srcPayMethod, not from payMethod.
        String pay = "交易类型：" + PubUtils.getPayMethodStr(orderInfo.getSrcPayMethod()) + "\n";
        String srcAmount = "原订单金额：" + orderInfo.getSrcAmount() + "\n";
        String srcorderId = "原订单号：" + orderInfo.getSrcOrderId() + "\n";


        StringBuilder sb = new StringBuilder();

        sb.append("退款金额：" + orderInfo.getActualAmount() + "\n");

        PrintDataInfo printDataInfo0 = new PrintDataInfo();
        printDataInfo0.setPosition("center");
        printDataInfo0.setType("txt");
        printDataInfo0.setContent(LINE);
        printDataInfo0.setSize("2");

        List<PrintDataInfo> datas = new ArrayList<>();
        //标题
        PrintDataInfo printDataInfo1 = new PrintDataInfo();
        printDataInfo1.setPosition("center");
        printDataInfo1.setType("txt");
        printDataInfo1.setContent(title);
        printDataInfo1.setSize("3");
        datas.add(printDataInfo1);

        PrintDataInfo printDataInfo2 = new PrintDataInfo();
        printDataInfo2.setPosition("left");
        printDataInfo2.setType("txt");
        printDataInfo2.setContent(LINE + merchant + refundtime + refundNo + cashier + LINE + pay + srcAmount + srcorderId + LINE);
        printDataInfo2.setSize("2");
        datas.add(printDataInfo2);


        PrintDataInfo printDataInfo3 = new PrintDataInfo();
        printDataInfo3.setPosition("left");
        printDataInfo3.setType("txt");
        printDataInfo3.setContent(sb.toString());
        printDataInfo3.setSize("3");
        datas.add(printDataInfo3);

        datas.add(printDataInfo0);

        return datas;
    }


}
