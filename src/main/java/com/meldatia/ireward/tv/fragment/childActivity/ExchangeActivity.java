/*
 * Lets a signed-in user redeem one goods item for points. It reads the item from the launching
 * intent, shows its name and cost, and loads the user's saved addresses and an exchange
 * description from the server. The chosen address row is copied into the customer, address and
 * phone text views, and the submit request reads those views rather than the list data. The item's
 * type picks one of two POST calls, and each reply clears the waiting dialog and shows a result
 * dialog that closes the screen. That waiting dialog (showWaitingDialog, wDialog) is inherited
 * from BaseActivity and is shared by the address load and the submit.
 */
package com.meldatia.ireward.tv.fragment.childActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;
import com.meldatia.ireward.tv.activity.BaseActivity;
import com.loopj.android.http.RequestParams;
import com.meldatia.ireward.tv.entity.GoodsInfo;
import com.meldatia.ireward.tv.entity.LocationInfo;
import com.meldatia.ireward.tv.http.HttpManager;
import com.meldatia.ireward.tv.http.HttpResult;
import com.meldatia.ireward.tv.http.HttpUrlFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends BaseActivity {

    /**
     * customerTv, locationTv and phoneNumTv always hold the currently selected address, and the
     * exchange requests send their text; noLocTv is shown only when no address was loaded.
     */
    private TextView nameTv,scoreTv,descTvEx,customerTv,locationTv,noLocTv,phoneNumTv;  //商品名称 分数 描述
    private ListView mlistView;
    /**
     * Addresses rebuilt by formatInfos; adapter positions index straight into this list.
     */
    private List<LocationInfo> mlist = new ArrayList<>();
    private LocationInfo locationInfo;
    private ListAdapter adapter ;
    private Button submitBut,backBt; //确认按钮 返回按钮
    /**
     * Copied from the GoodsInfo; postData compares it to 41 to choose the request.
     */
    private int type;//记录当前商品类型
    private int id;//商品id
    /**
     * Parsed from the goods' string score and used only to fill the success message.
     */
    private int score;//商品score
    /**
     * Kept as fields so each dialog's button listener can dismiss its own dialog.
     */
    private AlertDialog confirmDialog=null,exDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up the views with
        // findViewById.
        setContentView(R.layout.activity_exchange_goods);
        initView();
    }
    //初始化views
    private void initView(){
        //获取上个页面传递过来的商品数据
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Precondition: the intent carries a Bundle extra "bundle" with a GoodsInfo under "info"
        // whose score is a decimal integer string. Otherwise this line or parseInt throws and the
        // screen fails to start.
        GoodsInfo info = (GoodsInfo) bundle.get("info");
        type = info.getType();
        id= info.getId();
        score = Integer.parseInt(info.getScore());
        nameTv = (TextView)findViewById(R.id.score_exchange_name_tv);
        scoreTv = (TextView)findViewById(R.id.score_exchange_score_tv);
        descTvEx = (TextView)findViewById(R.id.score_exchange_desc_tv);
        customerTv = (TextView)findViewById(R.id.tv_customer);
        mlistView = (ListView)findViewById(R.id.lv_location_select);
        locationTv = (TextView)findViewById(R.id.tv_location);
        noLocTv = (TextView)findViewById(R.id.tv_no_location);
        phoneNumTv = (TextView)findViewById(R.id.tv_phone_num);

        nameTv.setText(info.getGoodsName());
        scoreTv.setText(info.getScore());
        submitBut = (Button)findViewById(R.id.score_exchange_confirm_but);
        backBt = (Button)findViewById(R.id.score_exchange_back_but);

        // The activity itself handles both buttons through onClick below.
        submitBut.setOnClickListener(this);
        backBt.setOnClickListener(this);

        //地址列表适配器绑定
        adapter = new ListAdapter();
        mlistView.setAdapter(adapter);
        // A row tap only moves the selection; changeSelected copies that row into the text views.
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.changeSelected(position);
            }
        });

        // Both requests start at once, but only the address load shows the waiting dialog.
        getLocation();//获取地址列表
        getExchangeDesc();//获得兑换描述
    }

    //兑换提示框
    private void showConfirmDialog(String msg){
        // Asks for confirmation; the positive button dismisses the dialog first and then submits.
        // The negative button has no listener and just closes it.
        confirmDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.category_dialog_title)
                .setMessage(msg)
                .setNegativeButton(R.string.dialog_cancel_but_txt, null)
                .setPositiveButton(R.string.dialog_comfirm_but_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                        postData();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        if(v == backBt){
            finish();
        }else if(v == submitBut){
            //确认兑换
            if(mlistView.getVisibility() == View.VISIBLE){//当列表显示时才进行确认操作
                postData();
            }else{
                Toast.makeText(this,"请添加地址！",Toast.LENGTH_SHORT).show();
            }
        }
    }

    //数据提交
    private void postData(){
        // Shown before branching; every reply and error path in both exchange methods dismisses
        // it.
        showWaitingDialog();
        // Type 41 sends only a phone number as payPhone. Any other type sends name, phone and
        // address.
        if(type == 41){//type=41为话费
            exchangeCards();
        }else {//类型为实物
            exchangeObject();
        }
    }

    //实物兑换
    private void exchangeObject(){
        // The outer catch handles a JSONException from the calls in this block and ends the same
        // way as a bad reply.
        try{
            RequestParams params = new RequestParams();
            params.put("userId",MyApplication.getInstance().getLoginUserId());
            params.put("goodsId",""+id);
            // Name, phone and address come from the text views, so they reflect the last tapped
            // row, or the first loaded address if none was tapped.
            params.put("realName",customerTv.getText().toString());
            params.put("phone",phoneNumTv.getText().toString());
            params.put("address",locationTv.getText().toString());
            HttpManager.postExchangeObject(params,new HttpResult(){
                @Override
                public void setResult(String result) {
                    try{
                        // Dismissed before parsing, so a reply that fails to parse still clears
                        // the dialog before the catch below runs.
                        wDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        // On "OK", data.score is stored in MyApplication as the user's balance.
                        // The message uses this item's cost instead: for a goods score of "300" it
                        // is formatted with "300", whatever balance the server returns.
                        if("OK".contentEquals(status)){
                            JSONObject data = jsonObject.getJSONObject("data");
                            int currentScore = data.getInt("score");
                            MyApplication.getInstance().setScore(""+currentScore);
                            String msg  = getResources().getString(R.string.dialog_exchagne_success,""+score);
                            showExDialog(msg);
                        }else if("GONE".contentEquals(status)){
                            String msg  = getResources().getString(R.string.dialog_score_exchange_has_no_goods);
                            showExDialog(msg);
                        }else {
                            String msg = getResources().getString(R.string.toast_linked_error);
                            showExDialog(msg);
                        }
                    }catch (JSONException e){
                        wDialog.dismiss();
                        String msg = getResources().getString(R.string.toast_linked_error);
                        showExDialog(msg);
                    }
                }
            });
        }catch (JSONException e){
            wDialog.dismiss();
            String msg = getResources().getString(R.string.toast_linked_error);
            showExDialog(msg);
        }
    }

    //话费兑换
    private void exchangeCards(){
        try{
            RequestParams params = new RequestParams();
            params.put("userId",MyApplication.getInstance().getLoginUserId());
            params.put("goodsId",""+id);
            // The phone of the selected address doubles as the number to pay.
            params.put("payPhone",phoneNumTv.getText().toString());
            HttpManager.postExchangeCards(params,new HttpResult(){
                @Override
                public void setResult(String result) {
                    try{
                        wDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        if("OK".contentEquals(status)){
                            // Same handling as exchangeObject, with the new balance read inline
                            // from data.score.
                            MyApplication.getInstance().setScore(""+jsonObject.getJSONObject("data").getInt("score"));
                            String msg  = getResources().getString(R.string.dialog_exchagne_success,""+score);
                            showExDialog(msg);
                        }else if("GONE".contentEquals(status)){
                            String msg  = getResources().getString(R.string.dialog_score_exchange_has_no_goods);
                            showExDialog(msg);
                        }else {
                            String msg = getResources().getString(R.string.toast_linked_error);
                            showExDialog(msg);
                        }
                    }catch (JSONException e){
                        wDialog.dismiss();
                        String msg = getResources().getString(R.string.toast_linked_error);
                        showExDialog(msg);
                    }
                }
            });
        }catch (JSONException e){
            wDialog.dismiss();
            String msg = getResources().getString(R.string.toast_linked_error);
            showExDialog(msg);
        }
    }

    //兑换结果弹窗提示
    private void showExDialog(String msg){
        // Its only button dismisses the dialog and finishes the activity, so every result, error
        // included, ends the screen from here.
        exDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title)
                .setMessage(msg)
                .setNegativeButton(getString(R.string.dialog_comfirm_but_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exDialog.dismiss();
                        //关闭当前页面返回上一界面
                        finish();
                    }
                })
                .show();
    }

    //获取地址列表
    private void getLocation(){
        showWaitingDialog();
        // The user id is appended directly to the address endpoint constant.
        String url = HttpUrlFactory.GETUSERADDRESS+MyApplication.getInstance().getLoginUserId();
        HttpManager.getLocationList(url,new HttpResult(){
            @Override
            public void setResult(String result)  {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Every branch hides the waiting dialog so a failed or malformed address
                    // response does not leave it on screen; with no addresses read the form
                    // shows none, which blocks submitting.
                    if("OK".contentEquals(status)){
                        formatInfos(jsonObject.getJSONArray("data"));
                        hideWaitingDialog();
                    }else{
                        // A non-OK status is treated as an empty address list, so the screen shows
                        // the no-address state.
                        formatInfos(new JSONArray());
                        hideWaitingDialog();
                    }

                } catch (JSONException e) {
                    formatInfos(new JSONArray());
                    hideWaitingDialog();
                }
            }
        });
    }

    //格式化地址列表
    private void formatInfos(JSONArray jsonArray){
        // Cleared first so a repeated load replaces the entries instead of appending duplicates.
        mlist.clear();
        for(int i = 0;i < jsonArray.length();i++){
            LocationInfo locInfo = new LocationInfo();
            // Each entry has its own try, so an entry with a missing or mistyped field is skipped
            // and the rest are kept. For example, with three entries where the second lacks
            // add_desc, mlist ends with two.
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                locInfo.setId(jsonObject.getInt("id"));
                locInfo.setUserId(jsonObject.getInt("userId"));
                locInfo.setRealName(jsonObject.getString("realName"));
                locInfo.setPhone(jsonObject.getString("phone"));
                locInfo.setAddress(jsonObject.getString("address"));
                locInfo.setDesc(jsonObject.getString("add_desc"));
                locInfo.setState(jsonObject.getInt("state"));
                mlist.add(locInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //加载第一条记录到页面
        if(mlist.size() != 0){
            // The first entry prefills the text views, matching the adapter's initial mSelect of
            // 0. Address and description are joined with no separator.
            customerTv.setText(mlist.get(0).getRealName());
            locationTv.setText(mlist.get(0).getAddress()+mlist.get(0).getDesc());
            phoneNumTv.setText(mlist.get(0).getPhone());
        }else if(mlist.size() == 0){
            // With no entries, the list is hidden and the notice shown; onClick reads this
            // visibility to refuse submitting.
            mlistView.setVisibility(View.GONE);
            noLocTv.setVisibility(View.VISIBLE);
        }

        // Redraws the rows after mlist changed in place.
        adapter.notifyDataSetChanged();
    }

    //获取兑换描述
    private void getExchangeDesc(){
        // No waiting dialog here. On a non-OK status or bad JSON the description view keeps its
        // layout text.
        HttpManager.getExchangeDesc(new HttpResult(){
            @Override
            public void setResult(String result)  {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if("OK".contentEquals(status)){
                        descTvEx.setText(jsonObject.getString("data"));
                    }
                } catch (JSONException e) {

                }
            }
        });
    }
    //地址列表适配器
    private class ListAdapter extends BaseAdapter {

        /**
         * Starts at 0 to match the first-entry prefill in formatInfos.
         */
        int mSelect = 0;   //选中项

        public void changeSelected(int positon){
            // Tapping the already selected row does nothing. Otherwise the row's fields are copied
            // into the form and the list is redrawn to move the check mark.
            if(positon != mSelect) {
                mSelect = positon;
                customerTv.setText(mlist.get(positon).getRealName());
                locationTv.setText(mlist.get(positon).getAddress()+mlist.get(positon).getDesc());
                phoneNumTv.setText(mlist.get(positon).getPhone());
                notifyDataSetChanged();//刷新视图
            }

        }
        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the LocationInfo.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the holder stored in its tag instead of looking up its child
            // views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(ExchangeActivity.this).inflate(R.layout.activity_select_location_item,null);
                holder = new ViewHolder();
                holder.nameTv = (TextView)convertView.findViewById(R.id.tv_name);
                holder.addressTv = (TextView)convertView.findViewById(R.id.tv_location);
                holder.phoneTv = (TextView)convertView.findViewById(R.id.tv_phone_num);
                holder.rb = (TextView)convertView.findViewById(R.id.rb);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
                holder.nameTv.setText(mlist.get(position).getRealName());
                holder.addressTv.setText(mlist.get(position).getAddress()+mlist.get(position).getDesc());
                holder.phoneTv.setText(mlist.get(position).getPhone());
            // Both branches set the background because a recycled row may still show another row's
            // check state. The checked row also stores its entry in locationInfo.
            if (mSelect == position) {
                holder.rb.setBackgroundResource(R.drawable.ic_checked);
                locationInfo = mlist.get(position);
            } else {
                holder.rb.setBackgroundResource(R.drawable.ic_uncheck);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView nameTv;
            TextView addressTv;
            TextView phoneTv;
            TextView rb;
        }
    }
}
