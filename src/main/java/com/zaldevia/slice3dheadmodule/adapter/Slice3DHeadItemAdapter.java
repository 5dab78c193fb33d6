/*
 * Supplies the row of colour-slice presets shown in the slice editor's RecyclerView and tracks
 * which one is selected. addItems fills the list with SliceItem objects built from hard-coded
 * colour arrays, and each bound item draws its preset through SliceImageView. Selection is held in
 * currentSelection and currentImageView. Binding highlights the selected position (the first one
 * by default), and a click moves the highlight and reports the item to the IDoubleItemClick
 * listener.
 */
package com.zaldevia.slice3dheadmodule.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldevia.slice3dheadmodule.R;
import com.zaldevia.slice3dheadmodule.utils.SliceImageView;
import com.zaldevia.slice3dheadmodule.utils.SliceItem;

import java.util.ArrayList;

public class Slice3DHeadItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "Adapter";
    /**
     * The only view type getItemViewType returns, and the only one onCreateViewHolder builds.
     */
    public static final int VIEW_TYPE_DEFAULT = 15;
    private Context mContext;
RecyclerView recyclerView;
    public int selectedPosition;
    private int itemType=0;
    IDoubleItemClick doubleItemClick;
/**
 * -1 until an item is bound or clicked, then the position of the highlighted item.
 */
int currentSelection = -1;
    View selectedListItem;
    boolean isPattern = false;
    boolean setSelectedView = true;

    /**
     * Icon currently showing the selected background; it is reset to transparent when another item
     * is clicked.
     */
    ImageView currentImageView = null;
ArrayList<SliceItem> sliceItemList = new ArrayList<>();
/**
 * Each array holds one preset's hex colour codes in slice order; presets have two or three
 * colours.
 */
String[] sliceItem1 ={"#f05f40","#97e7ac","#0000df"};
    String[] sliceItem2 ={"#97e7ac","#0000df","#f05f40"};
    String[] sliceItem3 ={"#0000df","#f05f40","#97e7ac"};
    String[] sliceItem5 ={"#ea4335","#429F46","#1D87E4"};
    String[] sliceItem6 ={"#34a853","#FF9F24","#ea4335"};
    String[] sliceItem7 ={"#fbbc05","#f05f40","#97e7ac"};
    String[] sliceItem4 ={"#97e7ac","#f05f40"};
    String[] sliceItem44 ={"#ea4335","#1D87E4"};
    String[] sliceItem45 ={"#34a853","#FF9F24"};
    SliceItem sliceItemObject1 = new SliceItem(sliceItem1);
    SliceItem sliceItemObject2 = new SliceItem(sliceItem2);
    SliceItem sliceItemObject3 = new SliceItem(sliceItem3);
    SliceItem sliceItemObject4 = new SliceItem(sliceItem4);
    SliceItem sliceItemObject5 = new SliceItem(sliceItem5);
    SliceItem sliceItemObject6 = new SliceItem(sliceItem6);
    SliceItem sliceItemObject7 = new SliceItem(sliceItem7);
    SliceItem sliceItemObject44 = new SliceItem(sliceItem44);
    SliceItem sliceItemObject45 = new SliceItem(sliceItem45);
    PatternResIdChangedListener patternResIdListener;

    ImageView noneImageView = null;
    /**
     * Throws IndexOutOfBoundsException until addItems has run, since the list starts empty.
     */
    public SliceItem getFirstSliceItem(){
        return sliceItemList.get(0);
    }
    public ImageView getNoneImageView(){
        return noneImageView;
    }
    public Slice3DHeadItemAdapter(Context context) {
        mContext = context;
    }

    public void setDoubleItemClick(IDoubleItemClick doubleItemClick) {
        this.doubleItemClick=doubleItemClick;
    }

    /**
     * Appends the presets in display order sliceItemObject6, 7, 3, 5, 1, 2, 44, 45 and 4; each
     * call appends them again, so a second call shows every preset twice.
     */
    public void addItems(){

        notifyDataSetChanged();
        sliceItemObject3.isRotate = true;
        sliceItemObject5.isHide = true;

        sliceItemList.add(sliceItemObject6);
        sliceItemList.add(sliceItemObject7);
        sliceItemList.add(sliceItemObject3);
        sliceItemList.add(sliceItemObject5);
        sliceItemList.add(sliceItemObject1);
        sliceItemList.add(sliceItemObject2);
        sliceItemList.add(sliceItemObject44);
        sliceItemList.add(sliceItemObject45);
        sliceItemList.add(sliceItemObject4);
        notifyDataSetChanged();
        notifyItemRangeInserted(0,sliceItemList.size());

    }

    public class ViewHolder2 extends RecyclerView.ViewHolder {
        private static final String TAG = "ViewHolder";
        public SliceImageView imageView;
        private String item;
        /**
         * isPattern switches the icon to CENTER_CROP scaling; otherwise the layout's scale type
         * stays.
         */
        public ViewHolder2(View itemView, boolean isPattern ) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_view_collage_icon_slice);

            if (isPattern) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    public interface CurrentCollageIndexChangedListener {
        void onIndexChanged(int selectedIndex);

        void onIndexChanged(String itemPath);
    }


    /**
     * Returns null for any other view type, which getItemViewType here never produces; the item is
     * inflated without a parent, so its root layout params are not applied.
     */
    @Override
    public ViewHolder2 onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = null;

        if (viewType == VIEW_TYPE_DEFAULT) {
                view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_head_slice_item, null);
            return new ViewHolder2(view, isPattern);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only creates ViewHolder2.
        final ViewHolder2 holder = (ViewHolder2) viewHolder;
        final ImageView imageView = holder.imageView;
holder.imageView.setView(sliceItemList.get(position));
// Recycled holders keep their old background, so every bind resets it to transparent before
// highlighting the selected position.
setBackgroundDrawable(holder.imageView,true);
if(currentSelection == position){
    setBackgroundDrawable(holder.imageView,false);
}
// nothing selected yet: the first item starts selected
if(currentSelection==-1 && position==0){
    setBackgroundDrawable(holder.imageView,false);
currentImageView = holder.imageView;
    currentSelection = 0;
}

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is fixed at bind time; the list is only ever appended to, so it stays
                // valid.
                // Clears the old highlight before marking this item.
                if (currentImageView != null) {
                    setBackgroundDrawable(currentImageView,true);
                }
                setBackgroundDrawable(holder.imageView,false);
                currentSelection = position;
                currentImageView = imageView;
                // setDoubleItemClick must have been called before any click, as the listener is
                // invoked without a null check.
                doubleItemClick.onclick(sliceItemList.get(position), imageView);


            }
        });
    }

    /**
     * isTransparent true gives the unselected select_rect_trans background, false the highlighted
     * select_rect.
     */
    private void setBackgroundDrawable(ImageView imageView, boolean isTransparent) {
        if(isTransparent) {

            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.select_rect_trans));
            } else {
                imageView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.select_rect_trans));
            }
        }else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.select_rect));
            } else {
                imageView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.select_rect));
            }
        }
    }


    @Override
    public int getItemCount() {
        return sliceItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }

    public interface PatternResIdChangedListener{
        void onPatternResIdChanged(int resId);
    }

    /**
     * Keeps a reference to the RecyclerView this adapter is attached to.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
    /**
     * Called on each click with the clicked preset and its icon view, after the highlight has
     * moved.
     */
    public interface IDoubleItemClick{
        void onclick(SliceItem sliceItem, ImageView imageView);
    }
}
