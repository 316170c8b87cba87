/*
 * Handles the in-app broadcasts that JGReceiver.sendBroad emits after a push passes its duplicate
 * check, each carrying the raw JSON under the message extra. For the cmd 11 action it parses the
 * order: a status of 1 saves an OrderInfo through the order DAO and, when popup is 1, starts the
 * pay-success screen with only the orderId, while any other status shows a failure toast. For the
 * cmd 13 action it builds an InvoiceInfo from the JSON and passes it, serialized, to the invoice
 * notice screen. Duplicate filtering happens before these broadcasts are sent, not here.
 */
package com.teldetro.wwtpos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teldetro.wwtpos.controller.activity.InvoiceNoticeActivity;
import com.teldetro.wwtpos.controller.activity.PaySuccessActivity;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.model.bean.InvoiceInfo;
import com.teldetro.wwtpos.model.bean.JPushNoticeInfo;
import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNoticeReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // JGReceiver.sendBroad sets this extra from the push payload.
        String message = intent.getStringExtra("message");
        LogUtils.i(message);

        if ("com.teldetro.wwtpos.CMD11_MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                //打开支付成功界面
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String orderId = jsonObject.optString("orderId");
                    // optInt returns 0 when status is missing or not numeric, so such a message
                    // takes the failure-toast path.
                    int status = jsonObject.optInt("status");
                    if(status == 1) {
                        String planAmount = jsonObject.optString("planAmount");
                        String actualAmount = jsonObject.optString("actualAmount");
                        int payMethod = jsonObject.optInt("payMethod");
                        // ctime and the other int fields default to 0 when absent, and the
                        // optString fields fall back to a default rather than throwing.
                        int ctime = jsonObject.optInt("ctime");
                        int orderType = jsonObject.optInt("orderType");
                        String cashier = jsonObject.optString("cashier");
                        String storeNo = jsonObject.optString("storeNo");
                        String storeName = jsonObject.optString("storeName");
                        String notice = jsonObject.optString("notice");
                        String qrCode = jsonObject.optString("qrCode");
                        String remark = jsonObject.optString("remark");
                        //保存订单
                        OrderInfo orderInfo = new OrderInfo();
                        orderInfo.setOrderId(orderId);
                        orderInfo.setPlanAmount(planAmount);
                        orderInfo.setActualAmount(actualAmount);
                        orderInfo.setStatus(status);
                        orderInfo.setPayMethod(payMethod);
                        orderInfo.setCtime(ctime);
                        orderInfo.setOrderType(orderType);
                        orderInfo.setCashier(cashier);
                        orderInfo.setStoreNo(storeNo);
                        orderInfo.setStoreName(storeName);
                        orderInfo.setNotice(notice);
                        orderInfo.setQrCode(qrCode);
                        orderInfo.setRemark(remark);

                        // The order is written before the screen opens because the screen is
                        // handed only the orderId, not the order itself.
                        Model.getInstance().getDBManager().getOrderInfoDao().saveOrderInfo(orderInfo);

                        //打开支付成功界面
                        if (jsonObject.optInt("popup") == 1) {
                            // popup must equal 1 to open the screen; otherwise the order is still
                            // saved and only a log line is written.
                            Intent okintent = new Intent(context, PaySuccessActivity.class);
                            okintent.putExtra("orderId", orderId);
                            // A receiver's context is not an Activity, so starting an activity
                            // from it requires FLAG_ACTIVITY_NEW_TASK.
                            okintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(okintent);
                            LogUtils.i("可以弹窗--打开支付成功页面");
                        } else {
                            LogUtils.i("不可以弹窗");
                        }
                    }else{
                        ToastUtils.show(context,"支付失败！");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
        } else if ("com.teldetro.wwtpos.CMD12_MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {

        } else if ("com.teldetro.wwtpos.CMD13_MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
            try {

                // Only JSON parse errors are caught here; the invoice fields are read with opt
                // methods and so do not throw JSONException.
                JSONObject jsonObject = new JSONObject(message);

                    //打开发票开出提醒界面
                    Intent intent13 = new Intent(context, InvoiceNoticeActivity.class);
                    //把数据bean bundle传过去
                    InvoiceInfo invoiceInfo = new InvoiceInfo();
                    // The id arrives as a string and must parse as an integer; Integer.valueOf
                    // throws NumberFormatException otherwise.
                    invoiceInfo.setId(Integer.valueOf(jsonObject.optString("id")));
                    invoiceInfo.setType(jsonObject.optString("type"));
                    invoiceInfo.setStatus(jsonObject.optInt("status"));
                    invoiceInfo.setAmount(jsonObject.optString("amount"));
                    // The invoice number is taken from the reqNo field.
                    invoiceInfo.setInvoiceNo(jsonObject.optString("reqNo"));
                    invoiceInfo.setBuyerName(jsonObject.optString("buyerName"));
                    Bundle bundle = new Bundle();
                    // InvoiceInfo is put as a Serializable under the key invoiceinfo, so the
                    // receiving screen must read that key.
                    bundle.putSerializable("invoiceinfo", invoiceInfo);
                    intent13.putExtras(bundle);

                    intent13.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent13);
                    LogUtils.i("打开发票NOTICE页面");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 判断是否已经保存过了
     * @param cmd
     * @param code
     * @return
     * true 代表 没有保存过，可以执行操作
     * false 代表之前保存，数据，不可以执行操作
     */
    private boolean canOpen(int cmd,String code){
        boolean state = false;
        JPushNoticeInfo jPushNoticeInfo = Model.getInstance().getDBManager()
                .getjPushNoticeInfoDao().getJPushNoticeInfoById(cmd, code);
        LogUtils.i("jPushNoticeInfo "+jPushNoticeInfo);
        if(jPushNoticeInfo == null) {
             jPushNoticeInfo = new JPushNoticeInfo();
             jPushNoticeInfo.setCmd(cmd);
             jPushNoticeInfo.setCode(code);
            Model.getInstance().getDBManager().getjPushNoticeInfoDao().saveJPushNoticeInfo(jPushNoticeInfo);
            state = true;
        }else{
            LogUtils.i("jPushNoticeInfo "+jPushNoticeInfo.toString());
        }
        return state;
    }
}
