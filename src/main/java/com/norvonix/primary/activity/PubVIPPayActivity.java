/*
 * Dialog-style screen to buy membership by month or by year, priced from
 * AppRightUtil.getStudentRight(): twelve months or more are charged at vip_year_price per month,
 * fewer months at vip_month_price. Two image buttons swap which of the year and month choice
 * layouts is visible, and that visibility tells refreshPriceView whether the typed number means
 * years or months. Each mode switch and each edit recomputes vip_num in months, then the total and
 * both text lines. The pay button sends the total and month count with term_pay false to
 * ActivityPayView and closes this screen; touches that reach the activity also close it.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.config.AppRightConfig;
import com.norvonix.primary.config.AppRightUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PubVIPPayActivity extends BasicActivity {

    /**
     * Used only for the initial twelve-month text; refreshPriceView uses a literal 12 for the same
     * conversion.
     */
    public final static int MONTH_OF_YEAR = 12;
    private TextView textView;
    private EditText editText;
    /**
     * Always a month count, even in yearly mode; starts at 12 to match the initial text.
     */
    private int vip_num = 12;
    private DecimalFormat df = new DecimalFormat("0.00");
    private TextView titleView;
    private Button btnStartPay;
    private double vipYearPrice;
    private double vipMonthPrice;
    /**
     * Total price; a value of 0, as with no config or an empty field, blocks the pay button.
     */
    private double all_price;
    private LinearLayout nianLayout;
    private LinearLayout yueLayout;
    private TextView priceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_pay);
        // Both price fields are still 0 here, so all_price starts at 0 until the rightConfig block
        // below sets it.
        all_price = vipYearPrice * vip_num;

        LinearLayout dialogLayout = (LinearLayout) findViewById(R.id.dialog_vip_layout);
        // consume clicks inside the dialog so they don't close it
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        textView = (TextView) findViewById(R.id.txt_pay_rmb);
        editText = (EditText) findViewById(R.id.ipt_pay_num);
        titleView = (TextView) findViewById(R.id.dialog_vip_title);
        priceInfo = (TextView) findViewById(R.id.txt_price_info);
        btnStartPay = (Button) findViewById(R.id.btn_pay_start);
        nianLayout = (LinearLayout) findViewById(R.id.layout_nian_chose);
        yueLayout = (LinearLayout) findViewById(R.id.layout_yue_chose);
        ImageView nianBtn = (ImageView) findViewById(R.id.btn_nian_2);
        ImageView yueBtn = (ImageView) findViewById(R.id.btn_yue_2);
        nianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nianLayout.setVisibility(View.VISIBLE);
                yueLayout.setVisibility(View.GONE);
                // Reprices from the current text so switching modes takes effect at once; for
                // example, "2" means 24 months in yearly mode but 2 months in monthly mode.
                refreshPriceView(editText.getText().toString());
            }
        });
        yueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nianLayout.setVisibility(View.GONE);
                yueLayout.setVisibility(View.VISIBLE);
                // Same repricing as the year button, now reading the typed number as months.
                refreshPriceView(editText.getText().toString());
            }
        });
        AppRightConfig rightConfig = AppRightUtil.getStudentRight();
        if (rightConfig != null && rightConfig.is_vip) {
            titleView.setText("续费有为学堂会员");
            btnStartPay.setText("立即续费");
        } else {
            titleView.setText("开通有为学堂会员");
            btnStartPay.setText("立即开通");
        }

        if (rightConfig != null) {
            vipYearPrice = rightConfig.vip_year_price;
            vipMonthPrice = rightConfig.vip_month_price;
            // The starting count of 12 already reaches the yearly rate, so the first total is 12 ×
            // vipYearPrice.
            BigDecimal bigDecimal = BigDecimal.valueOf(vip_num);
            BigDecimal bigYear = BigDecimal.valueOf(vipYearPrice);
            all_price = bigDecimal.multiply(bigYear).doubleValue();
            //update priceInfo
            priceInfo.setText("会员" + vipMonthPrice + "元/月，满一年" + vipYearPrice + "元/月");
            textView.setText("开通会员" + MONTH_OF_YEAR + "个月，共计" + df.format(all_price) + "元");
        }

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String num = s.toString();
                refreshPriceView(num);
            }
        });

        btnStartPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (all_price == 0)
                    return;

                Intent intent = new Intent(PubVIPPayActivity.this, ActivityPayView.class);
                intent.putExtra("all_price", all_price);
                intent.putExtra("vip_num", vip_num);
                // false marks a month-based purchase for ActivityPayView, unlike the term screen;
                // no vipGrade is sent from here.
                intent.putExtra("term_pay", false);
                startActivity(intent);
                PubVIPPayActivity.this.finish();
            }
        });
    }

    public void refreshPriceView(String num) {
        if (num != null && !"".equals(num)) {
            vip_num = Integer.valueOf(num);
            // yearly mode: input counts years, convert to months
            if (nianLayout.getVisibility() == View.VISIBLE) {
                vip_num = 12 * vip_num;
            }
        } else {
            vip_num = 0;
        }
        // Twelve months or more, whether typed or converted from years, switch to the yearly
        // per-month rate: 12 months at 20 gives 240.00, while 11 months at 25 gives 275.00.
        if (vip_num >= 12) {
            BigDecimal bigDecimal = BigDecimal.valueOf(vip_num);
            BigDecimal bigYear = BigDecimal.valueOf(vipYearPrice);
            all_price = bigDecimal.multiply(bigYear).doubleValue();
        } else {
            BigDecimal bigDecimalBelow = BigDecimal.valueOf(vip_num);
            BigDecimal bigMonth = BigDecimal.valueOf(vipMonthPrice);
            all_price = bigDecimalBelow.multiply(bigMonth).doubleValue();
        }

        String textString = "开通会员" + vip_num + "个月，共计" + df.format(all_price) + "元";
        textView.setText(textString);
        // Redrawn on every repricing with the same two rates read in onCreate.
        priceInfo.setText("会员 " + vipMonthPrice + "元/月，满一年" + vipYearPrice + "元/月");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The dialog layout consumes its own clicks, so only touches that no view handles reach
        // here and close the screen.
        this.finish();
        return true;
    }
}
