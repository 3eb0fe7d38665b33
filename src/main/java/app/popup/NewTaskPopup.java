/*
 * A full-screen new-task popup that lists up to six recommended games and hands a tapped one to
 * HomeActivity. The constructor only inflates the layout. show() displays the window, looks up its
 * views, fills the title with a random number and the styled remark, wires the clicks, and then
 * calls loadGames(). loadGames() fetches games for the stored user and lays them out two per row.
 * The first close tap only reveals a guide overlay, and a later one dismisses. dismiss() clears
 * the activity, which the late network callback checks before touching views.
 */
package app.popup;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.bean.AppBean;
import com.fenrania.tjapp.model.home.HomeActivity;
import com.fenrania.tjapp.network.RetrofitService;
import com.fenrania.tjapp.network.request.GameDataApi;
import com.fenrania.tjapp.network.request.RspModel;
import com.fenrania.tjapp.widget.GameItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.support.PrefUtil;
import app.support.ScreenUtil;

import app.util.DataParseUtil;
import app.util.ToastUtil;

public class NewTaskPopup extends PopupWindow implements View.OnClickListener
 {
    public interface NewTaskListener {

    }
    public TextView remarkText, titleNumText;

    public ImageView closeButton;
    public ImageView tipKnowButton;
    public LinearLayout guideLayout;
    public View rectangleView;

    public LinearLayout area1, area2, area3;
    public GameItem firstGameItem;


    public NewTaskPopup(Activity activity) {
        this.setOutsideTouchable(false);
        DisplayMetrics displaySize = ScreenUtil.getDisplayMetrics(activity);
        int width = displaySize.widthPixels;
        int height = displaySize.heightPixels;

        this.setWidth(width);
        this.setHeight(height);


        View rootView = LayoutInflater.from(activity).inflate(R.layout.window_new_task_popup, null);
        setContentView(rootView);

        // The activity is used to build GameItem views and is cast to HomeActivity on clicks, so
        // the popup expects to be shown from a HomeActivity.
        this.activity = activity;
    }

    public List<AppBean> appList = new ArrayList<>();
    public Activity activity;


    @Override
    public void dismiss() {
        super.dismiss();

        activity = null;
    }


    /**
     * Must run after show() has looked up area1 to area3, because the callback writes into them.
     * The user id is sent as stored, or as 0 when none is stored.
     */
    public final void loadGames() {

        GameDataApi gameDataApi = RetrofitService.getInstance().create(GameDataApi.class);
        HashMap params = new HashMap();

        Integer id = PrefUtil.getInt("userId", 0);
        params.put("appType","2");
        params.put("userId" ,  id );
        gameDataApi.queryGameForMe(params).enqueue(new Callback<RspModel>() {
            @Override
            public void onResponse(Call<RspModel> call, Response<RspModel> response) {
                // closed before the games came: dismiss() has let go of the activity
                if (activity == null) return;

                RspModel rspModel = response.body();
                if (rspModel != null && rspModel.isOk()) {

                    // The list is replaced only on an OK answer; on any other answer, the previous
                    // appList is laid out again.
                    appList = new ArrayList<>();

                    List appListData = (List) rspModel.getData();

                    if( appListData != null && appListData.size() > 0 ) {
                        // Each element of the data list is cast to a Map, which AppBean reads its
                        // fields from.
                        for (Map row : (List<Map>)appListData) {
                            appList.add(new AppBean(row));
                        }
                    }


                }

                // Clearing the three rows first keeps repeated loads from stacking items.
                area1.removeAllViews();
                area2.removeAllViews();
                area3.removeAllViews();

                // two games per row, at most three rows
                for (int i = 0; i < appList.size(); i++) {

                    AppBean data = appList.get(i);

                    GameItem g = new GameItem(activity);
                    // A width of 0 with weight 1 makes the items in a row share its width equally.
                    g.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    g.setOnGameClickListener(NewTaskPopup.this);

                    g.setGame(data);

                    // For example, indexes 0 and 1 go to area1 (index 0 also becomes
                    // firstGameItem), 2 and 3 go to area2, 4 and 5 go to area3, and index 6 onward
                    // is skipped.
                    LinearLayout area = null;
                    if (i < 2) {
                        if (i == 0) firstGameItem = g;

                        area = area1;
                    } else if (i < 4) {
                        area = area2;
                    } else if (i < 6) {
                        area = area3;
                    } else continue;
                    area.addView(g);
                }


            }

            @Override
            public void onFailure(Call<RspModel> call, Throwable t) {
                ToastUtil.show("");
            }
        })   ;
    }

    /**
     * A per-instance flag: the first close tap on each popup shows the guide instead of closing.
     */
    public Boolean isFirstShow = true;

    public final void showGuide() {
        guideLayout.setVisibility(View.VISIBLE);
    }

    public void setListener(NewTaskListener listener) {

    }

    public void show() {


        this.showAtLocation(activity.getWindow()
                .getDecorView(), Gravity.CENTER, 0, 0);


        // Views are looked up here rather than in the constructor, so the rows, guideLayout and
        // the buttons stay null until show() has run.
        closeButton = getContentView().findViewById(R.id.close_btn);


        remarkText = getContentView().findViewById(R.id.remark);

        titleNumText = getContentView().findViewById(R.id.title_num);


        area1 = getContentView().findViewById(R.id.item_area1);
        area2 = getContentView().findViewById(R.id.item_area2);
        area3 = getContentView().findViewById(R.id.item_area3);


        // The title count is drawn at random on each show and is not tied to the loaded games.
        int randomNum = DataParseUtil.randomInt(5, 120);
        titleNumText.setText("" + randomNum);

        String remark = "";

        SpannableStringBuilder span = new SpannableStringBuilder(remark);

        // The size and colour spans go on character 4 and characters 15–16, each only when the
        // remark is long enough. The size 21 is in dip because the second argument is true.
        if (span.length() >= 5) span.setSpan(new AbsoluteSizeSpan(21, true), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (span.length() >= 17) span.setSpan(new AbsoluteSizeSpan(21, true), 15, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (span.length() >= 5) span.setSpan(new ForegroundColorSpan(0xFFFF9309), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (span.length() >= 17) span.setSpan(new ForegroundColorSpan(0xFFFF9309), 15, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        remarkText.setText(span);

        tipKnowButton = getContentView().findViewById(R.id.image_tip_know);
        guideLayout = getContentView().findViewById(R.id.guide);
        closeButton.setOnClickListener(this);

        rectangleView = getContentView().findViewById(R.id.rectangle2);

        tipKnowButton.setOnClickListener(this);

        rectangleView.setOnClickListener(this);


        loadGames();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.close_btn) {
            // isFirstShow stays false after the first tap, so the next close tap falls through to
            // dismiss().
            if (isFirstShow) {
                isFirstShow = false;
                showGuide();
                return;
            }
            this.dismiss();
        }
        // These checks are else-ifs chained after the close check, so a close click that dismissed
        // still reaches them but matches none.
        if (v.getId() == R.id.image_tip_know) {
            guideLayout.setVisibility(View.GONE);

        } else if (v.getId() == R.id.rectangle2) {

            // The rectangle opens the first laid-out game. Before the games load, firstGameItem is
            // null and the tap only dismisses.
            HomeActivity ha = (HomeActivity) activity;
            if (this.firstGameItem != null) ha.getJxwGameH5Url( this.firstGameItem.getApp().getJxwGameId() ) ;
            this.dismiss();

        } else if (v instanceof GameItem) {


            // GameItem clicks arrive here because loadGames registers this popup as each item's
            // game click listener.
            HomeActivity ha = (HomeActivity) activity;
            AppBean app = ((GameItem) v).getApp();
            // a YW game opens on the YW page, as in the recommend popup and the home grid
            if (app.getPlatform().equals("yw")) ha.getYwGameH5Url(app.getYwGameId());
            else ha.getJxwGameH5Url( app.getJxwGameId()  ) ;
            this.dismiss();

        }


    }



}
