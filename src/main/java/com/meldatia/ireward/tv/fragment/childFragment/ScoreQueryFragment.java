/*
 * Shows the signed-in user's name, level and score, first from local values and then from the
 * server's answer. initView reads the user data held by MyApplication and then calls getScore.
 * getScore sends one GET through HttpManager.GetDatas. Its callback writes the parsed score into
 * both the mscore field and the score view, so the view must already be built when the reply
 * arrives.
 */
package com.meldatia.ireward.tv.fragment.childFragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;
import com.meldatia.ireward.tv.http.HttpManager;
import com.meldatia.ireward.tv.http.HttpResult;
import com.meldatia.ireward.tv.http.HttpUrlFactory;
import com.meldatia.ireward.tv.tools.Commontools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in user's name, level and score: the stored score when the view is built, then
 * the server's current one.
 */
public class ScoreQueryFragment extends Fragment {

    private TextView userName;
    private TextView userlevel;
    private TextView score;
    /**
     * Last score parsed from the server. 0 means none yet, so a rebuilt view of this same fragment
     * shows this value instead of the stored one.
     */
    private int mscore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_scorequery, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        userName = (TextView) view.findViewById(R.id.leftmenu_user_name_tv);
        userlevel = (TextView) view.findViewById(R.id.leftmenu_userlevel_tv);
        score = (TextView) view.findViewById(R.id.leftmenu_userscore_tv);
        userName.setText(MyApplication.getInstance().getUserName());
        userlevel.setText(Commontools.getUserType(getActivity()));
        // A real score of 0 falls through to the stored value, because 0 also means unset.
        if (mscore != 0) {
            score.setText(mscore + "");
        } else {
            score.setText(MyApplication.getInstance().getScore());
        }
        getScore();
    }


    /**
     * Asks the server for the current score and shows it.
     */
    public void getScore() {
        HttpManager.GetDatas(HttpUrlFactory.GET_REWARD_SCORE + MyApplication.getInstance().getLoginUserId(), new HttpResult() {
            @Override
            public void setResult(String result) {
                try {
                    JSONObject ob = new JSONObject(result);
                    // A reply such as {"status":"OK","data":{"score":120}} sets mscore to 120 and
                    // shows "120". The NET_ERROR body from HttpManager fails this test and leaves
                    // the text unchanged. A data object without a score key makes optInt give 0,
                    // so "0" is shown.
                    if ("OK".equals(ob.optString("status"))) {
                        if (ob.optJSONObject("data") != null) {
                            mscore = ob.optJSONObject("data").optInt("score");
                            score.setText(mscore + "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
