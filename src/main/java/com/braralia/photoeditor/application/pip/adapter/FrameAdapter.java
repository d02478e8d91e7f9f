/*
 * Shows one square thumbnail per frame and reports taps to the listener. Its static thumbView and
 * Holder are also used by the effect and smiley pickers, so changing either one alters all three.
 */
package com.braralia.photoeditor.application.pip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralia.photoeditor.application.util.DisplayUtils;

/** The frame picker: one thumbnail per frame. */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {

    public interface OnFrameSelectedListener {
        /** position is 1-based: frame n uses FRAME_RESOURCES[(n - 1) * 3 ..]. */
        void onFrameSelected(int position, int thumbRes);
    }

    private final Context context;
    private final int[] thumbs;
    private OnFrameSelectedListener listener;

    public FrameAdapter(Context context, int[] thumbs, int[] frameResources) {
        this.context = context;
        this.thumbs = thumbs;
    }

    public void setOnFrameSelectedListener(OnFrameSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(thumbView(context));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(thumbs[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Current position at tap time; taps on items without a position are ignored.
                int position = holder.getAdapterPosition();
                // The listener gets position + 1; for example, the third thumbnail gives frame 3,
                // whose resources sit at FRAME_RESOURCES[6..8].
                if (listener != null && position != RecyclerView.NO_POSITION)
                    listener.onFrameSelected(position + 1, thumbs[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbs.length;
    }

    /** A 64 dp square thumbnail, as the three pickers show them. */
    static ImageView thumbView(Context context) {
        ImageView view = new ImageView(context);
        // 64 dp converted to px; with 6 dp of padding on every side, 52 dp is left for the image.
        int size = DisplayUtils.dpToPx(context, 64);
        // RecyclerView params, because the view is used directly as an item; callers that nest it
        // must convert them.
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        int padding = DisplayUtils.dpToPx(context, 6);
        view.setPadding(padding, padding, padding, padding);
        // FIT_CENTER keeps the drawable's aspect ratio inside the square.
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    /**
     * A bare holder; adapters reach their views through itemView.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
