/*
 * Base activity that removes the window title, sends clicks from registered views to one
 * overridable onClick, and shows waiting, progress and message dialogs. The dialogs are kept in
 * public fields so that subclasses and onDestroy can reach them.
 */
package com.meldatia.ireward.tv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.meldatia.ireward.tv.R;

public class BaseActivity extends Activity implements View.OnClickListener {
    public ProgressDialog wDialog;
    public AlertDialog pdialog = null;
    public AlertDialog msgDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title request has to come before any setContentView; subclasses call
        // super.onCreate first and then set their layout, so it lands in time.
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * This does nothing by default; subclasses override it and branch on the clicked view.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * A null array or null entries are skipped, so optional views can be passed without checks.
     */
    protected void setOnClickListener(View... views) {
        if (null != views) {
            for (View view : views) {
                if (null != view) {
                    view.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Each call builds a new dialog and replaces pdialog. The size of 250 by 250 pixels is applied
     * after show(). Any failure in inflating or in the window is caught and only printed.
     */
    public void showProgressDialog() {
        try {
            View v = LayoutInflater.from(BaseActivity.this).inflate(
                    R.layout.view_progressdialog, null);
            pdialog = new AlertDialog.Builder(BaseActivity.this).create();
            pdialog.setView(v);
            pdialog.show();
            WindowManager.LayoutParams params = pdialog.getWindow().getAttributes();
            params.width = 250;
            params.height = 250;
            pdialog.getWindow().setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWaitingDialog() {
        // Each call creates a fresh dialog and overwrites wDialog; this is the instance that
        // onDestroy later dismisses.
        wDialog = new ProgressDialog(this);
        wDialog.setMessage(getString(R.string.waiting));
        wDialog.setCanceledOnTouchOutside(false);
        wDialog.show();
    }

    public void hideWaitingDialog() {
        if (null != wDialog) {
            // This only hides the dialog, so the same object stays alive until onDestroy dismisses
            // it.
            wDialog.hide();
        }
    }

    @SuppressLint("NewApi")
    public void showMsgDialog(String msg) {
        // The string and resource-id overloads build the same dialog. The negative button has a
        // null listener, so tapping it just closes the dialog.
        msgDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title).setMessage(msg)
                .setNegativeButton(R.string.dialog_comfirm_but_txt, null)
                .show();
    }

    @SuppressLint("NewApi")
    public void showMsgDialog(int msg) {
        msgDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title).setMessage(msg)
                .setNegativeButton(R.string.dialog_comfirm_but_txt, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The waiting dialog and the message dialog are dismissed so they don't outlive the
        // activity window.
        if (wDialog != null) {
            wDialog.dismiss();
        }
        if (msgDialog != null) {
            msgDialog.dismiss();
        }
    }

    protected void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }


}
