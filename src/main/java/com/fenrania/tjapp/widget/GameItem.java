/*
 * A LinearLayout tile that inflates item_game into itself and, when given an AppBean through
 * setGame, fills in a description, name, first-prize amount, a fire icon chosen by the total, and
 * an asynchronously loaded icon. Child views are looked up only inside setGame, so the view fields
 * stay null until it is called. Clicks on the whole tile go to whatever listener
 * setOnGameClickListener installs.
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
public class GameItem extends LinearLayout {

    public AppBean app;

    public TextView tipView;
    public TextView nameView;
    public TextView moneyView;
    public ImageView fireView;
    public ImageView iconView;

    public GameItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_game, this, true);
    }

    public GameItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_game, this, true);
        // The styled attributes are obtained and recycled straight away without reading any value,
        // so XML attributes have no effect on the tile.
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

        this.tipView = findViewById(R.id.item_tip);
        this.nameView = findViewById(R.id.item_name);
        this.moneyView = findViewById(R.id.item_money);
        this.fireView = findViewById(R.id.item_fire);
        this.iconView = findViewById(R.id.item_image);

        // A null bean still stores null in app and binds the views, but leaves their previous
        // content unchanged.
        if (app != null) {
            tipView.setText(app.getDesc());
            nameView.setText(app.getName());
            // The prize is concatenated as-is, so a first prize of 3.5 shows as ¥3.5元.
            moneyView.setText("¥"+app.getFirstPrize() + "元");
            fireView.setImageResource(R.drawable.icon_fire);
            try {
                // Totals under 25000 switch to the icon_fire_w image; a non-numeric or null total
                // is caught and logged, leaving the default icon set above.
                if (Integer.parseInt(app.getTotal()) < 25000) {
                    fireView.setImageResource(R.mipmap.icon_fire_w);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Loads the icon URL asynchronously into iconView through Glide.
            Glide.with(getContext())
                    .load(app.getIcon())
                    .into(iconView);
        }
    }

    public void setOnGameClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
