/*
 * Shipping-address form for a won prize. It reads the prize id, type and description from the
 * launching intent, then fetches an intro text from the server into a text view. On submit it
 * validates the fields, DES-encodes each value and posts them, closing the screen when the reply's
 * status is "OK". Leaving through the back image or the Back key goes through a confirm dialog
 * that is built once and then reused. Prize type 116 alone shows and validates an extra pay-phone
 * field.
 */
package com.meldatia.ireward.tv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;
import com.loopj.android.http.RequestParams;
import com.meldatia.ireward.tv.http.HttpManager;
import com.meldatia.ireward.tv.http.HttpResult;
import com.meldatia.ireward.tv.http.HttpUrlFactory;
import com.meldatia.ireward.tv.tools.DESUtil;
import com.meldatia.ireward.tv.tools.ValidatorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
    收货地址页面

*/
public class ReWardLogisticsInfoActivity extends BaseActivity {
    private TextView reward_name;
    private EditText userrealname;
    private EditText userphone;
    private EditText address;
    private EditText email;
    private LinearLayout score_exchange_payphone_layout;
    private EditText score_exchange_payphone_et;
    private Button submit;
    private ImageView exchange_back_img;
    private TextView indrouce;
    /**
     * This is -1 when the intent lacks the extra, and postdatas refuses to submit in that case.
     */
    private long luckyId;
    /**
     * This is -1 when missing, which falls into the branch that hides the pay-phone field.
     */
    private int luckyType;
    private String luckyDesc;
    /**
     * The back-image click and the Back key share this dialog; it is built on first use and only
     * re-shown after that.
     */
    private AlertDialog diaolg=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are bound first because getExchangeDesc's callback and updateview write to
        // them. The intent values are read before updateview and postdatas use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_logistics_info);
        initview();
        getintent();
        getExchangeDesc();
        updateview();
    }

    private void getintent() {
        Intent intent=getIntent();
        luckyDesc=intent.getStringExtra("luckyDesc");
        luckyId = intent.getLongExtra("luckyId",-1);
        luckyType=intent.getIntExtra("luckyType",-1);
    }

    private void updateview() {

        // A null description is shown as empty text rather than "null".
        reward_name.setText(luckyDesc==null?"":luckyDesc);

        // Only type 116 reveals the pay-phone row; -1 or any other value hides it.
        if(luckyType==116){
            score_exchange_payphone_layout.setVisibility(View.VISIBLE);
        }else{
            score_exchange_payphone_layout.setVisibility(View.GONE);
        }


        submit.setOnClickListener(this);
        exchange_back_img.setOnClickListener(this);
    }

    private void initview() {
        reward_name = (TextView) findViewById(R.id.reward_name);
        userrealname = (EditText) findViewById(R.id.userrealname);
        userphone = (EditText) findViewById(R.id.userphone);
        address = (EditText) findViewById(R.id.address);
        email = (EditText) findViewById(R.id.email);
        score_exchange_payphone_layout = (LinearLayout) findViewById(R.id.score_exchange_payphone_layout);
        score_exchange_payphone_et = (EditText) findViewById(R.id.score_exchange_payphone_et);
        submit = (Button) findViewById(R.id.submit);
        indrouce = (TextView) findViewById(R.id.indrouce);
        exchange_back_img = (ImageView) findViewById(R.id.exchange_back_img);

    }


    /**
     * Checks run in order and stop at the first failure with a toast: intent values, real name,
     * phone, address, email, then the pay phone for type 116. For example, type 5 with valid
     * fields skips the pay-phone check.
     */
    private void postdatas() {
        if (luckyId==-1) {
            showToast("luckyId参数异常");
            return;
        }
        if(TextUtils.isEmpty(luckyDesc)){
            showToast("luckyDesc参数异常");
            return;
        }
        if (TextUtils.isEmpty(userrealname.getText().toString())) {
            showToast("真实姓名不能为空");
            return;
        }
        if (!ValidatorUtils.isMobile(userphone.getText().toString())) {
            showToast(getResources().getString(
                    R.string.toast_score_exchange_phone_error));
            return;
        }

        if (TextUtils.isEmpty(address.getText().toString())) {
            showToast("收货地址不能为空");
            return;
        }
        if (!ValidatorUtils.isEmail(email.getText().toString())) {
            showToast(getResources().getString(
                    R.string.toast_score_exchange_email_error));
            return;
        }
        if(luckyType==116){
            // Visibility is set again here so the form matches the type being submitted.
            score_exchange_payphone_layout.setVisibility(View.VISIBLE);
            if (!ValidatorUtils.isMobile(score_exchange_payphone_et
                    .getText().toString())) {
                showToast("卡券号码格式不正确");
                return;
            }
        }else{
            score_exchange_payphone_layout.setVisibility(View.GONE);
        }

        // The field is read even when hidden; for types other than 116 it normally holds empty
        // text.
        String pay_phone=score_exchange_payphone_et.getText().toString()==null?"":score_exchange_payphone_et.getText().toString();
        RequestParams params=new RequestParams();
        // Every value, including luckyId turned into a string, passes through DESUtil.encode. The
        // user id and user name come from the application instance, not from the form.
        params.put("userId", DESUtil.encode(MyApplication.getInstance().getLoginUserId()));
        params.put("luckyId", DESUtil.encode(luckyId+""));
        params.put("userName", DESUtil.encode(MyApplication.getInstance().getUserName()));
        params.put("luckyDesc", DESUtil.encode(luckyDesc));
        params.put("realName", DESUtil.encode(userrealname.getText().toString()));
        params.put("phoneNo", DESUtil.encode(userphone.getText().toString()));
        params.put("address", DESUtil.encode(address.getText().toString()));
        params.put("email", DESUtil.encode(email.getText().toString()));
        params.put("payPhone", DESUtil.encode(pay_phone));

        //请求网络
        HttpManager.PostDatas(HttpUrlFactory.POST_LOGISTIC, params, new HttpResult() {
            @Override
            public void setResult(String result) {
                try {
                    // A non-OK status shows the raw status in a toast. An unparseable reply or a
                    // missing status key throws JSONException and shows the link-error toast
                    // instead.
                    JSONObject  jo=new  JSONObject(result);
                    String status=jo.getString("status");
                    if("OK".contentEquals(status)){
                        finish();
                    }else{
                        showToast("status"+status);
                    }
                } catch (JSONException e) {
                    showToast(getString(R.string.toast_linked_error));
                }
            }
        });



    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The two checks are separate ifs, but a view can match only one of them.
        if (v == submit) {
            postdatas();
        }
        if (exchange_back_img == v) {
            if (diaolg == null) {
                // Cancel just closes the dialog, while confirm closes the activity, giving up the
                // prize.
                diaolg = new AlertDialog.Builder(ReWardLogisticsInfoActivity.this)
                        .setTitle(R.string.dialog_title).setMessage("是否放弃奖品")
                        .setNegativeButton(R.string.dialog_cancel_but_txt, null)
                        .setPositiveButton(R.string.dialog_comfirm_but_txt, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                diaolg.dismiss();
                            }
                        }).show();
            } else {
                if(!diaolg.isShowing()){
                    diaolg.show();
                }
            }
        }
    }


    /*
        获取文案介绍
     */
    private void getExchangeDesc() {
        // On an "OK" status the "data" string becomes the intro text. Any other status or a parse
        // failure leaves the view unchanged without any message.
        HttpManager.getExchangeDesc(new HttpResult() {
            @Override
            public void setResult(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String status = jo.getString("status");
                    if("OK".contentEquals(status)){
                        String txt = jo.getString("data");
                        indrouce.setText(txt);
                    }
                }catch (JSONException e) {
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the screen closes only through the confirm
        // dialog; other keys get the default handling.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            if (diaolg == null) {
                diaolg = new AlertDialog.Builder(ReWardLogisticsInfoActivity.this)
                        .setTitle(R.string.dialog_title).setMessage("是否放弃奖品")
                        .setNegativeButton(R.string.dialog_cancel_but_txt, null)
                        .setPositiveButton(R.string.dialog_comfirm_but_txt, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                diaolg.dismiss();
                            }
                        }).show();
            } else {
                if(!diaolg.isShowing()){
                    diaolg.show();
                }
            }
            return  true;
        }else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
