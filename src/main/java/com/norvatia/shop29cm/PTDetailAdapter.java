/*
 * Backs a list view whose rows come from one of three data sets chosen by mGroupType: an Item
 * array (PT), a header image followed by store product rows (SHOP), or an optional lucky header
 * followed by plain images (LUCKY). getCount, getItem and getView each switch on that same
 * mGroupType, so the group type and its matching data have to agree before the list asks for rows.
 * getView reuses a recycled row only when its id matches the layout resource it was inflated from,
 * or when its class matches; otherwise it builds a new row. Image loads choose a sample size from
 * the scroll state stored by setState. Taps are forwarded to the OnPtDetailClickListener, tagged
 * with a PTActionType.
 */
package com.norvatia.shop29cm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DataCellView;
import com.norvatia.shop29cm.widget.MergedProductCellView;
import com.norvatia.shop29cm.widget.SlideImageView;
import com.norvatia.shop29cm.widget.SlideIndexView;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PTDetailAdapter extends BaseAdapter {
	/**
	 * Rows for SHOP mode that follow the header. The list is final and is only appended to, by the
	 * constructor and by setDetailDatas, and getProductItems hands out this same live list.
	 */
	private final List<Item> mStoreItems = new ArrayList<Item>();

	/**
	 * Screen width in pixels. Server-given heights and margins are scaled as value * mScreenWidth
	 * / 640; for example, 320 on a 1080-pixel-wide screen gives 540.
	 */
	private int mScreenWidth;
	private LayoutInflater mInflater;

	/**
	 * Chooses the branch taken in getCount, getItem and getView. It is public and is also set by
	 * setGroupType, and neither path refreshes the list.
	 */
	public PTDetailFragment.GroupType mGroupType;

	private String mStoreImageURL; // SHOP모드에서만 사용됨
	private int mStoreImageHeight; // SHOP일때만 사용됨
	/**
	 * Rows for PT mode, indexed directly by list position. A null array makes getCount return 0 in
	 * PT mode.
	 */
	private Item[] mPTItems;

	private boolean mIsLuckyTry; // LUCKY일때만 사용됨
	private int mLuckyTopMargin; // LUCKY일때만 사용됨
	private String mLuckyColor; // LUCKY일때만 사용됨
	private String mLuckyImageURL; // LUCKY일때만 사용됨
	private int mLuckyImageHeight; // LUCKY일때만 사용됨
	/**
	 * Parallel to mLuckyImageHeights: getView reads both arrays with the same index, so the
	 * heights array needs at least as many entries as the URL array.
	 */
	private String[] mLuckyImageURLs; // LUCKY일때만 사용됨
	private int[] mLuckyImageHeights; // LUCKY일때만 사용됨

	private OnPtDetailClickListener mListener;
	private Context mContext;
	/**
	 * Last value passed to setState. Its default of 0 equals AbsListView's SCROLL_STATE_IDLE, so
	 * rows bound before any call load at sample size 1.
	 */
	private int mScrollState;
	private SlideImageView.OnSlideProgressListener mOnSlideProgressListener;
	private SlideImageView.OnSlideItemClickListener mOnSlideItemClickListener;
	/**
	 * Bottom padding applied to the last row. It starts as the pt_detail_bottom_tab_margin
	 * dimension and can be replaced by setBottomHeight.
	 */
	private int mBottomHeight;
	/**
	 * A single gallery row, built the first time a SLIDE row is bound and handed back for every
	 * later SLIDE position. Its items, height and listeners therefore come from the first SLIDE
	 * item bound.
	 */
	private View mGalleryView;

	/**
	 * Keeps ptItems and both lucky arrays by reference but copies the elements of storeItems into
	 * mStoreItems. A null storeItems leaves that list empty.
	 */
	public PTDetailAdapter(Context context, Item[] ptItems, String storeImageURL, int storeHeight, Item[] storeItems, boolean isLuckyTry, int luckyTopMargin, String luckyColor, String luckyImageURL,
			int luckyHeight, String[] luckyImageURLs, int[] luckyImageHeight, PTDetailFragment.GroupType groupType) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mScreenWidth = Util.getScreenWidth(context);
		mGroupType = groupType;

		mPTItems = ptItems;

		mStoreImageURL = storeImageURL;
		mStoreImageHeight = storeHeight;
		if (storeItems != null) {
			Collections.addAll(mStoreItems, storeItems);
		}
		mIsLuckyTry = isLuckyTry;
		mLuckyTopMargin = luckyTopMargin;
		mLuckyColor = luckyColor;
		mLuckyImageURL = luckyImageURL;
		mLuckyImageHeight = luckyHeight;
		mLuckyImageURLs = luckyImageURLs;
		mLuckyImageHeights = luckyImageHeight;
		mBottomHeight = mContext.getResources().getDimensionPixelSize(R.dimen.pt_detail_bottom_tab_margin);
	}

	/**
	 * Appends to the store rows already held rather than replacing them, so passing the same array
	 * twice lists its items twice. A null array only updates mIsLuckyTry before the refresh.
	 */
	public void setDetailDatas(Item[] storeItems, boolean isLuckyTry) {
		if (storeItems != null) {
			Collections.addAll(mStoreItems, storeItems);
		}
		mIsLuckyTry = isLuckyTry;
		notifyDataSetChanged();
	}

	public void setOnPTDtailClicListener(OnPtDetailClickListener listener) {
		mListener = listener;
	}

	public void setOnSlideListener(SlideImageView.OnSlideProgressListener onSlidePorgressListener, SlideImageView.OnSlideItemClickListener onSlideItemClickListener) {
		mOnSlideProgressListener = onSlidePorgressListener;
		mOnSlideItemClickListener = onSlideItemClickListener;
	}

	/**
	 * Only changes the field; the list is not refreshed here, so rows already shown keep their old
	 * kind until the next notifyDataSetChanged.
	 */
	public void setGroupType(PTDetailFragment.GroupType groupType) {
		mGroupType = groupType;
	}

	/**
	 * Returns the adapter's own list, so changes made through it show up in getCount and getView
	 * after the next refresh.
	 */
	public List<Item> getProductItems() {
		return mStoreItems;
	}

	public void setBottomHeight(int height) {
		mBottomHeight = height;
	}

	@Override
	public int getCount() {
		int size;
		switch (mGroupType) {
			case PT:
				size = mPTItems != null ? mPTItems.length : 0;
				break;
			case SHOP:
				// Because the header always counts, an empty store list still yields one row, the
				// header image.
				size = mStoreItems != null ? mStoreItems.size() + 1 : 0; // +1은 상단 image파트
				break;
			// The single lucky header counts only when mLuckyImageURL is non-null; getView then
			// treats position 0 as the header and reads mLuckyImageURLs[position - 1] for later
			// rows, and otherwise starts the lucky images at position 0.
			case LUCKY:
				size = 0;
				if (mLuckyImageURL != null) {
					size++;
				}
				if (mLuckyImageURLs != null) {
					size += mLuckyImageURLs.length;
				}
				break;
			default:
				size = 0;
		}
		return size;
	}

	@Override
	public Item getItem(int i) {
		// In SHOP mode position 0 is the header and gives null, and position i maps to mStoreItems
		// index i - 1. PT returns the array element, and LUCKY or any other type returns null.
		if (mGroupType == PTDetailFragment.GroupType.SHOP) {
			return i > 0 ? mStoreItems.get(i - 1) : null;
		}
		return mGroupType == PTDetailFragment.GroupType.PT && mPTItems != null ? mPTItems[i] : null;
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so it follows the row's place in the list and not the item
		// shown there.
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		switch (mGroupType) {
			case PT: {
				// PT rows pick their view kind from item.type. A type matching none of the
				// branches keeps whatever view was passed in.
				final Item item = mPTItems[position];
				if (item.type == Item.Type.DATA_CELL) {
					final DataCellView clickedView;
					// DataCellView rows are recognised by class, not by the id marker used for the
					// inflated layouts.
					if (view == null || !(view instanceof DataCellView)) {
						clickedView = new DataCellView(mContext);
						view = clickedView;
						view.setClickable(true);
					} else {
						clickedView = (DataCellView) view;
					}

					clickedView.update(item.dataCell, mScrollState);
					// The listener is cleared when the cell has neither a link nor a videoPath, so
					// a recycled view does not keep the previous cell's click handler.
					if (item.dataCell.link == null && TextUtils.isEmpty(item.dataCell.videoPath)) {
						clickedView.setOnClickListener(null);
					} else {
						clickedView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mListener.onItemClick(clickedView, item.dataCell);
							}
						});
					}
				} else if (item.type == Item.Type.BASIC) {
					// Each inflated row gets its layout resource id as its view id, which serves
					// as the marker for reuse. A recycled row inflated from a different layout
					// fails this test and is replaced.
					if (view == null || view.getId() != R.layout.view_item_image) {
						view = mInflater.inflate(R.layout.view_item_image, null);
						view.setId(R.layout.view_item_image);
					}
					TextImageView textImageView = (TextImageView) view.findViewById(R.id.view_text_image);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textImageView.getLayoutParams();
					// Integer scaling truncates: an imageHeight of 100 on a 1080-pixel screen
					// gives 108000 / 640 = 168.
					layoutParams.height = item.imageHeight * mScreenWidth / 640;
					textImageView.setLayoutParams(layoutParams);
				} else if (item.type == Item.Type.CONTROL_MOVIE || item.type == Item.Type.SHOW_MOVIE) {
					if (view == null || view.getId() != R.layout.view_item_controllmovie) {
						view = mInflater.inflate(R.layout.view_item_controllmovie, null);
						view.setId(R.layout.view_item_controllmovie);
					}
					TextImageView textImageView = (TextImageView) view.findViewById(R.id.view_text_image);
					textImageView.setClickable(true);
					textImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mListener != null) {
								mListener.onPTDtailClick(OnPtDetailClickListener.PTActionType.MOVIE, view, item.movieURL);
							}
						}
					});

					// Overwrites the item's own imageURL and imageHeight, so the shared loading
					// block below, and any later bind of this item, use the movie image.
					item.imageURL = item.movieImageURL;
					item.imageHeight = textImageView.getLayoutParams().height;

					// Only an empty string hides the image; a null movieImageURL leaves it
					// visible.
					if ("".equals(item.imageURL)) {
						textImageView.setVisibility(View.GONE);
					} else {
						textImageView.setVisibility(View.VISIBLE);
					}

					// state에 맞는 image로딩 (fling 중에는 큰 sampleSize로 로딩)
					if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						textImageView.setSampleSize(1).setIsDownloadImage(true).setImage(item.imageURL, item.imageHeight);
					} else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						textImageView.setSampleSize(6).setIsDownloadImage(true).setImage(item.imageURL, item.imageHeight);
					}

				} else if (item.type == Item.Type.SLIDE) {
					// A recycled view that already carries the gallery id is kept as is. Otherwise
					// mGalleryView is returned, and it is built here only if it does not exist
					// yet.
					if (view == null || view.getId() != R.layout.view_item_gallery_shop) {
						if (mGalleryView == null) {
							mGalleryView = mInflater.inflate(R.layout.view_item_gallery_shop, null);
							mGalleryView.setId(R.layout.view_item_gallery_shop);
							SlideImageView frgGallery = (SlideImageView) mGalleryView.findViewById(R.id.view_slide_images);
							// The gallery height uses the same ratio: a galleryHeight of 640 gives
							// exactly mScreenWidth.
							frgGallery.getLayoutParams().height = item.galleryHeight * mScreenWidth / 640;
							frgGallery.setSizeZoomEffect(mScreenWidth);
							frgGallery.setIsTitleUnderLine(true);
							frgGallery.setIsTextChangeColor(true);
							frgGallery.setItems(item.items);
							frgGallery.setOnItemClickListener(mOnSlideItemClickListener);
							frgGallery.addOnSlideProgressListener(mOnSlideProgressListener);
							// A second progress listener, added after the caller's own, keeps the
							// slide index bar in step with the colors of the two slides involved.
							frgGallery.addOnSlideProgressListener(new SlideImageView.OnSlideProgressListener() {
								private Item currentItem;
								private Item effectItem;

								@Override
								public void slideProgress(boolean isAnim, float f, Item item1, Item item2, boolean bRight) {
									// Only animating callbacks with a non-null first item replace
									// the remembered pair. Every other callback reuses the last
									// pair with its new fraction f.
									if (isAnim && item1 != null) {
										currentItem = item1;
										effectItem = item2;
									}

									SlideIndexView viewLineProgress = (SlideIndexView) mGalleryView.findViewById(R.id.view_item_gallery_slide_index);
									viewLineProgress.setCurrentPosition(isAnim, bRight, f);
									String sCurrent = "", sEffect = "";
									if (currentItem != null && currentItem.color != null) {
										sCurrent = currentItem.color;
									}
									if (effectItem != null && effectItem.color != null) {
										sEffect = effectItem.color;
									}

									// When both slides share a color, or both have none, the bar's
									// visibility and background stay as they are.
									if (sCurrent.equals(sEffect)) {
										return;
									}

									// With effect color "b" the bar follows 1 - f, and otherwise
									// it follows f; setAlpha shows the bar at 0.5 or more. For
									// example, f = 0.3 under "b" gives 0.7, so the bar shows on
									// the white background, while f = 0.8 gives 0.2, which hides
									// the bar and switches to the black background.
									if ("b".equals(sEffect)) {
										setAlpha(viewLineProgress.getBar(), 1 - f);
										if (1 - f >= 0.5f) {
											viewLineProgress.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
										} else {
											viewLineProgress.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
										}
									} else {
										setAlpha(viewLineProgress.getBar(), f);
										if (f >= 0.5f) {
											viewLineProgress.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
										} else {
											viewLineProgress.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
										}
									}
								}
							});

							SlideIndexView viewLineProgress = (SlideIndexView) mGalleryView.findViewById(R.id.view_item_gallery_slide_index);
							// The starting bar state comes from the first slide's color, so
							// item.items must contain at least one element or get(0) throws.
							viewLineProgress.setMaxIndex(item.items.size());
							if ("b".equals(item.items.get(0).color)) {
								setAlpha(viewLineProgress.getBar(), 0);
								viewLineProgress.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
							} else {
								setAlpha(viewLineProgress.getBar(), 1);
								viewLineProgress.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
							}

							// The center and effect slides get identical text limits, so the text
							// does not change size or wrapping as one slide replaces the other.
							TextView tvDescriptionCenter = frgGallery.getCenterDescriptionTextView();
							TextView tvDescriptionEffect = frgGallery.getEffectDescriptionTextView();
							TextView tvTitleCenter = frgGallery.getCenterTitleTextView();
							TextView tvTitleEffect = frgGallery.getEffectTitleTextView();
							tvDescriptionCenter.setMaxLines(2);
							tvDescriptionEffect.setMaxLines(2);
							tvTitleCenter.setMaxLines(2);
							tvTitleEffect.setMaxLines(2);

							tvDescriptionCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
							tvDescriptionEffect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
							tvTitleCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
							tvTitleEffect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

							int mNormalTextMarginLeftAndRight = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_title_horizontal_margin);
							int mDescBottomPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_desc_bottom_padding);
							int mDescTopMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_desc_top_margin);
							RelativeLayout.LayoutParams layoutParams;
							// Descriptions are pinned to the parent's bottom with side margins and
							// bottom padding. The titles below are then placed above their
							// descriptions by view id, so each description needs an id for that
							// rule to take effect.
							layoutParams = (RelativeLayout.LayoutParams) tvDescriptionCenter.getLayoutParams();
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							layoutParams.setMargins(mNormalTextMarginLeftAndRight, mDescTopMargin, mNormalTextMarginLeftAndRight, 0);
							tvDescriptionCenter.setLayoutParams(layoutParams);
							tvDescriptionCenter.setPadding(0, 0, 0, mDescBottomPadding);

							layoutParams = (RelativeLayout.LayoutParams) tvDescriptionEffect.getLayoutParams();
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							layoutParams.setMargins(mNormalTextMarginLeftAndRight, mDescTopMargin, mNormalTextMarginLeftAndRight, 0);
							tvDescriptionEffect.setLayoutParams(layoutParams);
							tvDescriptionEffect.setPadding(0, 0, 0, mDescBottomPadding);

							layoutParams = (RelativeLayout.LayoutParams) tvTitleCenter.getLayoutParams();
							layoutParams.addRule(RelativeLayout.ABOVE, tvDescriptionCenter.getId());
							layoutParams.setMargins(mNormalTextMarginLeftAndRight, 0, mNormalTextMarginLeftAndRight, 0);
							tvTitleCenter.setLayoutParams(layoutParams);

							layoutParams = (RelativeLayout.LayoutParams) tvTitleEffect.getLayoutParams();
							layoutParams.addRule(RelativeLayout.ABOVE, tvDescriptionEffect.getId());
							layoutParams.setMargins(mNormalTextMarginLeftAndRight, 0, mNormalTextMarginLeftAndRight, 0);
							tvTitleEffect.setLayoutParams(layoutParams);
						}
						view = mGalleryView;
					}
				}

				// Shared tail for every PT row whose view holds view_text_image. BASIC rows get
				// their image loaded here, and movie rows, already loaded above, pass through it
				// again using their layout's height. DataCellView and gallery rows skip it when
				// they have no view with that id.
				TextImageView imgItem = (TextImageView) view.findViewById(R.id.view_text_image);
				if (imgItem != null) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgItem.getLayoutParams();

					// state에 맞는 image로딩 (fling 중에는 큰 sampleSize로 로딩)
					if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Scroll state values other than idle, touch scroll and fling load
						// nothing.
						imgItem.setSampleSize(1).setIsDownloadImage(true).setImage(item.imageURL, layoutParams.height);
					} else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						imgItem.setSampleSize(6).setIsDownloadImage(true).setImage(item.imageURL, layoutParams.height);
					}
				}

				break;
			}
			case SHOP:
				// In SHOP mode position 0 is always the store header image, scaled from
				// mStoreImageHeight like the other images.
				if (position == 0) {
					if (view == null || view.getId() != R.layout.view_item_image) {
						view = mInflater.inflate(R.layout.view_item_image, null);
						view.setId(R.layout.view_item_image);
					}
					TextImageView textImageView = (TextImageView) view.findViewById(R.id.view_text_image);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textImageView.getLayoutParams();
					layoutParams.height = mStoreImageHeight * mScreenWidth / 640;
					textImageView.setLayoutParams(layoutParams);

					// state에 맞는 image로딩 (fling 중에는 큰 sampleSize로 로딩)
					if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						textImageView.setSampleSize(1).setIsDownloadImage(true).setImage(mStoreImageURL, layoutParams.height);
					} else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						textImageView.setSampleSize(6).setIsDownloadImage(true).setImage(mStoreImageURL, layoutParams.height);
					}
				} else {
					// Later positions shift down by one to skip the header.
					final Item item = mStoreItems.get(position - 1);
					if (item.type == Item.Type.MERGED_PRODUCT_CELL) {
						MergedProductCellView clickedView;
						if (view == null || !(view instanceof MergedProductCellView)) {
							clickedView = new MergedProductCellView(mContext);
							view = clickedView;
						} else {
							clickedView = (MergedProductCellView) view;
						}
						final int scrollState = mScrollState;
						// The listener is passed into the merged cell so that its own controls
						// report to mListener.
						clickedView.update(item, scrollState, mListener);
					} else {
						// Typefaces and clickability are set only on a fresh inflate, since a
						// recycled view of this layout already carries them.
						if (view == null || view.getId() != R.layout.view_item_product) {
							view = mInflater.inflate(R.layout.view_item_product, null);
							view.setId(R.layout.view_item_product);

							TextImageView imgItem1 = (TextImageView) view.findViewById(R.id.view_text_image);
							TextView tvDesc = (TextView) view.findViewById(R.id.tv_item_product_name);
							TextView tvPrice = (TextView) view.findViewById(R.id.tv_item_product_price);
							TextView tvSalePrice = (TextView) view.findViewById(R.id.tv_item_product_sale_price);
							imgItem1.setClickable(true);
							imgItem1.setLongClickable(true);

							AssetTypeface assetTypeface = AssetTypeface.getInit();
							Typeface tfTitle = assetTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
							Typeface tfBody = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
							tvDesc.setTypeface(tfTitle);
							tvPrice.setTypeface(tfBody);
							tvSalePrice.setTypeface(tfBody);
						}

						final TextImageView imgItem1 = (TextImageView) view.findViewById(R.id.view_text_image);
						ImageView imgNew = (ImageView) view.findViewById(R.id.img_item_product_new);
						ImageView imgSale = (ImageView) view.findViewById(R.id.img_item_product_sale);
						ImageView imgCoupon = (ImageView) view.findViewById(R.id.img_item_product_coupon);
						ImageView imgSoldOut = (ImageView) view.findViewById(R.id.img_item_product_soldout);
						TextView tvDesc = (TextView) view.findViewById(R.id.tv_item_product_name);
						TextView tvPrice = (TextView) view.findViewById(R.id.tv_item_product_price);
						TextView tvSalePrice = (TextView) view.findViewById(R.id.tv_item_product_sale_price);
						final ImageButton btnHeart = (ImageButton) view.findViewById(R.id.btn_item_product_heart);

						imgNew.setVisibility(item.isNew ? View.VISIBLE : View.GONE);
						imgSale.setVisibility(item.isSale ? View.VISIBLE : View.GONE);
						imgCoupon.setVisibility(item.isCoupon ? View.VISIBLE : View.GONE);
						// The sold-out mark shows whenever buyNow is false.
						imgSoldOut.setVisibility(!item.buyNow ? View.VISIBLE : View.GONE);
						btnHeart.setSelected(item.myHeart);
						tvDesc.setText(item.title);
						tvPrice.setText(item.price);
						tvSalePrice.setText(item.salePrice);
						btnHeart.setSelected(item.myHeart);

						// A non-empty salePrice shows the sale price and grays the regular price.
						// A null or empty salePrice hides it and draws the regular price in black.
						if (item.salePrice != null && !"".equals(item.salePrice)) {
							tvSalePrice.setVisibility(View.VISIBLE);
							tvPrice.setTextColor(mContext.getResources().getColor(R.color.gray_groups));
						} else {
							tvSalePrice.setVisibility(View.GONE);
							tvPrice.setTextColor(mContext.getResources().getColor(R.color.black_groups));
						}

						imgItem1.setClickable(true);
						imgItem1.setLongClickable(true);

						// Listeners are rebound on every bind so that they capture this position's
						// item, not the one a recycled view last showed.
						imgItem1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (mListener != null) {
									mListener.onPTDtailClick(OnPtDetailClickListener.PTActionType.PRODUCT, view, item);
								}
							}
						});

						// A long press on the image reports HEART with btnHeart as the view, the
						// same as tapping the heart. Returning true consumes the long press.
						imgItem1.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {
								if (mListener != null) {
									mListener.onPTDtailClick(OnPtDetailClickListener.PTActionType.HEART, btnHeart, item);
								}
								return true;
							}
						});
						btnHeart.setClickable(true);
						btnHeart.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (mListener != null) {
									mListener.onPTDtailClick(OnPtDetailClickListener.PTActionType.HEART, btnHeart, item);
								}
							}
						});

						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgItem1.getLayoutParams();
						// Makes the image square by copying the width from the layout params into
						// the height.
						layoutParams.height = layoutParams.width;

						// state에 맞는 image로딩 (fling 중에는 큰 sampleSize로 로딩)
						if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							imgItem1.setSampleSize(1).setIsDownloadImage(true).setImage(item.imageURL, layoutParams.height);
						} else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
							imgItem1.setSampleSize(6).setIsDownloadImage(true).setImage(item.imageURL, layoutParams.height);
						}
					}
				}
				break;
			case LUCKY:
				// The header row exists only when mLuckyImageURL is set, matching the count in
				// getCount.
				if (position == 0 && mLuckyImageURL != null) {
					if (view == null || view.getId() != R.layout.view_item_pt_detail_lucky) {
						view = mInflater.inflate(R.layout.view_item_pt_detail_lucky, null);
						view.setId(R.layout.view_item_pt_detail_lucky);
					}
					TextImageView imgItem1 = (TextImageView) view.findViewById(R.id.img_item_pt_deatil_lucky);
					final TextView tvLuckyTry = (TextView) view.findViewById(R.id.tv_item_pt_detail_lucky_try);
					final TextView tvLuckyDone = (TextView) view.findViewById(R.id.tv_item_pt_detail_lucky_done);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgItem1.getLayoutParams();
					layoutParams.height = mLuckyImageHeight * mScreenWidth / 640;

					imgItem1.setLayoutParams(layoutParams);
					layoutParams = (RelativeLayout.LayoutParams) tvLuckyTry.getLayoutParams();
					// The top margin scales like the image height: a margin of 40 on a 720-pixel
					// screen gives 45.
					layoutParams.topMargin = mLuckyTopMargin * mScreenWidth / 640;
					tvLuckyTry.setLayoutParams(layoutParams);

					layoutParams = (RelativeLayout.LayoutParams) tvLuckyDone.getLayoutParams();
					layoutParams.topMargin = mLuckyTopMargin * mScreenWidth / 640;
					tvLuckyDone.setLayoutParams(layoutParams);

					// "w" gives black text on white; any other value, null included, gives white
					// text on black.
					if ("w".equals(mLuckyColor)) {
						tvLuckyTry.setTextColor(mContext.getResources().getColor(R.color.black_groups));
						tvLuckyDone.setTextColor(mContext.getResources().getColor(R.color.black_groups));
						tvLuckyTry.setBackgroundColor(Color.WHITE);
						tvLuckyDone.setBackgroundColor(Color.WHITE);
					} else {
						tvLuckyTry.setTextColor(Color.WHITE);
						tvLuckyDone.setTextColor(Color.WHITE);
						tvLuckyTry.setBackgroundColor(mContext.getResources().getColor(R.color.black_groups));
						tvLuckyDone.setBackgroundColor(mContext.getResources().getColor(R.color.black_groups));
					}

					tvLuckyTry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mListener != null) {
								mListener.onPTDtailClick(OnPtDetailClickListener.PTActionType.LUCKY_DRAW, view, null);
							}
						}
					});

					tvLuckyDone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mListener != null) {
								mListener.onPTDtailClick(OnPtDetailClickListener.PTActionType.LUCKY_DRAW_DONE, view, null);
							}
						}
					});

					AssetTypeface assetTypeface = AssetTypeface.getInit();
					Typeface tfBold = assetTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
					tvLuckyTry.setTypeface(tfBold);
					tvLuckyDone.setTypeface(tfBold);

					// When mIsLuckyTry is true the done label replaces the try label, and
					// otherwise the reverse. setDetailDatas can flip this flag and refresh.
					if (mIsLuckyTry) {
						tvLuckyTry.setVisibility(View.GONE);
						tvLuckyDone.setVisibility(View.VISIBLE);
					} else {
						tvLuckyTry.setVisibility(View.VISIBLE);
						tvLuckyDone.setVisibility(View.GONE);
					}

					// state에 맞는 image로딩 (fling 중에는 큰 sampleSize로 로딩)
					if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						imgItem1.setSampleSize(1).setIsDownloadImage(true).setImage(mLuckyImageURL, layoutParams.height);
					} else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						imgItem1.setSampleSize(6).setIsDownloadImage(true).setImage(mLuckyImageURL, layoutParams.height);
					}
				} else {
					// With the header present, position 3 reads index 2. Without it, position 3
					// reads index 3.
					final int luckyIndex = mLuckyImageURL != null ? position - 1 : position;
					final String imageURL = mLuckyImageURLs[luckyIndex];
					final int imageHeight = mLuckyImageHeights[luckyIndex];
					if (view == null || view.getId() != R.layout.view_item_image) {
						view = mInflater.inflate(R.layout.view_item_image, null);
						view.setId(R.layout.view_item_image);
					}
					TextImageView imgItem1 = (TextImageView) view.findViewById(R.id.view_text_image);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgItem1.getLayoutParams();
					layoutParams.height = mScreenWidth * imageHeight / 640;
					imgItem1.setLayoutParams(layoutParams);

					// state에 맞는 image로딩 (fling 중에는 큰 sampleSize로 로딩)
					if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						imgItem1.setSampleSize(1).setIsDownloadImage(true).setImage(imageURL, layoutParams.height);
					} else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						imgItem1.setSampleSize(6).setIsDownloadImage(true).setImage(imageURL, layoutParams.height);
					}
				}
			// LUCKY falls through into default, which only breaks.
			default:
				break;
		}
		// The first row gets common_header_height as top padding, and the last row gets
		// mBottomHeight at the bottom. A single-row list gets both, and every other row is reset
		// to zero because recycled views may carry old padding.
		if (position == 0) {
			if (position == 0 && position == getCount() - 1) {
				view.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_header_height), 0, mBottomHeight);
			} else {
				view.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_header_height), 0, 0);
			}
		} else if (position == getCount() - 1) {
			view.setPadding(0, 0, 0, mBottomHeight);
		} else {
			view.setPadding(0, 0, 0, 0);
		}
		return view;
	}

	/**
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(AbsListView, int)
	 */
	public int getState() {
		return mScrollState;
	}

	/**
	 * Affects only rows bound after the call; rows already on screen keep the sample size they
	 * loaded with until they are bound again.
	 */
	public void setState(int state) {
		mScrollState = state;
	}

	/**
	 * The item argument depends on the action: MOVIE passes the movieURL string, PRODUCT and HEART
	 * pass the Item (HEART always with btnHeart as the view), and LUCKY_DRAW and LUCKY_DRAW_DONE
	 * pass null.
	 */
	public interface OnPtDetailClickListener extends CommonItemClickListener {
		public enum PTActionType {
			MOVIE, PRODUCT, HEART, LUCKY_DRAW, LUCKY_DRAW_DONE
		}

		public void onPTDtailClick(PTActionType t, View clickedView, Object item);
	}

	/**
	 * Maps an alpha value to visibility instead of transparency: a GONE view becomes VISIBLE at
	 * 0.5 or above, a VISIBLE view becomes GONE below 0.5, and an INVISIBLE view is left
	 * untouched.
	 */
	public void setAlpha(View view, float alpha) {
		if (view.getVisibility() == View.GONE && alpha >= 0.5f) {
			view.setVisibility(View.VISIBLE);
		} else if (view.getVisibility() == View.VISIBLE && alpha < 0.5f) {
			view.setVisibility(View.GONE);
		}
	}
}
