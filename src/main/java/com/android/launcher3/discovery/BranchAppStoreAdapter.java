/*
 * Shows app store link results as RecyclerView rows, one per entry of the list given at
 * construction, which the adapter holds as passed in. Each row shows the app name, image, average
 * rating and a description built from the download count and app size. Tapping a row opens the
 * result and then reports an impression for that row's view through the shared BranchSearch
 * instance.
 */
package com.android.launcher3.discovery;

import android.content.Context;
import android.icu.text.CompactDecimalFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Logger;
import com.android.launcher3.R;

import io.branch.search.BranchAppStoreLinkResult;
import io.branch.search.BranchSearch;

import java.util.List;

public class BranchAppStoreAdapter extends RecyclerView.Adapter<BranchAppStoreAdapter.ViewHolder> {

    private final List<BranchAppStoreLinkResult> mEntities;

    public BranchAppStoreAdapter(List<BranchAppStoreLinkResult> entities) {
        mEntities = entities;
    }

    @NonNull
    @Override
    public BranchAppStoreAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View entityView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_branch_app_store, null, false);
        return new ViewHolder(entityView);
    }

    @Override
    public void onBindViewHolder(@NonNull BranchAppStoreAdapter.ViewHolder holder, int position) {
        holder.onBind(mEntities.get(position));
    }

    @Override
    public int getItemCount() {
        return mEntities.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView description;
        private ImageView primaryImage;
        private RatingBar ratingBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Views are looked up again on every bind and stored in the fields, so each field always
         * refers to the views of this holder's own row.
         */
        public void onBind(BranchAppStoreLinkResult model) {
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            primaryImage = itemView.findViewById(R.id.primary_image);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            name.setText(model.getAppName());
            model.loadImageDrawable(primaryImage);
            String defaultSize = itemView.getContext().getString(R.string.discovery_app_store_size);
            String appSize = model.getAppSizeInMB();
            // A failed parse yields an empty download label from convertCount, leaving only the
            // size. An empty size string falls back to the discovery_app_store_size resource. Both
            // parts are joined directly, with no separator added here.
            String desc =  convertCount(itemView.getContext(), model.getDownloadsCount()) + (appSize.isEmpty() ? defaultSize : appSize);
            description.setText(desc);
            ratingBar.setRating(model.getAverageRating());
            // Opens the result first, then records the impression against this row's view.
            itemView.setOnClickListener((v) -> {
                model.open(v.getContext());
                BranchSearch.getInstance().trackImpressions(itemView, model);
            });
        }
    }

    /**
     * Turns a raw downloads string into the localized download label. For example, "1,000,000+"
     * becomes "1000000", is formatted in short compact style (as "1M" in English), then fills
     * discovery_app_store_download. Counts past Integer.MAX_VALUE are read as a long, so
     * "5,000,000,000+" becomes "5B". Returns "" when the text is empty or not a whole number.
     */
    private String convertCount(Context context, String inCount) {
        try {
            // Stripping commas and the plus sign turns text like "10,000+" into "10000" before
            // parsing; any exception, including one from a null input, lands in the catch.
            String count = inCount.replace(",", "").replace("+", "");
            long downloadsCount = Long.parseLong(count);
            String finalCount = CompactDecimalFormat.getInstance(context.getResources().getConfiguration().locale, CompactDecimalFormat.CompactStyle.SHORT).format(downloadsCount);
            return context.getString(R.string.discovery_app_store_download, finalCount);
        } catch (Exception e) {
            Logger.logd("Discovery", "downloadsCount parse error: " + inCount);
        }
        return "";
    }
}
