/*
 * Feeds a RecyclerView from the fixed TEMPLATES array. Each holder inflates item_template once and
 * keeps its ImageView, and binding only swaps the drawable for the position.
 */
package photo.video.maker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortatra.photovideomaker.R;

/**
 * The start screen's grid of template pictures.
 */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateHolder> {
    /**
     * Sets the grid's order. The item count is this array's length, so one more drawable here
     * gives one more cell.
     */
    public static final int[] TEMPLATES = {R.drawable.template_1, R.drawable.template_2, R.drawable.template_3,
            R.drawable.template_4, R.drawable.template_5, R.drawable.template_6};
    public final Context context;

    public TemplateAdapter(Context context) {
        this.context = context;
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but the view is not attached here; RecyclerView
        // attaches it itself.
        return new TemplateHolder(LayoutInflater.from(context).inflate(R.layout.item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(TemplateHolder holder, int position) {
        holder.image.setImageResource(TEMPLATES[position]);
    }

    @Override
    public int getItemCount() {
        return TEMPLATES.length;
    }

    public static class TemplateHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public TemplateHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so rebinding a recycled holder needs no further lookups.
            image = (ImageView) itemView.findViewById(R.id.template_image);
        }
    }
}
