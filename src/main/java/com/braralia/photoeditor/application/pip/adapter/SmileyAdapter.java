/*
 * Shows sticker thumbnails in a picker and reports each tap with the matching sticker resource.
 * thumbs and stickers are parallel arrays, and the item count comes from thumbs, so stickers must
 * be at least as long.
 */
package com.braralia.photoeditor.application.pip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/** The smiley picker: thumbs[i] is shown, stickers[i] is handed on. */
public class SmileyAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {

    public interface OnSmileySelectedListener {
        void onSmileySelected(int position, int resId);
    }

    private final Context context;
    private final int[] thumbs;
    /**
     * stickers[i] is the resource sent when thumbs[i] is tapped.
     */
    private final int[] stickers;
    private OnSmileySelectedListener listener;

    public SmileyAdapter(Context context, int[] thumbs, int[] stickers) {
        this.context = context;
        this.thumbs = thumbs;
        this.stickers = stickers;
    }

    public void setOnSmileySelectedListener(OnSmileySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public FrameAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses FrameAdapter's 64 dp thumbnail view and its holder.
        return new FrameAdapter.Holder(FrameAdapter.thumbView(context));
    }

    @Override
    public void onBindViewHolder(final FrameAdapter.Holder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(thumbs[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position read at tap time; taps on items without a position are ignored.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION)
                    listener.onSmileySelected(position, stickers[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Driven by thumbs, so a longer stickers array leaves its extra entries unused.
        return thumbs.length;
    }
}
