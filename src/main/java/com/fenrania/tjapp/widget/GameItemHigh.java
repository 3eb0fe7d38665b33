/*
 * A compact LinearLayout tile that inflates item_game_high into itself and shows only an app's
 * name and icon. setGame stores the bean, looks up both child views and, for a non-null bean, sets
 * the name and starts an asynchronous Glide load of the icon URL; the view fields are null until
 * that first call.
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
public class GameItemHigh extends LinearLayout {

    public AppBean app;

    public TextView nameView;
    public ImageView iconView;

    public GameItemHigh(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_game_high, this, true);
    }

    public GameItemHigh(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_game_high, this, true);
        // Attributes are obtained and recycled with no value read.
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
        this.iconView = findViewById(R.id.item_image);

        if (app != null) {
            nameView.setText(app.getName());
            Glide.with(getContext())
                    .load(app.getIcon())
                    .into(iconView);
        }
    }

    /**
     * Sets the listener on the whole tile rather than on a child view.
     */
    public void setOnGameClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
