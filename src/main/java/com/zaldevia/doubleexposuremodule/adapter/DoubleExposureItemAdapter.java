/*
 * RecyclerView adapter that shows a strip of double-exposure overlay thumbnails, keeps one of them
 * highlighted as the current choice, and reports taps to a listener. The constructor stores the
 * context, then addItems fills the list in a fixed order. onCreateViewHolder inflates a
 * ViewHolder2 for each row, and onBindViewHolder draws its icon and background and attaches the
 * tap handler. The bind and click paths share currentSelection and currentImageView to move the
 * highlight. setDoubleItemClick must be called before the user taps any item, because the click
 * handler calls the listener directly.
 */
package com.zaldevia.doubleexposuremodule.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldevia.doubleexposuremodule.R;
import com.zaldevia.doubleexposuremodule.utils.DoubleExposureItem;

import java.util.ArrayList;

public class DoubleExposureItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final String TAG = "Adapter";
    Context mContext;
    RecyclerView recyclerView;
    /**
     * Order in this list defines adapter positions; position 0 is always the "none" entry once
     * addItems has run.
     */
    ArrayList<DoubleExposureItem> doubleItemList = new ArrayList<>();
    /**
     * Passed to every ViewHolder2 as its centerCrop flag.
     */
    boolean isPattern;
    boolean setSelectedView;
    PatternResIdChangedListener patternResIdListener;
    IDoubleItemClick doubleItemClick;

    /**
     * Each item takes the full image file name first and its thumbnail icon name second.
     */
    DoubleExposureItem doubleItem0 = new DoubleExposureItem("none.png","none_icon.png");

    DoubleExposureItem doubleItem1 = new DoubleExposureItem("1.png","1_icon.png");
    DoubleExposureItem doubleItem2 = new DoubleExposureItem("2.png","2_icon.png");
    DoubleExposureItem doubleItem3 = new DoubleExposureItem("3.png","3_icon.png");
    DoubleExposureItem doubleItem4 = new DoubleExposureItem("4.png","4_icon.png");
    DoubleExposureItem doubleItem5 = new DoubleExposureItem("5.png","5_icon.png");
    DoubleExposureItem doubleItem6 = new DoubleExposureItem("6.png","6_icon.png");
    DoubleExposureItem doubleItem7 = new DoubleExposureItem("7.png","7_icon.png");
    DoubleExposureItem doubleItem8 = new DoubleExposureItem("8.png","8_icon.png");
    DoubleExposureItem doubleItem9 = new DoubleExposureItem("9.png","9_icon.png");
    DoubleExposureItem doubleItem10 = new DoubleExposureItem("10.png","10_icon.png");

    DoubleExposureItem doubleItem11 = new DoubleExposureItem("gal1.png","bgal1.png");
    DoubleExposureItem doubleItem12 = new DoubleExposureItem("gal2.png","bgal2.png");
    DoubleExposureItem doubleItem13 = new DoubleExposureItem("gal3.png","bgal3.png");
    DoubleExposureItem doubleItem14 = new DoubleExposureItem("gal4.png","bgal4.png");
    DoubleExposureItem doubleItem15 = new DoubleExposureItem("gal5.png","bgal5.png");
    DoubleExposureItem doubleItem16 = new DoubleExposureItem("gal6.png","bgal6.png");
    DoubleExposureItem doubleItem17 = new DoubleExposureItem("gal7.png","bgal7.png");
    DoubleExposureItem doubleItem18 = new DoubleExposureItem("gal8.png","bgal8.png");
    DoubleExposureItem doubleItem19 = new DoubleExposureItem("gal9.png","bgal9.png");
    DoubleExposureItem doubleItem20 = new DoubleExposureItem("gal10.png","bgal10.png");

    DoubleExposureItem doubleItem21 = new DoubleExposureItem("scen1.png","bscen1.png");
    DoubleExposureItem doubleItem22 = new DoubleExposureItem("scen2.png","bscen2.png");
    DoubleExposureItem doubleItem23 = new DoubleExposureItem("scen3.png","bscen3.png");
    DoubleExposureItem doubleItem24 = new DoubleExposureItem("scen4.png","bscen4.png");
    DoubleExposureItem doubleItem25 = new DoubleExposureItem("scen5.png","bscen5.png");
    DoubleExposureItem doubleItem26 = new DoubleExposureItem("scen6.png","bscen6.png");
    DoubleExposureItem doubleItem27 = new DoubleExposureItem("scen7.png","bscen7.png");
    DoubleExposureItem doubleItem28 = new DoubleExposureItem("scen8.png","bscen8.png");
    DoubleExposureItem doubleItem29 = new DoubleExposureItem("scen9.png","bscen9.png");
    DoubleExposureItem doubleItem30 = new DoubleExposureItem("scen10.png","bscen10.png");

    DoubleExposureItem doubleItem31 = new DoubleExposureItem("cloud1.png","bcloud1.png");
    DoubleExposureItem doubleItem32 = new DoubleExposureItem("cloud2.png","bcloud2.png");
    DoubleExposureItem doubleItem33 = new DoubleExposureItem("cloud3.png","bcloud3.png");
    DoubleExposureItem doubleItem34 = new DoubleExposureItem("cloud4.png","bcloud4.png");
    DoubleExposureItem doubleItem35 = new DoubleExposureItem("cloud5.png","bcloud5.png");
    DoubleExposureItem doubleItem36 = new DoubleExposureItem("cloud6.png","bcloud6.png");
    DoubleExposureItem doubleItem37 = new DoubleExposureItem("cloud7.png","bcloud7.png");
    DoubleExposureItem doubleItem38 = new DoubleExposureItem("cloud8.png","bcloud8.png");
    DoubleExposureItem doubleItem39 = new DoubleExposureItem("cloud9.png","bcloud9.png");
    DoubleExposureItem doubleItem40 = new DoubleExposureItem("cloud10.png","bcloud10.png");

    DoubleExposureItem doubleItem41 = new DoubleExposureItem("background_1.png","background_1b.png");
    DoubleExposureItem doubleItem42 = new DoubleExposureItem("background_2.png","background_2b.png");
    DoubleExposureItem doubleItem43 = new DoubleExposureItem("background_3.png","background_3b.png");
    DoubleExposureItem doubleItem44 = new DoubleExposureItem("background_4.png","background_4b.png");
    DoubleExposureItem doubleItem45 = new DoubleExposureItem("background_5.png","background_5b.png");
    DoubleExposureItem doubleItem46 = new DoubleExposureItem("background_6.png","background_6b.png");
    DoubleExposureItem doubleItem47 = new DoubleExposureItem("background_7.png","background_7b.png");
    DoubleExposureItem doubleItem48 = new DoubleExposureItem("background_8.png","background_8b.png");

    View selectedListItem;
    ImageView noneImageView = null;

    public ImageView getNoneImageView() {
        return noneImageView;
    }

    /**
     * Replaces any previous listener; only one receiver gets taps.
     */
    public void setDoubleItemClick(IDoubleItemClick iDoubleItemClick) {
        doubleItemClick = iDoubleItemClick;
    }

    /**
     * Receives the tapped item together with the ImageView that displays it, so the receiver can
     * act on that view directly.
     */
    public interface IDoubleItemClick{
        void onclick(DoubleExposureItem doubleExposureItem, ImageView imageView);
    }

    /**
     * The context is reused for icon bitmaps, background drawables and row inflation, so it must
     * outlive the adapter.
     */
    public DoubleExposureItemAdapter(Context context)
    {
        isPattern = false;
        setSelectedView = true;
        mContext = context;
    }

    /**
     * Appends 49 items in this order: none, background_1 to background_8, 1 to 10, gal1 to gal10,
     * scen1 to scen10, then cloud1 to cloud10. For example, position 1 is background_1 and
     * position 9 is "1.png". The list is not cleared first, so a second call appends another full
     * copy.
     */
    public void addItems(){
        notifyDataSetChanged();
        doubleItemList.add(doubleItem0);
        doubleItemList.add(doubleItem41);
        doubleItemList.add(doubleItem42);
        doubleItemList.add(doubleItem43);
        doubleItemList.add(doubleItem44);
        doubleItemList.add(doubleItem45);
        doubleItemList.add(doubleItem46);
        doubleItemList.add(doubleItem47);
        doubleItemList.add(doubleItem48);
        doubleItemList.add(doubleItem1);
        doubleItemList.add(doubleItem2);
        doubleItemList.add(doubleItem3);
        doubleItemList.add(doubleItem4);
        doubleItemList.add(doubleItem5);
        doubleItemList.add(doubleItem6);
        doubleItemList.add(doubleItem7);
        doubleItemList.add(doubleItem8);
        doubleItemList.add(doubleItem9);
        doubleItemList.add(doubleItem10);
        doubleItemList.add(doubleItem11);
        doubleItemList.add(doubleItem12);
        doubleItemList.add(doubleItem13);
        doubleItemList.add(doubleItem14);
        doubleItemList.add(doubleItem15);
        doubleItemList.add(doubleItem16);
        doubleItemList.add(doubleItem17);
        doubleItemList.add(doubleItem18);
        doubleItemList.add(doubleItem19);
        doubleItemList.add(doubleItem20);
        doubleItemList.add(doubleItem21);
        doubleItemList.add(doubleItem22);
        doubleItemList.add(doubleItem23);
        doubleItemList.add(doubleItem24);
        doubleItemList.add(doubleItem25);
        doubleItemList.add(doubleItem26);
        doubleItemList.add(doubleItem27);
        doubleItemList.add(doubleItem28);
        doubleItemList.add(doubleItem29);
        doubleItemList.add(doubleItem30);
        doubleItemList.add(doubleItem31);
        doubleItemList.add(doubleItem32);
        doubleItemList.add(doubleItem33);
        doubleItemList.add(doubleItem34);
        doubleItemList.add(doubleItem35);
        doubleItemList.add(doubleItem36);
        doubleItemList.add(doubleItem37);
        doubleItemList.add(doubleItem38);
        doubleItemList.add(doubleItem39);
        doubleItemList.add(doubleItem40);

        notifyDataSetChanged();
        // The reported range starts at 0 and spans the whole list, for example positions 0 to 48
        // after one call.
        notifyItemRangeInserted(0,doubleItemList.size());
    }

    /**
     * getItemViewType always returns this value, so onCreateViewHolder always takes its single
     * case; any other type would yield a null holder.
     */
    public static final int VIEW_TYPE_DEFAULT = 15;
    private int itemType = 0;

    public class ViewHolder2 extends RecyclerView.ViewHolder {
        private static final String TAG = "ViewHolder";
        private String item;
        public ImageView imageView;

        /**
         * When centerCrop is true the icon is center-cropped; otherwise the layout's own
         * scale type stays. The adapter passes isPattern, which its constructor sets to false.
         */
        public ViewHolder2(View v, boolean centerCrop)
        {
            super(v);
            imageView = v.findViewById(R.id.image_view_collage_icon);
            if(centerCrop) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        /**
         * Sets the thumbnail and also registers this ImageView on the item, returning the same
         * view for chaining.
         */
        public ImageView setItem(DoubleExposureItem item)
        {
            imageView.setImageBitmap(item.getIconBitmap(mContext));
            item.setImageView(imageView);
            return imageView;

        }
    }

    /**
     * -1 means nothing is chosen yet; the first bind of position 0 replaces it with 0.
     */
    int currentSelection = -1;
    /**
     * The view that currently shows the selected background, so a tap can turn it back off before
     * highlighting the new one.
     */
    ImageView currentImageView=null;
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) { //정해진 포지션에 들어올때마다 bind holder가 호출된다.
        // The cast holds because onCreateViewHolder only ever returns ViewHolder2 instances.
        final ViewHolder2 vh = (ViewHolder2) holder;
        ImageView imageView = vh.imageView;
        vh.imageView.setImageBitmap(doubleItemList.get(position).getIconBitmap(mContext)); //이미지 변경
        // Resets to the unselected background first, because a recycled view may still carry the
        // highlight from the position it showed before.
        setBackgroundDrawable(vh.imageView,true);
        if(currentSelection == position){ //스크롤 처음 모습에서 현재 선택된 아이템에 배경 표시함.
            setBackgroundDrawable(vh.imageView,false);
            // Remembered so a later tap can clear this highlight even if the user never touched
            // it.
            currentImageView = vh.imageView;
        }
        // Example: on the first layout, position 0 is bound while currentSelection is -1, so the
        // "none" thumbnail is highlighted and the selection becomes 0. Later binds skip this
        // branch.
        if(currentSelection == -1 && position == 0){ //아직 선택된것이 없어
            setBackgroundDrawable(vh.imageView,false); //첨 시작이니깐
            currentImageView = vh.imageView;
            currentSelection = 0;
        }
        // The listener captures position at bind time. It stays correct because this class only
        // appends items and never removes or moves them.
        vh.imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears the old highlight before drawing the new one, so at most one of the views
                // tracked here looks selected.
                if(currentImageView != null){
                    setBackgroundDrawable(currentImageView,true);
                }
                setBackgroundDrawable(vh.imageView,false);
                // Updating the shared selection lets onBindViewHolder redraw the highlight when
                // this row scrolls away and back.
                currentSelection = position;
                currentImageView = imageView;
                // The listener receives the item at the captured position and the view that was
                // tapped.
                doubleItemClick.onclick(doubleItemList.get(position),imageView);
            }
        });


    }

    /**
     * isOn true applies select_rect_trans, the unselected look; false applies select_rect, the
     * selected look. setBackground exists from API 16 (JELLY_BEAN), so older devices go through
     * the deprecated setBackgroundDrawable with the same drawables.
     */
    private void setBackgroundDrawable(ImageView imageView,boolean isOn){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (isOn) {
                imageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.select_rect_trans));
            } else {
                imageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.select_rect));
            }
        }
        else{
            if (isOn) {
                imageView.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.select_rect_trans));
            } else {
                imageView.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.select_rect));
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Keeps the RecyclerView this adapter is attached to.
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case VIEW_TYPE_DEFAULT:
                // Inflated with no parent, so the root's layout_width and layout_height attributes
                // are not turned into layout params for the row.
                View v = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_item, null);
                return new ViewHolder2(v, isPattern);
            default:
                break;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Zero until addItems runs, so the list shows nothing before then.
        return doubleItemList.size();
    }

    @Override
    public int getItemViewType(int i) {
        return VIEW_TYPE_DEFAULT;
    }

    /**
     * Offers two overloads, one reporting a numeric index and one a string.
     */
    public interface CurrentCollageIndexChangedListener {
        void onIndexChanged(int index);

        void onIndexChanged(String str);
    }

    /**
     * Callback that carries a resource id for the chosen pattern; patternResIdListener holds the
     * receiver.
     */
    public interface PatternResIdChangedListener {
        void onPatternResIdChanged(int resId);
    }
    public int selectedPosition;
}
