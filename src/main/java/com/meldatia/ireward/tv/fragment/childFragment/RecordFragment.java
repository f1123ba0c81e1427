/*
 * Fills a plain ArrayAdapter of text rows from the exchange-records call. onCreateView wires the
 * list to an empty adapter, and each onResume asks the server again for the logged-in user's
 * records and replaces the rows. The answer is handled in a callback that writes into the adapter
 * field, so onCreateView must have run before the first load.
 */
package com.meldatia.ireward.tv.fragment.childFragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;
import com.meldatia.ireward.tv.http.HttpManager;
import com.meldatia.ireward.tv.http.HttpResult;
import com.meldatia.ireward.tv.tools.Commontools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's exchange records, newest first, a row each: goods, points and time.
 */
public class RecordFragment extends Fragment {

    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_record, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_exchange_record);
        // An ArrayAdapter given only a layout id needs that layout to be a single TextView; each
        // row is one built string.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_exchange_record);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so an exchange made meanwhile shows up.
        getRecords();
    }

    private void getRecords() {
        RequestParams params = new RequestParams();
        // The user id comes from MyApplication, as stored at login.
        params.put("userId", MyApplication.getInstance().getLoginUserId());
        try {
            HttpManager.getExchangeRecordsByUserId(params, new HttpResult() {
                @Override
                public void setResult(String result) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // Any status other than OK leaves the old rows in place; only an OK answer
                        // clears and refills them.
                        if ("OK".contentEquals(jo.getString("status"))) {
                            JSONArray data = jo.getJSONArray("data");
                            // Clearing before adding keeps each reload from doubling the rows.
                            adapter.clear();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject record = data.getJSONObject(i);
                                // A row reads the name, four spaces, for example 150积分, four
                                // spaces, then the formatted exchange time. A record missing one
                                // of the three keys throws and stops the loop, keeping the rows
                                // added so far.
                                adapter.add(record.getString("goodsName") + "    " + record.getString("goodsPoint")
                                        + "积分    " + Commontools.formatDate(record.getLong("exchangeTime")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
