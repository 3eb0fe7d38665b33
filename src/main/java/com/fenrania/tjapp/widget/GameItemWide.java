/*
 * A wide LinearLayout tile inflated from item_game_wide that shows an app's name, first-prize
 * amount, total reward and icon, with an optional reward button label. setGame binds the views and
 * fills them from a non-null AppBean; setGameWithRewardButton runs setGame first and then, when
 * asked, sets the button text.
 */
package com.fenrania.tjapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.bean.AppBean;

import com.bumptech.glide.Glide;

import res.Styleables;

/**
 * 顾名思义，应用的封装
 */
public class GameItemWide extends LinearLayout {

    public AppBean app;

    public TextView nameView;
    public TextView moneyView;
    public TextView totalMoneyView;
    public ImageView iconView;
    public TextView buttonView;

    public GameItemWide(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_game_wide, this, true);
    }

    public GameItemWide(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_game_wide, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.attrs);
        a.recycle();
    }

    public AppBean getApp() {
        return app;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setGame(AppBean app) {
        this.app = app;

        this.nameView = findViewById(R.id.item_name);
        this.moneyView = findViewById(R.id.item_money);
        this.iconView = findViewById(R.id.item_image);
        // buttonView is not looked up here; it stays null unless setGameWithRewardButton is called
        // with true.
        this.totalMoneyView = findViewById(R.id.item_total_money);

        if (app != null) {
            nameView.setText(app.getName());
            moneyView.setText("¥"+app.getFirstPrize() + "元");
            // The label reads 总赏金 followed by the max prize and 元, so a max prize of 50 gives
            // 总赏金50元.
            totalMoneyView.setText("总赏金"+app.getMaxPrize()+"元");
            Glide.with(getContext())
                    .load(app.getIcon())
                    .into(iconView);
        }
    }

    public void setGameWithRewardButton(AppBean app ,Boolean withRewardButton) {
        setGame(app);
        // The Boolean is auto-unboxed, so passing null throws a NullPointerException; false leaves
        // the button text as the layout set it.
        if(withRewardButton){
            buttonView = findViewById(R.id.button);
            buttonView.setText("去领赏");
        }
    }

    public void setOnGameClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
