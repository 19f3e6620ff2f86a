/*
 * Custom ConstraintLayout that inflates a search header with a back button, a text field and a
 * clear icon, and reports each text edit to one optional listener. The constructor wires all three
 * views. Back asks the hosting Activity to go back. Each edit shows or hides the clear icon
 * depending on whether the field is empty, then forwards the text. Tapping the clear icon empties
 * the field, which runs the same text watcher again. The listener is held in one field and can be
 * attached after construction, because the watcher reads it at every edit.
 */
package com.symezo.subjectone.ui.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.symezo.subjectone.R;

public class CitySearchTitleBar extends ConstraintLayout {

    private Context context;

    private EditText mEtSearchCity;
    private ImageView mIvSearchCancel;
    /**
     * Read at every edit rather than captured at construction, so a replacement takes effect at
     * the next keystroke; while it is null, edits only update the clear icon.
     */
    private OnSearchChangeListener mSearchChangeListener;

    public CitySearchTitleBar(Context context) {
        this(context, null);
    }

    public CitySearchTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CitySearchTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflation must come before the findViewById calls, because the child views exist under
        // this layout only once they are attached to it.
        LayoutInflater.from(context).inflate(R.layout.layout_city_search_title_bar, this);
        ImageView ivBack = findViewById(R.id.home);
        mEtSearchCity = findViewById(R.id.mEtSearchCity);
        mIvSearchCancel = findViewById(R.id.mIvSearchCancel);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Only an Activity context can go back; with any other context the tap has no
                // effect.
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
        mEtSearchCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String word = s.toString();
                    // Only a zero-length string hides the icon; any character, even a single
                    // space, shows it, and " " is passed on unchanged.
                    if (TextUtils.isEmpty(word)) {
                        mIvSearchCancel.setVisibility(GONE);
                    } else {
                        mIvSearchCancel.setVisibility(VISIBLE);
                    }
                    if (mSearchChangeListener != null) {
                        mSearchChangeListener.onSearchChange(word);
                    }
                } else {
                    mIvSearchCancel.setVisibility(GONE);
                    mSearchChangeListener.onSearchChange("");
                }
            }
        });
        mIvSearchCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setText so that afterTextChanged runs, which hides the
                // icon and reports an empty string to the listener.
                mEtSearchCity.setText("");
            }
        });
    }

    public void setSearchChangeListener(OnSearchChangeListener searchChangeListener) {
        mSearchChangeListener = searchChangeListener;
    }

    /**
     * Callback for the current text after each edit, including the empty string left by a clear.
     */
    public interface OnSearchChangeListener {

        void onSearchChange(String word);
    }
}
