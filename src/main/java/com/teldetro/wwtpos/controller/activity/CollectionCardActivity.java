package com.teldetro.wwtpos.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.view.DialogIOSAlert;

import cardreader.CardReader;

/**
 * 刷卡收款: scan collection's keypad, payment and success path, where the terminal's card reader
 * reads the card and the card's number goes to microPay as the authCode.
 */
public class CollectionCardActivity extends CollectionScanfActivity {

    private DialogIOSAlert dialogCard;//等待刷卡的dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("刷卡收款");
        ((TextView) findViewById(R.id.btn_qrcode)).setText("刷卡");
        findViewById(R.id.btn_hezi).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        CardReader.getInstance().stopRead();
        super.onDestroy();
    }

    /**
     * Waits for a card instead of the camera; cancel stops the reader.
     */
    @Override
    protected void scan() {
        String money = ((TextView) findViewById(R.id.et_money)).getText().toString();
        dialogCard = new DialogIOSAlert(this);
        dialogCard.setTitle("刷卡收款");
        dialogCard.setMessage("收款金额：" + money + "元\n请刷卡、插卡或挥卡");
        dialogCard.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardReader.getInstance().stopRead();
            }
        });
        dialogCard.show();
        CardReader.getInstance().startRead(new CardReader.OnCardReadListener() {
            @Override
            public void onCardRead(String cardNo) {
                dialogCard.dismiss();
                LogUtils.i("读卡成功，向服务器发送 支付请求" + cardNo);
                microPay(cardNo);
            }
        });
    }
}
