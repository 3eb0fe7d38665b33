/*
 * Shows the activity_novice layout through BaseActivity's getLayoutId, initView and initData
 * hooks, and finishes itself when its own back_iv image is clicked; initData does nothing.
 */
package com.fenrania.tjapp.model.novice;

import android.view.View;

import base.BaseActivity;

import com.fenrania.tjapp.R;

/**
 * Novice guide page opened from the home tab; back closes it.
 */
public class NoviceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_novice;
    }

    @Override
    public void initView() {
        findViewById(R.id.back_iv).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv) {
            finish();
        }
    }
}
