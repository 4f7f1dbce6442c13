/*
 * Renders the link results of one remote app group as rows with a name, an optional description,
 * an ad marker, the group's icon on the left and the link image on the right. Each bind resets
 * visibility in both directions so recycled rows carry nothing over. A tap opens the link and then
 * reports its impression through BranchSearch.
 */
package com.android.launcher3.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.bumptech.glide.Glide;

import io.branch.search.BranchLinkResult;
import io.branch.search.BranchSearch;

import java.util.List;

public class BranchRemoteEntityAdapter extends RecyclerView.Adapter<BranchRemoteEntityAdapter.BranchRemoteEntityViewHolder> {

    private final List<BranchLinkResult> mEntities;

    public BranchRemoteEntityAdapter(List<BranchLinkResult> entities) {
        mEntities = entities;
    }

    @NonNull
    @Override
    public BranchRemoteEntityAdapter.BranchRemoteEntityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View entityView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_remote_entity, null, false);
        return new BranchRemoteEntityViewHolder(entityView);
    }

    @Override
    public void onBindViewHolder(@NonNull BranchRemoteEntityAdapter.BranchRemoteEntityViewHolder holder, int position) {
        holder.onBind(mEntities.get(position));
    }

    @Override
    public int getItemCount() {
        return mEntities.size();
    }


    public class BranchRemoteEntityViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView description;
        private ImageView leftImage;
        private ImageView rightImage;

        public BranchRemoteEntityViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void onBind(BranchLinkResult model) {
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            leftImage = itemView.findViewById(R.id.left_image);
            rightImage = itemView.findViewById(R.id.right_image);
            name.setText(model.getName());
            // Null or empty descriptions hide the view; a non-empty one restores it.
            if (model.getDescription() != null && !model.getDescription().isEmpty()) {
                description.setText(model.getDescription());
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }
            // Set both ways, so a recycled row never keeps a stale ad marker.
            itemView.findViewById(R.id.ad).setVisibility(model.isAd() ? View.VISIBLE : View.GONE);
            // The left icon comes from the parent app group, so every link of one group shows the
            // same icon.
            model.getParentAppGroup().loadIconDrawable(leftImage);
            // The right image is filled by the result's own loader, and then a Glide request for
            // getImageUrl() is also aimed at the same view, using the row's context.
            model.loadImageDrawable(rightImage);
            Glide.with(itemView.getContext()).load(model.getImageUrl()).into(rightImage);

            // Opens the link before tracking, with the context taken from the tapped view.
            itemView.setOnClickListener((v) -> {
                model.open(v.getContext());
                BranchSearch.getInstance().trackImpressions(itemView, model);
            });
        }
    }
}
