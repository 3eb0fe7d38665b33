/*
 * Hosts a two-tab wallet screen, tab 1 for cash-out and tab 2 for the bill list, switching between
 * them by hiding and showing fragments instead of replacing them. switchFragment does the
 * switching: it records currentTab, resets both tab labels, hides whichever fragments exist, then
 * styles the chosen tab and shows its fragment, creating and adding it on first use. Each fragment
 * is created once and kept in a field, so its state survives moving between tabs. A bindCode
 * arriving through a new intent is handed to UserApiClient, and the back button returns the
 * cashOut flag to the caller.
 */
package com.fenrania.tjapp.model.money;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseActivity;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.home.HomeActivity;

import app.support.UserApiClient;

import app.util.DataParseUtil;

import app.wallet.BillFragment;
import app.wallet.WithdrawFragment;

public class MoneyActivity extends BaseActivity implements View.OnClickListener {
    public TextView cashOutTab, billTab;
    public View cashOutLine, billLine;
    public FragmentManager fragmentManager;
    public WithdrawFragment cashOutFragment;
    public BillFragment billListFragment;
    /**
     * Starts at 1, so the screen opens on the cash-out tab.
     */
    public int currentTab = 1;
    /**
     * Returned to the caller by finishWithResult.
     */
    public Boolean cashOut = false;
    public ImageView backButton;


    @Override
    public int getLayoutId() {
        return R.layout.activity_money;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        cashOutTab = findViewById(R.id.tagTv1);
        billTab = findViewById(R.id.tagTv2);
        cashOutLine = findViewById(R.id.line1);
        billLine = findViewById(R.id.line2);
        // Only looked up once, even if initView runs again.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        backButton = findViewById(R.id.back_iv);

        cashOutTab.setOnClickListener(this);
        billTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Must come after the views and fragmentManager above are assigned, since switchFragment
        // uses both.
        switchFragment(currentTab);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tagTv1:
                // Tapping the tab already shown does nothing, so no extra transaction is run.
                if (currentTab == 1)
                    return;
                switchFragment(1);
                break;
            case R.id.tagTv2:
                if (currentTab == 2)
                    return;
                switchFragment(2);
                break;
            case R.id.back_iv:
                finishWithResult();
                break;
            default:
                return;
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so a later getIntent returns this intent rather than the one that first started
        // the activity.
        setIntent(intent);
        String bindCode = intent.getStringExtra("bindCode");

        //处理绑定码
        if (DataParseUtil.isValid(bindCode)) {
            UserApiClient.bindWechat(bindCode, this);
        }
    }

    public void refreshBillList() {
        if (cashOutFragment != null) {
            cashOutFragment.reload();
        }
    }

    public void refreshCashOut() {
        // Does nothing until the cash-out tab has been opened once and its fragment exists.
        if (cashOutFragment != null) {
            cashOutFragment.refreshAccountInfo();
        }
    }

    public final void switchFragment(int tab) {
        // Recorded first so the early-return checks in onClick see the new tab.
        currentTab = tab;
        //恢复到默认状态
        clearSelection();
        //开启一个Fragment事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //隐藏掉所有Fragment
        hideFragments(fragmentTransaction);
        switch (tab) {
            case 1:
                cashOutTab.setSelected(true);
                cashOutTab.setTextColor(getResources().getColor(R.color.home_theme_color));
                billTab.setTextColor(getResources().getColor(R.color.game_ordertext_color));
                cashOutLine.setVisibility(View.VISIBLE);
                billLine.setVisibility(View.INVISIBLE);
                // An existing fragment is only shown again, never added a second time, which would
                // place a duplicate in the container.
                if (cashOutFragment != null) {
                    //已创建则直接显示
                    fragmentTransaction.show(cashOutFragment);
                } else {
                    cashOutFragment = new WithdrawFragment();
                    //为每个Fragment指定唯一的TAG
                    fragmentTransaction.add(R.id.fragment_fl, cashOutFragment, "CashOutFragment");
                }
                break;
            case 2:
                billTab.setSelected(true);
                billTab.setTextColor(getResources().getColor(R.color.home_theme_color));
                cashOutTab.setTextColor(getResources().getColor(R.color.game_ordertext_color));
                billLine.setVisibility(View.VISIBLE);
                cashOutLine.setVisibility(View.INVISIBLE);
                if (billListFragment != null) {
                    fragmentTransaction.show(billListFragment);
                } else {
                    billListFragment = new BillFragment();
                    fragmentTransaction.add(R.id.fragment_fl, billListFragment, "BillListFragment");
                }
                break;
            default:
                break;
        }
        // commit schedules the hide, show and add steps to run together rather than at once.
        fragmentTransaction.commit();
    }

    public final void hideFragments(FragmentTransaction fragmentTransaction) {
        if (cashOutFragment != null) {
            fragmentTransaction.hide(cashOutFragment);
        }
        if (billListFragment != null) {
            fragmentTransaction.hide(billListFragment);
        }
    }


    public final void clearSelection() {
        if (cashOutTab != null) {
            cashOutTab.setSelected(false);
            // setTextSize with a plain number uses sp units, so both labels reset to 16sp.
            cashOutTab.setTextSize(16);
        }
        if (billTab != null) {
            billTab.setSelected(false);
            billTab.setTextSize(16);
        }
    }

    /**
     * Used by the back icon; the result code passed is HomeActivity.MONEY_REQUEST_CODE.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("cashOut", cashOut);
        setResult(HomeActivity.MONEY_REQUEST_CODE, intent);
        finish();
    }

}
