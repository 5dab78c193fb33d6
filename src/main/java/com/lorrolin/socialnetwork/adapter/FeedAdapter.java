/*
 * Holds the feed items in arrival order and binds each one to an item_feed row, passing clicks to
 * one OnFeedItemClickListener with either the row's position or the poster's id. Paging runs
 * through init and the scroll listener: loadMore sets loading and calls the OnLoadMoreListener,
 * and whoever answers appends items with addFeedItem and calls setLoaded to allow the next
 * request. The load listener has to be set before init, the click listener before any click, and
 * the RecyclerView needs a LinearLayoutManager, because the scroll listener casts to one.
 */
package com.lorrolin.socialnetwork.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.utils.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's rows: the poster's name, the photo, the like count and the like/more buttons. Asks
 * its OnLoadMoreListener for the next page when the list is scrolled to its last row.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

    /**
     * One row's data as the feed delivers it; picPath is only the picture's name, and
     * Helper.getPicPath adds the server folder and the type as extension.
     */
    public static class FeedItem {
        public int id;
        public int userId;
        public String picPath;
        public String type;
        public int height;
        public int width;
        public String userName;
        public String userPhoto;
        public int likeCount;
        public String likeIds;

        public FeedItem(int id, int userId, String picPath, String type, int height, int width, String userName, String userPhoto, int likeCount, String likeIds) {
            this.id = id;
            this.userId = userId;
            this.picPath = picPath;
            this.type = type;
            this.height = height;
            this.width = width;
            this.userName = userName;
            this.userPhoto = userPhoto;
            this.likeCount = likeCount;
            this.likeIds = likeIds;
        }
    }

    /**
     * onMoreClick and onLikeClick get the holder's adapter position read at click time, whereas
     * onProfileClick gets the poster's userId captured at bind time.
     */
    public interface OnFeedItemClickListener {
        void onMoreClick(View v, int position);

        void onProfileClick(View v, int userId);

        void onLikeClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final Activity activity;
    private final RecyclerView recyclerView;
    /**
     * getFeedItems hands out this live list, and addFeedItem sends no notify call, so whoever
     * changes the list also has to tell the adapter.
     */
    private final List<FeedItem> feedItems = new ArrayList<>();
    private OnFeedItemClickListener onFeedItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    // true from a page request until setLoaded
    private boolean loading = false;

    public FeedAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    public List<FeedItem> getFeedItems() {
        return feedItems;
    }

    public void addFeedItem(FeedItem item) {
        feedItems.add(item);
    }

    public void setOnFeedItemClickListener(OnFeedItemClickListener onFeedItemClickListener) {
        this.onFeedItemClickListener = onFeedItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Asks for the first page, and for the next one whenever the last row comes into view.
     */
    public void init() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                // Asks when the last visible row is the last item: with 10 items, showing row 9
                // gives 9 >= 9. The loading flag stops repeat requests while one is pending. With
                // an empty list, -1 >= -1 holds, so any scroll asks.
                if (!loading && layoutManager.findLastVisibleItemPosition() >= getItemCount() - 1)
                    loadMore();
            }
        });
        // The first page is requested at once, without waiting for a scroll.
        loadMore();
    }

    private void loadMore() {
        // Set before the listener call, so a listener that answers synchronously and calls
        // setLoaded inside it leaves loading false rather than being overwritten.
        loading = true;
        onLoadMoreListener.onLoadMore();
    }

    public void setLoaded() {
        // Until this is called after a request, no scroll asks for more, and that includes after a
        // failed request.
        loading = false;
    }

    @NonNull
    @Override
    public FeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FeedViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FeedViewHolder holder, int position) {
        // The item is captured for the profile click, while the like and more clicks read
        // getAdapterPosition when tapped, so they follow the row after removals above it.
        final FeedItem item = feedItems.get(position);
        holder.txtUserName.setText(item.userName);
        holder.txtLikeCount.setText(String.valueOf(item.likeCount));
        // Passing the activity to Glide ties the picture request to that activity's lifecycle.
        Glide.with(activity).load(Helper.getPicPath(item.picPath, item.type)).into(holder.imgPhoto);

        // Listeners are set again on every bind, so a recycled holder never keeps the previous
        // item's user id.
        holder.txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeedItemClickListener.onProfileClick(v, item.userId);
            }
        });
        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the row is being removed getAdapterPosition can be NO_POSITION (-1), and
                // the listener receives that value unchanged.
                onFeedItemClickListener.onLikeClick(holder.getAdapterPosition());
            }
        });
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeedItemClickListener.onMoreClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    /**
     * Finds the row's views once per inflated row, so each bind only sets values.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        TextView txtUserName;
        ImageView imgPhoto;
        TextView txtLikeCount;
        Button btnLike;
        Button btnMore;

        public FeedViewHolder(View v) {
            super(v);
            txtUserName = v.findViewById(R.id.txtFeedUserName);
            imgPhoto = v.findViewById(R.id.imgFeedPhoto);
            txtLikeCount = v.findViewById(R.id.txtFeedLikeCount);
            btnLike = v.findViewById(R.id.btnFeedLike);
            btnMore = v.findViewById(R.id.btnFeedMore);
        }
    }
}
