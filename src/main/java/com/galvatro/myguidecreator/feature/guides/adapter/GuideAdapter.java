/*
 * Shows a paged list of tours in a RecyclerView, mixing tour rows with a trailing spinner row that
 * is itself a TourListItem whose type is "progress". A scroll listener registered in the
 * constructor asks the OnLoadMoreListener for more data when the last visible row comes within two
 * rows of the end. It then requests nothing further until setLoaded(true). Callers append pages
 * with setTourListItem, add and remove the spinner row with addProgressItem and
 * removeProgressItem, and patch single rows with updateTourList or deleteTourWithMsg. Taps on a
 * row's title and action texts go to the OnItemClickListener with that row's TourListItem or id.
 */
package com.galvatro.myguidecreator.feature.guides.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvatro.myguidecreator.R;
import com.galvatro.myguidecreator.feature.details.adapter.OnLoadMoreListener;
import com.galvatro.myguidecreator.restapi.model.TourListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for guides.
 */
public class GuideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to show the Toast in deleteTourWithMsg.
     */
    private Context mContext;

    private static final int TYPE_ITEM = 1;

    private static final int TYPE_PROGRESS = 2;

    private List<TourListItem> mTourListItem;

    private OnLoadMoreListener mOnLoadMoreListener;

    private RecyclerView mRecyclerView;

    /**
     * True from the moment a page is requested until setLoaded(true); while true, scrolling
     * requests nothing more.
     */
    private boolean mLoading;

    /**
     * Number of rows still unseen below the last visible one at which the next page is requested.
     */
    private int mVisibleThreshold = 2;

    /**
     * Refreshed from the layout manager on every scroll event and read only inside onScrolled.
     */
    private int mLastVisibleItem, mTotalItemCount;

    private LinearLayoutManager mLinearLayoutManager;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Public parameterized constructor to create list.
     * @param context Context
     * @param recyclerView RecyclerView
     */
    public GuideAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        mTourListItem = new ArrayList<>();

        // Only a LinearLayoutManager can report the last visible position the scroll listener
        // needs, so the manager is kept just in that case.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            mLinearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        mRecyclerView = recyclerView;
        setScrollListener();
        notifyDataSetChanged();
    }

    /**
     * Set on scroll listener for recyclerview.
     */
    private void setScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mTotalItemCount = mLinearLayoutManager.getItemCount();
                mLastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows and the last visible at position 18, 20 <= 18 + 2 holds
                // and a page is requested; at position 17 it does not. mLoading is set even when
                // no listener is registered, so later scrolls stay quiet until setLoaded(true).
                if (!mLoading
                        && (mTotalItemCount <= (mLastVisibleItem + mVisibleThreshold))) {
                    // End has been reached
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.loadMoreData();
                    }
                    mLoading = true;
                }
            }
        });
    }

    /**
     * Sets the listener for item click events.
     * @param onItemClickListener OnItemClickListener to handle click events.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A row counts as the spinner when its type matches "progress" in any case; every other
        // row, including one with a null type, is a tour row.
        return "progress".equalsIgnoreCase(mTourListItem.get(position).type) ?
                TYPE_PROGRESS : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // getItemViewType only yields these two values, so the switch covers every row.
        switch (viewType) {
            case TYPE_ITEM:
                view = inflater.inflate(R.layout.tour_list_data_item, parent, false);
                viewHolder = new TourListItemViewHolder(view);
                break;
            case TYPE_PROGRESS:
                view = inflater.inflate(R.layout.progress_bar_load_more_item, parent, false);
                viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                TourListItemViewHolder tourListItemViewHolder = (TourListItemViewHolder) holder;
                configureTourListItemViewHolder(tourListItemViewHolder, position);
                break;
            case TYPE_PROGRESS:
                ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                configureProgressViewHolder(progressViewHolder);
        }
    }

    /**
     * Method to configure tour list item.
     * @param tourListItemViewHolder TourListItemViewHolder
     * @param position Position of item
     */
    private void configureTourListItemViewHolder(final TourListItemViewHolder tourListItemViewHolder,
                                                 final int position) {
        final TourListItem tourListItem = mTourListItem.get(position);
        if (tourListItem.tour_title != null) {
            tourListItemViewHolder.mTourTitle.setText(tourListItem.tour_title.trim());
        }
        // Each bind replaces the listener on a recycled view, so the tap always reports the item
        // now at this position.
        tourListItemViewHolder.mTourTitle.setOnClickListener(v -> mOnItemClickListener
                .onItemClicked(tourListItem.tour_id, tourListItem.tour_title));

        // The tap toggles the expand layout between shown and gone on this view only; nothing is
        // stored in the item.
        tourListItemViewHolder.mShowBottomSheet.setOnClickListener(v -> {
            tourListItemViewHolder.mExpandSheetLayout
                    .setVisibility(tourListItemViewHolder.mExpandSheetLayout
                            .getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
        enabledDisabled(tourListItemViewHolder, tourListItem);
    }

    /**
     * Updates the action views of an item according to its locked and published state.
     */
    private void enabledDisabled(TourListItemViewHolder tourListItemVH, TourListItem tourListItem) {
        // The flags are strings compared with "1", so any other value, including "0", counts as
        // unlocked or unpublished; a null flag throws.
        boolean isLock = tourListItem.is_locked.equalsIgnoreCase("1");
        boolean isPublish = tourListItem.is_published.equalsIgnoreCase("1");
        tourListItemVH.mUnPublishImage.setImageResource(isPublish
                ? R.drawable.ic_green_play_button : R.drawable.ic_gray_play_button);
        tourListItemVH.mTourUnlock.setVisibility(isLock ? View.VISIBLE : View.GONE);

        // step_count is parsed as a whole number, so a non-numeric value throws
        // NumberFormatException. Example: locked with step_count "0" hides the publish text;
        // locked with "3", or unlocked with "0", shows it.
        boolean hasEmptySteps = Integer.valueOf(tourListItem.step_count) < 1;
        tourListItemVH.mTourPublish.setVisibility(isLock && hasEmptySteps ? View.GONE : View.VISIBLE);
        tourListItemVH.mTourPublish.setText(isPublish ? "UnPublish" : "Publish");
        // The delete text appears only while the tour is unpublished.
        tourListItemVH.mTourDelete.setVisibility(isPublish ? View.GONE : View.VISIBLE);

        tourListItemVH.mTourPublish.setOnClickListener(v ->
            mOnItemClickListener.tourPublish(tourListItem));

        tourListItemVH.mTourUnlock.setOnClickListener(v -> {
            if (mOnItemClickListener != null && tourListItem != null)
                mOnItemClickListener.tourUnlock(tourListItem);
        });

        // The id goes out as a string, the form deleteTourWithMsg parses back.
        tourListItemVH.mTourDelete.setOnClickListener(v ->
                mOnItemClickListener.tourDelete(String.valueOf(tourListItem.tour_id),
                        tourListItem.is_published));

        tourListItemVH.mTourEdit.setOnClickListener(v -> {
            mOnItemClickListener.tourEdit(tourListItem);
        });
    }

    /**
     * Method to configure progress bar item
     * @param progressViewHolder ProgressViewHolder
     */
    private void configureProgressViewHolder(ProgressViewHolder progressViewHolder) {
        // The spinner shows no amount, only that a page is loading.
        progressViewHolder.mProgress.setIndeterminate(true);
    }

    @Override
    public int getItemCount() {
        // The null check covers setTourCollection(null), which can leave the list unset.
        return mTourListItem != null ? mTourListItem.size() : 0;
    }

    /**
     * Method to add progress bar at the end of list.
     */
    public void addProgressItem() {
        TourListItem tourListItem = new TourListItem();
        tourListItem.type = "progress";
        mTourListItem.add(tourListItem);
        // Posting defers the insert notice to a later pass of the main loop, so a call made from
        // the scroll callback does not change the adapter while RecyclerView is still handling the
        // scroll. Example: with 10 tours the spinner lands at position 10.
        mRecyclerView.post(() -> notifyItemInserted(mTourListItem.size() - 1));
    }

    /**
     * To set the loading flag.
     * @param loaded true once loading has finished, which allows loading more data again.
     */
    public void setLoaded(boolean loaded) {
        // Inverted into mLoading: call setLoaded(true) after each page arrives, otherwise
        // onScrolled never asks for another page.
        mLoading = !loaded;
    }

    /**
     * Appends a page of tours to the current list.
     * @param tourListItem List of tours.
     */
    public void setTourListItem(List<TourListItem> tourListItem) {
        // A null list keeps the current one. The tours are copied in, so the caller's list is not
        // changed by later adds and clears here.
        if (tourListItem != null) {
            mTourListItem.addAll(tourListItem);
            notifyDataSetChanged();
        }
    }

    /**
     * Resets the tour list.
     */
    public void resetTourListItem() {
        // Empties the list in place, so a list handed to setTourCollection is cleared along with
        // it.
        mTourListItem.clear();
        notifyDataSetChanged();
    }

    /**
     * Method to sort the current list by title.
     */
    private void sortList() {
        if (mTourListItem != null && mTourListItem.size() > 1) {
            // String.compareTo orders by character code, so capitalised titles come before
            // lowercase ones; a null title throws.
            Collections.sort(mTourListItem, (tourListItem1, tourListItem2) -> tourListItem1.tour_title
                    .compareTo(tourListItem2.tour_title));
        }
    }

    /**
     * Method to remove the progress bar item.
     */
    public void removeProgressItem() {
        if (mTourListItem != null && mTourListItem.size() > 0) {
            TourListItem tourListItem = mTourListItem.get(mTourListItem.size() - 1);

            // Only a trailing spinner row is removed, so calling this when none is present leaves
            // the list alone.
            if (tourListItem != null && "progress".equalsIgnoreCase(tourListItem.type)) {
                mTourListItem.remove(mTourListItem.size() - 1);
                // After removal the size equals the old last index. Example: 11 rows with the
                // spinner at 10 leave 10 rows, and position 10 is reported removed.
                notifyItemRemoved(mTourListItem.size());
            }
        }
    }

    /**
     * ViewHolder class for tour list item.
     */
    class TourListItemViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView mUnPublishImage;

        AppCompatTextView mTourTitle, mTourUnlock, mShowBottomSheet, mTourPublish, mTourEdit;

        AppCompatTextView mTourDelete;

        LinearLayout mExpandSheetLayout;

        TourListItemViewHolder(View itemView) {
            super(itemView);

            // Each id must exist in tour_list_data_item; otherwise findViewById returns null and
            // the first use of that field in a bind throws.
            mUnPublishImage = itemView.findViewById(R.id.image_un_publish_tour);
            mTourTitle = itemView.findViewById(R.id.tour_title);
            mTourUnlock = itemView.findViewById(R.id.tour_unlock_text);
            mTourDelete = itemView.findViewById(R.id.tour_delete_text);
            mTourPublish = itemView.findViewById(R.id.tour_publish_text);
            mShowBottomSheet = itemView.findViewById(R.id.tour_open_bottom_sheet_text);
            mExpandSheetLayout = itemView.findViewById(R.id.expand_sheet_layout);
            mTourEdit = itemView.findViewById(R.id.tour_edit_text);
        }
    }

    /**
     * ViewHolder class for Progress bar item.
     */
    class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar mProgress;

        ProgressViewHolder(View itemView) {
            super(itemView);
            mProgress = itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * To set the load more listener.
     * @param onLoadMoreListener OnLoadMoreListener to pass the callback to view.
     */
    public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Interface to pass click event to view.
     */
    public interface OnItemClickListener {
        void onItemClicked(int tourId, String tourTitle);

        void tourUnlock(TourListItem tourListItem);

        void tourPublish(TourListItem tourListItem);

        void tourEdit(TourListItem tourListItem);

        void tourDelete(String tourId, String isPublished);
    }

    /**
     * Method to replace the data of the TourListItem List.
     * @param tours List of tour items.
     */
    public void setTourCollection(List<TourListItem> tours) {
        // Stores the caller's list itself rather than a copy, so later appends, removals and
        // clears here change that list too.
        this.mTourListItem = tours;
        notifyDataSetChanged();
    }

    /**
     * Removes the tour with the given id and shows the given message.
     */
    public void deleteTourWithMsg(String id, String message) {
        if (id != null) {
            int position = -1;
            // position mirrors the loop index so the match can be removed by index.
            for (TourListItem tourListItem : mTourListItem) {
                position++;
                // The id is parsed on each pass; a non-numeric id throws NumberFormatException.
                if (tourListItem.tour_id == Integer.parseInt(id)) {
                    mTourListItem.remove(position);
                    notifyDataSetChanged();
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    // Leaving right after the remove stops the for-each iterator from moving on
                    // over a changed list, which would throw ConcurrentModificationException. Only
                    // the first matching tour is removed, and the message shows only when a match
                    // is found.
                    break;
                }
            }
        }
    }

    /**
     * Replaces the tour having the same id with the given one.
     */
    public void updateTourList(TourListItem data) {
        if (data != null) {
            int position = -1;
            for (TourListItem tourListItem : mTourListItem) {
                position++;
                if (tourListItem.tour_id == data.tour_id) {
                    // set replaces the item without changing the list size; the break limits the
                    // update to the first row with this id.
                    mTourListItem.set(position, data);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
