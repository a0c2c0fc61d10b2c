package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;

/**
 * Index 항목 Custom
 *
 */
public class ListIndexView extends LinearLayout {

    /**
     * Full list of 41 selectable entries; their indexes are the positions passed to OnChangeIndex.
     */
    public static String[] INDEX_TEXTS =
            {"\u3131", "\u3134", "\u3137", "\u3139", "\u3141", "\u3142", "\u3145", "\u3147", "\u3148", "\u314a", "\u314b", "\u314c", "\u314d", "\u314e",
                    "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "ETC"};


    /**
     * One TextView per mIndexTitles entry, in the same order, created by viewInit.
     */
    private TextView[] mTvIndexTitles;

    private String[] mIndexTitles = {"\u3131", "\u3134", "\u3137", "\u3139", "\u3141", "\u3142", "\u3145", "\u3147", "\u3148", "\u314a", "\u314b", "\u314c", "\u314d", "\u314e", "A", "\u318d", "F", "\u318d", "K", "\u318d", "P", "\u318d", "U", "\u318d", "Z", "ETC"};

    /**
     * Text last reported to the listener; the empty string means nothing has been reported since
     * the last release.
     */
    private String mSelectedText = "";

    public ListIndexView(Context context) {
        this(context, null);
    }

    public ListIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewInit(context);
    }

    public void viewInit(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Being clickable makes the view accept ACTION_DOWN, so the following move and up events
        // keep arriving here.
        setClickable(true);
        int length = mIndexTitles.length;
        mTvIndexTitles = new TextView[length];
        for (int i = 0; i < length; i++) {
            mTvIndexTitles[i] = new TextView(context);
            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mTvIndexTitles[i].setLayoutParams(txtParams);
            mTvIndexTitles[i].setText(mIndexTitles[i]);
            mTvIndexTitles[i].setTextSize(11);
            mTvIndexTitles[i].setTextColor(context.getResources().getColor(R.color.gray_brand));
            if (i == length - 1) {
                // Extra raw-pixel top padding sets the last label, ETC, apart from the letters.
                mTvIndexTitles[i].setPadding(0, 10, 0, 0);
            }
            addView(mTvIndexTitles[i]);
        }
    }

    private OnChangeIndex mOnChangeIndex;

    public void setmOnChangeIndex(OnChangeIndex onChangeIndex) {
        mOnChangeIndex = onChangeIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int id = MotionEventCompat.getActionMasked(event);
        float yLocation = event.getY();

        switch (id) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Touches outside the view's height are ignored, but the last highlight stays
                // until the finger lifts.
                if (yLocation >= 0 && yLocation < getHeight()) {
                    int textLength = mIndexTitles.length;
                    // Slot height uses integer division: with a 520 px view and 26 labels each
                    // slot is 20 px, so y 305 falls in slot 15.
                    int textPosition = (int) (yLocation / (getHeight() / textLength));

                    // 클릭된 항목에 대한 Detail Count
                    float detailY = yLocation - textPosition * (getHeight() / textLength);
                    // Offset within the slot measured in quarters, 0 to 3: continuing the example,
                    // 305 minus 300 leaves 5, and 5 * 100 / 20 / 25 gives 1.
                    int detail = (int) (detailY * 100.0f / (getHeight() / textLength) / 25.00f);

                    // Integer slot height can leave a strip below the last slot; e.g. 530 px with
                    // 20 px slots lets y 525 reach slot 26, so the index is pulled back to the
                    // last label.
                    if (textPosition >= textLength) {
                        textPosition = textLength - 1;
                    }

                    // Default Text Color & Detail Text Color
                    for (int i = 0; i < textLength; i++) {
                        if (i == textPosition) {
                            mTvIndexTitles[i].setTextColor(Color.WHITE);
                        } else {
                            mTvIndexTitles[i].setTextColor(getContext().getResources().getColor(R.color.gray_brand));
                        }
                    }

                    if (mOnChangeIndex != null) {
                        String selectedText = "";
                        int position = 0;
                        if ("\u318d".equals(mIndexTitles[textPosition])) {
                            for (int i = 0; i < INDEX_TEXTS.length; i++) {
                                if (mIndexTitles[textPosition - 1].equals(INDEX_TEXTS[i])) {
                                    position = i + 1 + detail;
                                    selectedText = INDEX_TEXTS[i + 1 + detail];
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < INDEX_TEXTS.length; i++) {
                                if (mIndexTitles[textPosition].equals(INDEX_TEXTS[i])) {
                                    position = i;
                                    selectedText = INDEX_TEXTS[i];
                                    break;
                                }
                            }
                        }
                        // Repeated moves inside the same entry produce no further callbacks.
                        if (!mSelectedText.equals(selectedText)) {
                            mSelectedText = selectedText;
                            mOnChangeIndex.onChangeTitleIndex(position, selectedText);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                int length = mIndexTitles.length;
                for (int i = 0; i < length; i++) {
                    mTvIndexTitles[i].setTextColor(getContext().getResources().getColor(R.color.gray_brand));
                }
                // Clearing this lets the next touch report even the same entry again.
                mSelectedText = "";
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnChangeIndex {
        void onChangeTitleIndex(int position, String text);
    }
}
