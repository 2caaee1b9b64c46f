/*
 * Shows a modal dialog that lists payment menu entries, each row with an icon and a name, and
 * reports the tapped row's position to a SelectListener before closing. The static dialog field is
 * shared between the builder code and the click listeners, which dismiss whatever dialog it
 * references. PayMenuAdapter turns each entry into a row and reuses row views through a ViewHolder
 * stored in the view's tag.
 */
package com.tellerel.sdk2.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.sdk2.beans.ErKaiPayBean;
import com.tellerel.sdk2.listener.SelectListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.weight.TitleView;

import java.util.ArrayList;

public class PayStateDialog {
    /**
     * Holds the most recently created dialog; the close and item listeners read it when they fire,
     * not when they are created.
     */
    public static AlertDialog payStateDialog;

    public static void showPayStateDialog(Context context, ArrayList<ErKaiPayBean.Data.Pay_menu> data, SelectListener selectListener){
        View   view         = View.inflate(context.getApplicationContext(), CPResourceUtil.getLayoutId("kyzh_dialog_coupon"), null);
        TitleView titleView = view.findViewById(CPResourceUtil.getId("title"));
        ListView listView  = view.findViewById(CPResourceUtil.getId("list"));
        titleView.setText("充值方式");

        titleView.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payStateDialog.dismiss();
            }
        });
        // The adapter is attached before its data is set; setData then calls notifyDataSetChanged
        // so the list redraws with the entries.
        PayMenuAdapter adapter  = new PayMenuAdapter(context);
        listView.setAdapter(adapter);
        adapter.setData(data);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the data list exactly as passed in, and the listener is
                // told before the dialog closes.
                selectListener.select(position);
                payStateDialog.dismiss();
            }
        });
        // With setCancelable(false), the back key and outside taps do not close the dialog, so
        // only the close button or a row choice dismisses it; the field is assigned before show so
        // both listeners find it.
        payStateDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog")).setView(view).setCancelable(false).create();
        payStateDialog.show();
    }

    public static class PayMenuAdapter extends BaseAdapter{
        public Context context;
        private LayoutInflater mInflater;
        public ArrayList<ErKaiPayBean.Data.Pay_menu> beans;

        public PayMenuAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so no rows are requested before setData runs.
            return beans==null?0:beans.size();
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
            ViewHolder viewHolder ;
            if (convertView == null) {
                convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_dialog_item_paymenu"), null,false);
                viewHolder = new ViewHolder();
                viewHolder.icon = convertView.findViewById(CPResourceUtil.getId("icon"));
                viewHolder.tvName = convertView.findViewById(CPResourceUtil.getId("tvName"));
                // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            ErKaiPayBean.Data.Pay_menu bean = beans.get(position);
            ImageUtils.loadImage(bean.getIcon(), viewHolder.icon);
            viewHolder.tvName.setText(bean.getName());
            return convertView;
        }

        public void setData(ArrayList<ErKaiPayBean.Data.Pay_menu> beans) {
            this.beans = beans;
            notifyDataSetChanged();
        }

        public static class ViewHolder{
            public ImageView icon;
            public TextView tvName;
        }

    }
}
