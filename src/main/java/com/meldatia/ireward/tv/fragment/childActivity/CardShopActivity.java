/*
 * Lists the goods of one fixed type in a focusable grid, opens a detail dialog for the item the
 * user picks, and passes it on to an exchange screen. initView sends one list request, and its
 * callback turns the JSON array into GoodsInfo objects through formatData and hands them to the
 * adapter, which draws each cell and loads its picture. Clicking a cell asks the server for that
 * item's details by id, and the reply builds the detail dialog, whose exchange button runs
 * toExchange. That method checks login, remaining stock and the user's points before starting
 * ExchangeActivity with the item in a bundle.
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

public class CardShopActivity extends BaseActivity{
    private Button backBt;
    private GridView gridView;
    private TextView titleTv;
    // 圆形进度条
    public ProgressDialog wDialog;
    private MyAdapter adapter = null;
    /**
     * Shared singleton loader. The options below show img_place when a load fails or the path is
     * empty, cache in memory and on disk, and draw pictures with corners rounded at radius 20.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.img_place)
            .showImageForEmptyUri(R.drawable.img_place)
            .cacheInMemory(true).cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(20)).build();
    /**
     * Scratch list reused by formatData, which clears and refills it on every parse. The adapter
     * copies its elements into its own list, so a later clear here does not empty the grid.
     */
    private List<GoodsInfo> list = new ArrayList<GoodsInfo>();//列表
    private AlertDialog exchangeDialog = null;// 兑换dialog
    /**
     * Sent as the "type" request parameter and also parsed with Integer.parseInt for the detail
     * reply, so it must stay a numeric string.
     */
    private String typeGood="41";//商品类型
    /**
     * Holds the detail dialog now shown. The close buttons and toExchange dismiss it through this
     * field, and showGoodsInfo assigns it before show, so it is never null when they are clicked.
     */
    private AlertDialog goodsinfoDialog=null;//商品详情


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_child);
        initView();
    }

    /**
     * The adapter is created before getGoodsByType runs, so the request callback always finds a
     * non-null adapter to fill, whenever the reply arrives.
     */
    private void initView()
    {
        gridView= (GridView) findViewById(R.id.babyshop_pgv);
        titleTv=(TextView)findViewById(R.id.tv_title);
        titleTv.setText("卡券商品");
        adapter=new MyAdapter();
        backBt=(Button)findViewById(R.id.bt_back);
        // The activity is the listener, and its onClick acts only when the clicked view is backBt.
        backBt.setOnClickListener(this);
        getGoodsByType();
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v==backBt)
            finish();
    }

    /**
     * 根据商品类型获取商品
     *
     */
    private void getGoodsByType() {
        try {
            // Only page 1 is requested, with the logged-in user id and typeGood.
            RequestParams res = new RequestParams();
            res.put("userId", MyApplication.getInstance().getLoginUserId());
            res.put("type", typeGood);
            res.put("pageNo", "1");
            HttpManager.getGoodsListByType(res, new HttpResult() {

                @Override
                public void setResult(String result) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        String status = jo.getString("status");
                        // Only a status of exactly "OK" adds items. Any other status, or a reply
                        // that fails to parse, leaves the grid unchanged because the JSONException
                        // is caught.
                        if ("OK".contentEquals(status)) {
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
     * JSONArray 2 ArrayList
     */
    private List<GoodsInfo> formatData(JSONArray ja) {
        // Clearing first makes each call return only this array's items. An element missing any of
        // the five keys is dropped by the per-item catch while the rest still parse; for example
        // three elements with the second lacking "picpath" yield a list of two.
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
     * 根据id 获取 商品详情
     */
    private void getGoodsInfoById(int goodsId) {
        // Every detail field is read from the reply's "data" object, and endTime arrives as a long
        // that Commontools.formatDate turns into text. The isFinishing check keeps a dialog from
        // being shown once the activity is closing.
        HttpManager.getGoodsInfoById(goodsId, new HttpResult() {
            @Override
            public void setResult(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String status = jo.getString("status");
                    if ("OK".contentEquals(status) && !isFinishing()) {
                        GoodsInfo info = new GoodsInfo();
                        info.setId(jo.getJSONObject("data").getInt("id"));
                        info.setGoodsName(jo.getJSONObject("data").getString("goodsName"));
                        info.setGoodsDesc(jo.getJSONObject("data").getString("goodsDESC"));
                        info.setEndTime(Commontools.formatDate(jo.getJSONObject("data").getLong("endTime")));
                        info.setLastCount(jo.getJSONObject("data").getInt("lastCount"));
                        info.setPicpath(jo.getJSONObject("data").getString("picPath"));
                        info.setScore(jo.getJSONObject("data").getString("goodsPoint"));
                        // The reply carries no type, so it is taken from typeGood.
                        info.setType(Integer.parseInt(typeGood));
                        showGoodsInfo(info);
                    }

                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * 显示商品详情
     */
    private void showGoodsInfo(final GoodsInfo info) {

        // A fresh layout is inflated on each call. The back button and the close icon only
        // dismiss, while the exchange button passes this same info object to toExchange.
        View view = LayoutInflater.from(CardShopActivity.this).inflate(R.layout.dialog_fragment_goodsinfo, null);
        ImageView goodsIv = (ImageView) view.findViewById(R.id.score_dialog_goodsinfo_pic_iv);
        TextView nameTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_name_tv);
        TextView scoreTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_score_tv);
        TextView lastTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_lastcount_tv);
        TextView endtimeTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_endtime_tv);
        TextView descTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_desc_tv);
        ImageView closeIv = (ImageView) view.findViewById(R.id.score_dialog_goodsinfo_close_iv);
        Button backBt = (Button) view.findViewById(R.id.score_dialog_goodsinfo_back_but);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsinfoDialog.dismiss();
            }
        });
        Button exchangeBut = (Button) view.findViewById(R.id.score_dialog_goodsinfo_ecchange_but);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsinfoDialog.dismiss();
            }
        });

        exchangeBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toExchange(info);
            }
        });
        nameTv.setText(info.getGoodsName());
        scoreTv.setText(info.getScore());
        // lastCount is an int, so appending "" sends a String instead of calling the setText(int)
        // overload, which treats its argument as a resource id.
        lastTv.setText(info.getLastCount()+"");
        endtimeTv.setText(info.getEndTime());
        descTv.setText(info.getGoodsDesc());

        // The picture path is appended to a fixed base address and any backslashes become forward
        // slashes; a picpath of img\a.png therefore ends the URL as img/a.png.
        String url = "http://media.shop.example/"+info.getPicpath();
        url = url.replace("\\","/");
        imageLoader.displayImage(url, goodsIv, options, null);
        // A new dialog is built on every detail reply and the one before is closed, so the close
        // buttons and toExchange act on the one open dialog.
        if (goodsinfoDialog != null) goodsinfoDialog.dismiss();
        goodsinfoDialog = new AlertDialog.Builder(CardShopActivity.this).create();
        goodsinfoDialog.setView(view, 0, 0, 0, 0);

        // Taps outside the dialog are ignored, so the dialog's own controls are the way to leave
        // it.
        goodsinfoDialog.setCanceledOnTouchOutside(false);
        goodsinfoDialog.show();
    }

    @Override
    public void showWaitingDialog() {
        // Each call builds a new ProgressDialog and overwrites wDialog, so only the latest one can
        // be reached through the field.
        wDialog = new ProgressDialog(CardShopActivity.this);
        wDialog.setMessage(getString(R.string.waiting));
        wDialog.setCanceledOnTouchOutside(false);
        wDialog.show();
    }
    /**
     * 兑换动作
     *
     */
    private void toExchange(GoodsInfo info) {
        // The detail dialog is closed before any check, so when a check fails the user is left on
        // the grid with only a toast.
        goodsinfoDialog.dismiss();
        if (MyApplication.getInstance().isLogin()) {
            if (info.getLastCount() > 0) {// 商品有剩余
                // Both point values are strings parsed as ints. If the item costs "300" and the
                // user holds "500", then 500 >= 300 and ExchangeActivity starts; with "200" the
                // not-enough-points toast shows instead. Equal values pass.
                int goodsScore = Integer.parseInt(info.getScore());
                int mscore = Integer.parseInt(MyApplication.getInstance().getScore());
                if (mscore >= goodsScore) {
                    Intent intent = new Intent();
                    intent.setClass(this, ExchangeActivity.class);
                    Bundle bundle = new Bundle();
                    // The item goes in as a Serializable under "info" inside a Bundle stored under
                    // the extra "bundle", so the receiving screen must read both keys.
                    bundle.putSerializable("info", info);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);

                } else {
                    Toast.makeText(this, R.string.score_dialog_goodsinfo_exchange_score_less, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.dialog_score_exchange_has_no_goods, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请登陆！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * gridview的adapter
     */
    private class MyAdapter extends BaseAdapter
    {
        /**
         * Rows shown in the grid; these belong to the adapter, separate from the activity's list
         * field.
         */
        List<GoodsInfo> goodsInfos=new ArrayList<>();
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
            // Every row reports id 0. Clicks find their goods by position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cells are recycled. A new cell is inflated only when the grid offers none, and its
            // ViewHolder rides in the view tag so that reused cells skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(CardShopActivity.this).inflate(R.layout.fragment_score_pgv_item, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.score_pgv_item_iv);
                holder.scoreTv = (TextView) convertView.findViewById(R.id.score_pgv_item_score_info_tv);
                holder.priseTv = (TextView) convertView.findViewById(R.id.score_pgv_item_prise_tv);
                holder.priseIv = (ImageView) convertView.findViewById(R.id.score_pgv_item_prise_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Focus goes to the first cell while no cell has it, so that a remote's D-pad has a
            // starting point.
            if (position == 0 && parent.getFocusedChild() == null) {
                convertView.requestFocus();
            }
            // A new listener replaces the old one on every bind, so a recycled cell always checks
            // its current position. When a cell gains focus, positions 3, 7, 11 and so on point
            // right-focus at the grid itself. The last cell does the same on any focus change;
            // with six items that is position 5.
            convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if ((position + 1) % 4 == 0 && hasFocus) {
                        v.setNextFocusRightId(R.id.babyshop_pgv);
                    }
                    if (position + 1 == getCount()) {
                        v.setNextFocusRightId(R.id.babyshop_pgv);
                    }
                }
            });

            holder.scoreTv.setText(goodsInfos.get(position).getScore());
            holder.priseTv.setText(goodsInfos.get(position).getFavorCount() + "");
            // The favour flag is only stored as the heart icon's tag. Its image is not changed
            // here.
            holder.priseIv.setTag(goodsInfos.get(position).getIsfavor());
            String path = "http://media.shop.example/"+goodsInfos.get(position).getPicpath();
            path = path.replace("\\", "/");
            imageLoader.displayImage(path, holder.iv, options, null);
            // The listener is rebound with the current position, so a click fetches details for
            // the goods now at that spot.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getGoodsInfoById(goodsInfos.get(position).getId());
                }
            });

            return convertView;
        }

        /***
         * 添加数据
         */
        public void addItems(List<GoodsInfo> infos) {
            // Null or empty input still triggers notifyDataSetChanged. Items are appended, never
            // replaced, so repeated calls make the grid longer.
            if (infos != null && infos.size() > 0) {
                goodsInfos.addAll(infos);
            }
            notifyDataSetChanged();
        }

        /**
         * 清除数据
         */
        public void ClearAll() {
            goodsInfos.clear();
            notifyDataSetChanged();
        }

        /**
         * 更新数据
         */
        public void updateItems(int location) {

            // Adds one to the favour count of the row at location, marks it favoured and redraws;
            // location must be a valid index into goodsInfos.
            int oldf = goodsInfos.get(location).getFavorCount();
            goodsInfos.get(location).setFavorCount(oldf + 1);
            goodsInfos.get(location).setIsfavor(1);
            notifyDataSetChanged();

        }
        /**
         * Caches a cell's picture, heart icon, points text and favour-count text for reuse.
         */
        private class ViewHolder {
            ImageView iv, priseIv;
            TextView scoreTv, priseTv;
        }
    }
}
