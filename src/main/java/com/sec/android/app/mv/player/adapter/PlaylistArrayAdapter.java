/*
 * Binds PlaylistItem entries to playlist rows: getView inflates one of two row layouts, then fills
 * title, checkbox, now-playing mark, resume progress, time text, a last-row footer and the
 * thumbnail, in that order. Output depends on the playlist type and attribute and on Feature
 * flags: type 1 hides checkboxes and can show the playing mark, while types 0, 2 and 3 show
 * checkboxes. Selection is looked up by position in the PlaylistView's selected list. Thumbnails
 * come from ImageCache, which returns null until its background load completes.
 */
package com.sec.android.app.mv.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.PlaylistUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.db.SharedPreference;
import com.sec.android.app.mv.player.db.VideoDB;
import com.sec.android.app.mv.player.playlist.PlaylistView;
import com.sec.android.app.mv.player.type.PlaylistItem;
import com.sec.android.app.mv.player.type.PlaylistSelectedItem;

import java.util.ArrayList;

public class PlaylistArrayAdapter extends ArrayAdapter<PlaylistItem> {
    private String TAG = PlaylistView.class.getSimpleName();
    private Context mContext;
    SharedPreference   mPrefMgr;
    VideoDB            mVideoDB;
    
    /**
     * Type 1 rows have no checkbox and may show the playing mark; types 0, 2 and 3 show a
     * checkbox.
     */
    private int        mPlaylistType;
    /**
     * Stays 0 unless it is passed in or set through setListType. A value of 1 combined with
     * F_SUPPORT_L_SCREEN_CONCEPT selects playerlist_row and the extra padding.
     */
    private int        mPlaylistAttr;
    /**
     * Taken from the PlaylistView at construction and scanned on every bind through isSelected.
     */
    private ArrayList<PlaylistSelectedItem> mSelectedList;
    /**
     * The progress bar runs from 0 to 1000, so each step is a tenth of a percent of the duration.
     */
    private static final long PROGRESS_RESOLUTION = 1000;
    
    
    public PlaylistArrayAdapter(Context context, int textViewResourceId, ArrayList<PlaylistItem> _objects, PlaylistView pl) {
        super(context, textViewResourceId, _objects);

        mContext = context;
        mPlaylistType = pl.getPlaylistType();
        mSelectedList = pl.getSelectedList();        
        mPrefMgr  = SharedPreference.getInstance(mContext);
        mVideoDB = VideoDB.createInstance(mContext);
    }

    public PlaylistArrayAdapter(Context context, int textViewResourceId, ArrayList<PlaylistItem> _objects, int attr, PlaylistView pl) {
        this(context, textViewResourceId, _objects, pl);
        mPlaylistAttr = attr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {       
        View view = convertView;
        // A recycled row keeps the layout it was first inflated with, even if setListType later
        // changes mPlaylistAttr.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) {
                view = vi.inflate(R.layout.playerlist_row, null);
            } else {
                view = vi.inflate(R.layout.videolist_main_row_list, null);
            }
        }
        
        
        // A position past the end yields a null row instead of an exception from getItem.
        if(position >= getCount()){
            view = null;
        } else {
            PlaylistItem mItem = getItem(position);
            showTitle(view, mItem);
            showCheckbox(view, position);
            showRecentlyPlayMark(view, position);
            showProgress(view, mItem);
            showDuration(view, mItem);
            showFooter(view, position);
            showThumbnail(view, mItem);
            view.setTag(mItem);
        }
        
        
        return view;
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    
    /**
     * Takes effect on each row's next getView; recycled rows do not get their layout choice
     * revisited.
     */
    public void setListType(int type, int attr) {
        mPlaylistType = type;
        mPlaylistAttr = attr;
    }
    
    
    /**
     * Hours are not wrapped at 24. For example, 3725000 ms is 3725 s and formats as 01:02:05, and
     * 90000000 ms formats as 25:00:00.
     */
    private String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
    
