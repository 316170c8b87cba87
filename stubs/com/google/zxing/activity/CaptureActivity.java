// Stand-in for the zxing Android scanner screen com.google.zxing.activity.CaptureActivity (not
// part of zxing core). The camera is a device that is not here: the screen shows the "money" it
// is handed and takes the code the camera would read as typed text. Confirming returns result
// code 161 with the code in extra "qr_scan_result"; an empty code is refused. Its other button
// switches to collecting by QR code (CollectionScanfQrcodeActivity) for the same money.
// Views are built in code; the activity must be listed in the manifest.
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetro.wwtpos.controller.activity.CollectionScanfQrcodeActivity;

public class CaptureActivity extends Activity {

    private static final int RESULT_CODE_QR_SCAN = 161;
    private static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
    private static final String EXTRA_MONEY = "money";

    private String money;
    private EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        money = getIntent().getStringExtra(EXTRA_MONEY);

        int padding = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView moneyView = new TextView(this);
        moneyView.setText("收款金额：￥" + (money == null ? "" : money));
        moneyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        moneyView.setGravity(Gravity.CENTER);
        root.addView(moneyView, matchWrap());

        TextView hintView = new TextView(this);
        hintView.setText("请扫描或输入顾客的付款码");
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(0, padding, 0, padding);
        root.addView(hintView, matchWrap());

        codeView = new EditText(this);
        codeView.setHint("付款码");
        codeView.setSingleLine(true);
        root.addView(codeView, matchWrap());

        Button okButton = new Button(this);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCode();
            }
        });
        root.addView(okButton, matchWrap());

        Button qrcodeButton = new Button(this);
        qrcodeButton.setText("切换到二维码收款");
        qrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToQrcode();
            }
        });
        root.addView(qrcodeButton, matchWrap());

        setContentView(root);
    }

    private void returnCode() {
        String code = codeView.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(this, "请输入付款码", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(INTENT_EXTRA_KEY_QR_SCAN, code);
        setResult(RESULT_CODE_QR_SCAN, data);
        finish();
    }

    private void switchToQrcode() {
        Intent intent = new Intent(this, CollectionScanfQrcodeActivity.class);
        intent.putExtra(EXTRA_MONEY, money);
        startActivity(intent);
        finish();
    }

    private LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
