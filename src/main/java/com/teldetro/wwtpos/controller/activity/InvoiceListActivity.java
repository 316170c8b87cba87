/*
 * Invoice list screen. It injects its views, registers itself in the App activity stack so the
 * back button can close it, and on the first creation only places the search fragment in its
 * container.
 */
package com.teldetro.wwtpos.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.fragment.InvoiceList_CodeFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qiu.niorgai.StatusBarCompat;

/**
 * 发票列表: hosts InvoiceList_CodeFragment, which searches the invoices by type, code and number.
 */
@ContentView(R.layout.activity_invoicelist)
public class InvoiceListActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before iv_back is used, because injection is what assigns it.
        x.view().inject(this);
        App.getInstance().addActivity(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.title_bg));

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the newest tracked open activity, which is this screen when it was the
                // last one added.
                App.getInstance().finishActivity();
            }
        });

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // The fragment is built with the label "按代码号码查询" and placed in fl_invoicelist.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_invoicelist, InvoiceList_CodeFragment.getInstance("按代码号码查询"))
                    .commit();
        }
    }
}
