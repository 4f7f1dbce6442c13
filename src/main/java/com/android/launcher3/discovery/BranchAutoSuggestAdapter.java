/*
 * Lists auto-suggested search queries as text rows, one per entry of the given list. Each holder
 * gets the listener handed to the adapter, and a tap passes the suggestion's query string to it
 * before reporting an impression through BranchSearch.
 */
package com.android.launcher3.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;

import io.branch.search.BranchAutoSuggestion;
import io.branch.search.BranchSearch;

import java.util.List;

public class BranchAutoSuggestAdapter extends RecyclerView.Adapter<BranchAutoSuggestAdapter.BranchAutoSuggestViewHolder> {

    private final List<BranchAutoSuggestion> mEntities;
    /**
     * Shared by every holder this adapter creates.
     */
    private BranchAutoSuggestViewHolder.OnClickListener mOnClickListener;

    public BranchAutoSuggestAdapter(List<BranchAutoSuggestion> entities, BranchAutoSuggestViewHolder.OnClickListener onClickListener) {
        mEntities = entities;
        mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public BranchAutoSuggestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the discovery_branch_hint layout, whose name view holds the query.
        View entityView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_branch_hint, null, false);
        return new BranchAutoSuggestViewHolder(entityView, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull BranchAutoSuggestViewHolder holder, int position) {
        holder.onBind(mEntities.get(position));
    }

    @Override
    public int getItemCount() {
        return mEntities.size();
    }

    public static class BranchAutoSuggestViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private OnClickListener onClickListener;

        public BranchAutoSuggestViewHolder(@NonNull View itemView, OnClickListener onClickListener) {
            super(itemView);
            this.onClickListener = onClickListener;
        }

        public void onBind(BranchAutoSuggestion model) {
            name = itemView.findViewById(R.id.name);
            name.setText(model.getQuery());
            itemView.setOnClickListener((v) -> {
                // The listener runs first, then the impression is tracked for this row.
                onClickListener.onClick(model.getQuery());
                BranchSearch.getInstance().trackImpressions(itemView, model);
            });
        }

        /**
         * Callback for a tapped suggestion; it receives only the query text, not the suggestion
         * object.
         */
        public interface OnClickListener {

            void onClick(String query);
        }
    }
}
