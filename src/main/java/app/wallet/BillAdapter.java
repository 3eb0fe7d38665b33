/*
 * Renders one list row for a mixed list of Bean records, handling two subtypes: withdrawal records
 * and received-income records. createHolder looks up the row's five views once, and bindItem fills
 * them for each item, choosing the branch by the item's runtime type. Withdrawal rows whose state
 * is "0" show a tappable fail area. A tap there forwards the item and its position to the
 * OnWithdrawClickListener set through setListener. The listener is read at tap time, so it may be
 * set after rows are bound.
 */
package app.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.bean.Bean;
import com.fenrania.tjapp.bean.UserReceivedBean;
import com.fenrania.tjapp.bean.UserWithdrawalBean;

import base.BaseListAdapter;

public class BillAdapter extends BaseListAdapter<Bean> {

    public LayoutInflater inflater;

    /**
     * Null until setListener is called; a tap on a failed row with no listener set does nothing.
     */
    public OnWithdrawClickListener listener;

    public BillAdapter(LayoutInflater inflater) {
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
        // Passing parent with attachToRoot false gives the row layout params from the list without
        // attaching it here.
        return inflater.inflate(R.layout.item_user_received_list, parent, false);
    }

    /**
     * 把数据绑定到View层
     *
     * @param holder    视图层
     * @param item       一个item
     * @param position  具体下标
     */
    @Override
    public void bindItem(BaseViewHolder holder, final Bean item, final int position) {

        // The cast holds because createHolder in this class only ever builds BillViewHolder
        // instances.
        BillViewHolder billViewHolder = (BillViewHolder) holder;

        // Default remark taken from the id; both type branches below overwrite it.
        billViewHolder.remarkText.setText(item.getId());

        if (item instanceof UserWithdrawalBean) {

            UserWithdrawalBean withdraw = (UserWithdrawalBean) item;
            // State "0" marks a failed withdrawal, so the fail area replaces the success label;
            // every other state, including unknown ones, takes the success branch.
            if (withdraw.getState().equals("0")) {
                billViewHolder.failLayout.setVisibility(View.VISIBLE);
                billViewHolder.successText.setVisibility(View.GONE);
                // A new listener is attached on every bind, so a recycled row always reports the
                // item and position it currently shows.
                billViewHolder.failLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onWithdrawClick(item, position);
                        }
                    }
                });
            } else {
                billViewHolder.failLayout.setVisibility(View.GONE);
                billViewHolder.successText.setVisibility(View.VISIBLE);
            }
            // The value from getGold is concatenated as is, with no scaling; for example, a gold
            // of "5" reads "¥5".
            billViewHolder.moneyText.setText("¥" + withdraw.getGold());

            String nickname;
            // Route "alipay" takes getaNickName, and any other route, including an unknown one,
            // takes getwNickName and the other label prefix.
            if (withdraw.getRoute().equals("alipay")) {
                nickname = withdraw.getaNickName();
            } else {
                nickname = withdraw.getwNickName();
            }
            billViewHolder.remarkText.setText((withdraw.getRoute().equals("alipay") ? "提现至支付宝 " : "提现至微信 ") + nickname);
            billViewHolder.timeText.setText(withdraw.getCreateTimeStr());
        }

        if (item instanceof UserReceivedBean) {

            // Visibility is set explicitly because a recycled row may come from a failed
            // withdrawal whose fail area was visible.
            billViewHolder.failLayout.setVisibility(View.GONE);
            billViewHolder.successText.setVisibility(View.VISIBLE);

            billViewHolder.remarkText.setText(((UserReceivedBean)item).getReceiveRemark());
            billViewHolder.moneyText.setText("+¥" + ((UserReceivedBean)item).getReceiveGold());
            billViewHolder.timeText.setText(((UserReceivedBean)item).getTimeStr());
            // Type "1" and type "2" get their own labels; any other type value falls to the
            // generic income label.
            if (((UserReceivedBean)item).getType().equals("1")) {
                billViewHolder.successText.setText("任务收入");
            } else {
                if (((UserReceivedBean)item).getType().equals("2")) {
                    billViewHolder.successText.setText("好友提成");
                } else {
                    billViewHolder.successText.setText("其他收入");
                }
            }
        }
    }

    /**
     * 创建ViewHolder
     *
     * @param rootView 父类View
     * @return holder视图容纳器
     */
    @Override
    public BaseViewHolder createHolder(View rootView, Bean bean) {
        // Called once per inflated row; the lookups are kept in the holder so bindItem does not
        // repeat findViewById.
        BillViewHolder holder = new BillViewHolder();
        holder.remarkText = rootView.findViewById(R.id.remark);
        holder.timeText = rootView.findViewById(R.id.time);
        holder.successText = rootView.findViewById(R.id.success);
        holder.moneyText = rootView.findViewById(R.id.money);
        holder.failLayout = rootView.findViewById(R.id.fail);
        return holder;
    }

    /**
     * item视图容纳器
     */
    public class BillViewHolder implements BaseViewHolder {
        public TextView remarkText;
        public TextView timeText;
        public TextView successText;
        public TextView moneyText;
        public LinearLayout failLayout;
    }

    public void setListener(OnWithdrawClickListener listener) {
        this.listener = listener;
    }

    /**
     * bean is the bound item and position is its index in the adapter's list at bind time.
     */
    public interface OnWithdrawClickListener {
        void onWithdrawClick(Bean bean, int position);
    }
}
