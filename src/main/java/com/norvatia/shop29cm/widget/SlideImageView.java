package com.norvatia.shop29cm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Two stacked TextImageViews carry the whole slide: mImgCenter shows the current item and
 * mImgEffect sits underneath with the neighbour, and dragging only shifts their margins.
 * mCurrentIndex is swapped only when a slide completes.
 */
public class SlideImageView extends RelativeLayout {

	private final int MIN_TOUCH_TO_DRAG_DISTANCE = 20;// 20px이상 움직여야 드래그 모드 발생 
	private final int MIN_CHANGE_INDEX_RATE = 5;
	/**
	 * Overwritten in the constructor from a dimension resource, so the value 10 here is only used
	 * before that point.
	 */
	private int MIN_AUTO_DRAG_DISTANCE = 10;// 자동 슬라이드 시 한 번에 이동하는 픽셀 거리 
	/**
	 * Effect image starts offset by this many pixels and closes to 0 as the slide reaches full
	 * width. A negative value reverses the direction of the offset.
	 */
	private int SIZE_ZOOM_EFFECT = 300; // 줌인 이펙트 픽셀 크기, 음수일 경우 줌아웃 주의
	
	private TextImageView mImgCenter;// 정중앙 현재 이미지 보여주는 화면
	private TextImageView mImgEffect;// 슬라이드시 옆에 나타날 이펙트 이미지
	
	private List<Item> mItems;// 모든 이미지 정보

	private List<OnSlideProgressListener> mListeners; // 이미지 슬라이드 발생시 반응해야할 핸들러 리스트

	private boolean mIsDirectionLeft;// 왼, 오른쪽 방향 판단
	private boolean mIsTextChangeColor;//흰,검 색깔 발생 유무
	private int mCurrentIndex;// 현재 보여지는 페이지 인덱스

	private float mCurrentX;// 터치 시작 XY좌표값

	private int mAutoDragDistance;// 자동 슬라이딩 발생시 나아갈 픽셀 거리
	private float mCurrentY;

	/**
	 * Posts layout work from the auto-drag thread back to the thread that created the view,
	 * because views may only be changed there.
	 */
	private Handler mHandler = new Handler();// 스레드상의 이벤트 처리를 안전하게해주는 핸들러

	private boolean mIsTouchEnable = true;// 터치 가능한지여부 판별
	
	private boolean mIsAutoSlideEnable = true;// 자동슬라이드가능 여부 판별
	private boolean mIsAutoSlide = false;// 자동슬라이드 수행중인지에 대한 여부

	private boolean mIsInfinity = true;// 이미지 처음과 끝을 연결한 무한슬라이드 여부
	private int mScreenWidth;// 디바이스 화면 크기
	private float mXVelocity;// 손가락이 움직이는 속도

	private boolean mIsStartDragMode = false;// 드래그 모드로 진입했는지여부
	
	/**
	 * Used only for the delayed preload, separate from mHandler so stopAutoSlide never removes it.
	 */
	private Handler handler = new Handler();
	
	private  TimerTask timerTask ;
	private  Timer timer ;
	//**************************************************************************************************************
	// Contructor & Initialize
	//**************************************************************************************************************


	/*
	 * 코드에서 생성할 때 생성자
	 */
	public SlideImageView(Context context) {
		this(context, null);
	}


	/*
	 * Xml상에서 정의했을 때 생성자
	 */
	public SlideImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	


	/*
	 * 각종 초기화 xml파일상에서 정의했을 때 생성자
	 */
	public SlideImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// 터치 이벤트 활성화 
		setClickable(true);
		mIsTouchEnable = true;
		
		// 현재 이미지 값 0번으로 초기화
		mCurrentIndex = 0;
		
