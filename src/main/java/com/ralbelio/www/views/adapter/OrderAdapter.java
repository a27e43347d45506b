/*
 * Lists the user's orders. Each row shows the order's title, queue number, services, status and
 * appointment type. Orders with status 2 or 4 get disabled remind and cancel buttons. Other orders
 * get buttons that open a confirmation dialog and, when confirmed, call urgeAppoint or cancelOrder
 * on the owning OrderListFragment. Tapping a row opens OrderDetailActivity with the order id.
 */
package com.ralbelio.www.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseRecyclerAdapter;
import com.ralbelio.www.model.beans.OrderData;
import com.ralbelio.www.util.AppUtils;
import com.ralbelio.www.views.OrderDetailActivity;
import com.ralbelio.www.views.fragments.OrderListFragment;
import com.ralbelio.www.views.widgets.ExitConfirmDialog;

public class OrderAdapter extends BaseRecyclerAdapter<OrderData.Res> {
    /**
     * Receives the confirmed remind and cancel actions for every row.
     */
    private final OrderListFragment callback;

    public OrderAdapter(Context context, OrderListFragment callback) {
        super(context, R.layout.item_my_orders, true);
        this.callback = callback;
    }

    @Override
    protected void onViewHolderCreated(int viewType, ItemViewHolder holder) {

    }

    @Override
    protected void onBindItem(int viewType, ItemViewHolder holder, OrderData.Res order, int position) {
        if (viewType == 0) {
            ((TextView)holder.findView(R.id.car_title)).setText(order.title);
            ((TextView)holder.findView(R.id.server_num)).setText("排号:" + order.ranking);
            ((TextView)holder.findView(R.id.service_info)).setText(order.projectNames);
            ((TextView)holder.findView(R.id.order_state)).setText(order.statusName);
            ((TextView)holder.findView(R.id.order_name)).setText(order.appointTypeName);

            final View remindView = holder.findView(R.id.remind_order);
            final View cancelView = holder.findView(R.id.cancel_order);

            // Status 2 or 4 disables both buttons and removes their listeners, so a recycled
            // holder keeps no handlers from an earlier order.
            if (order.status == 4 || order.status ==2) {
                remindView.setEnabled(false);
                cancelView.setEnabled(false);
                remindView.setOnClickListener(null);
                cancelView.setOnClickListener(null);
            } else {
                // Visibility and enabled state are set again here, because a recycled holder may
                // carry the disabled state from another order.
                remindView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                remindView.setEnabled(true);
                cancelView.setEnabled(true);
                // Confirming calls the fragment with just the order id, and cancelling the dialog
                // does nothing.
                remindView.setOnClickListener(view -> new ExitConfirmDialog(context, R.style.Dialog, new ExitConfirmDialog.ExitListener() {
                    @Override
                    public void onConfirm(Object object) {
                        callback.urgeAppoint(order.id);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "确认催单吗").show());

                cancelView.setOnClickListener(view -> new ExitConfirmDialog(context, R.style.Dialog, new ExitConfirmDialog.ExitListener() {
                    @Override
                    public void onConfirm(Object object) {
                        // Unlike reminding, cancelling passes the whole order object to the
                        // fragment.
                        callback.cancelOrder(order);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "确认取消订单吗").show());
            }

            // The row click is set on every bind, whatever the status, so disabled orders can
            // still be opened.
            holder.findView(R.id.order_item_ll).setOnClickListener(view -> {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("id", order.id);
                AppUtils.startActivityNoStack(context, intent, true);
            });
        }
    }
}
