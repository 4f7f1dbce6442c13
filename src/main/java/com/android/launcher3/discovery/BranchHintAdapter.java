/*
 * Lists query hints as text rows, one per entry of the given list, built the same way as the
 * auto-suggest list but over BranchQueryHint results. A tap hands the hint's query string to the
 * listener given at construction, then reports an impression for the row through BranchSearch.
 */
package com.android.launcher3.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;

import io.branch.search.BranchQueryHint;
import io.branch.search.BranchSearch;

import java.util.List;

public class BranchHintAdapter extends RecyclerView.Adapter<BranchHintAdapter.BranchHintViewHolder> {

    private final List<BranchQueryHint> mEntities;
    /**
     * Handed to each holder when it is created, so all rows report to the same listener.
     */
    private BranchHintViewHolder.OnClickListener mOnClickListener;

    public BranchHintAdapter(List<BranchQueryHint> entities, BranchHintViewHolder.OnClickListener onClickListener) {
        mEntities = entities;
        mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public BranchHintViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent view, so the new row is not attached here; RecyclerView
        // attaches it.
        View entityView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_branch_hint, null, false);
        return new BranchHintViewHolder(entityView, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull BranchHintViewHolder holder, int position) {
        holder.onBind(mEntities.get(position));
    }

    @Override
    public int getItemCount() {
        return mEntities.size();
    }

    public static class BranchHintViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private OnClickListener onClickListener;

        public BranchHintViewHolder(@NonNull View itemView, OnClickListener onClickListener) {
            super(itemView);
            this.onClickListener = onClickListener;
        }

        public void onBind(BranchQueryHint model) {
            name = itemView.findViewById(R.id.name);
            name.setText(model.getQuery());
            itemView.setOnClickListener((v) -> {
                // The listener receives the query text before the impression is tracked.
                onClickListener.onClick(model.getQuery());
                BranchSearch.getInstance().trackImpressions(itemView, model);
            });
        }

        /**
         * Receives only the hint's query string.
         */
        public interface OnClickListener {
            void onClick(String query);
        }
    }
}