    /**
     * Needs both the title and checkbox views. Right padding reserves the checkbox's width, plus
     * twice its margin in the L-screen branch, so the title does not run under the checkbox. When
     * no branch applies, the padding from the layout or the recycled row is left unchanged.
     */
    void showTitle(View view, PlaylistItem pi) {
        TextView text = null;
        CheckBox checkbox = null;
        text = (TextView) view.findViewById(R.id.first_row_text);
        checkbox = (CheckBox)view.findViewById(R.id.listcheckbox);
        if (text != null && checkbox != null) {
            if(Feature.MODEL_UPGRADE){
                if (mPlaylistType == 1) {
                    text.setPadding(0, 0, 0, 0);
                }
                else if (mPlaylistType == 0||mPlaylistType==2||mPlaylistType==3) {
                    ViewGroup.LayoutParams params = checkbox.getLayoutParams();
                    text.setPadding(0, 0, (int)params.width, 0);
                }                
            } else{
                if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) {
                    if (mPlaylistType == 2 || mPlaylistType==3) {
                        ViewGroup.LayoutParams params = checkbox.getLayoutParams();
                        int pad = (int)mContext.getResources().getDimension(R.dimen.videoplayer_list_checkbox_margin_right)*2;
                        int rightPad = (int)params.width + pad;
                        text.setPadding(0, 0, rightPad, 0);
                    } else {
                        text.setPadding(0, 0, 0, 0);
                    }
                }
            }
            text.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            text.setText(pi.getTitle());
        }        
    }
    
    
    /**
     * Linear scan comparing each entry's getPos with the row position; a null list counts as
     * nothing selected.
     */
    private boolean isSelected(int position) {        
        if (mSelectedList != null) {            
            for (int i = 0; i < mSelectedList.size(); i++) {                
                if (mSelectedList.get(i).getPos() == position)
                    return true;
            }
            return false;           
        } else {
            return false;
        }
    }
    
    
    private void showCheckbox(View view, int position) {
        CheckBox checkbox;
        
        checkbox = (CheckBox)view.findViewById(R.id.listcheckbox);
        
        if(checkbox != null) {
            // Types outside 0 to 3 leave the checkbox's visibility and checked state as they were.
            if (mPlaylistType == 1) {
                checkbox.setVisibility(View.GONE);
            }
            else if (mPlaylistType == 0||mPlaylistType==2||mPlaylistType==3) {
                // Both states are set explicitly because a recycled row still carries the previous
                // item's check.
                if (isSelected(position)) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
                checkbox.setVisibility(View.VISIBLE);
            }
        }
    }
    
    void showProgress(View view, PlaylistItem mItem) {
        ProgressBar progressbar = null;
        progressbar = (ProgressBar)view.findViewById(R.id.progressview);
        if(progressbar != null) {
            int progress = 0;
            int pos = mItem.getResumePos();
            int totalTime = (int) mItem.getDuration();
            // For example, resume position 30000 of 120000 ms gives 1000*30000/120000 = 250, a
            // quarter of the bar. PROGRESS_RESOLUTION is a long, so the multiplication happens in
            // long arithmetic. A zero duration leaves progress at 0.
            if (totalTime != 0) {
                progress = (int) (PROGRESS_RESOLUTION*pos / totalTime);
            }
            progressbar.setMax((int)PROGRESS_RESOLUTION);
            progressbar.setProgress(progress);
            // The bar is hidden when progress is 0, which includes a resume point below one
            // thousandth of the duration.
            if(progress != 0) {
                progressbar.setVisibility(View.VISIBLE);
            } else {
                progressbar.setVisibility(View.GONE);
            }
        }
    }
    
    void showDuration(View view, PlaylistItem mItem) {
        TextView duration = null;
        CheckBox checkbox = null;
        duration = (TextView) view.findViewById(R.id.second_row_text);
        checkbox = (CheckBox)view.findViewById(R.id.listcheckbox);
        
        // Pads like showTitle but only in the L-screen attr 1 case; MODEL_UPGRADE is not checked
        // here.
        if (duration != null && checkbox != null) {
            if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
                if (mPlaylistAttr == 1) {
                    if (mPlaylistType == 2 || mPlaylistType==3) {
                        ViewGroup.LayoutParams params = checkbox.getLayoutParams();
                        int pad = (int)mContext.getResources().getDimension(R.dimen.videoplayer_list_checkbox_margin_right)*2;
                        int rightPad = (int)params.width + pad;
                        duration.setPadding(0, 0, rightPad, 0);
                    } else {
                        duration.setPadding(0, 0, 0, 0);
                    }
                }
            }
            
            String stringDuration = stringForTime(mItem.getDuration());
            String stringResumePos = stringForTime(mItem.getResumePos());
        	// Shows the resume point against the total, for example "00:01:30 / 00:45:00".
        	duration.setText(stringResumePos + " / " + stringDuration);
        }
    }
    
    void showThumbnail(View view, PlaylistItem pi) {
        ImageView thumb = null;

        thumb = (ImageView)view.findViewById(R.id.thumbnail);
        if(thumb!=null)
        { 
            LogS.d(TAG, "showThumbnail() E");
            Bitmap bm = ImageCache.getBitmap(pi.getPath());            
            
            if (bm != null) {
                if (thumb != null) {
                    thumb.setImageBitmap(bm);
                    thumb.setVisibility(View.VISIBLE);
                }
            } else {                
                thumb.setVisibility(View.VISIBLE);
                thumb.setImageBitmap(null);
            }            
        }        
    }
    
    
    private void showRecentlyPlayMark(View view, int position) {
        ImageView playMark = null;
        playMark = (ImageView)view.findViewById(R.id.lastPlayedItem);        
        if (playMark != null) {
            // The mark appears only on the row at the current playing index, and only for type 1
            // lists.
            if (position == PlaylistUtils.getInstance().getCurPlayingIndex() && mPlaylistType == 1)
                playMark.setVisibility(View.VISIBLE);
            else
                playMark.setVisibility(View.GONE);
        }
    }
    
    private void showFooter(View view, int position) {
        // The footer position is compared with PlaylistUtils' size rather than this adapter's
        // getCount.
        showFooter(view, position, PlaylistUtils.getInstance().size());
    }

    /**
     * Requires list_end and bottom_line to exist, and list_end_text as well on the last row. The
     * last row shows the singular string when count is 1, otherwise the count-formatted string.
     * Every other row hides both footer views.
     */
    void showFooter(View view, int position, int count) {
        // Region to Show Count of Video
        RelativeLayout layoutCount = (RelativeLayout)view.findViewById(R.id.list_end);
        LinearLayout bottomLine = (LinearLayout)view.findViewById(R.id.bottom_line);
        
        if (position == count - 1) {           
            TextView textCount = (TextView)view.findViewById(R.id.list_end_text);
            if(count == 1) {
                textCount.setText(mContext.getString(R.string.count_single_video));
           } else {
               textCount.setText(mContext.getString(R.string.count_video, count));
           }
            layoutCount.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            layoutCount.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
        // Under MODEL_UPGRADE or L-screen attr 1, the count block is always hidden and the bottom
        // line shows on every row, overriding the choice made above.
        if(Feature.MODEL_UPGRADE || (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1)) {
            layoutCount.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);
        }
    }
}
