/*
 * Shows a list of question records in a RecyclerView, one row per record. onCreateViewHolder
 * inflates a row and caches its four text views in a holder. onBindViewHolder fills those views
 * from the record at that position, putting a fixed Arabic label before each value. The row count
 * is the size of the given list, read on each call.
 */
package evlevo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellevel.one.R;

import java.util.List;

public class evlevo_adapter extends RecyclerView.Adapter<evlevo_adapter.evlevo_viewHolder> {


    List<qustion_model> evlevo_models;
    public evlevo_adapter(List<qustion_model> evlevo_list){

        this.evlevo_models = evlevo_list;
    }

    @Override
    public evlevo_viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing false stops the inflater from attaching the row. RecyclerView adds the row
        // itself, and the parent is used only for its layout parameters.
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.qustion_raw, parent, false);

        return new evlevo_viewHolder(row);
    }

    @Override
    public void onBindViewHolder(evlevo_viewHolder holder, int position) {
        qustion_model model = evlevo_models.get(position);

        holder.view_id.setText("كود الأستفسار :"+ model.q_id);
        holder.view_title.setText("عنوان الاستفسار :"+model.q_title);
        holder.view_body.setText(" تفاصيل الاستفسار :"+model.q_body);
        holder.view_answer.setText(" الإجابة :" + model.q_answer);
    }

    @Override
    public int getItemCount() {
        return evlevo_models.size();
    }

    /**
     * Finds the four text views once per row, so binding a recycled row reuses them.
     */
    class evlevo_viewHolder extends RecyclerView.ViewHolder {

        TextView view_id;
        TextView view_title;
        TextView view_body;
        TextView view_answer;


        public evlevo_viewHolder(View itemView) {
            super(itemView);
            view_id = (TextView) itemView.findViewById(R.id.q_id);
            view_title = (TextView) itemView.findViewById(R.id.q_title);
            view_body = (TextView) itemView.findViewById(R.id.q_body);
            view_answer = (TextView) itemView.findViewById(R.id.q_answer);

        }

    }
}
