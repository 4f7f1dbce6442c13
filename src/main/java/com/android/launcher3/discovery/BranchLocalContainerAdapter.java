/*
 * Shows each local app result as a container row: the app's icon and name in a header area, above
 * a nested list of that app's links built by BranchLocalEntityAdapter. Tapping the header opens
 * the app result and reports its impression, while the nested rows handle their own taps. Ad
 * results hide the header so only their links remain.
 */
package com.android.launcher3.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;

import io.branch.search.BranchLocalAppResult;
import io.branch.search.BranchSearch;

import java.util.List;

public class BranchLocalContainerAdapter extends RecyclerView.Adapter<BranchLocalContainerAdapter.BranchLocalAppViewHolder> {

    private final List<BranchLocalAppResult> mLocalAppResults;

    public BranchLocalContainerAdapter(List<BranchLocalAppResult> entities) {
        mLocalAppResults = entities;
    }

    @NonNull
    @Override
    public BranchLocalContainerAdapter.BranchLocalAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View entityView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_local_container, null, false);
        return new BranchLocalAppViewHolder(entityView);
    }

    @Override
    public void onBindViewHolder(@NonNull BranchLocalContainerAdapter.BranchLocalAppViewHolder holder, int position) {
        holder.onBind(mLocalAppResults.get(position));
    }

    @Override
    public int getItemCount() {
        return mLocalAppResults.size();
    }


    public class BranchLocalAppViewHolder extends RecyclerView.ViewHolder {

        private ImageView primaryImage;
        private TextView header;
        private LinearLayout appLayout;
        private RecyclerView recyclerView;

        public BranchLocalAppViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Views are looked up on every bind, and the nested list gets a fresh adapter each time,
         * so a recycled container never shows the previous app's links.
         */
        public void onBind(BranchLocalAppResult model) {

            primaryImage = itemView.findViewById(R.id.primary_image);
            header = itemView.findViewById(R.id.container_header);
            appLayout = itemView.findViewById(R.id.app_layout);
            recyclerView = itemView.findViewById(R.id.entities_recycler);
            model.loadIconDrawable(primaryImage);
            header.setText(model.getAppName());
            recyclerView.setAdapter(new BranchLocalEntityAdapter(model.getLinks()));

            // The listener is set on the header area rather than the whole row, and it is replaced
            // on each bind so it always opens the currently bound result.
            appLayout.setOnClickListener((view) -> {
                model.open(view.getContext());
                BranchSearch.getInstance().trackImpressions(itemView, model);
            });

            // For ad results the app header area is hidden, leaving only the link rows; it is shown
            // again for a normal result bound to the same holder.
            appLayout.setVisibility(model.isAd() ? View.GONE : View.VISIBLE);

        }
    }
}
