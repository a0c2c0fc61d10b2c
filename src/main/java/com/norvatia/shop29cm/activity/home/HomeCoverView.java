/*
 * Cover header for the home list. update() takes a DataCell, sizes the image, title area and
 * dimming blind to the cell's image height, shows or hides the title, and starts the image load.
 * As the list scrolls, onChangeScroll() fades the title, darkens the blind and shrinks the title
 * area. Both methods share coverHeight, and scroll handling does nothing until update() has set it
 * to a non-zero value.
 */
package com.norvatia.shop29cm.activity.home;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.DataCell;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.widget.TextImageView;

/**
 * HomePageFragment 화면기능 및 이벤트 처리를 위해 사용하는 View. R.layout.renewal_home_cover 사용
 */
public class HomeCoverView extends RelativeLayout {
	private final int headerHeight;

	private final View blindView;
	private final View viewCovers;

	private final TextImageView imageView;
	private final TextView titleView;

	private int coverHeight;
	private DataCell dataCell;

	public HomeCoverView(Context context) {
		this(context, null, 0);
	}

	public HomeCoverView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater.from(getContext()).inflate(R.layout.renewal_home_cover, this);
		imageView = (TextImageView) findViewById(R.id.view_cover_image);
		
		//Cover title view 
		viewCovers = findViewById(R.id.view_covers);//cover title area (cover)
		titleView = (TextView) findViewById(R.id.view_cover_title); 
		
		blindView = (View) findViewById(R.id.view_cover_blind);
		blindView.setAlpha(0f);
		
		titleView.setTypeface(AssetTypeface.getInit().getTypeface(context, "fonts/NanumBarunGothic.ttf"));
		
		// Pixel height of the header bar. The fade completes when the scroll reaches coverHeight
		// minus this value.
		headerHeight = context.getResources().getDimensionPixelSize(R.dimen.home_header_height);
	}

	public void update(@Nullable DataCell dataCell) {
		if(dataCell == null) return;
		this.dataCell = dataCell;

		this.coverHeight = dataCell.imageHeight;

		final ViewGroup.LayoutParams coverLayoutParams = imageView.getLayoutParams();
		final ViewGroup.LayoutParams textImageLayoutParams = this.viewCovers.getLayoutParams();
		final ViewGroup.LayoutParams blindLayoutParams = this.blindView.getLayoutParams();
		// All three views get the same height, so the blind and the title area span the whole
		// image.
		blindLayoutParams.height = coverHeight;
		textImageLayoutParams.height = this.coverHeight;
		coverLayoutParams.height = this.coverHeight;

		if(TextUtils.isEmpty(dataCell.title)){
			this.viewCovers.setVisibility(View.GONE);
		} else {
			titleView.setText(dataCell.title.replaceAll("\r\n", "\n"));//줄바꿈 정규화
			this.viewCovers.setVisibility(View.VISIBLE);
		}
		imageView.setSampleSize(1)
				 .setIsDownloadImage(true)
				 .setImage(dataCell.imagePath, dataCell.imageHeight);

	}
	
	public void onChangeScroll(float scrollY) {
		//coverHeight 가 0 이면 처리하지 않음
		if(coverHeight == 0) return;
		
		//Cover
		final float ratio = (scrollY / (this.coverHeight - headerHeight));//스크롤 위치에 따른 알파
		// Example: with coverHeight 600 and headerHeight 100, scrollY 250 gives a ratio of 0.5, so
		// the blind alpha is 0.6 and the title alpha is 0.5. At scrollY 500 the blind is fully
		// opaque and the title is invisible. The title area also shrinks by 30% of the scroll, to
		// 600 - 75 = 525 at scrollY 250.
		blindView.setAlpha(0.2f + ratio * 0.8f);
		viewCovers.setAlpha(1.0f-ratio);
		
		final LayoutParams textImageLayoutParams = (LayoutParams) this.viewCovers.getLayoutParams();
		textImageLayoutParams.height = this.coverHeight - (int) (scrollY * 0.3f);
		this.viewCovers.setLayoutParams(textImageLayoutParams);
	}
	
}
