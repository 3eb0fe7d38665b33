package app.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrania.tjapp.R;

import d3.e_2;

import g2.c_2;

import u2.i_2;

import util.DataParseUtil;

import base.BaseListAdapter;

import java.util.Map;

/**
 * Rows are raw server maps read by the keys "avatar", "nickName" and "totalMoney".
 */
public class FriendAdapter extends BaseListAdapter<Map> {

    public LayoutInflater inflater;

    public FriendAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * 创建视图
     *
     * @param parent 父类
     * @return View
     */
    @Override
    public View inflateItem(ViewGroup parent) {
        return inflater.inflate(R.layout.item_user_friend_list, parent, false);
    }

    /**
     * 把数据绑定到View层
     *
     * @param holder    视图层
     * @param map       一个item
     * @param position  具体下标
     */
    @Override
    public void bindItem(BaseViewHolder holder, Map map, int position) {

        FriendViewHolder friendViewHolder = (FriendViewHolder) holder;
        Object avatar = map.get("avatar");
        // Without an avatar the bundled logo is shown; both branches apply the same transform.
        if (avatar != null) {
            c_2.u(inflater.getContext())
                    .t(avatar.toString())
                    .a(e_2.c(new i_2()))
                    .l(friendViewHolder.avatarImage);
        } else {
            c_2.u(inflater.getContext())
                    .s(R.mipmap.logo004)
                    .a(e_2.c(new i_2()))
                    .l(friendViewHolder.avatarImage);
        }
        if (map.get("nickName") != null) {
            friendViewHolder.nickNameText.setText(map.get("nickName").toString());
        }
        String stringMoney;
        if (map.get("totalMoney") != null) {
            // totalMoney is in cents; 250 shows as "¥2.50元". A missing value shows "暂无收益".
            int totalMoney = DataParseUtil.toInt(map.get("totalMoney"));
            double money = totalMoney * 0.01;
            String e = String.format("%.2f", money);
            stringMoney = "¥" + e + "元";
            friendViewHolder.moneyText.setText(stringMoney);
        } else {
            friendViewHolder.moneyText.setText("暂无收益");
        }
    }

    /**
     * 创建ViewHolder
     *
     * @param rootView 父类View
     * @return holder视图容纳器
     */
    @Override
    public BaseViewHolder createHolder(View rootView, Map map) {
        // The holder looks up the three views once per inflated row so bindItem can reuse them.
        FriendViewHolder holder = new FriendViewHolder();
        holder.avatarImage = (ImageView) rootView.findViewById(R.id.avatar_iv);
        holder.nickNameText = (TextView) rootView.findViewById(R.id.nickName);
        holder.moneyText = (TextView) rootView.findViewById(R.id.money);
        return holder;
    }

    /**
     * item视图容纳器
     */
    public class FriendViewHolder implements BaseViewHolder {
        public TextView nickNameText;
        public ImageView avatarImage;
        public TextView moneyText;
    }
}
