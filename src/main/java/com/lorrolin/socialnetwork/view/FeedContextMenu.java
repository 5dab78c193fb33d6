package com.lorrolin.socialnetwork.view;

/**
 * The listener of the item menu (layout view_context_menu): what its buttons do, each for the
 * item's position.
 */
public class FeedContextMenu {

    public interface OnFeedContextMenuItemClickListener {
        void onReportClick(int feedItem);

        void onSharePhotoClick(int feedItem);

        void onCopyShareUrlClick(int feedItem);

        void onCancelClick(int feedItem);

        void onDeleteClick(int feedItem);
    }
}
