/*
 * Builds a personal-center screen: a column of four buttons next to a frame that hosts one of
 * three child fragments. Focusing the query, record or about button swaps the frame's content
 * through a child transaction. That transaction hides every child created so far and shows the
 * chosen one, creating and adding it on first use. The three fragment fields therefore also record
 * which children have been added. The score query panel is shown and focused first, and clicking
 * exit resets the stored user id and finishes the activity.
 */
package com.meldatia.ireward.tv.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;
import com.meldatia.ireward.tv.fragment.childFragment.AboutUsFragment;
import com.meldatia.ireward.tv.fragment.childFragment.RecordFragment;
import com.meldatia.ireward.tv.fragment.childFragment.ScoreQueryFragment;

public class PersonalFragment extends Fragment implements View.OnClickListener {
	private Button btQuery;
	private Button btRecord;
	private Button btAboutus;
	private Button btExit;
	private AboutUsFragment aboutUsFragment;
	private RecordFragment recordFragment;
	private ScoreQueryFragment scoreQueryFragment;
	private FrameLayout flPersional;
	private int i=0;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_personal, container, false);
		initView(view);
		return view;
	}
	//初始化控件
	private void initView(View view) {
		btQuery=(Button) view.findViewById(R.id.bt_score_search);
		btRecord=(Button) view.findViewById(R.id.bt_exchange);
		btAboutus=(Button) view.findViewById(R.id.bt_about_us);
		btExit=(Button) view.findViewById(R.id.bt_exit);
		flPersional = (FrameLayout) view.findViewById(R.id.fl_persional);
		btExit.setOnClickListener(this);
		// Focus, not a click, switches panels, so moving through the buttons with the D-pad
		// changes the frame's content.
		btQuery.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v==btQuery&&hasFocus){
					initScoreQueryFragment();
				}
			}
		});
		btRecord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v==btRecord&&hasFocus){
					initRecordFragment();
				}
			}
		});
		btAboutus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v==btAboutus&&hasFocus){
					initAboutUsFragment();
				}
			}
		});
		// Creating the score panel first sets its field, so a focus callback fired by requestFocus
		// reuses it instead of adding a second instance.
		initScoreQueryFragment();
		btQuery.requestFocus();
		btQuery.setNextFocusDownId(R.id.bt_exchange);
		btQuery.setNextFocusUpId(R.id.ll_personal);
		// Left and right point back to the query button itself, so sideways presses keep focus
		// there.
		btQuery.setNextFocusLeftId(R.id.bt_score_search);
		btQuery.setNextFocusRightId(R.id.bt_score_search);
		
		// Only left is pinned for the record button; right keeps the platform's default focus
		// search.
		btRecord.setNextFocusLeftId(R.id.bt_exchange);
		btRecord.setNextFocusUpId(R.id.bt_score_search);
		btRecord.setNextFocusDownId(R.id.bt_about_us);
		
		btAboutus.setNextFocusUpId(R.id.bt_exchange);
		btAboutus.setNextFocusDownId(R.id.bt_exit);
		btAboutus.setNextFocusLeftId(R.id.bt_about_us);
		btAboutus.setNextFocusRightId(R.id.bt_about_us);
		
		btExit.setNextFocusUpId(R.id.bt_about_us);
		// Down, left and right all stay on exit, so only up leaves it.
		btExit.setNextFocusDownId(R.id.bt_exit);
		btExit.setNextFocusLeftId(R.id.bt_exit);
		btExit.setNextFocusRightId(R.id.bt_exit);
		}

	@Override
	public void onClick(View v) {
		if(v==btExit){
			MyApplication.getInstance().setUserId("0");
			getActivity().finish();
		}
	}
	private void initAboutUsFragment() {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// A child is created and added only once; later calls reuse the stored instance.
		if (aboutUsFragment == null) {
			aboutUsFragment = new AboutUsFragment();
			transaction.add(R.id.fl_persional, aboutUsFragment, "aboutUsFragment");
		}
		// Hiding all, including the target, before show nets out to only the target visible once
		// the transaction commits.
		hideFragment(transaction);
		transaction.show(aboutUsFragment);
		transaction.commit();
	}
	private void initRecordFragment() {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (recordFragment == null) {
			recordFragment = new RecordFragment();
			transaction.add(R.id.fl_persional, recordFragment, "recordFragment");
		}
		hideFragment(transaction);
		transaction.show(recordFragment);
		transaction.commit();
	}
	private void initScoreQueryFragment() {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (scoreQueryFragment == null) {
			scoreQueryFragment = new ScoreQueryFragment();
			transaction.add(R.id.fl_persional, scoreQueryFragment, "scoreQueryFragment");
		}
		hideFragment(transaction);
		transaction.show(scoreQueryFragment);
		transaction.commit();
	}
	
	/**
	 * 隐藏所有Fragment
	 */
	public void hideFragment(FragmentTransaction transaction) {
		if (aboutUsFragment != null) {
			transaction.hide(aboutUsFragment);
		}
		if (recordFragment != null) {
			transaction.hide(recordFragment);
		}
		if (scoreQueryFragment != null) {
			transaction.hide(scoreQueryFragment);
		}
	}

	/**
	 * 移除所有Fragment
	 */
	public void removeAll(FragmentTransaction transaction) {
		if (aboutUsFragment != null) {
			transaction.remove(aboutUsFragment);
			aboutUsFragment = null;
		}
		if (recordFragment != null) {
			transaction.remove(recordFragment);
			recordFragment = null;
		}
		if (scoreQueryFragment != null) {
			transaction.remove(scoreQueryFragment);
			scoreQueryFragment = null;
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Shown again: the score panel asks for the current score.
		if (!hidden) {
			// scoreQueryFragment is non-null here once initView has run, because initView always
			// creates it.
			scoreQueryFragment.getScore();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	
}
