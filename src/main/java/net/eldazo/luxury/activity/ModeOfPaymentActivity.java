/*
 * Lets the user pick one of two payment options, "zhifubao" or "yinlian", and returns the choice
 * to the caller in the "paytype" extra with result code 200. Every exit path sets that same result
 * and finishes: the back key, the title back icon and either option row. Because paytype starts as
 * "zhifubao", leaving without choosing returns that default.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.R;

public class ModeOfPaymentActivity extends Activity {
    private ImageView back;
    private ImageView img_zhifubao;
    private ImageView img_yinlian;

    private View zhifubao;
    private View yinlian;
    private String paytype = "zhifubao";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.zhifufangshi);
        setViews();
        setListeners();
    }
    /**
     * Overridden so the back key also sets the result; the default behavior would finish without
     * data. Code 200 is not RESULT_OK, so the caller must check for 200.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("paytype", paytype);
        setResult(200, intent);
        finish();
    }
    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("paytype", paytype);
                setResult(200, intent);
                finish();
            }
        });
        zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon swap runs just before finish, so the screen closes immediately after
                // recording the choice.
                paytype = "zhifubao";
                img_zhifubao.setImageResource(R.drawable.zf_checked);
                img_yinlian.setImageResource(R.drawable.zf_unchecked);
                Intent intent = new Intent();
                intent.putExtra("paytype", paytype);
                setResult(200, intent);
                finish();
            }
        });
        yinlian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paytype = "yinlian";
                img_zhifubao.setImageResource(R.drawable.zf_unchecked);
                img_yinlian.setImageResource(R.drawable.zf_checked);
                Intent intent = new Intent();
                intent.putExtra("paytype", paytype);
                setResult(200, intent);
                finish();
            }
        });
    }

    private void setViews() {
        back = (ImageView) findViewById(R.id.ic_title_back);
        // The option rows are plain Views that act as click targets, while the check marks are
        // separate ImageViews updated in the listeners.
        zhifubao = findViewById(R.id.zfb_lay);
        img_zhifubao = (ImageView) findViewById(R.id.img_zhifubao);
        yinlian = findViewById(R.id.wsyh_lay);
        img_yinlian = (ImageView) findViewById(R.id.img_yinlian);

    }
}
