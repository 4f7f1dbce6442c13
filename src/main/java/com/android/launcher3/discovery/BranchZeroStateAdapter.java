/*
 * Shows BranchEntity items as rows with a title, an optional description, a primary image, an
 * optional secondary image and an ad marker, each reset on every bind so recycled rows carry
 * nothing over. A tap opens the entity, reports its impression, and then tracks a custom event
 * with key ENTER_ZS and value DRAWER_CLICK. The Launcher passed in is handed to each holder.
 */
package com.android.launcher3.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;

import io.branch.search.BranchSearch;
import io.branch.search.CustomEvent;
import io.branch.search.ui.BranchEntity;

import java.util.List;

public class BranchZeroStateAdapter extends RecyclerView.Adapter<BranchZeroStateAdapter.BranchZeroStateViewHolder> {

    private final List<BranchEntity> mEntities;
    private Launcher mLauncher;

    public BranchZeroStateAdapter(List<BranchEntity> entities, Launcher launcher) {
        mEntities = entities;
        mLauncher = launcher;
    }

    @NonNull
    @Override
    public BranchZeroStateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View entityView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_branch_entity, null, false);
        return new BranchZeroStateViewHolder(entityView, mLauncher);
    }

    @Override
    public void onBindViewHolder(@NonNull BranchZeroStateViewHolder holder, int position) {
        holder.onBind(mEntities.get(position));
    }

    @Override
    public int getItemCount() {
        return mEntities.size();
    }

    public class BranchZeroStateViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView description;
        private ImageView primaryImage;
        private ImageView secondaryImage;
        private TextView ad;

        public BranchZeroStateViewHolder(@NonNull View itemView, Launcher launcher) {
            super(itemView);
            // The holder has no launcher field of its own, so this assigns the enclosing adapter's
            // mLauncher, the same field the adapter's constructor set.
            mLauncher = launcher;
        }

        public void onBind(BranchEntity model) {
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            primaryImage = itemView.findViewById(R.id.primary_image);
            secondaryImage = itemView.findViewById(R.id.secondary_image);
            ad = itemView.findViewById(R.id.ad);
            name.setText(model.getTitle());
            // Null or empty descriptions hide the view; otherwise it is shown again.
            if (model.getDescription() != null && !model.getDescription().isEmpty()) {
                description.setText(model.getDescription());
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }

            model.getPrimaryImage().load(primaryImage);

            // With a secondary image, its background is cleared and the view shown before loading.
            // Without one, the view is hidden so no image from an earlier item stays visible.
            if (model.getSecondaryImage() != null) {
                secondaryImage.setBackground(null);
                secondaryImage.setVisibility(View.VISIBLE);
                model.getSecondaryImage().load(secondaryImage);
            } else {
                secondaryImage.setVisibility(View.GONE);
            }
            ad.setVisibility(model.isAd() ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener((v) -> {
                model.open(v.getContext());
                BranchSearch.getInstance().trackImpressions(itemView, model);
                // The custom event is built and sent on each tap, after the impression, with the
                // same fixed key and value every time.
                new CustomEvent()
                        .set("ENTER_ZS", "DRAWER_CLICK")
                        .track();
            });
        }
    }
}
