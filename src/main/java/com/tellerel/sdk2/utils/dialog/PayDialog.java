/*
 * Builds the recharge screen. It creates an order through PayApi, loads that order's coupons, and
 * fills a full-screen dialog from the order data. The amount on the pay button is recomputed each
 * time the coin option or the coupon changes. Within one setData call, two maps are shared by
 * every listener and by sumMoney: map holds the BigDecimal amounts, and mapSelect holds the chosen
 * pay type and coupon id. Submit sends those choices to useCoupon. It then either reports success
 * right away or hands the returned URL to PayResuleDialog.
 */
package com.tellerel.sdk2.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk2.beans.ErKaiCouponBean;
import com.tellerel.sdk2.beans.ErKaiPayBean;
import com.tellerel.sdk2.PayParamKeys;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.listener.SelectListener;
import com.tellerel.sdk2.PayApi;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.log.LogU;
import com.tellerel.sdk2.weight.TitleView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 充值
 */
public class PayDialog {

    /**
     * Assigned only when the order is created successfully. The close, submit and empty-pay-menu
     * paths in setData dismiss whatever this field holds when they run.
     */
    public static AlertDialog dialog;

    /**
     * Creates the order first, then fetches its coupons, and shows the full-screen dialog only
     * after the order exists. If order creation fails, a toast shows the message, the pay listener
     * hears it as an error, and no dialog appears.
     */
    public static void showPayDialog(final Context context, HashMap<String, String> map) {
        // The loading dialog is closed in exactly three places: both coupon callbacks and the
        // order error callback.
        LoadDialog.loadingStart(context, "正在加载中");
        // This view is inflated once, placed in the dialog, and filled later by setData from the
        // coupon callback. If that callback arrives after show(), the fields fill in while the
        // dialog is already visible.
        final View dialogView = View.inflate(context.getApplicationContext(), CPResourceUtil.getLayoutId("kyzh_dialog_pay"), null);
        // HashMap.get returns null for any key the caller left out, and that null is passed on to
        // createErKaiPay.
        PayApi.createErKaiPay(map.get(PayParamKeys.MONEY), map.get(PayParamKeys.ROLE), map.get(PayParamKeys.CP_ORDER), map.get(PayParamKeys.SERVER), map.get(PayParamKeys.EXTEND), new RequestListener<ErKaiPayBean.Data>() {
            @Override
            public void onSuccess(final ErKaiPayBean.Data data) {
                PayApi.getCoupons(data.getOid(), data.getToken(), new RequestListener<ArrayList<ErKaiCouponBean.Data>>() {
                    @Override
                    public void onSuccess(ArrayList<ErKaiCouponBean.Data> coupons) {
                        LoadDialog.dismissLoadingDialog();
                        // setData runs for both outcomes. On failure the coupon list is null, so
                        // the coupon row reads "0张可用".
                        setData(context, data, dialogView, coupons);
                    }

                    @Override
                    public void error(String msg) {
                        LoadDialog.dismissLoadingDialog();
                        setData(context, data, dialogView, null);
                    }
                });
                // The dialog is built and shown right after getCoupons is requested, without
                // waiting for its answer. getWindow() is only available after create(); the
                // MATCH_PARENT width and height make the dialog fill the screen.
                dialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog")).setView(dialogView).setCancelable(false).create();
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(attributes);
                dialog.show();
            }

            @Override
            public void error(String msg) {
                LoadDialog.dismissLoadingDialog();
                ToastUtils.showL(context, msg);
                KyzhLib.getPayListener().error(msg);
            }
        });
    }

