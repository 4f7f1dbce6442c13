/*
 * Shows each remote app result as a header with the app name above a nested list of its links,
 * rendered by BranchRemoteEntityAdapter. The container itself sets no click listener; only the
 * nested link rows respond to taps.
 */
package com.android.launcher3.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;

import io.branch.search.BranchAppResult;

import java.util.List;

public class BranchRemoteContainerAdapter extends RecyclerView.Adapter<BranchRemoteContainerAdapter.ViewHolder> {

    private final List<BranchAppResult> mEntities;

    public BranchRemoteContainerAdapter(List<BranchAppResult> entities) {
        mEntities = entities;
    }

    @NonNull
    @Override
    public BranchRemoteContainerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every container uses the same layout; there is a single view type.
        View entityView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_remote_container, null, false);
        return new ViewHolder(entityView);
    }

    @Override
    public void onBindViewHolder(@NonNull BranchRemoteContainerAdapter.ViewHolder holder, int position) {
        holder.onBind(mEntities.get(position));
    }

    @Override
    public int getItemCount() {
        return mEntities.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView header;
        private RecyclerView recyclerView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Runs on every bind: the views are looked up again and a new nested adapter replaces the
         * previous one, so a recycled container shows only the current result's links.
         */
        public void onBind(BranchAppResult model) {

            header = itemView.findViewById(R.id.container_header);
            recyclerView = itemView.findViewById(R.id.entities_recycler);
            header.setText(model.getAppName());
            recyclerView.setAdapter(new BranchRemoteEntityAdapter(model.getLinks()));
        }
    }
}
