/*
 * Dialog-style screen where the user chooses a number of school terms of membership and sees the
 * total price, worked out from the monthly price in AppRightUtil.getStudentRight() at six months
 * per term. onCreate sets the title and button text by whether the user is already a member, shows
 * the one-term total, and reprices through refreshPriceView after every edit of the count field.
 * The pay button sends the total, the count, term_pay true and vipGrade to ActivityPayView and
 * closes this screen; touches that reach the activity also close it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.config.AppRightConfig;
import com.norvonix.primary.config.AppRightUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PubTermPayActivity extends BasicActivity {

    private TextView textView;
    private EditText editText;
    /**
     * Number of terms; starts at 1 to match the initial one-term text, and becomes 0 when the
     * field is emptied.
     */
    private int vip_num = 1;
    private DecimalFormat df = new DecimalFormat("0.00");
    private TextView titleView;
    private Button btnStartPay;
    private double vipYearPrice;
    private double vipMonthPrice;
    /**
     * Total price; stays 0 when no right config is available, and a value of 0 blocks the pay
     * button.
     */
    private double all_price;
    /**
     * Stays 1 on this screen and is only passed on to ActivityPayView.
     */
    private int vipGrade = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_term_pay);
        // Both price fields are still 0 here, so all_price starts at 0 and only becomes non-zero
        // in the rightConfig block below.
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
        btnStartPay = (Button) findViewById(R.id.btn_pay_start);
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
            // BigDecimal keeps the decimal product exact; for example, a monthly price of 25.5
            // gives 6 × 25.5 = 153, shown as "153.00".
            BigDecimal bigDecimal = BigDecimal.valueOf(6);
            BigDecimal bigMonth = BigDecimal.valueOf(vipMonthPrice);
            all_price = bigDecimal.multiply(bigMonth).doubleValue();
            textView.setText("开通会员1学期，共计" + df.format(all_price) + "元");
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
                // An empty field or a missing config leaves all_price at 0, so nothing is sent and
                // the screen stays open.
                if (all_price == 0)
                    return;

                Intent intent = new Intent(PubTermPayActivity.this, ActivityPayView.class);
                intent.putExtra("all_price", all_price);
                intent.putExtra("vip_num", vip_num);
                intent.putExtra("term_pay", true);
                intent.putExtra("vipGrade", vipGrade);
                startActivity(intent);
                // Finishing after starting the pay screen means leaving it does not come back to
                // this dialog.
                PubTermPayActivity.this.finish();
            }
        });
    }

    public void refreshPriceView(String num) {
        if (num != null && !"".equals(num)) {
            // The whole field text is parsed as the term count; for example, "3" gives 18 months,
            // so with a monthly price of 25.5 the total is 459.00.
            vip_num = Integer.valueOf(num);
        } else {
            vip_num = 0;
        }

        // one term is priced as six months
        BigDecimal bigDecimal = BigDecimal.valueOf(6 * vip_num);
        BigDecimal bigMonth = BigDecimal.valueOf(vipMonthPrice);
        all_price = bigDecimal.multiply(bigMonth).doubleValue();

        String textString = "开通会员" + vip_num + "个学期，共计" + df.format(all_price) + "元";
        textView.setText(textString);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The dialog layout consumes its own clicks, so only touches that no view handles reach
        // here and close the screen.
        this.finish();
        return true;
    }
}