    /**
     * Fills dialogView from the order, hides the rows the order turns off, and wires the
     * listeners. Every listener captures the same two maps, so each recalculation sees the latest
     * pay, coin and coupon choices.
     */
    private static void setData(final Context context, final ErKaiPayBean.Data data, View dialogView, final ArrayList<ErKaiCouponBean.Data> coupon) {

        TitleView title = dialogView.findViewById(CPResourceUtil.getId("title"));


        final TextView tvAccount = dialogView.findViewById(CPResourceUtil.getId("tvAccount"));
        final TextView tvPTB = dialogView.findViewById(CPResourceUtil.getId("tvPTB"));
        final TextView tvBb = dialogView.findViewById(CPResourceUtil.getId("tvBb"));
        final TextView tvPayMoney = dialogView.findViewById(CPResourceUtil.getId("payMoney"));
        final TextView tvZK = dialogView.findViewById(CPResourceUtil.getId("tvZK"));
        final TextView tvQuan = dialogView.findViewById(CPResourceUtil.getId("tvQuan"));
        final LinearLayout linPay = dialogView.findViewById(CPResourceUtil.getId("linPay"));
        final ImageView icon = dialogView.findViewById(CPResourceUtil.getId("icon"));
        final TextView tvPay = dialogView.findViewById(CPResourceUtil.getId("tvPay"));
        final TextView tvTips1 = dialogView.findViewById(CPResourceUtil.getId("tvTips1"));
        final TextView tvTips2 = dialogView.findViewById(CPResourceUtil.getId("tvTips2"));
        final LinearLayout linSubmit = dialogView.findViewById(CPResourceUtil.getId("linSubmit"));
        final TextView tvZK2 = dialogView.findViewById(CPResourceUtil.getId("tvZK2"));
        final TextView tvGet = dialogView.findViewById(CPResourceUtil.getId("tvGet"));
        final LinearLayout linZheKou = dialogView.findViewById(CPResourceUtil.getId("linZheKou"));
        final RadioGroup rg = dialogView.findViewById(CPResourceUtil.getId("rg"));
        final RadioButton rb1 = dialogView.findViewById(CPResourceUtil.getId("rb1"));
        final RadioButton rb2 = dialogView.findViewById(CPResourceUtil.getId("rb2"));
        RelativeLayout reCoupon = dialogView.findViewById(CPResourceUtil.getId("reCoupon"));

        LinearLayout linCoin = dialogView.findViewById(CPResourceUtil.getId("linCoin"));
        LinearLayout linBind = dialogView.findViewById(CPResourceUtil.getId("linBind"));

        // TextUtils.equals handles null safely, so a missing is_coin or is_bind flag keeps its row
        // and radio button visible. Only the exact value "0" hides them.
        if (TextUtils.equals(data.getIs_coin(), "0")) {
            linCoin.setVisibility(View.GONE);
            rb1.setVisibility(View.GONE);
        }
        if (TextUtils.equals(data.getIs_bind(), "0")) {
            linBind.setVisibility(View.GONE);
            rb2.setVisibility(View.GONE);
        }


        final Map<String, BigDecimal> map = new HashMap<>();
        //支付金额
        map.put("money", new BigDecimal(data.getMoney()));
        //优惠券优惠的金额
        map.put("coupon", BigDecimal.ZERO);
        //折扣
        map.put("zhekou", BigDecimal.ZERO);
        //抵扣金额
        map.put("coin", BigDecimal.ZERO);
        // The bound-coin balance. It is subtracted only when coinDikou is 2.
        map.put("bindCoin", BigDecimal.ZERO);
        //0-不抵扣 1-PB 2-绑定PB
        map.put("coinDikou", BigDecimal.ZERO);


        // Holds the strings sent on submit: "pay" is the pay type and "coupon" is the coupon id.
        // The coupon id stays an empty string until a coupon is picked.
        final Map<String, String> mapSelect = new HashMap<>();

        mapSelect.put("coupon", "");

        // Only entries with status 1 are kept, and the first one becomes the default. This same
        // list is given to PayStateDialog, so the position it reports indexes mPayMenu.
        final ArrayList<ErKaiPayBean.Data.Pay_menu> mPayMenu = new ArrayList<>();
        for (ErKaiPayBean.Data.Pay_menu payMenu : data.getPay_menu()) {
            if (payMenu.getStatus() == 1) {
                mPayMenu.add(payMenu);
            }
        }
        if (mPayMenu.size() > 0) {
            mapSelect.put("pay", mPayMenu.get(0).getType());
        } else {
            ToastUtils.showL(context, "获取支付方式失败请重试");
            // The dialog is dismissed, but setData keeps running. The get(0) calls further down
            // meet an empty list, which is why they sit inside a try block.
            dialog.dismiss();
        }

        linPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载支付列表
                PayStateDialog.showPayStateDialog(context, mPayMenu, new SelectListener() {
                    @Override
                    public void select(int position) {
                        ErKaiPayBean.Data.Pay_menu bean = mPayMenu.get(position);
                        ImageUtils.loadImage(bean.getIcon(), icon);
                        tvPay.setText(bean.getName());
                        mapSelect.put("pay", bean.getType());
                    }
                });
            }
        });


        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking rb1 loads the coin balance and sets mode 1. Any other checked id,
                // including rb2, clears the coin amount, loads the bound-coin balance and sets
                // mode 2. The two balances are never subtracted together.
                int id = CPResourceUtil.getId("rb1");
                if (checkedId == id) {
                    //使用平台币
                    map.put("coin", new BigDecimal(data.getCoin()));
                    map.put("bindCoin", BigDecimal.ZERO);
                    map.put("coinDikou", BigDecimal.ONE);
                } else {
                    map.put("coin", BigDecimal.ZERO);
                    map.put("bindCoin", new BigDecimal(data.getBind_coin()));
                    map.put("coinDikou", new BigDecimal(2));
                }
                sumMoney(tvTips2, tvTips1, map);
            }
        });


        // When mPayMenu is empty, get(0) throws IndexOutOfBoundsException. It is only logged, so
        // the rest of the screen still gets filled.
        try {
            ImageUtils.loadImage(mPayMenu.get(0).getIcon(), icon);
            tvPay.setText(mPayMenu.get(0).getName());
        } catch (Exception e) {
            LogU.getInstance("").e(e.getLocalizedMessage());
        }

        tvAccount.setText("充值账号：" + data.getUser_name());

        title.setText("充值中心");
        title.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog counts as a failed payment for the pay listener.
                KyzhLib.getPayListener().error("支付失败");
                dialog.dismiss();
            }
        });
        if (TextUtils.equals(data.getIs_coupon(), "0")) {
            //隐藏优惠券
            reCoupon.setVisibility(View.GONE);
        } else {
            reCoupon.setVisibility(View.VISIBLE);
            //存选中的优惠券
            final ArrayList<ErKaiCouponBean.Data> selectCoupon = new ArrayList<>();
            if (coupon != null && coupon.size() > 0) {

                tvQuan.setText(coupon.size() + "张可用");
                tvGet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看优惠券列表
                        PayCouponDialog.showPayCoupon(context, coupon, new SelectListener() {
                            @Override
                            public void select(int position) {
                                selectCoupon.clear();
                                selectCoupon.add(coupon.get(position));
                                tvQuan.setText(coupon.get(position).getName());
                                // A new pick replaces the earlier coupon amount and id. Discounts
                                // from several picks are never added together.
                                map.put("coupon", new BigDecimal(coupon.get(position).getJian()));
                                mapSelect.put("coupon", coupon.get(position).getId());
                                //重新刷新一下
                                sumMoney(tvTips2, tvTips1, map);
                            }
                        });
                    }
                });
            } else {
                // When the coupon request failed or returned nothing, the picker button is hidden,
                // so no coupon id can be chosen.
                tvQuan.setText("0张可用");
                tvGet.setVisibility(View.GONE);
            }
        }

        tvPTB.setText(data.getCoin());
        tvBb.setText(data.getBind_coin());

        tvPayMoney.setText(data.getMoney() + "元");

        // Zhekou is on a ten-point scale: sumMoney multiplies it by 0.1. An empty value or "10"
        // becomes BigDecimal.TEN, which works out to a factor of 1 and so no discount. For
        // example, "8.5" gives a factor of 0.85.
        if (TextUtils.isEmpty(data.getZhekou()) || TextUtils.equals(data.getZhekou(), "10")) {
            //隐藏折扣
            linZheKou.setVisibility(View.GONE);
            map.put("zhekou", BigDecimal.TEN);
        } else {
            tvZK.setText(data.getZhekou() + "折");
            linZheKou.setVisibility(View.VISIBLE);
            map.put("zhekou", new BigDecimal(data.getZhekou()));
        }

        tvZK2.setText(data.getZhekou_note());

        // This first total runs while coinDikou is still 0, so no coin is subtracted until a radio
        // button is checked.
        sumMoney(tvTips2, tvTips1, map);

        linSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coin mode is sent as text: BigDecimal.ZERO, ONE and new BigDecimal(2) give
                // "0", "1" and "2". The coupon id is "" when no coupon was picked.
                PayApi.useCoupon(mapSelect.get("pay"), data.getOid(), mapSelect.get("coupon"), map.get("coinDikou").toString(), new RequestListener<String>() {
                    @Override
                    public void onSuccess(String url) {
                        // The dialog closes before the reply is handled. Any reply other than
                        // "@100@" is treated as a payment URL, and PayResuleDialog then polls the
                        // order status.
                        dialog.dismiss();
                        //@100@ 表示已支付成功，无需跳转
                        if (TextUtils.equals("@100@", url)) {
                            //储值成功
                            LogU.getInstance("").e("支付成功@100@");
                            KyzhLib.getPayListener().success(data.getOid());
                        } else {
                            //需要跳转第三方
                            PayResuleDialog.showPayDialog(context, data.getOid(), url, new EmptyListener() {
                                @Override
                                public void notice() {
                                }
                            });
                        }
                    }

                    @Override
                    public void error(String msg) {
                        // On failure only a toast is shown. The dialog stays open, so the user can
                        // submit again.
                        ToastUtils.showL(context, msg);
                    }
                });
            }
        });
    }

    /**
     * Computes result as (money − coupon) × zhekou × 0.1, then subtracts the chosen coin balance,
     * clamps the result at zero and shows it along with the saving. Example: money 100, coupon 10,
     * zhekou 9, coin 20 with mode 1 gives 90 × 9 × 0.1 = 81.0, then 81.0 − 20 = 61.00. The button
     * reads ￥61.00 and the saving is 39.00.
     */
    public static void sumMoney(TextView tvTips2, TextView tvTips1, Map<String, BigDecimal> map) {


        // 折扣换算系数
        BigDecimal discount = new BigDecimal("0.1");

        // 计算折后金额
        BigDecimal result = map.get("money")
                .subtract(map.get("coupon"))
                .multiply(map.get("zhekou"))
                .multiply(discount);

        // 处理平台币
        if (!TextUtils.equals(map.get("coinDikou").toString(), "0")) {
            // coinDikou is compared through toString, so only the exact values "1" and "2" select
            // a balance. Rounding to two places HALF_UP happens only when a coin balance is
            // subtracted.
            if (TextUtils.equals(map.get("coinDikou").toString(), "1")) {
                result = result.subtract(map.get("coin")).setScale(2, RoundingMode.HALF_UP);
            } else {
                result = result.subtract(map.get("bindCoin")).setScale(2, RoundingMode.HALF_UP);
            }
        }

        // 检查和设置结果
        if (result.compareTo(BigDecimal.ZERO) <= 0) {
            // A balance larger than the price gives a negative result, which is clamped to 0.
            // Example: 81.0 − 100 = −19.00, so 0 is shown and the saving equals the full money.
            result = BigDecimal.ZERO;
        }

        // 计算优惠金额
        BigDecimal disMoney = map.get("money").subtract(result);

        // 更新界面
        tvTips1.setText("￥" + result.toString() + " 确认并支付");
        // The saving is always measured against the original money, so it includes the coupon, the
        // discount and any coin used.
        tvTips2.setText("充值已优惠" + disMoney.toString() + "元");
    }

}
