/*
 * Passes everything a RecyclerView asks of the adapter (item count, view types, row creation,
 * binding and clicks) straight to a Source, so the adapter holds no rows of its own. MyViewHolder
 * adds a per-row cache of child views, so binding code can look up the same ids on every bind
 * without searching the view tree each time.
 */
package com.selvolio.chainup.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * The adapter of the list screens: rows, their views, their binding and their clicks all come
 * from the screen (an FNAdapter.Source).
 */
public class FNAdapter extends RecyclerView.Adapter<FNAdapter.MyViewHolder> {

    /** What the list screen supplies. */
    public interface Source {
        int getItemCount();

        int getItemViewType(int position);

        View getView(ViewGroup parent, int viewType);

        void bindDataToView(MyViewHolder holder, int position);

        void onItemClick(MyViewHolder holder, int position);
    }

    private final Source source;

    public FNAdapter(Source source) {
        this.source = source;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The click listener is set once, when the holder is created, and a recycled holder keeps
        // it for whatever row it shows later.
        final MyViewHolder holder = new MyViewHolder(source.getView(parent, viewType));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at creation, because the
                // holder is reused for other rows. NO_POSITION means the row is no longer in the
                // adapter, for example during a pending data change, so the click is dropped.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) source.onItemClick(holder, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        source.bindDataToView(holder, position);
    }

    @Override
    public int getItemCount() {
        return source.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return source.getItemViewType(position);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();

        public MyViewHolder(View itemView) {
            super(itemView);
        }

        /** The row's view with that id (looked up once). */
        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int id) {
            // SparseArray returns null both for a stored null and for a missing key, so an id that
            // is not in the row is searched again on each call.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }
    }
}
