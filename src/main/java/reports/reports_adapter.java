/*
 * Shows a list of report entries in a RecyclerView, one inflated row per entry, each with a head
 * that expands or collapses a tail of details. The activity hands over the list and a click
 * callback. onBindViewHolder fills the row's labels, resets the tail to collapsed and wires the
 * head toggle, while the holder's bind routes taps on the whole row to the callback. Expansion
 * state lives only in each tail's layout height, so it is lost whenever a row is rebound.
 */
package reports;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevel.one.R;

import java.util.List;

public class reports_adapter extends RecyclerView.Adapter<reports_adapter.reports_viewHolder> {
    /**
     * Held by reference, not copied, and read live by binding and getItemCount, so whoever owns
     * the list must notify the adapter when it changes.
     */
    List<report_model> reportes_models;
    /**
     * Receives the entry behind a tapped row; set once in the constructor.
     */
    private final OnItemClickListener listener;
    /**
     * A tally of expands less collapses, printed on each head tap. Whether a tap expands or
     * collapses is read from that row's own tail, so each row keeps its own state.
     */
    private int count=0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public interface OnItemClickListener {
        void onItemClick(report_model report);
    }

    reports_adapter(List<report_model> reportes_models, OnItemClickListener listener) {
        this.reportes_models = reportes_models;
        this.listener=listener;


    }

    @Override
    public reports_viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_raw, parent, false);
        return new reports_viewHolder(row);
    }

    @Override
    public void onBindViewHolder(final reports_viewHolder holder, int position) {
        // Each view gets a fixed label prefix plus one field; the cost view shows the
        // after-commission value and the total-amount view shows price.
        report_model model = reportes_models.get(position);
        holder.bind(reportes_models.get(position),listener);
        holder.view_title.setText("كود العملية :"+model.report_title);
        holder.view_body.setText("كود الشركة :" + model.report_body);
        holder.view_operation_type.setText("نوع العملية :" + model.received_type);
        holder.view_operation_date.setText("تاريخ العملية :" + model.received_opdate);
        holder.view_charge_report.setText("كود الشحن :" + model.received_client);
        holder.view_cost.setText("المبلغ :"+model.received_aftercomission);
        holder.view_comission.setText("العمولة :" + model.received_comission);
        holder.view_totalamount.setText("المبلغ الكلي :" + model.received_price);
        // A recycled holder may still show the tail it had for its last item: each bind starts collapsed.
        ViewGroup.LayoutParams hidden=holder.tail.getLayoutParams();
        hidden.height=0;
        holder.tail.setLayoutParams(hidden);



        // Re-registered on every bind, replacing the listener the holder had for its previous
        // item; it closes over this holder, so a toggle acts only on the row it belongs to.
        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Height 0 means collapsed, as set on bind; any other height, including
                // WRAP_CONTENT after a first tap, counts as expanded.
                if (holder.tail.getLayoutParams().height==0) {
                    setCount(count+1);
                    // TransitionManager exists from API 19, so older devices expand without
                    // animation; collapsing never animates.
                    if (Build.VERSION.SDK_INT>=19){
                        TransitionManager.beginDelayedTransition(holder.container);
                    }
                    ViewGroup.LayoutParams appear=holder.tail.getLayoutParams();
                    // WRAP_CONTENT lets the tail take whatever height its content needs.
                    appear.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.tail.setLayoutParams(appear);

                } else {
                setCount(count-1);
                ViewGroup.LayoutParams appear=holder.tail.getLayoutParams();
                appear.height=0;
                holder.tail.setLayoutParams(appear);
                }
                // Prints the adapter-wide tally: for example, expanding two rows and collapsing
                // one of them again prints 1.
                System.out.println(""+getCount());
            }
        });
    }

    @Override
    public int getItemCount() {
        return reportes_models.size();
    }

    class reports_viewHolder extends RecyclerView.ViewHolder {
        RecyclerView reports;
        TextView view_title;
        TextView view_body;
        TextView view_operation_type;
        TextView view_operation_date;
        TextView view_charge_report;
        TextView view_cost;
        TextView view_comission;
        TextView view_totalamount;
        /**
         * Looked up once per holder; the toggle resizes tail and animates container.
         */
        RelativeLayout tail;
        RelativeLayout head;
        RelativeLayout container;

        public reports_viewHolder(View itemView) {
            super(itemView);
            reports = (RecyclerView) itemView.findViewById(R.id.reports);
            view_title = (TextView) itemView.findViewById(R.id.title);
            view_body = (TextView) itemView.findViewById(R.id.body);
            view_operation_type = (TextView) itemView.findViewById(R.id.operation_type);
            view_operation_date = (TextView) itemView.findViewById(R.id.operation_date);
            view_charge_report = (TextView) itemView.findViewById(R.id.charge_report);
            view_cost = (TextView) itemView.findViewById(R.id.cost);
            view_comission = (TextView) itemView.findViewById(R.id.comission);
            view_totalamount = (TextView) itemView.findViewById(R.id.totalamount);
            tail = (RelativeLayout) itemView.findViewById(R.id.modelTail);
            head = (RelativeLayout) itemView.findViewById(R.id.head);
            container=(RelativeLayout) itemView.findViewById(R.id.container);


        }

        /**
         * Sets the whole row's click to report this item; since it runs on each bind, a reused
         * holder reports its current item rather than the first one it showed.
         */
        public void bind(final report_model item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

        }
    }
}
