/*
 * Binds one row of a friends list whose items are raw maps rather than typed beans. Each row loads
 * the avatar from the "avatar" value, or a bundled image when that key is absent, and crops it to
 * a circle. It then shows the nickname and formats the integer totalMoney divided by 100 as a
 * two-decimal amount. Missing keys fall back to an empty nickname or a no-earnings label, so rows
 * can be bound from partial maps.
 */
package app.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrania.tjapp.R;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import app.util.DataParseUtil;

import base.BaseListAdapter;

import java.util.Map;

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

        // The cast holds because createHolder here only builds FriendViewHolder instances.
        FriendViewHolder friendViewHolder = (FriendViewHolder) holder;
        Object avatar = map.get("avatar");
        if (avatar != null) {
            // Glide is tied to the inflater's context, and any non-null avatar value is loaded
            // through its toString form.
            Glide.with(inflater.getContext())
                    .load(avatar.toString())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(friendViewHolder.avatarImage);
        } else {
            Glide.with(inflater.getContext())
                    .load(R.mipmap.logo004)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(friendViewHolder.avatarImage);
        }
        if (map.get("nickName") != null) {
            friendViewHolder.nickNameText.setText(map.get("nickName").toString());
        } else {
            // Cleared explicitly so a recycled row does not keep the previous friend's name.
            friendViewHolder.nickNameText.setText("");
        }
        String stringMoney;
        if (map.get("totalMoney") != null) {
            // DataParseUtil.toInt turns the map value into an int before scaling; for example,
            // 1234 becomes 12.34 and shows "¥12.34元", and 5 shows "¥0.05元".
            int totalMoney = DataParseUtil.toInt(map.get("totalMoney"));
            double money = totalMoney * 0.01;
            // String.format with no locale argument uses the device's default locale for the
            // decimal separator.
            String amount = String.format("%.2f", money);
            stringMoney = "¥" + amount + "元";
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
        // Called once per inflated row, so bindItem reuses these lookups.
        FriendViewHolder holder = new FriendViewHolder();
        holder.avatarImage = rootView.findViewById(R.id.avatar_iv);
        holder.nickNameText = rootView.findViewById(R.id.nickName);
        holder.moneyText = rootView.findViewById(R.id.money);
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
