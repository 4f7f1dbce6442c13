/*
 * Lists the links of one local app result, choosing between a normal and an ad row layout per
 * item. getItemViewType marks each item from isAd(), and onCreateViewHolder inflates the matching
 * layout, so RecyclerView only reuses a holder for items of the same kind. Binding fills the name
 * and optional description and loads either the parent app's icon (ads) or the link's own image
 * (normal); a tap opens the link and reports its impression.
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

import io.branch.search.BranchLocalLinkResult;
import io.branch.search.BranchSearch;

import java.util.List;

public class BranchLocalEntityAdapter extends RecyclerView.Adapter<BranchLocalEntityAdapter.BranchLocalEntityViewHolder> {

    /**
     * Returned by getItemViewType; RecyclerView pools holders by this value.
     */
    public static final int VIEW_TYPE_NORMAL = 1;
    public static final int VIEW_TYPE_AD = 2;
    private final List<BranchLocalLinkResult> mEntities;

    public BranchLocalEntityAdapter(List<BranchLocalLinkResult> entities) {
        mEntities = entities;
    }

    @NonNull
    @Override
    public BranchLocalEntityAdapter.BranchLocalEntityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_NORMAL, that is VIEW_TYPE_AD, gets the ad layout.
        View entityView = LayoutInflater.from(parent.getContext()).inflate(viewType == VIEW_TYPE_NORMAL ? R.layout.discovery_local_entity : R.layout.discovery_local_ad_entity, null, false);
        return new BranchLocalEntityViewHolder(entityView);
    }

    @Override
    public int getItemViewType(int position) {
        return mEntities.get(position).isAd() ? VIEW_TYPE_AD : VIEW_TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull BranchLocalEntityAdapter.BranchLocalEntityViewHolder holder, int position) {
        holder.onBind(mEntities.get(position));
    }

    @Override
    public int getItemCount() {
        return mEntities.size();
    }


    public class BranchLocalEntityViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView description;
        private ImageView leftImage;
        private ImageView rightImage;

        public BranchLocalEntityViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void onBind(BranchLocalLinkResult model) {
            leftImage = itemView.findViewById(R.id.left_image);
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            rightImage = itemView.findViewById(R.id.right_image);
            name.setText(model.getName());
            // A null or empty description hides the view, and a non-empty one makes it visible
            // again for a reused row.
            if (model.getDescription() != null && !model.getDescription().isEmpty()) {
                description.setText(model.getDescription());
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }
            // The ad marker is only ever set visible here: holders are pooled by view type, so
            // this branch binds holders made from the ad layout, which is where R.id.ad is looked
            // up. Normal rows leave the left image alone and fill the right one.
            if (model.isAd()) {
                model.getParentAppResult().loadIconDrawable(leftImage);
                itemView.findViewById(R.id.ad).setVisibility(View.VISIBLE);
            } else {
                model.loadImageDrawable(rightImage);
            }
            itemView.setOnClickListener((v) -> {
                model.open(v.getContext());
                BranchSearch.getInstance().trackImpressions(itemView, model);
            });
        }
    }
}
