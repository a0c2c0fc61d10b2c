/*
 * Turns an event detail screen into sections of an expandable list: an event header with an
 * optional image gallery, content rows, a comment block with a header and a write footer, product
 * rows and a brand footer. setGroups picks the sections once from the inputs the constructor got,
 * and every view callback maps a group position back to its section through mGroups. getGroupView
 * draws section headers and getChildView draws the rows, picking a layout from the section and,
 * for content rows, from the item's type. Taps go to the OnItemClickListener passed in. The scroll
 * state stored through setState sets how finely images are sampled when rows are bound.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.data.Event;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.Review;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.DataCellView;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.MergedProductCellView;
import com.norvatia.shop29cm.widget.SlideImageView;
import com.norvatia.shop29cm.widget.SlideIndexView;
import com.norvatia.shop29cm.widget.TextImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Group views are section headers or spacers; child views are the rows inside content, comment and
 * product sections.
 */
public class EventDetailAdapter extends BaseExpandableListAdapter {

	/**
	 * Callbacks for taps inside rows. The host decides what a link, heart, review or removal does.
	 */
	public interface OnItemClickListener extends CommonItemClickListener {
		void onItemClickHeart(View v, Item item);
		/**
		 * Called with a null item from the event image, brand and product rows, and with the row's
		 * item from content rows.
		 */
		void onItemClickLink(Link link, Item item);
		/**
		 * Receives true from the write footer and false from the comment header's more button.
		 */
		void onItemClickReview(boolean isMine);
		/**
		 * Receives the row's child position and the comment's idx, so the host can pass the
		 * position back to removeComment.
		 */
		void onItemClickRemoveComment(int position, String idx);
		void onItemClickMovie(String string);
	}

	/**
	 * Section order. Index i is group position i. setGroups appends without clearing, so each call
	 * adds another full set of sections.
	 */
	public final List<ContentsType> mGroups = new ArrayList<EventDetailAdapter.ContentsType>();
	public int mScreenWidth;
	/**
	 * Final and created here, so it is never null. addProduct only appends to it, and it backs the
	 * PRODUCT rows.
	 */
	private final List<Item> mProducts = new ArrayList<Item>();
	private LayoutInflater mInflater;
	private Context mContext;
	private OnItemClickListener mListener;
	/**
	 * Holds an AbsListView.OnScrollListener state. It starts at 0, which is SCROLL_STATE_IDLE, so
	 * full-size images load until setState says otherwise.
	 */
	private int mScrollState;
	/**
	 * Backs the CONTENTS rows. That section only exists when this is non-null.
	 */
	private Item[] mItems;
	private Typeface mMedium;
	/**
	 * Event header view, inflated on the first EVENT_INFO bind and then handed back on every later
	 * one. The PRODUCT spacer reads its measured height.
	 */
	private View mViewEventInfo;
	private SlideImageView.OnSlideProgressListener mOnSlideProgressListener;
	/**
	 * Bottom padding added to the very last row of the list.
	 */
	private int mBottomHeight;
	private Event mEvent;
	private boolean mIsComments;
	private List<Item> mGallerys;
	private int mGalleryHeight;
	/**
	 * Stays null when the constructor gets no comments. In that case resetEventData cannot fill it
	 * and the COMMENT section counts zero rows.
	 */
	private List<Review> mComments;
	private Brand mBrands;

