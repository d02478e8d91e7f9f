/*
 * Lists effects in a picker, each item a vertical pair of a thumbnail and a label built in code.
 * The item count comes from labels, so thumbs must have at least as many entries. Position 0 shows
 * the given photo instead of a resource, which lets its thumbs entry be a placeholder. A tap
 * reports the item's position as both listener arguments.
 */
package com.braralia.photoeditor.application.pip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** The effect picker: a thumbnail and a label per effect; effect 0 (none) shows the photo. */
public class EffectAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {

    public interface OnEffectSelectedListener {
        /** effectIndex 0 means no effect. */
        void onEffectSelected(int position, int effectIndex);
    }

    private final Context context;
    private final int[] thumbs;
    private final String[] labels;
    private final Bitmap photo;
    private OnEffectSelectedListener listener;

    public EffectAdapter(Context context, int[] thumbs, String[] labels, Bitmap photo) {
        this.context = context;
        this.thumbs = thumbs;
        this.labels = labels;
        this.photo = photo;
    }

    public void setOnEffectSelectedListener(OnEffectSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public FrameAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        // RecyclerView.LayoutParams, because this LinearLayout is the item the RecyclerView lays
        // out.
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView thumb = FrameAdapter.thumbView(context);
        // thumbView sets RecyclerView params, but here the thumbnail sits inside a LinearLayout,
        // so its size is copied into LinearLayout params.
        thumb.setLayoutParams(new LinearLayout.LayoutParams(thumb.getLayoutParams()));
        item.addView(thumb);
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        item.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FrameAdapter.Holder(item);
    }

    @Override
    public void onBindViewHolder(final FrameAdapter.Holder holder, int position) {
        // Children sit at fixed indexes, 0 for the thumbnail and 1 for the label, in the order
        // onCreateViewHolder added them.
        ViewGroup item = (ViewGroup) holder.itemView;
        if (position == 0)
            ((ImageView) item.getChildAt(0)).setImageBitmap(photo);
        else
            ((ImageView) item.getChildAt(0)).setImageResource(thumbs[position]);
        ((TextView) item.getChildAt(1)).setText(labels[position]);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than taken from the bound position, which can be out of
                // date; NO_POSITION means the item is no longer in the adapter.
                int position = holder.getAdapterPosition();
                // The position doubles as the effect index, so labels and thumbs must be in effect
                // order, with 0 being none.
                if (listener != null && position != RecyclerView.NO_POSITION)
                    listener.onEffectSelected(position, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }
}
