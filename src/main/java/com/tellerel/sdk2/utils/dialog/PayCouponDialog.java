/*
 * Shows the coupons in a dialog that the back key cannot close, reports the tapped row's position
 * to the caller's SelectListener, and then closes. CouponAdapter turns each ErKaiCouponBean.Data
 * into one row and reads the list it was given by position. Because of that, the position the
 * caller receives is the index of the chosen coupon in the list passed to showPayCoupon. The
 * static dialog field links the close button and row taps to the dialog that is built at the end
 * of showPayCoupon.
 */
package com.tellerel.sdk2.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.sdk2.beans.ErKaiCouponBean;
import com.tellerel.sdk2.listener.SelectListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.weight.TitleView;

import java.util.ArrayList;

/**
 * @description 充值优惠券
 */
public class PayCouponDialog {

    /**
     * Both listeners read this field when they are clicked, not when they are registered. That is
     * why they can be set up before create() assigns it further down.
     */
    public static AlertDialog dialog;

    public static void showPayCoupon(final Context context, final ArrayList<ErKaiCouponBean.Data> coupon, final SelectListener selectListener) {

        View view = View.inflate(context.getApplicationContext(), CPResourceUtil.getLayoutId("kyzh_dialog_coupon"), null);

        TitleView title = view.findViewById(CPResourceUtil.getId("title"));

        ListView list = view.findViewById(CPResourceUtil.getId("list"));

        title.setText("优惠券");

        title.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        CouponAdapter couponAdapter = new CouponAdapter(context);
        list.setAdapter(couponAdapter);

        // setData stores the list and notifies the ListView. A null list shows as an empty list,
        // because getCount then returns 0.
        couponAdapter.setData(coupon);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller hears the position before the dialog closes, so it can index its own
                // coupon list while the dialog is still up.
                selectListener.select(position);
                dialog.dismiss();
            }
        });

        // setCancelable(false) stops the back key and outside taps from closing the dialog. It
        // closes only through the close button or a row tap.
        dialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog")).setView(view).setCancelable(false).create();
        dialog.show();

    }

    public static class CouponAdapter extends BaseAdapter {

        public ArrayList<ErKaiCouponBean.Data> beans;
        public Context context;
        private LayoutInflater mInflater;

        public CouponAdapter(Context context) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Because this count checks for null, the adapter can be attached to the list before
            // setData has run.
            return beans == null ? 0 : beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;


            // Holder reuse: a new row is inflated and its TextViews are looked up once and stored
            // as the view tag. A recycled row gets them back from the tag instead of searching
            // again.
            if (convertView == null) {
                convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_dialog_item_coupon"), null, false);

                viewHolder = new ViewHolder();

                viewHolder.tvMoney = convertView.findViewById(CPResourceUtil.getId("tvMoney"));
                viewHolder.tvName = convertView.findViewById(CPResourceUtil.getId("tvName"));
                viewHolder.tvTime = convertView.findViewById(CPResourceUtil.getId("tvTime"));
                viewHolder.tvGet = convertView.findViewById(CPResourceUtil.getId("tvGet"));
                viewHolder.man = convertView.findViewById(CPResourceUtil.getId("man"));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ErKaiCouponBean.Data data = beans.get(position);

            // Each row shows the expiry date, the amount off (jian) after a yuan sign, the coupon
            // name, and the minimum spend (money) in the 满…可用 phrase.
            viewHolder.tvTime.setText("有效期至" + data.getEnd_time());
            viewHolder.tvMoney.setText("￥" + data.getJian());
            viewHolder.tvName.setText(data.getName());
            viewHolder.man.setText("满" + data.getMoney() + "可用");


            return convertView;
        }

        public void setData(ArrayList<ErKaiCouponBean.Data> data) {
            beans = data;
            notifyDataSetChanged();
        }

        public static class ViewHolder {
            public TextView tvMoney;
            public TextView tvName;
            public TextView tvTime;
            public TextView tvGet;
            public TextView man;
        }
    }
}