	/**
	 * Stores every input before setGroups runs, because setGroups reads mItems, mIsComments,
	 * mProducts and mBrands to decide which sections exist.
	 */
	public EventDetailAdapter(Context context, Event event, boolean isCommnet, List<Item> galleryItem, int galleryHeight, Item[] items, Item[] products, Review[] comments, Brand brand, SlideImageView.OnSlideProgressListener listener, OnItemClickListener onListener) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mScreenWidth = Util.getScreenWidth(mContext);
		mBottomHeight = mContext.getResources().getDimensionPixelSize(R.dimen.common_bottom_tab_height);
		mEvent = event;
		mIsComments = isCommnet;
		mGallerys = galleryItem;
		mGalleryHeight = galleryHeight;
		mItems = items;
		mBrands = brand;
		addProduct(products);
		// The comment list is created only here. Without comments at construction it stays null
		// for the adapter's lifetime.
		if(comments != null) {
			mComments = new ArrayList<Review>();
			addComments(comments);
		}
		mOnSlideProgressListener = listener;
		// The medium typeface is loaded once and reused by the headers and comment rows.
		AssetTypeface assetTypeface = AssetTypeface.getInit();
		mMedium = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
		mListener = onListener;
		// Must stay last: the sections depend on the fields set above.
		setGroups();
	}

	/**
	 * Appends products rather than replacing them, so 10 existing plus 5 new gives 15 product
	 * rows. Comments are cleared and refilled only when both the array and the list exist. mGroups
	 * is not rebuilt here, so the sections stay as chosen at construction.
	 */
	public void resetEventData(boolean isComment, Item[] products, Review[] comments) {
		if(products != null && mProducts != null) {
			addProduct(products);
		}
		mIsComments = isComment;
		if(comments != null && mComments != null) {
			mComments.clear();
			addComments(comments);
		}
		notifyDataSetChanged();
	}

	public boolean isEventComment() {
		return mIsComments;
	}

	/**
	 * EVENT_INFO always comes first, and getGroupView relies on that for the top padding of group
	 * 0. Example: items present, comments off, no brand gives EVENT_INFO, CONTENTS, PRODUCT.
	 * mProducts is never null, so PRODUCT is always added.
	 */
	public void setGroups() {
		mGroups.add(ContentsType.EVENT_INFO);
		if(mItems != null) {
			mGroups.add(ContentsType.CONTENTS);
		}
		if (mIsComments) {
			mGroups.add(ContentsType.COMMENT);
			mGroups.add(ContentsType.COMMENT_WRITE);
		}
		if(mProducts != null) {
			mGroups.add(ContentsType.PRODUCT);
		}
		if(mBrands != null) {
			mGroups.add(ContentsType.BRAND);
		}
	}

	public List<Item> getProductAll() {
		return mProducts;
	}

	/**
	 * A null array is ignored. Items are appended in array order after any existing products.
	 */
	public void addProduct(Item[] items) {
		if (items != null) {
			Collections.addAll(mProducts, items);
		}
	}

	/**
	 * Needs mComments to exist; each call site first makes sure it is non-null.
	 */
	public void addComments(Review[] comments) {
		if (comments != null) {
			for(Review comment : comments) {
				mComments.add(comment);
			}
		}
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	/**
	 * Positions after the removed one move down by one, so any position captured by an older row
	 * listener is stale once the list redraws.
	 */
	public void removeComment(int position) {
		mComments.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// EVENT_INFO, BRAND and COMMENT_WRITE are header-only sections and report zero rows.
		ContentsType type = mGroups.get(groupPosition);
		int count = 0;
		switch (type) {
		case EVENT_INFO:
			break;
		case COMMENT:
			count = mComments != null ? mComments.size() : 0;
			break;
		case PRODUCT:
			count = mProducts.size();
			break;
		case BRAND:
			break;
		case COMMENT_WRITE:
			break;
		case CONTENTS:
			// mItems is non-null here because setGroups adds CONTENTS only when it exists.
			count = mItems.length;
			break;
		default:
			break;
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ContentsType type = mGroups.get(groupPosition);
		// Logs each section header bind under a fixed tag.
		Log.d("29CM", "getGroupView : " + type.toString());
		switch (type) {
		case EVENT_INFO:
			final TextImageView imgEventInfo;
			final RelativeLayout viewGallery;
			final SlideImageView slideImageView;
			final SlideIndexView slideIndexView;
			final TextView tvInfoDday;
			final LinearLayout llInfoDesc;
			final FollowingTextView tvInfoTitle;
			final TextView tvInfoDate;
			final TextView tvInfoDesc;

			// Each recycled view carries its layout resource id as its view id. A mismatch means
			// the view belongs to another section and must not be reused.
			if (convertView == null || convertView.getId() != R.layout.view_item_event_info) {
				// The event info header is built once and reused
				if (mViewEventInfo == null) {
					mViewEventInfo = (View) mInflater.inflate(R.layout.view_item_event_info, null);
					mViewEventInfo.setId(R.layout.view_item_event_info);
					mViewEventInfo.setClickable(true);
					imgEventInfo = (TextImageView) mViewEventInfo.findViewById(R.id.img_item_event_info);
					tvInfoDday = (TextView) mViewEventInfo.findViewById(R.id.tv_item_event_info_dday);
					llInfoDesc = (LinearLayout) mViewEventInfo.findViewById(R.id.view_item_event_info_desc);
					tvInfoTitle = (FollowingTextView) mViewEventInfo.findViewById(R.id.tv_following);
					tvInfoDate = (TextView) mViewEventInfo.findViewById(R.id.tv_item_event_info_date);
					tvInfoDesc = (TextView) mViewEventInfo.findViewById(R.id.tv_item_event_info_desc);

					// The description block shows only for non-empty text.
					if(mEvent.text != null && !mEvent.text.equals("")) {
						llInfoDesc.setVisibility(View.VISIBLE);
					} else {
						llInfoDesc.setVisibility(View.GONE);
					}

					// The event image shows only when it has a URL. It takes a tap handler only if
					// the event also has a link.
					if(mEvent.imageURL != null && !"".equals(mEvent.imageURL)) {
						imgEventInfo.setVisibility(View.VISIBLE);
						if(mEvent.link != null) {
							imgEventInfo.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(mListener != null) {
										mListener.onItemClickLink(mEvent.link, null);
									}
								}
							});
						}
					} else {
						imgEventInfo.setVisibility(View.GONE);
					}
					// The image height is set from the event before loading, so the row keeps its
					// size while the image downloads.
					LayoutParams params = imgEventInfo.getLayoutParams();
					params.height = mEvent.imageHeight;

					imgEventInfo.setImage(mEvent.imageURL, mEvent.imageHeight);
					viewGallery = (RelativeLayout) mViewEventInfo.findViewById(R.id.view_item_event_info_gallery);
					slideImageView = (SlideImageView) mViewEventInfo.findViewById(R.id.slide_item_event_info);
					slideIndexView = (SlideIndexView) mViewEventInfo.findViewById(R.id.slide_index_item_event_info);
					// The gallery index hides its bar and uses a dark background.
					slideIndexView.getBar().setVisibility(View.GONE);
					slideIndexView.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
					// Two slide listeners are attached: the one passed to the constructor, and one
					// that moves the index view along with the slide progress.
					if (mGallerys != null && mGallerys.size() > 0) {
						slideImageView.getLayoutParams().height = mGalleryHeight;
						slideImageView.setItems(mGallerys);
						slideImageView.setSizeZoomEffect(Util.getScreenWidth(mContext));
						slideImageView.addOnSlideProgressListener(mOnSlideProgressListener);
						slideImageView.addOnSlideProgressListener(new SlideImageView.OnSlideProgressListener() {
							@Override
							public void slideProgress(boolean isAnim, float progress, Item prev, Item next,
										boolean isLeftDirection) {
								slideIndexView.setCurrentPosition(isAnim, isLeftDirection, progress);
							}
						});
						// The index gets one position per gallery item.
						slideIndexView.setMaxIndex(mGallerys.size());
					} else {
						viewGallery.setVisibility(View.GONE);
					}
					tvInfoDday.setTypeface(mMedium);
					tvInfoDate.setTypeface(mMedium);
					tvInfoTitle.setText(mEvent.title);
					tvInfoDate.setText(mEvent.date);
					tvInfoDesc.setText(Util.replaceLineTag(mEvent.text));
					// The countdown badge shows only for 0 to 5 days left. Example: dday 3 gives
					// "D-3", 0 gives "D-day", 6 or -1 hide the badge.
					if ((mEvent.dday >= 0) && (mEvent.dday <= 5)) {
						if (mEvent.dday == 0) {
							tvInfoDday.setText("D-day");
						} else {
							tvInfoDday.setText("D-" + mEvent.dday);
						}
						tvInfoDday.setBackgroundColor(mContext.getResources().getColor(R.color.product_discount_price));
						tvInfoDday.setVisibility(View.VISIBLE);
					} else {
						tvInfoDday.setBackgroundColor(mContext.getResources().getColor(R.color.gray_title));
						tvInfoDday.setVisibility(View.GONE);
					}
				}
				// A convertView that already carries this layout id skips this block and is
				// returned as it was passed in.
				convertView = mViewEventInfo;
			}
			break;
		case CONTENTS:
			// CONTENTS has no visible header: a fresh empty view fills the group slot on every
			// bind.
			convertView = new View(mContext);
			convertView.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			break;
		case COMMENT:
			// The comment header is inflated only when no matching recycled view exists. Its more
			// button opens reviews with false.
			if (convertView == null || convertView.getId() != R.layout.view_item_event_comment_header) {
				convertView = (View) mInflater.inflate(R.layout.view_item_event_comment_header, null);
				convertView.setId(R.layout.view_item_event_comment_header);
				final TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_event_comment_title);
				final TextView tvMore = (TextView) convertView.findViewById(R.id.tv_item_event_comment_more);
				tvTitle.setTypeface(mMedium);
				tvMore.setTypeface(mMedium);
				tvMore.setClickable(true);
				tvMore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onItemClickReview(false);
						}
					}
				});
			}
			break;
		case COMMENT_WRITE:
			// The write footer sends true to onItemClickReview.
			if (convertView == null || convertView.getId() != R.layout.view_item_event_comment_bottom) {
				convertView = (View) mInflater.inflate(R.layout.view_item_event_comment_bottom, null);
				convertView.setId(R.layout.view_item_event_comment_bottom);
				final TextView tvWrite = (TextView) convertView.findViewById(R.id.tv_item_event_comment_bottom_write);
				tvWrite.setTypeface(mMedium);
				tvWrite.setClickable(true);
				tvWrite.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onItemClickReview(true);
						}
					}
				});
			}
			break;
		case PRODUCT:
			// The spacer's height depends on whether the event header has been measured yet. A
			// measured height of 0 uses common_header_height; otherwise
			// event_product_header_hegiht is used.
			convertView = new View(mContext);
			if(mViewEventInfo.getMeasuredHeight() == 0) {
				convertView.setLayoutParams(
						new ListView.LayoutParams(
								LayoutParams.MATCH_PARENT,
								mContext.getResources().getDimensionPixelSize(R.dimen.common_header_height)));
			} else {
				convertView.setLayoutParams(
						new ListView.LayoutParams(
								LayoutParams.MATCH_PARENT,
								mContext.getResources().getDimensionPixelSize(R.dimen.event_product_header_hegiht)));
			}
			break;
		case BRAND :
			// The brand names and tap handler are set only when the view is inflated. A tap builds
			// a "brand" link carrying the brand's idx.
			if (convertView == null || convertView.getId() != R.layout.view_item_event_brand) {
				convertView = (View) mInflater.inflate(R.layout.view_item_event_brand, null);
				convertView.setId(R.layout.view_item_event_brand);
				final RelativeLayout viewBrandLink = (RelativeLayout) convertView.findViewById(R.id.view_item_event_brand_link);
				final TextView tvBrandNameEn = (TextView) convertView.findViewById(R.id.tv_item_event_brand_name_en);
				final TextView tvBrandNameKr = (TextView) convertView.findViewById(R.id.tv_item_event_brand_name_kr);
				final AssetTypeface assetTypeface = AssetTypeface.getInit();
				final Typeface bold = assetTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
				final Typeface medium = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
		
				tvBrandNameEn.setTypeface(bold);
				tvBrandNameKr.setTypeface(medium);
		
				tvBrandNameEn.setText(mBrands.brandEn);
				tvBrandNameKr.setText(mBrands.brandKr);
		
				viewBrandLink.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mListener != null) {
							Link link = new Link();
							link.menu = "brand";
							link.value1 = mBrands.idx;
							mListener.onItemClickLink(link, null);
						}
					}
				});
			}
			break;
		default:
			break;
		}
		// Group 0 is always EVENT_INFO. The padding matches the common header height so the top of
		// the event header is not hidden under the header bar.
		if(groupPosition == 0) {
			convertView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_header_height), 0, 0);
		}
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Looks up the section first. Inside CONTENTS, the item's own type then picks the layout.
		ContentsType type = mGroups.get(groupPosition);
		switch (type) {
		case CONTENTS:
			TextImageView imgDescription;
			TextView tvDescriptionTitle;
			TextView tvDescriptionText;
			final Item item = mItems[childPosition];
			final Item.Type itemType = item.type;
			// The branches below fill only the views they own. Whatever is still null skips the
			// shared image and text steps afterwards, and DATA_CELL leaves all three null.
			imgDescription = null;
			tvDescriptionTitle = null;
			tvDescriptionText = null;

			// Both branches bind the same views and tap handler. Only a fresh inflation also
			// clears the root view's margins.
			switch (item.type) {
			case BASIC:
				if (convertView == null || convertView.getId() != R.layout.view_product_description_image) {
					convertView = (View) mInflater.inflate(R.layout.view_product_description_image, null);
					convertView.setId(R.layout.view_product_description_image);
					final RelativeLayout viewDescriptionRoot = (RelativeLayout) convertView.findViewById(R.id.view_product_description_root);
					imgDescription = (TextImageView) convertView.findViewById(R.id.img_product_description_image);
					imgDescription.setClickable(true);
					LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) viewDescriptionRoot.getLayoutParams();
					margin.setMargins(0, 0, 0, 0);
					final ImageButton btnDescriptionPlay;
					btnDescriptionPlay = (ImageButton) convertView.findViewById(R.id.img_product_description_play);
					tvDescriptionTitle = (TextView) convertView.findViewById(R.id.tv_product_description_image_title);
					tvDescriptionText = (TextView) convertView.findViewById(R.id.tv_product_description_image_text);
					// Basic rows never show the play button, which belongs to the same layout.
					btnDescriptionPlay.setVisibility(View.GONE);
					LayoutParams params = imgDescription.getLayoutParams();
					params.height = item.imageHeight;
					imgDescription.setClickable(true);
					imgDescription.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mListener != null) {
								mListener.onItemClickLink(item.link, item);
							}
						}
					});
				} else {
					imgDescription = (TextImageView) convertView.findViewById(R.id.img_product_description_image);
					final ImageButton btnDescriptionPlay;
					btnDescriptionPlay = (ImageButton) convertView.findViewById(R.id.img_product_description_play);
					tvDescriptionTitle = (TextView) convertView.findViewById(R.id.tv_product_description_image_title);
					tvDescriptionText = (TextView) convertView.findViewById(R.id.tv_product_description_image_text);
					btnDescriptionPlay.setVisibility(View.GONE);
					LayoutParams params = imgDescription.getLayoutParams();
					params.height = item.imageHeight;
					imgDescription.setClickable(true);
					imgDescription.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mListener != null) {
								mListener.onItemClickLink(item.link, item);
							}
						}
					});
				}
				break;

			// Both movie types share one layout. A tap sends the item's movieURL.
			case SHOW_MOVIE:
			case CONTROL_MOVIE:
				if (convertView == null || convertView.getId() != R.layout.view_item_controllmovie) {
					convertView = (View) mInflater.inflate(R.layout.view_item_controllmovie, null);
					convertView.setId(R.layout.view_item_controllmovie);
					TextImageView imgMovie = (TextImageView) convertView.findViewById(R.id.view_text_image);
					imgMovie.setClickable(true);
				}
				imgDescription = (TextImageView) convertView.findViewById(R.id.view_text_image);
				imgDescription.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onItemClickMovie(item.movieURL);
					}
				});
				// The item's imageHeight is overwritten with the view's layout height, so the
				// shared loader below requests the view's own size.
				item.imageHeight = imgDescription.getLayoutParams().height;
				// Movie items leave imageURL empty: their thumbnail is movieImageURL.
				item.imageURL = item.movieImageURL;
				break;

			// Gift rows look up their views on every bind. The title is replaced with a fixed
			// string resource, so every gift row shows the same title.
			case GIFT:
				if (convertView == null
						|| convertView.getId() != R.layout.view_product_description_gift) {
					convertView = (View) mInflater.inflate(R.layout.view_product_description_gift, null);
					convertView.setId(R.layout.view_product_description_gift);
					final TextImageView imgGift = (TextImageView) convertView.findViewById(R.id.img_product_description_gift);
					final TextView tvGiftTitle = (TextView) convertView.findViewById(R.id.tv_product_description_gift_title);
					final TextView tvGiftText = (TextView) convertView.findViewById(R.id.tv_product_description_gift_text);
					imgGift.setClickable(true);
				}
				imgDescription = (TextImageView) convertView.findViewById(R.id.img_product_description_gift);
				tvDescriptionTitle = (TextView) convertView.findViewById(R.id.tv_product_description_gift_title);
				tvDescriptionText = (TextView) convertView.findViewById(R.id.tv_product_description_gift_text);
				item.title = mContext.getResources().getString(R.string.tv_event_gift_title);
				LayoutParams params = imgDescription.getLayoutParams();
				params.height = item.imageHeight;
				break;

			// DataCellView is built in code without a layout id, so reuse is checked by class.
			// update receives the scroll state so the cell can choose its own image loading.
			case DATA_CELL:
				DataCellView viewCell;
				if (convertView == null || !(convertView instanceof DataCellView)) {
					viewCell = new DataCellView(mContext);
					convertView = viewCell;
					convertView.setClickable(true);
				} else {
					viewCell = (DataCellView) convertView;
				}
				
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mListener != null) {
							mListener.onItemClickLink(item.link, item);
						}
					}
				});
				
				viewCell.update(item.dataCell, mScrollState);
				break;
				
			default:
				// Any other Item.Type in mItems throws, so content items must be one of the kinds
				// handled above.
				throw new IllegalStateException("Unsupported type=" + itemType);
			}
			// Load a smaller sample while flinging
			if (imgDescription != null ) {
				// Idle and touch scrolling load at sample size 1 and flinging at 6. Any other
				// scroll state leaves the image as it was.
				if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE || mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					imgDescription.setSampleSize(1);
					imgDescription.setIsDownloadImage(true);
					imgDescription.setImage(item.imageURL, item.imageHeight);
				} else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
					imgDescription.setSampleSize(6);
					imgDescription.setIsDownloadImage(true);
					imgDescription.setImage(item.imageURL, item.imageHeight);
				}
			}

			// Title and text apply only to non-movie rows that bound a title view. The title is
			// underlined by wrapping it in HTML u tags.
			if ((tvDescriptionTitle != null) && itemType != Item.Type.CONTROL_MOVIE && itemType != Item.Type.SHOW_MOVIE) {
				if(!"".equals(item.title) && null != item.title) {
					tvDescriptionTitle.setVisibility(View.VISIBLE);
					tvDescriptionTitle.setText(Html.fromHtml("<u>" + item.title + "</u>"));
				} else {
					tvDescriptionTitle.setVisibility(View.GONE);
				}
				// Line tags in the text are converted by Util.replaceLineTag before display. Empty
				// or null text hides the view.
				if(!"".equals(item.text)  && null != item.text) {
					tvDescriptionText.setVisibility(View.VISIBLE);
					tvDescriptionText.setText(Util.replaceLineTag(item.text));
				} else {
					tvDescriptionText.setVisibility(View.GONE);
				}
			}
			break;

		case COMMENT:
			final Review comment = mComments.get(childPosition);
			TextView tvDate, tvId, tvText;
			ImageButton imgRemove;
			// The typefaces are applied only on inflation. A reused comment view keeps the ones it
			// already has.
			if (convertView == null || convertView.getId() != R.layout.view_item_comment) {
				convertView = (View) mInflater.inflate(R.layout.view_item_comment, null);
				convertView.setId(R.layout.view_item_comment);
				tvDate = (TextView) convertView.findViewById(R.id.tv_item_comment_date);
				tvId = (TextView) convertView.findViewById(R.id.tv_item_comment_id);
				tvText = (TextView) convertView.findViewById(R.id.tv_item_comment_text);

				tvDate.setTypeface(mMedium);
				tvId.setTypeface(mMedium);
			}
			// Views are looked up again so both new and recycled rows are filled the same way.
			tvDate = (TextView) convertView.findViewById(R.id.tv_item_comment_date);
			tvId = (TextView) convertView.findViewById(R.id.tv_item_comment_id);
			tvText = (TextView) convertView.findViewById(R.id.tv_item_comment_text);
			imgRemove = (ImageButton) convertView.findViewById(R.id.btn_item_comment_remove);
			tvDate.setText(comment.date);
			tvId.setText(comment.userId);
			tvText.setText(Util.replaceLineTag(comment.text));
			// The listener captures this bind's position and the comment's idx, and it is replaced
			// on every bind.
			imgRemove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClickRemoveComment(childPosition, comment.idx);
					}
				}
			});

			// Only the user's own comments show the remove button.
			if (comment.isMine) {
				imgRemove.setVisibility(View.VISIBLE);
			} else {
				imgRemove.setVisibility(View.GONE);
			}
			break;

		case PRODUCT:
			final Item item2 = mProducts.get(childPosition);
			// Merged cells are built in code and reused by class. They take the listener to handle
			// their own taps.
			if(item2.type == Item.Type.MERGED_PRODUCT_CELL)
			{
				MergedProductCellView viewCell;
				if (convertView == null || !(convertView instanceof MergedProductCellView)) {
					viewCell = new MergedProductCellView(mContext);
					convertView = viewCell;
				} else {
					viewCell = (MergedProductCellView) convertView;
				}
				viewCell.update(item2, mScrollState, mListener);
			}
			else
			{
				final ImageView imgProductNew;
				final ImageView imgProductSale;
				final ImageView imgProductCoupon;
				final ImageView imgProductSoldOut;
				final ImageButton btnProductHeart;
				final TextView tvProductName;
				final TextView tvProductPrice;
				final TextView tvProductSalePrice;
				TextImageView imageView;
				// Product rows reuse a view only if it carries the product layout id.
				if (convertView == null || convertView.getId() != R.layout.view_item_product) {
					convertView = (View) mInflater.inflate(R.layout.view_item_product, null);
					convertView.setId(R.layout.view_item_product);
					imageView = (TextImageView) convertView.findViewById(R.id.view_text_image);
					imageView.setClickable(true);
					imageView.setLongClickable(true);
				}
				imgProductNew = (ImageView) convertView.findViewById(R.id.img_item_product_new);
				imgProductSale = (ImageView) convertView.findViewById(R.id.img_item_product_sale);
				imgProductCoupon = (ImageView) convertView.findViewById(R.id.img_item_product_coupon);
				imgProductSoldOut = (ImageView) convertView.findViewById(R.id.img_item_product_soldout);
				btnProductHeart = (ImageButton) convertView.findViewById(R.id.btn_item_product_heart);
				btnProductHeart.setSelected(item2.myHeart);
				btnProductHeart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onItemClickHeart(btnProductHeart, item2);
						}
					}
				});
				tvProductName = (TextView) convertView.findViewById(R.id.tv_item_product_name);
				tvProductPrice = (TextView) convertView.findViewById(R.id.tv_item_product_price);
				// Strike-through is added on every bind and removed below when there is no sale
				// price, so a recycled view never keeps it by mistake.
				tvProductPrice.setPaintFlags(tvProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tvProductSalePrice = (TextView) convertView.findViewById(R.id.tv_item_product_sale_price);
				imageView = (TextImageView) convertView.findViewById(R.id.view_text_image);
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) imageView.getLayoutParams();
				params.height = item2.imageHeight;
				// The height ends up equal to the layout width, and that value is also what the
				// image loader receives below.
				params.height = params.width;
				imageView.setClickable(true);
				imageView.setLongClickable(true);
				// A tap opens the product through a "product" link carrying the item's idx.
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							Link url = new Link();
							url.menu = "product";
							url.value1 = item2.idx;
							mListener.onItemClickLink(url, null);
						}
					}
				});
				// A long press toggles the heart like the heart button. Returning true consumes
				// the press.
				imageView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (mListener != null) {
							mListener.onItemClickHeart(btnProductHeart, item2);
						}
						return true;
					}
				});
				imgProductNew.setVisibility(item2.isNew ? View.VISIBLE : View.GONE);
				imgProductSale.setVisibility(item2.isSale ? View.VISIBLE : View.GONE);
				imgProductCoupon.setVisibility(item2.isCoupon ? View.VISIBLE : View.GONE);
				// The sold-out badge shows whenever buyNow is false.
				imgProductSoldOut.setVisibility(item2.buyNow ? View.GONE : View.VISIBLE);
				btnProductHeart.setSelected(item2.myHeart);
				tvProductName.setText(item2.title);
				tvProductPrice.setText(item2.price);
				tvProductSalePrice.setText(item2.salePrice);
				// With a sale price, the original price is shown gray and struck through next to
				// the sale price. Without one, it is shown black and plain.
				if ((item2.salePrice != null) && !"".equals(item2.salePrice)) {
					tvProductSalePrice.setVisibility(View.VISIBLE);
					tvProductPrice.setTextColor(mContext.getResources().getColor(R.color.gray_groups));
				} else {
					tvProductSalePrice.setVisibility(View.GONE);
					tvProductPrice.setTextColor(mContext.getResources().getColor(R.color.black_groups));
					tvProductPrice.setPaintFlags(tvProductPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				}
				// Typefaces are fetched again on every product bind.
				final AssetTypeface assetTypeface = AssetTypeface.getInit();
				final Typeface typeBold = assetTypeface.getTypeface(mContext, "fonts/Campton_Bold.otf");
				final Typeface typeMedium = assetTypeface.getTypeface(mContext, "fonts/Campton_Medium.otf");
				tvProductName.setTypeface(typeBold);
				tvProductPrice.setTypeface(typeMedium);
				tvProductSalePrice.setTypeface(typeMedium);
				// Product images use sample size 3 while flinging and 1 otherwise. Other states
				// load nothing.
				if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE 
						|| mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					imageView.setSampleSize(1).setIsDownloadImage(true).setImage(item2.imageURL, params.height);
				} else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
					imageView.setSampleSize(3).setIsDownloadImage(true).setImage(item2.imageURL, params.height);
				}
			}
			break;
		default:
			break;
		}
		// Only the last child of the last group gets bottom padding. Example: sections EVENT_INFO,
		// CONTENTS, PRODUCT with 4 products give group 2, child 3. When the last group has no
		// rows, as BRAND never does, no row is padded.
		if (groupPosition == (getGroupCount() - 1) && childPosition == (getChildrenCount(groupPosition) - 1)) {
			convertView.setPadding(0, 0, 0, mBottomHeight);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Declared in the same order that setGroups adds the sections.
	 */
	public static enum ContentsType {
		EVENT_INFO, CONTENTS, COMMENT, COMMENT_WRITE, PRODUCT, BRAND;
	};

	/**
	 * Only stores the state. Rows already on screen keep their images until they are bound again.
	 */
	public void setState(int index) {
		mScrollState = index;
	}

	/**
	 * Returns the last state given to setState, or 0 if setState was never called.
	 */
	public int getState() {
		return mScrollState;
	}
}
