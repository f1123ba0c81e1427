/*
 * Displays one category of goods in a grid, requested with its own fixed type code, and lets the
 * user view an item's details and start an exchange. initView creates the adapter and calls
 * getGoodsByType for page 1; the response goes through formatData into MyAdapter, which binds
 * cells and images. A cell click calls getGoodsInfoById, whose callback builds a full GoodsInfo
 * and opens it with showGoodsInfo; the exchange button there calls toExchange, which checks login,
 * stock and points before starting ExchangeActivity. goodsinfoDialog is shared between these
 * methods, and every dialog handler closes whatever dialog it holds at click time.
 */
package com.meldatia.ireward.tv.fragment.childActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;
import com.meldatia.ireward.tv.activity.BaseActivity;
import com.loopj.android.http.RequestParams;
import com.meldatia.ireward.tv.entity.GoodsInfo;
import com.meldatia.ireward.tv.http.HttpManager;
import com.meldatia.ireward.tv.http.HttpResult;
import com.meldatia.ireward.tv.tools.Commontools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeUpShopActivity extends BaseActivity {

    private GridView gridView;

    private TextView titleTv;

    private Button backBt;

    private MyAdapter adapter = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Used for grid cells and the detail picture alike: img_place stands in for a failed or empty
     * URI, images are cached in memory and on disk, and corners are rounded with a 20-pixel
     * radius.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.img_place)
            .showImageForEmptyUri(R.drawable.img_place)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(20))
            .build();
    /**
     * Reused result buffer: formatData clears and refills it each time, and the adapter copies
     * from it.
     */
    private List<GoodsInfo> list = new ArrayList<GoodsInfo>();
    private AlertDialog exchangeDialog = null;
    /**
     * Sent as the list request's "type" and parsed into the detail object's type, so "43" becomes
     * 43.
     */
    private String typeGood = "43";

    /**
     * The one detail dialog in use; null until an item is first clicked.
     */
    private AlertDialog goodsinfoDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_child);
        initView();
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.babyshop_pgv);
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("电子产品");
        // Created before the request so the response callback can always reach it.
        adapter = new MyAdapter();
        backBt = (Button)findViewById(R.id.bt_back);

        // onClick below identifies the back button by reference.
        backBt.setOnClickListener(this);
        // The request asks for page 1 only and is made once per activity, from here.
        getGoodsByType();
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Views other than the back button do nothing here.
        if(v == backBt){
            finish();
        }
    }

    private void getGoodsByType()  {
        try {
            RequestParams res = new RequestParams();
            // User id, category code and page number together form the list request.
            res.put("userId", MyApplication.getInstance().getLoginUserId());
            res.put("type",typeGood);
            res.put("pageNo", "1");
            HttpManager.getGoodsListByType(res, new HttpResult() {
                @Override
                public void setResult(String result) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // A missing "status" throws, the exception is swallowed and no cells
                        // appear.
                        String status = jo.getString("status");
                        // Any status other than exactly "OK" leaves the grid as it is.
                        if ("OK".contentEquals(status)) {
                            // addItems copies the elements of the reused list, so clearing it on a
                            // later parse leaves existing cells intact.
                            adapter.addItems(formatData(jo.getJSONArray("data")));
                        }
                    } catch (JSONException e) {
                    }
                }
            });

        } catch (JSONException e) {

        }
    }


    /**
     * Builds one GoodsInfo per array entry from five keys. Because the try is inside the loop, a
     * bad entry is dropped and the rest kept: four entries with one lacking "goodsPoint" yield
     * three items.
     */
    private List<GoodsInfo> formatData(JSONArray ja) {
        // Required because the same list instance is refilled on every call.
        list.clear();
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jo = ja.getJSONObject(i);
                GoodsInfo info = new GoodsInfo();
                info.setId(jo.getInt("goodsId"));
                info.setFavorCount(jo.getInt("favorCount"));
                info.setIsfavor(jo.getInt("isfavor"));
                info.setScore(jo.getString("goodsPoint"));
                info.setPicpath(jo.getString("picpath"));
                list.add(info);
            } catch (JSONException e) {

            }
        }
        return list;
    }

    /**
     * Backed by its own goodsInfos list, filled through addItems; one grid cell per entry.
     */
    private class MyAdapter extends BaseAdapter {
        List<GoodsInfo> goodsInfos = new ArrayList<>();

        @Override
        public int getCount() {
            return goodsInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a fresh cell is inflated and its children looked up; recycled cells fetch the
            // cached holder from their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(MakeUpShopActivity.this).
                        inflate(R.layout.fragment_score_pgv_item, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.score_pgv_item_iv);
                holder.scoreTv = (TextView) convertView.findViewById(R.id.score_pgv_item_score_info_tv);
                holder.priseTv = (TextView) convertView.findViewById(R.id.score_pgv_item_prise_tv);
                holder.priseIv = (ImageView) convertView.findViewById(R.id.score_pgv_item_prise_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Binding position 0 asks for focus while no cell has it, giving the remote an
            // initial target.
            if (position == 0 && parent.getFocusedChild() == null){
                convertView.requestFocus();
            }
            // Keep focus inside the grid when moving right from the last column or the last item
            convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // True for the rightmost cell in each row of four, e.g. positions 3 and 7,
                    // since 4 and 8 divide by 4; applied only on gaining focus.
                    if ((position+1)%4 == 0) {
                        if (hasFocus) {
                            v.setNextFocusRightId(R.id.babyshop_pgv);
                        }
                    }
                    // Applied on any focus change for the final item: with 9 items that is
                    // position 8.
                    if (position +1 == getCount()) {
                        v.setNextFocusRightId(R.id.babyshop_pgv);
                    }
                }
            });
            holder.scoreTv.setText(goodsInfos.get(position).getScore());
            holder.priseTv.setText(goodsInfos.get(position).getFavorCount()+"");
            // The favour flag rides on the icon as its tag for this bound position.
            holder.priseIv.setTag(goodsInfos.get(position).getIsfavor());
            // The host prefix is joined to the picture path and backslashes are turned into
            // slashes, e.g. "pic\b.png" into "pic/b.png".
            String path = ("http://goods.example/"+goodsInfos.get(position).getPicpath()).replace("\\","/");
            // Loading uses the shared options, so failures fall back to the placeholder.
            imageLoader.displayImage(path, holder.iv, options, null);
            // Re-binding replaces the click listener, so a reused cell opens the item now at its
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getGoodsInfoById(goodsInfos.get(position).getId());
                }
            });

            return convertView;
        }

        /**
         * Nothing is added for null or empty input, yet a refresh is still signalled.
         */
        public void addItems(List<GoodsInfo> infos) {
            if (infos != null && infos.size() > 0) {
                goodsInfos.addAll(infos);
            }
            notifyDataSetChanged();
        }

        public void ClearAll() {
            goodsInfos.clear();
            notifyDataSetChanged();
        }

        /**
         * Raises the favour count by one, say from 2 to 3, and sets the favour flag to 1; an
         * invalid location throws IndexOutOfBoundsException.
         */
        public void updateItems(int location) {
            int oldf = goodsInfos.get(location).getFavorCount();
            goodsInfos.get(location).setFavorCount(oldf + 1);
            goodsInfos.get(location).setIsfavor(1);
            notifyDataSetChanged();
        }

        private class ViewHolder {
            ImageView iv;
            TextView scoreTv;
            TextView priseTv;
            ImageView priseIv;
        }
    }

    /**
     * Loads full details for one item and opens the dialog. A missing field or a non-"OK" status
     * means no dialog opens and no message is shown; nor does one open once the shop is closing.
     */
    private void  getGoodsInfoById(int goodsId){
        HttpManager.getGoodsInfoById(goodsId, new HttpResult() {
            @Override
            public void setResult(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String status = jo.getString("status");
                    if ("OK".contentEquals(status) && !isFinishing()){
                        GoodsInfo info = new GoodsInfo();
                        // Fields come from "data" one by one; the first missing key throws and the
                        // dialog never opens.
                        info.setId(jo.getJSONObject("data").getInt("id"));
                        info.setGoodsName(jo.getJSONObject("data").getString("goodsName"));
                        info.setGoodsDesc(jo.getJSONObject("data").getString("goodsDESC"));
                        // The long endTime value is formatted by Commontools.formatDate before
                        // being stored.
                        info.setEndTime(Commontools.formatDate(jo.getJSONObject("data").getLong("endTime")));
                        info.setLastCount(jo.getJSONObject("data").getInt("lastCount"));
                        info.setPicpath(jo.getJSONObject("data").getString("picPath"));
                        info.setScore(jo.getJSONObject("data").getString("goodsPoint"));
                        // Carries the category code into the object that the exchange screen
                        // receives.
                        info.setType(Integer.parseInt(typeGood));
                        showGoodsInfo(info);
                    }

                } catch (JSONException e) {

                }
            }
        });

    }

    /**
     * Each call closes the dialog that goodsinfoDialog holds and puts a new one there, so the
     * close, back and exchange handlers act on the one open dialog.
     */
    private void showGoodsInfo(final GoodsInfo info) {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_fragment_goodsinfo, null);
        ImageView goodsIv = (ImageView) view.findViewById(R.id.score_dialog_goodsinfo_pic_iv);
        TextView nameTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_name_tv);
        TextView scoreTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_score_tv);
        TextView lastTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_lastcount_tv);
        TextView endtimeTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_endtime_tv);
        TextView descTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_desc_tv);
        ImageView closeIv = (ImageView) view.findViewById(R.id.score_dialog_goodsinfo_close_iv);
        Button exchangeBut = (Button) view.findViewById(R.id.score_dialog_goodsinfo_ecchange_but);
        Button backBt = (Button) view.findViewById(R.id.score_dialog_goodsinfo_back_but);
        // The field is read at click time; it points to this dialog because it is assigned below
        // before show.
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goodsinfoDialog.dismiss();
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsinfoDialog.dismiss();
            }
        });
        // The captured info is the object the exchange screen will receive.
        exchangeBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toExchange(info);
            }
        });
        nameTv.setText(info.getGoodsName());
        scoreTv.setText(info.getScore());
        lastTv.setText(info.getLastCount() + "");
        endtimeTv.setText(info.getEndTime());
        descTv.setText(info.getGoodsDesc());
        String url = ("http://goods.example/" + info.getPicpath()).replace("\\", "/");
        imageLoader.displayImage(url, goodsIv, options, null);

        // Any earlier detail dialog is closed so repeated clicks replace it instead of stacking.
        if (goodsinfoDialog != null) goodsinfoDialog.dismiss();
        goodsinfoDialog = new AlertDialog.Builder(this).create();
        // No spacing around the custom layout, so it fills the dialog.
        goodsinfoDialog.setView(view, 0, 0, 0, 0);
        // Outside taps are ignored; the close icon, back button or back key close it.
        goodsinfoDialog.setCanceledOnTouchOutside(false);
        goodsinfoDialog.show();
    }

    /**
     * Overwritten on each showWaitingDialog call, so it refers only to the latest progress dialog.
     */
    public ProgressDialog wDialog;


    @Override
    public void showWaitingDialog() {
        // A new dialog is built every time rather than reusing an earlier one.
        wDialog = new ProgressDialog(this);
        wDialog.setMessage(getString(R.string.waiting));
        wDialog.setCanceledOnTouchOutside(false);
        wDialog.show();
    }
    /**
     * Order of checks: login, then remaining stock, then points; the first failure shows a toast
     * and stops.
     */
    private void toExchange(GoodsInfo info) {
        // Closing first means the detail dialog is gone on every outcome.
        goodsinfoDialog.dismiss();
        if (MyApplication.getInstance().isLogin()) {
            if (info.getLastCount() > 0) {
                // Points are stored as strings and parsed here; non-numeric text throws
                // NumberFormatException, uncaught in this method.
                int goodsScore = Integer.parseInt(info.getScore());
                int mscore = Integer.parseInt(MyApplication.getInstance().getScore());
                // Having exactly the required points passes: 500 against 500 opens the exchange,
                // 499 against 500 shows the toast.
                if (mscore >= goodsScore) {
                    Intent intent = new Intent();
                    intent.setClass(this,ExchangeActivity.class);
                    Bundle bundle = new Bundle();
                    // Serializable GoodsInfo under "info", wrapped in a Bundle under "bundle";
                    // ExchangeActivity must read both keys.
                    bundle.putSerializable("info",info);
                    intent.putExtra("bundle",bundle);
                    startActivity(intent);

                } else {
                    Toast.makeText(this, R.string.score_dialog_goodsinfo_exchange_score_less, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.dialog_score_exchange_has_no_goods, Toast.LENGTH_SHORT).show();
            }
        }else{
            // Shown only when the application reports no logged-in user.
            Toast.makeText(this, "请登陆！", Toast.LENGTH_SHORT).show();
        }
    }
}