		// 기본 레이아웃 설정
		mScreenWidth = Util.getScreenWidth(context);
		// The effect view is added first so it is drawn beneath mImgCenter. Swapping these two
		// addView calls would hide the current image during a drag.
		mImgEffect = new TextImageView(context);
		mImgEffect.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mImgEffect.setFollowingTextMove(false);
		mImgEffect.setDontAnimationOnLoadComplete(true);
		LayoutParams params = (LayoutParams) mImgEffect.getImageView().getLayoutParams();
		mImgEffect.getImageView().setLayoutParams(params);
		addView(mImgEffect);
		mImgCenter = new TextImageView(context);
		mImgCenter.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mImgCenter.setBackgroundColor(Color.TRANSPARENT);
		mImgCenter.setFollowingTextMove(false);
		mImgCenter.setDontAnimationOnLoadComplete(true);
		LayoutParams params1 = (LayoutParams) mImgCenter.getImageView().getLayoutParams();
		mImgCenter.getImageView().setLayoutParams(params1);
		addView(mImgCenter);
		
		mListeners = new ArrayList<OnSlideProgressListener>();
		// Needs getResources(), so it can only run after super(); it replaces the field default
		// with a density-scaled step.
		MIN_AUTO_DRAG_DISTANCE = getResources().getDimensionPixelSize(R.dimen.min_auto_drag_distance);
	}

	//**************************************************************************************************************
	// Interface & OutMethod & Listener & Callback
	//**************************************************************************************************************



	// 아이템 터치시 이벤트 있을 때 사용
	private OnSlideItemClickListener mItemClickListener;

	public void setOnItemClickListener(OnSlideItemClickListener item) {
		mItemClickListener = item;
	}

	
	/*
	 * 슬라이드 상태값을 받아서 처리하는 리스너
	 * 
	 */
	public interface OnSlideProgressListener {
		public void slideProgress(boolean isAnim, float percent, Item currentItem, Item effectItem, boolean isDirectionLeft);
	}
	public void addOnSlideProgressListener(OnSlideProgressListener listener) {
		mListeners.add(listener);
	}
	
	/*
	 * 현재 이미지 객체
	 */
	public TextImageView getImgCenter() {
		return mImgCenter;
	}
	/**
	 * 중앙 이미지 타이틀 객체
	 */
	public TextView getCenterTitleTextView() {
		return mImgCenter.getTitleTextView();
	}
	/**
	 * 중앙 이미지 디스크립션 객체
	 */
	public TextView getCenterDescriptionTextView() {
		return mImgCenter.getDescriptionTextView();
	}
	/**
	 * 이펙트 이미지 타이틀 객체
	 */
	public TextView getEffectTitleTextView() {
		return mImgEffect.getTitleTextView();
	}
	/**
	 * 이펙트 이미지 디스크립션 객체
	 */
	public TextView getEffectDescriptionTextView() {
		return mImgEffect.getDescriptionTextView();
	}
	/**
	 * 타이틀 텍스트 하단에 언더라인 유무
	 */
	public void setIsTitleUnderLine(boolean isTitleUnderLine) {
		mImgCenter.setIsTitleUnderLine(isTitleUnderLine);
		mImgEffect.setIsTitleUnderLine(isTitleUnderLine);
	}
	
	/**
	 * 타이틀 텍스트 백그라운드 색깔 변경 유무
	 */
	public void setIsTextChangeColor(boolean isTextChangeColor) {
		mIsTextChangeColor = isTextChangeColor;
	}
	
	/*
	 * 자동 슬라이딩 활성화 유무 설정
	 */
	public void setIsAutoSlideEnable(boolean isEnable) {
		mIsAutoSlideEnable = isEnable;
	}

	/*
	 * 이미지 첫과 끝을 연결하여 무한 슬라이드 활성화 유무 설정
	 */
	public void setIsInfinityEnable(boolean isEnable) {
		mIsInfinity = isEnable;
	}

	
	
	/*
	 * 이미지 리스트 입력
	 */
	public void setItems(List<Item> items) {
		setItems(items, false);
	}
	
	/**
	 * 이미지 리스트 입력 
	 * @param preload - 이미지 리스트 프리로드 유무
	 */
	public void setItems(List<Item> items, boolean preload) {
		// mCurrentIndex is kept across calls and clamped into the new list, so reloading a shorter
		// list keeps the nearest valid page instead of resetting to 0.
		mItems = items;
		if(mCurrentIndex >= mItems.size()) mCurrentIndex = mItems.size()-1;
		if(mCurrentIndex < 0) mCurrentIndex = 0;
		
		// 첫 로딩시 샘플사이즈 지정안함 
		if (mItems != null && mItems.size() > 0) {
			mImgCenter.setText(items.get(mCurrentIndex).text1, items.get(mCurrentIndex).text2);
			mImgCenter.setImage(items.get(mCurrentIndex).imageURL, items.get(mCurrentIndex).imageHeight);
		}
		if(mItems.size() > 0 && items.get(mCurrentIndex).text != null)
		{
		}
		// 색깔 유무 있을땐 유무에 따라 이미지 적용
		if (mIsTextChangeColor && mItems.size() > 0 && "b".equals(mItems.get(0).color)) {
			getCenterTitleTextView().setTextColor(getContext().getResources().getColor(R.color.black_groups));
			getCenterDescriptionTextView().setTextColor(getContext().getResources().getColor(R.color.black_groups));
			mImgCenter.setBackgroundColor(Color.WHITE);
		} else if (mIsTextChangeColor && mItems.size() > 0 && "w".equals(mItems.get(0).color)) {
			getCenterTitleTextView().setTextColor(Color.WHITE);
			getCenterDescriptionTextView().setTextColor(Color.WHITE);
			mImgCenter.setBackgroundColor(getContext().getResources().getColor(R.color.gray_gallery));
		}
		
		
		
		// One item cannot slide anywhere, so any pending auto slide is cancelled.
		if(mItems != null && mItems.size() == 1)
		{
			stopAutoSlide();
		}
		if (preload) {
				// Preloads items 1..n-1 one second later through a throwaway TextImageView,
				// presumably to warm its image loading. Item 0 is skipped because the center view
				// already loads the current one.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						TextImageView mImgPreload = new TextImageView(getContext());
						for(int i=1 ; i < mItems.size() ; i++)
						{
							mImgPreload.setImage(mItems.get(i).imageURL, mItems.get(i).imageHeight);
						}
					}
				}, 1000);
		}
	}
	
	/*
	 * 터치로 화면이동이 가능한가, 아닌가
	 */
	public void setTouchEnable(Boolean b){
		mIsTouchEnable = b;
		if(!b){
			stopAutoSlide();
		}

	}
	
	/**
	 * 이미지 리스트 입력 
	 * @param imgURL - 이미지 URL 리스트
	 * @param colors - 색 지정 시 b or w, 없는 경우 null
	 * @param imgHeight - 이미지 높이 px
	 */
	public void setItems(String[] imgURL, String[] colors, int imgHeight) {
		// colors, when not null, must be at least as long as imgURL, since it is indexed by the
		// same i.
		int size = imgURL.length;
		mItems = new ArrayList<Item>();
		for (int i = 0; i < size; i++) {
			Item item = new Item();
			item.imageURL = imgURL[i];
			item.imageHeight = imgHeight;
			if (colors != null) item.color = colors[i];
			mItems.add(item);
		}
		if (mItems != null && mItems.size() > 0) {
			mImgEffect.setText(mItems.get(0).text1, mItems.get(0).text2);
			mImgCenter.setImage(mItems.get(0).imageURL, mItems.get(0).imageHeight);
		}
		if (mIsTextChangeColor && mItems.size() > 0 && "b".equals(mItems.get(0).color)) {
			getCenterTitleTextView().setTextColor(getContext().getResources().getColor(R.color.black_groups));
			getCenterDescriptionTextView().setTextColor(getContext().getResources().getColor(R.color.black_groups));
			mImgCenter.setBackgroundColor(Color.WHITE);
		} else if (mIsTextChangeColor && mItems.size() > 0 && "w".equals(mItems.get(0).color)) {
			getCenterTitleTextView().setTextColor(Color.WHITE);
			getCenterDescriptionTextView().setTextColor(Color.WHITE);
			mImgCenter.setBackgroundColor(getContext().getResources().getColor(R.color.gray_gallery));
		}
		// With a single image, touch is turned off as well as auto slide; the List overload only
		// stops auto slide.
		if(mItems.size() == 1)
		{
			mIsTouchEnable = false;
			stopAutoSlide();
		}
	}
	
	/**
	 * 이미지 리스트 입력, 색 지정 없음
	 * @param imgURL - 이미지 URL 리스트
	 * @param imgHeight - 이미지 높이 px
	 */
	public void setItems(String[] imgURL, int imgHeight) {
		setItems(imgURL, null, imgHeight);
	}

	/**
	 * 슬라이딩 이펙트 줌인 사이즈
	 * @param size - 애니메이션 되는 픽셀
	 */
	public void setSizeZoomEffect(int size) {
		SIZE_ZOOM_EFFECT = size;
	}

	//**************************************************************************************************************
	// Override
	//**************************************************************************************************************

	/*
	 * 터치 이벤트 제어 
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = MotionEventCompat.getActionMasked(ev);
		int pointerCount = MotionEventCompat.getPointerCount(ev);

		if (mIsTouchEnable) {
			// Multi-touch events are ignored entirely so a pinch never starts a slide.
			if (pointerCount <= 1) {

				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(ev);

				switch (action) {
				case MotionEvent.ACTION_MOVE:

					float drag = mCurrentX - ev.getX();
					// 드래그 모드 지정, 일정이상 움직여야 드래그가 시작됨
					if (!mIsStartDragMode && Math.abs(drag) > MIN_TOUCH_TO_DRAG_DISTANCE) {
						
						mIsStartDragMode = true;

						// 자동슬라이드 중지
						stopAutoSlide();

						// 범위 넘어서는 드래그 방지
						if (!mIsInfinity && ((mCurrentIndex == mItems.size() - 1 && drag > 0) || (mCurrentIndex == 0 && drag <= 0))) {
							mIsStartDragMode = false;
							return true;
						}

						Item item;
						// Positive drag means the finger moved left, so the next item (+1) is
						// shown; otherwise the previous one (-1).
						if (drag > 0) {
							//드레그 좌방향 반응
							mIsDirectionLeft = true;
							item = mItems.get(addItemIndex(+1));
						} else {
							//드레그 우방향 반응
							mIsDirectionLeft = false;
							item = mItems.get(addItemIndex(-1));
						}
						// Effect 이미지 URL할당
						mImgEffect.setSampleSize(4).setDontAnimationOnLoadComplete(true).setIsDownloadImage(true).setText(item.text1, item.text2).setImage(item.imageURL, item.imageHeight);
						// 색깔 유무 있을땐 유무에 따라 이미지 적용
						if (mIsTextChangeColor && "b".equals(item.color)) {
							getEffectTitleTextView().setTextColor(getContext().getResources().getColor(R.color.black_groups));
							getEffectDescriptionTextView().setTextColor(getContext().getResources().getColor(R.color.black_groups));
							mImgEffect.setBackgroundColor(Color.WHITE);
						} else if (mIsTextChangeColor && "w".equals(item.color)) {
							getEffectTitleTextView().setTextColor(Color.WHITE);
							getEffectDescriptionTextView().setTextColor(Color.WHITE);
							mImgEffect.setBackgroundColor(getContext().getResources().getColor(R.color.gray_gallery));
						}

						Item currentItem = mItems.get(mCurrentIndex);
						slideProgress(true, 0, currentItem, item);
					} else if (mIsStartDragMode) {
						// 드래그 시작, 이펙트 보여지게끔 하고 포지션값 직접이동
						if (mImgEffect.getVisibility() == View.GONE) mImgEffect.setVisibility(View.VISIBLE);
						// Only the distance is used here; the direction was fixed when drag mode
						// began and is not re-evaluated mid-gesture.
						setPositionChildView(Math.abs(mCurrentX - ev.getX()));
						
						// 밀리초당 픽셀 단위로 속도 계산
						mVelocityTracker.computeCurrentVelocity(1);
						//X 축 방향의 이동 속도
						mXVelocity = mVelocityTracker.getXVelocity();
					}
					break;

				case MotionEvent.ACTION_DOWN:
					mCurrentX = ev.getX();
					mCurrentY = ev.getY();
					// Reset on every down so that a new gesture must pass the 20px threshold again
					// before dragging.
					mIsStartDragMode = false; // 터치 최초시 false가 되어야하지만 클릭 후 드래그로 행동할 때 false가 한번이라도 되어야 드래그로 인식함
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:

					if (mVelocityTracker != null) {
						// 사용을 종료 할 때는 VelocityTracker 인스턴스를 재활용해야합니다.
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}

					// 터치끝지점이 시작지점과 100픽셀 이하 차이면 클릭이벤트로 간주하고 콜백으로 반환함, 이미지값 변화는 없음
					if (mItemClickListener != null && !mIsStartDragMode && Math.abs(mCurrentX - ev.getX()) < 100 && Math.abs(mCurrentY - ev.getY()) < 10) {
						mItemClickListener.onItemClickListener(mItems.get(mCurrentIndex));
					}

					if (mIsStartDragMode) {
						mIsStartDragMode = false;
						LayoutParams params = (LayoutParams) mImgCenter.getLayoutParams();
						if (Math.abs(params.leftMargin) != 0) {
							//화면 너비의 1/5보다 적게 움직였고 느리면 다시 원상복귀, 그 외에는 넘어감
							if ((Math.abs(params.leftMargin) < (mScreenWidth / 5) && Math.abs(mXVelocity) < 2)) {
								// A negative step makes the auto-drag loop shrink the margin back
								// toward 0. A positive step pushes it on to full width.
								mAutoDragDistance = -1 * MIN_AUTO_DRAG_DISTANCE;
							} else {
								mAutoDragDistance = MIN_AUTO_DRAG_DISTANCE;
							}
							// With auto slide disabled the loop is never started, so the views
							// stay where the finger left them.
							if (mIsAutoSlideEnable) {
								Thread tr = new Thread(runAutoDragRoof);

								tr.start();
							}
						}
					}
					break;
				}
			}
		}
		return true;
	}
	//**************************************************************************************************************
	// method
	//**************************************************************************************************************

	/*
	 * 슬라이드 상태를 콜백반환
	 */
	public void slideProgress(boolean isAnim, float percent, Item currentItem, Item effectItem) {
		if (mListeners != null && mListeners.size() > 0) {
			for (OnSlideProgressListener listener : mListeners) {
				listener.slideProgress(isAnim, percent, currentItem, effectItem, mIsDirectionLeft);
			}
		}
	}

	/*
	 * 이미지 정 가운데 여백설정
	 */
	public void setPositionChildView(float value) {

		if (value > mScreenWidth) {
			value = mScreenWidth;
		} else if (value < 0) {
			value = 0;
		}
		float percent = value / mScreenWidth;

		// 이동 비율에 따라 확대값 설정
		float size = SIZE_ZOOM_EFFECT * (1 - percent);

		slideProgress(true, percent, null, null);

		if (!mIsDirectionLeft) {
			value = value * -1;
			size = size * -1;
		}

		// LayoutParams
		LayoutParams params = (LayoutParams) mImgCenter.getLayoutParams();
		params.setMargins(-((int) value), 0, (int) value, 0);
		mImgCenter.setLayoutParams(params);

		LayoutParams params1 = (LayoutParams) mImgEffect.getLayoutParams();
		params1.setMargins((int) size, 0, -((int) size), 0);
		mImgEffect.setLayoutParams(params1);

		requestLayout();
	}

	/*
	 * 이미지 IndexValue에 더하고 index값 넘어가면 위치 다시 지정
	 */
	public int addItemIndex(int add) {
		// Wraps around the list ends. With 5 items, index -1 becomes 4, and index 5 becomes 5-5 =
		// 0.
		int index = mCurrentIndex + add;
		if (index < 0) {
			index = mItems.size() + index;
		} else if (index >= mItems.size()) {
			index = mItems.size() - index;
		}
		return index;
	}

	
	
	//**************************************************************************************************************
	// Animation & Thread
	//**************************************************************************************************************

	/*
	 * 애니메이션 연속발생  쓰레드
	 */
	private final Runnable runAutoDragRoof = new Runnable() {
		@Override
		public void run() {
			continueNextLoop = true;
			try {
				// Touch is blocked while the animation runs. It is re-enabled only by the
				// completion runnable.
				mIsTouchEnable = false;
				while (continueNextLoop) {
					LayoutParams params = (LayoutParams) mImgCenter.getLayoutParams();
					int currentPosition = Math.abs(params.leftMargin);
					// 아직 끝까지 이동하지 않았으면 핸들러에 한 단계 이동 위임
					if (currentPosition > 0 + MIN_AUTO_DRAG_DISTANCE && currentPosition < mScreenWidth - MIN_AUTO_DRAG_DISTANCE) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								LayoutParams params = (LayoutParams) mImgCenter.getLayoutParams();
								int currentPosition = Math.abs(params.leftMargin);

								// The step is largest near the edges and smaller toward the
								// middle. For example, with width 1000 and step 10, it is 10 at
								// offset 0 and 0 at offset 500.
								setPositionChildView(mAutoDragDistance - mAutoDragDistance * Math.abs(currentPosition - mScreenWidth / 2) / (mScreenWidth / 2) + currentPosition);
							}
						}, 0);

						// 완전히 넘어갔을경우 인터페이스 쓰레드 대기상태일때 핸들러에 실행권한 위임
					} else {
						// Delayed 100ms, during which this thread has already left the loop;
						// continueNextLoop is cleared here only for later runs.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Both views return to zero margins, and the center view takes the
								// new item's content, so the layout looks the same as before the
								// drag began.
								LayoutParams params = (LayoutParams) mImgEffect.getLayoutParams();
								params.setMargins(0, 0, 0, 0);
								mImgEffect.setLayoutParams(params);

								params = (LayoutParams) mImgCenter.getLayoutParams();
								params.setMargins(0, 0, 0, 0);
								mImgCenter.setLayoutParams(params);

								// Only a forward step commits the page change; a snap-back reports
								// percent 0 and keeps the index.
								if (mAutoDragDistance > 0) {
									mCurrentIndex = addItemIndex(mIsDirectionLeft ? 1 : -1);

									Item item = mItems.get(mCurrentIndex);
									mImgCenter.setSampleSize(1).setDontAnimationOnLoadComplete(true).setIsDownloadImage(true).setText(item.text1, item.text2).setImage(item.imageURL, item.imageHeight);
									
									if (mIsTextChangeColor && "b".equals(item.color)) {
										getCenterTitleTextView().setTextColor(getContext().getResources().getColor(R.color.black_groups));
										getCenterDescriptionTextView().setTextColor(getContext().getResources().getColor(R.color.black_groups));
										mImgCenter.setBackgroundColor(Color.WHITE);
									} else if (mIsTextChangeColor && "w".equals(item.color)) {
										getCenterTitleTextView().setTextColor(Color.WHITE);
										getCenterDescriptionTextView().setTextColor(Color.WHITE);
										mImgCenter.setBackgroundColor(getContext().getResources().getColor(R.color.gray_gallery));
									}

									// Reports percent 1 with isAnim false, which is what
									// SlideIndexDotStyleView uses to advance exactly one dot.
									slideProgress(false, 1, null, null);
								} else {
									slideProgress(false, 0, null, null);
								}
								// 자동 슬라이드 수행 상태 해제
								if (mIsAutoSlideEnable) {
									mIsAutoSlide = false;
								}
								mIsTouchEnable = true;
								continueNextLoop = false;
							}
						}, 100);

						break;
					}
					// 0.001초 동안 Thread 쉬기.
					if (mIsAutoSlideEnable)
						Thread.sleep(1);
					else
						break;
				}

			} catch (Exception e) {
			}
		}
	};

	/*
	 * 애니메이션 연속발생 핸들러 제거 가능 조건 식
	 */
	private boolean continueNextLoop;

	//**************************************************************************************************************
	// AutoSlide
	//**************************************************************************************************************
	
	
	/*
	 * 이미지를 좌에서 우로 스르륵 넘기는 애니메이션
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Auto slide always moves forward, behaving like a left drag started from a small
			// offset.
			if (mImgEffect.getVisibility() == View.GONE) mImgEffect.setVisibility(View.VISIBLE);
			mIsDirectionLeft = true;
			Item item = mItems.get(addItemIndex(+1));

			mImgEffect.setSampleSize(4).setDontAnimationOnLoadComplete(true).setIsDownloadImage(true).setText(item.text1, item.text2).setImage(item.imageURL, item.imageHeight);

			// 색깔 유무 있을땐 유무에 따라 이미지 적용
			if (mIsTextChangeColor && "b".equals(item.color)) {
				getEffectTitleTextView().setTextColor(getContext().getResources().getColor(R.color.black_groups));
				getEffectDescriptionTextView().setTextColor(getContext().getResources().getColor(R.color.black_groups));
				mImgEffect.setBackgroundColor(Color.WHITE);
			} else if (mIsTextChangeColor && "w".equals(item.color)) {
				getEffectTitleTextView().setTextColor(Color.WHITE);
				getEffectDescriptionTextView().setTextColor(Color.WHITE);
				mImgEffect.setBackgroundColor(getContext().getResources().getColor(R.color.gray_gallery));
			}

			Item currentItem = mItems.get(mCurrentIndex);
			slideProgress(true, 0, currentItem, item);

			// Starts at 1.5 steps so the offset is already inside the loop's band, which begins
			// above one step. Starting at 0 would end the slide at once.
			setPositionChildView(((int) (MIN_AUTO_DRAG_DISTANCE * 1.5)));

			mIsStartDragMode = false;
			mAutoDragDistance = MIN_AUTO_DRAG_DISTANCE;
			Thread tr = new Thread(runAutoDragRoof);
			tr.start();
		}
	};
	
	
	/*
	 * 자동 슬라이드 종료
	 */
	public void stopAutoSlide() {
		mIsAutoSlide = false;
		// Both the timer and its task are cancelled and dropped, and any posted slide is removed,
		// so a stop takes effect whichever stage is pending.
		if(timer != null)
		{
			timer.cancel();
			timer.purge();
		}
		if(timerTask != null)
		{
			timerTask.cancel();
		}
		timer = null;
		timerTask = null;
		
		mHandler.removeCallbacks(runnable);
	}
	
	
	
	/*
	 * 자동 슬라이드 스타트
	 */
	public void startAutoSlide(int second) {
		// Calls made while an auto slide is pending are ignored. The flag is cleared by
		// stopAutoSlide or on completion, and only if auto slide is enabled.
		if (!mIsAutoSlide) {
			stopAutoSlide();
			mIsAutoSlide = true;
			// 지정 시간 후 한 번 실행하기 위한 타이머
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// The timer thread may not touch views, so the slide is posted to the handler.
					mHandler.post(runnable);
				}
			};
		

			// 타이머 예약
			timer.schedule(timerTask, 1000 * second);
		}

	}
	
	/**
	 * 이미지 클릭 리스너
	 */
	public interface OnSlideItemClickListener {

		/**
		 * 이미지 클릭 caller
		 * @param item
		 */
		public void onItemClickListener(Item item);

		
		/**
		 * 이미지 롱클릭 caller
		 * @param v
		 * @param item
		 */
		public void onItemLongClickListener(View v, Item item);
	}

	//**************************************************************************************************************
	// Child Class
	//**************************************************************************************************************

	// 손가락 움직임 속도를 체크하기 위한 변수
	private VelocityTracker mVelocityTracker = null;


}
