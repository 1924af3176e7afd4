/*
 * Backs a ListView of local media files: each row shows the file name, formatted size, a Glide
 * thumbnail, an optional heading and a checkbox for multi-selection. Check state is kept per
 * position in checkMap, with the item's own isChoose as the fallback, and user toggles also add or
 * remove the item in mCheckedData, which goes to the registered listener after every change. paixu
 * builds strs, the heading per position, and removeItem shifts checkMap and strs along with the
 * list so positions stay aligned. Row colors come from Util.localPreferences, keyed by the
 * lowercased file name.
 */
package com.tortetec.album;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortetec.hfk.R;
import com.tortetec.model.GlideApp;
import com.tortetec.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumListLocalFileAdapter extends BaseAdapter {

    private ArrayList<ListItem> listData;
    private Context context;
    private int mSourceType;
    /**
     * Checked state by list position; a missing key lets the item's isChoose decide, as getView
     * shows.
     */
    private Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
    private boolean showCh = false;
    private OnCheckedDataListener mOnCheckedDataListener;
    /**
     * Items ticked by the user, reported whole to the listener after each toggle.
     */
    private List<ListItem> mCheckedData = new ArrayList<>();
    List<String> stringList = new ArrayList<>();
    /**
     * Heading per position: the first space-separated token of the item's time, or null when that
     * token already appeared at an earlier position.
     */
    List<String> strs = new ArrayList<>();

    public AlbumListLocalFileAdapter(Context context, ArrayList<ListItem> listData, int sourceType) {
        this.listData = listData;
        this.context = context;
        mSourceType = sourceType;

        for (int i = 0; i < listData.size(); i++){
            checkMap.put(i, false);
        }
    }

    /**
     * Fills stringList with the first run of non-space characters of each item's time (null if
     * there is none), then copies it into strs with each repeated token replaced by null; for
     * times "A x", "A y", "B z" strs becomes [A, null, B]. Both lists are appended to, not
     * cleared, and getView reads strs by position, so it lines up only with the list passed here.
     */
    public void paixu(ArrayList<ListItem> listData){
        if(listData.size()!=0){
            for(int i = 0; i<listData.size(); i++){
                String str = listData.get(i).getTime();
                Pattern r = Pattern.compile("[^ ]+");
                Matcher mc = r.matcher(str);
                String s;
                if(mc.find()) {
                    s = mc.group(0);
                    stringList.add(s);
                } else {
                    stringList.add(null);
                }
            }
            for(String s:stringList){
                if(strs.contains(s)) {
                    s = null;
                    strs.add(s);
                }else{
                    strs.add(s);

                }
            }
        }
    }

    public void setSourceType(int type)
    {
        mSourceType = type;
    }

    public void showCheck(){
        showCh = true;
        notifyDataSetChanged();
    }

    public void noShowCheck(){
        showCh = false;
        notifyDataSetChanged();
    }

    public void clearCheckedMap(){
        checkMap.clear();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes one row and renumbers checkMap: keys below index stay, the key at index is dropped,
     * keys above move down by one, so {0,1,2} becomes {0: old 0, 1: old 2}. The heading at index
     * is dropped too when strs has one; an empty list does nothing.
     */
    public void removeItem(int index)
    {
        if(!listData.isEmpty()) {
            listData.remove(index);
            Map<Integer, Boolean> shifted = new HashMap<Integer, Boolean>();
            for (Map.Entry<Integer, Boolean> e : checkMap.entrySet()) {
                int key = e.getKey();
                if (key < index) {
                    shifted.put(key, e.getValue());
                } else if (key > index) {
                    shifted.put(key - 1, e.getValue());
                }
            }
            checkMap = shifted;
            if (index < strs.size()) {
                strs.remove(index);
            }
            notifyDataSetChanged();
        }
    }

    public void removeAll()
    {
        if(!listData.isEmpty())
        {
            listData.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.list_row_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.background = convertView.findViewById(R.id.rl_background);
            viewHolder.headlineView = convertView.findViewById(R.id.title);
            viewHolder.imageView = convertView.findViewById(R.id.thumbImage);
            viewHolder.tv_size = convertView.findViewById(R.id.size);
            viewHolder.dowMovie = convertView.findViewById(R.id.dow_movie);
            viewHolder.dowPhoto = convertView.findViewById(R.id.dow_photo);
            viewHolder.showChoose = convertView.findViewById(R.id.show_choose);
            viewHolder.type_time = convertView.findViewById(R.id.type_time);
            viewHolder.reslution = convertView.findViewById(R.id.reslution);
            viewHolder.movie_time = convertView.findViewById(R.id.movie_time);
            viewHolder.competeIv=convertView.findViewById(R.id.iv_compete);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ListItem obj = (ListItem) listData.get(position);

        viewHolder.dowMovie.setVisibility(View.GONE);
        viewHolder.dowPhoto.setVisibility(View.GONE);


        viewHolder.headlineView.setText(obj.getName());
        viewHolder.background.setBackgroundColor(Color.parseColor("#272530"));
        // A non-empty value stored under the lowercased name turns the title and size text to the
        // background_progress_color resource; otherwise both are set back to white, which is
        // needed because rows are reused.
        if(!"".equals(Util.localPreferences.getString(obj.getName().toLowerCase(),""))){
            viewHolder.headlineView.setTextColor(context.getResources().getColor(R.color.background_progress_color));
            viewHolder.tv_size.setTextColor(context.getResources().getColor(R.color.background_progress_color));
        }else{
            viewHolder.headlineView.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.tv_size.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The row whose lowercased name equals the stored localClick value gets a white
        // background, overriding the dark default set just above.
        if(obj.getName().toLowerCase().equals(Util.localPreferences.getString("localClick",""))){
            viewHolder.background.setBackgroundColor(Color.WHITE);
        }

        // Headings apply only once paixu has filled strs; a null entry hides the heading, so only
        // the first row with a given token shows it.
        if(strs.size() != 0){
            if((strs.get(position)) == null){
                viewHolder.type_time.setVisibility(View.GONE);
            }else{
                viewHolder.type_time.setVisibility(View.VISIBLE);
                viewHolder.type_time.setText(strs.get(position));
            }
        }

            // The stored size is parsed as a byte count; any parse or format exception is
            // swallowed and the size text keeps what it held before.
            try {
                String size = Formatter.formatFileSize(context, Long.valueOf(obj.getSize()));
                //换算
                if (!TextUtils.isEmpty(size)) {
                    viewHolder.tv_size.setText(size);
                }
            } catch (Exception e) {
            }

        // Names starting with s_ in any letter case show the competeIv badge.
        if (obj.getName().toLowerCase().startsWith("s_")) {
            viewHolder.competeIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.competeIv.setVisibility(View.GONE);
        }

        if(obj.getIsChoose()){
            viewHolder.showChoose.setChecked(true);
        }else{
            viewHolder.showChoose.setChecked(false);
        }

        // checkMap decides the final state. A position missing from it, as after clearCheckedMap,
        // shows the item's own choice (choose all).
        viewHolder.showChoose.setChecked(checkMap.get(position) != null ? checkMap.get(position) : obj.getIsChoose());
        viewHolder.showChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user presses count; setChecked calls during binding, which also reach the
                // listener left by an earlier bind of this reused view, return here so they can't
                // write checkMap for the wrong position.
                if(!buttonView.isPressed()){
                    return;
                }

                checkMap.put(position, isChecked);

                if(isChecked){
                    mCheckedData.add(listData.get(position));
                }else {
                    // Removal matches by the item's equals. An item chosen by "choose all" is
                    // no longer chosen.
                    mCheckedData.remove(listData.get(position));
                    listData.get(position).setIsChoose(false);
                }
                if(mOnCheckedDataListener != null){
                    mOnCheckedDataListener.checkedData(mCheckedData);
                }
            }
        });

        if(!showCh)
            viewHolder.showChoose.setVisibility(View.GONE);
        else
            viewHolder.showChoose.setVisibility(View.VISIBLE);

        // Glide loads the decoded URL, shows the placeholder if loading fails, and caches both the
        // source and the resized image on disk.
        GlideApp.with(context)
                .load(Uri.decode(obj.getUrl()))
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.imageView);


        return convertView;
    }

    public void setOnCheckedDataListener(OnCheckedDataListener onCheckedDataListener) {
        // Only the first listener is kept; later calls are ignored.
        if(mOnCheckedDataListener == null){
            mOnCheckedDataListener = onCheckedDataListener;
        }
    }


    public class ViewHolder {
        RelativeLayout background;
        TextView headlineView;
        ImageView imageView;
        TextView tv_size;
        ImageView dowPhoto;
        ImageView dowMovie;
        CheckBox showChoose;
        TextView type_time;
        TextView reslution;
        TextView movie_time;
        ImageView competeIv;
    }

    public interface OnCheckedDataListener {
        void checkedData(List<ListItem> list);
    }
}
