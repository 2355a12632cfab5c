/*
 * An overlay that inflates a numbering layout into itself and shows a string in it. The layout is
 * hidden when the string is null or empty. Its layout parameters are applied once at construction,
 * centring it in the parent with a fixed bottom margin. releaseView unbinds the inflated tree and
 * drops the reference to its root.
 */
package com.sec.android.app.mv.player.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.util.ViewUnbindUtil;

public class ShareVideoNumberingView extends RelativeLayout{
    private Context mContext = null;
    private IVideoApp mApp = null;
    private View mNumberingView = null;
    private TextView mNumberText = null;
    private RelativeLayout mNumberLayout = null;
    /**
     * Field initializers run after the RelativeLayout constructor, so getResources already has a
     * context here.
     */
    private int margin_from_bottom = getResources().getInteger(R.integer.subtitle_margin_from_bottom);
    private int height_portrait = getResources().getInteger(R.integer.subtitle_height_port);


    public ShareVideoNumberingView(IVideoApp app) {
        super(app.getAppContext());
        initView(app);
    }

    private void initView(IVideoApp app) {
        mContext = app.getAppContext();
        mApp = app;
        // Clearing first keeps exactly one child, the inflated layout.
        this.removeAllViews();
        View v = makeView();
        this.addView(v);
        setLayout(false);
        this.invalidate();
    }

    private void setLayout(boolean portrait){
        LayoutParams param;

        param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.addRule(CENTER_IN_PARENT);
        // The bottom margin is a fixed 256 pixels, regardless of the argument.
        int height = 256;
        param.setMargins(0, 0, 0, height);

        setLayoutParams(param);
    }

    private View makeView() {
        // Inflated with a null root, so the XML root's layout_ attributes are not applied when it
        // is added with addView.
        mNumberingView  = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sharevideo_numbering_layout, null);
        
        mNumberText = (TextView) mNumberingView.findViewById(R.id.numbering);
        mNumberLayout = (RelativeLayout)mNumberingView.findViewById(R.id.numbering_portrait);
        return mNumberingView;
    }

    public void updateSubTitle(final String str) {
        // The show branch sets both the container and the text view to visible. The hide branch
        // changes only the container, so the text view keeps its previous visibility.
        if (str != null && !str.isEmpty()) {
            mNumberLayout.setVisibility(View.VISIBLE);
            mNumberText.setText(str);
            mNumberText.setVisibility(View.VISIBLE);
        } else {
            mNumberLayout.setVisibility(View.INVISIBLE);
            mNumberLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void releaseView(){
        // mNumberText and mNumberLayout still refer to views inside the released tree.
        ViewUnbindUtil.unbindReferences(mNumberingView);
        mNumberingView = null;
    }

}
