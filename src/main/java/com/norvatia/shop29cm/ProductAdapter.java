/*
 * Binds one product's detail screen into an expandable list. Each group position maps to a
 * ContentsType taken from one of two ordered lists on the product, and the isDescriptionFolded
 * flag picks which list. getGroupView builds the row for that type, and only the DESCRIPTION,
 * RELATED and BANNER types report children, which getChildView draws. Recycled rows are reused
 * only when their view id equals the layout resource they were inflated from. The gallery and
 * stylebook rows are built once and kept in fields. Clicks leave through the listeners given to
 * the constructor, and the scroll state stored by setState decides how child images are loaded.
 */
package com.norvatia.shop29cm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.activity.product.DataCellProductView;
import com.norvatia.shop29cm.data.Brand;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.Product;
import com.norvatia.shop29cm.data.Product.ContentsType;
import com.norvatia.shop29cm.data.ProductItem;
import com.norvatia.shop29cm.data.ProductStylebook;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.DisplayUtils;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.AutoBreakLineViewGroup;
import com.norvatia.shop29cm.widget.FollowingTextView;
import com.norvatia.shop29cm.widget.HomeListItemView;
import com.norvatia.shop29cm.widget.SlideImageView;
import com.norvatia.shop29cm.widget.SlideIndexDotStyleView;
import com.norvatia.shop29cm.widget.SlideIndexView;
import com.norvatia.shop29cm.widget.StyleBookSlideView;
import com.norvatia.shop29cm.widget.TextImageView;
import com.norvatia.shop29cm.widget.TripleMergedProductCellView;

import java.util.List;

/**
 * Groups hold the product's sections in order; children exist only under the description,
 * related-items and banner sections. Every getter reads mProduct directly, so any change to its
 * lists must be followed by notifyDataSetChanged before the list asks for rows again.
 */
public class ProductAdapter extends BaseExpandableListAdapter  {
	public Context mContext;
	/**
	 * Source of every row. getGroupCount returns 0 while this is null, but the other getters
	 * dereference it without a check, so it must be set before the list holds any groups.
	 */
	public Product mProduct;

	// single object
	private View mGalleryView;
	/**
	 * Cached stylebook row. Once set, later binds of the STYLE_BOOK group hand back this same
	 * instance instead of inflating and wiring a new one.
	 */
	public View mStyleBook;
	public View mProductGallery;
	public int mRelatedProductCount = 2;
	
	public int mBrandProductCount = 2;
	public int mBrandProductTotalCount;
	
	/**
	 * Loaded once in the constructor: bold and medium Latin faces plus their Korean counterparts,
	 * which the binders apply to individual text views.
	 */
	public Typeface bold;
	public Typeface boldKR;
	public Typeface medium;
	public Typeface mediumKR;
	
	// Scroll 시에 불필요한 작업을 막기 위하여 변수 선언
	private int mScrollState;
	
	/**
	 * Chooses between the product's folded and enabled contents-type lists in getGroup and
	 * getGroupCount. Changing it alters both the number of groups and the type at each position,
	 * so notifyDataSetChanged must follow.
	 */
	private boolean isDescriptionFolded = false;
	private int mBottomHeight;
	/**
	 * Cached once from Util.getScreenWidth, and used to scale server image heights that are given
	 * against a width of 640.
	 */
	public int mScreenWidth;
	
	// LayoutInflater 멤버 변수 선언. 
	public LayoutInflater mInflater;
	/**
	 * Listeners supplied by the constructor. Only the PRODUCT and gallery rows, the stylebook
	 * slider and the related cells hand them on; the adapter itself never calls the progress
	 * listeners.
	 */
	private SlideImageView.OnSlideProgressListener mOnSlideProgressListener;
	private StyleBookSlideView.OnStylebookProgressListener mOnStylebookProgressListener;
	
	// 클릭리스너
	private OnItemClickListener mOnItemClickListener;
	private SlideImageView.OnSlideItemClickListener mOnSlideItemClickListener;
	/**
	 * Shared by every EXPAND_INFO row. A tap clears the fold flag and rebinds, so getGroup
	 * switches to the enabled contents-type list and the groups that list adds appear.
	 */
	private View.OnClickListener onOpenDescriptionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			isDescriptionFolded = false;
			notifyDataSetChanged();
		}
	};
	/**
	 * 생성자 메소드.
	 * 
	 * @param context
	 *            액테비티에서 전달된 컨텍스트 객채.
	 * @param product
	 * @param onSlideProgressListener
	 * @param onItemClickListener
	 * @param onSlideItemClickListener
	 */
	public ProductAdapter(Context context, 
			Product product,
			SlideImageView.OnSlideProgressListener onSlideProgressListener, 
			StyleBookSlideView.OnStylebookProgressListener onStylebookProgressListener,
			OnItemClickListener onItemClickListener, 
			SlideImageView.OnSlideItemClickListener onSlideItemClickListener) {

		mContext = context;
		mProduct = product;
		// The inflater is taken from the given context, so rows take that context's theme and
		// resources.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read once, so a later change in screen width is not seen by this adapter.
		mScreenWidth = Util.getScreenWidth(mContext);
		
		// The font files are loaded from assets through the AssetTypeface helper. The paths must
		// match files in the app's assets folder.
		bold = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Bold.otf");
		boldKR = AssetTypeface.getInit().getTypeface(mContext, "fonts/NanumBarunGothicBold.ttf");
		medium = AssetTypeface.getInit().getTypeface(mContext, "fonts/Campton_Medium.otf");
		mediumKR = AssetTypeface.getInit().getTypeface(mContext, "fonts/NanumBarunGothic.ttf");
		
		mOnSlideProgressListener = onSlideProgressListener;
		mOnStylebookProgressListener = onStylebookProgressListener;
		mOnItemClickListener = onItemClickListener;
		mOnSlideItemClickListener = onSlideItemClickListener;
	}

	/**
	 * 새로운 아이템에 대한 바인딩 처리를 합니다.
	 * 
	 * @param convertView
	 *            해당 아이템에 대한 뷰. 재사용 가능시 오브젝트 전달됨.
	 * @param parent
	 *            해당 아이템에 대한 부모 클래스
	 * @param groupPosition
	 *            해당 아이템의 위치.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Each case below checks convertView's id against its own layout resource. A recycled view
		// built for another type is discarded and replaced.
		ContentsType type = getGroup(groupPosition);
		
		DebugLog.data(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> type  " + type);
		switch (type) {
		case GALLERY:
		case SLIDE: {
			// A recycled view with the gallery id can only be mGalleryView itself, so it is
			// returned unchanged with no rebinding.
			if (convertView != null && convertView.getId() == R.layout.view_item_gallery_shop) {
				break;
			}
			// The gallery is inflated and wired only once. Later binds reuse mGalleryView as it
			// stands, so later changes to galleryItems or galleryHeight do not reach it.
			if (mGalleryView == null) {
				mGalleryView = mInflater.inflate(R.layout.view_item_gallery_shop, null);
				// The layout resource id doubles as the view id. This is the marker every "getId()
				// != R.layout..." check uses to decide whether a recycled view can be reused.
				mGalleryView.setId(R.layout.view_item_gallery_shop);
				
				SlideImageView view_slide_images = (SlideImageView) mGalleryView.findViewById(R.id.view_slide_images);
				// Scales the server height, given against a 640-wide design, to the real screen
				// width. Multiplying before dividing keeps integer precision: galleryHeight 800 on
				// a 1080-pixel screen gives 800 * 1080 / 640 = 1350.
				view_slide_images.getLayoutParams().height = mProduct.galleryHeight * mScreenWidth / 640;
				view_slide_images.setSizeZoomEffect(mScreenWidth);
				view_slide_images.setIsTitleUnderLine(true);
				view_slide_images.setIsTextChangeColor(true);
				
				view_slide_images.setItems(mProduct.galleryItems);
				view_slide_images.setOnItemClickListener(mOnSlideItemClickListener);
				// 슬라이딩 1개 이상
				// BG color
				if (mProduct.galleryItems.size() > 1) {
					
					// The external progress listener is registered only when there is more than
					// one gallery item, so with a single item it gets no callbacks from this
					// gallery.
					view_slide_images.addOnSlideProgressListener(mOnSlideProgressListener);
					// Keeps the last current/effect pair seen during an animation. It uses their
					// color values to fade the index bar and to swap the index background while
					// the user slides between items of different colors.
					view_slide_images.addOnSlideProgressListener(new SlideImageView.OnSlideProgressListener() {
						private Item currentItem;
						private Item effectItem;
						
						@Override
						public void slideProgress(boolean isAnim, float percent, Item current, Item effect, boolean isLeftDirection) {
							// The pair is only replaced while animating with a non-null current
							// item. Calls with isAnim false reuse the pair stored by the previous
							// animated call.
							if (isAnim && current != null) {
								currentItem = current;
								effectItem = effect;
							} 
							
							// The index view is looked up through the cached gallery view on every
							// callback rather than captured, so this listener relies on
							// mGalleryView staying set.
							SlideIndexView viewSlideIndex = (SlideIndexView)mGalleryView.findViewById(R.id.view_item_gallery_slide_index);
							viewSlideIndex.setCurrentPosition(isAnim, isLeftDirection, percent);
							
							// A null color, or no stored item at all, counts as the empty string,
							// so two colorless items compare equal and leave the index untouched.
							String currentColor = "";
							String effectColor = "";
							if (currentItem != null && currentItem.color != null) {
								currentColor = currentItem.color;
							}
							if (effectItem != null && effectItem.color != null) {
								effectColor = effectItem.color;
							}
							
							// The bar and background change only when the two items' colors
							// differ. Sliding between same-colored items changes only the index
							// position.
							if (!currentColor.equals(effectColor)) {
								// When moving toward an item colored "b", the visibility input
								// runs from 1 down to 0 as percent rises. At percent 0.3 the input
								// is 0.7, so the bar stays visible and the background is
								// bg_slider_wh. At percent 0.6 the input is 0.4, so the bar hides
								// and the background becomes bg_slider_bk.
								if ("b".equals(effectColor)) {
									setAlpha(viewSlideIndex.getBar(), 1f - percent);
									
									if ( (1f - percent) >= 0.5f) {
										viewSlideIndex.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
									} else {
										viewSlideIndex.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
									}
								} else {
									// Moving toward any other color uses percent directly: at 0.3
									// the bar is hidden and the background is bg_slider_bk; at 0.5
									// or above the bar shows and the background is bg_slider_wh.
									setAlpha(viewSlideIndex.getBar(), percent);
									
									if ( percent >= 0.5f) {
										viewSlideIndex.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
									} else {
										viewSlideIndex.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
									}
								}
							}
						}
					});
					
					// Sets the starting state of the index from the first item's color, before any
					// slide callback arrives. galleryItems.get(0) is safe here because this branch
					// needs more than one item.
					SlideIndexView viewSlideIndex = (SlideIndexView)mGalleryView.findViewById(R.id.view_item_gallery_slide_index);
					viewSlideIndex.setMaxIndex(mProduct.galleryItems.size());
					if ("b".equals(mProduct.galleryItems.get(0).color)) {
						setAlpha(viewSlideIndex.getBar(), 0);
						viewSlideIndex.getBg().setBackgroundResource(R.drawable.bg_slider_bk);
					} else {
						setAlpha(viewSlideIndex.getBar(), 1);
						viewSlideIndex.getBg().setBackgroundResource(R.drawable.bg_slider_wh);
					}
					
				} else {
					// With one item, or none, the index is hidden and swiping is turned off.
					SlideIndexView viewSlideIndex = (SlideIndexView) mGalleryView.findViewById(R.id.view_item_gallery_slide_index);
					viewSlideIndex.setVisibility(View.GONE);
					view_slide_images.setTouchEnable(false);
				}
				
				TextView tvCenterDescription = view_slide_images.getCenterDescriptionTextView();
				TextView tvEffectDescription = view_slide_images.getEffectDescriptionTextView();
				TextView tvCenterTitle = view_slide_images.getCenterTitleTextView();
				TextView tvEffectTitle = view_slide_images.getEffectTitleTextView();
				// The same limits are applied to the center and effect copies of each text. These
				// are presumably the two texts drawn during a slide transition, so both must match
				// or the text would change size mid-slide.
				tvCenterDescription.setMaxLines(2);
				tvEffectDescription.setMaxLines(2);
				tvCenterTitle.setMaxLines(2);
				tvEffectTitle.setMaxLines(2);
				tvCenterDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
				tvEffectDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
				tvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f);
				tvEffectTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f);
				
				// Margins and padding come from dimension resources, converted to whole pixels.
				int margin_horizontal = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_title_horizontal_margin);
				int padding_bottom = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_desc_bottom_padding);
				int margin_top = mContext.getResources().getDimensionPixelOffset(R.dimen.shop_desc_top_margin);
				
				// Description Margin
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) tvCenterDescription.getLayoutParams();
				// Each description is pinned to the bottom of the slide. Its bottom space comes
				// from padding rather than margin, so the top margin separates it from the title
				// above.
				params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params1.setMargins(margin_horizontal, margin_top, margin_horizontal, 0);
				tvCenterDescription.setLayoutParams(params1);
				tvCenterDescription.setPadding(0, 0, 0, padding_bottom);
				
				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tvEffectDescription.getLayoutParams();
				params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params2.setMargins(margin_horizontal, margin_top, margin_horizontal, 0);
				tvEffectDescription.setLayoutParams(params2);
				tvEffectDescription.setPadding(0, 0, 0, padding_bottom);
				
				
				// Title Margin
				RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) tvCenterTitle.getLayoutParams();
				// Each title is stacked directly above its description through the description's
				// view id, forming a bottom-anchored block.
				params3.addRule(RelativeLayout.ABOVE, tvCenterDescription.getId());
				params3.setMargins(margin_horizontal, 0, margin_horizontal, 0);
				tvCenterTitle.setLayoutParams(params3);
				
				RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) tvEffectTitle.getLayoutParams();
				params4.addRule(RelativeLayout.ABOVE, tvEffectDescription.getId());
				params4.setMargins(margin_horizontal, 0, margin_horizontal, 0);
				tvEffectTitle.setLayoutParams(params4);
			}
			
			// Whether the view was just built or already existed, the gallery group always returns
			// the single cached view.
			convertView = mGalleryView;
			break;
		}
		case DESCRIPTION: {
			// Reuses the row only when it was inflated from this layout. The text below is
			// refreshed on every bind, so reused rows still show the current descBasic.
			if (convertView == null || convertView.getId() != R.layout.view_product_desc_basic) {
				recycleAllImages(convertView);
				convertView = mInflater.inflate(R.layout.view_product_desc_basic, null);
				convertView.setId(R.layout.view_product_desc_basic);
			}
			 TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_product_description);
			 tvDescription.setTypeface(mediumKR);
				// Null or empty descBasic hides the text view entirely, and VISIBLE is set back
				// otherwise, because the view may be reused.
				if (TextUtils.isEmpty(mProduct.descBasic)) {
					tvDescription.setVisibility(View.GONE);
				} else {
					tvDescription.setVisibility(View.VISIBLE);
					tvDescription.setText(Util.replaceLineTag(mProduct.descBasic));
				}
				break;
		}
		case EXPAND_INFO: {
			if (convertView == null || convertView.getId() != R.layout.view_product_fold_description) {
				recycleAllImages(convertView);
				
				convertView = mInflater.inflate(R.layout.view_product_fold_description, null);
				convertView.setId(R.layout.view_product_fold_description);

				TextView btn_view_detail = (TextView) convertView.findViewById(R.id.btn_view_detail);
				btn_view_detail.setTypeface(boldKR);
				// The whole row, not just the button text, carries the unfold listener.
				convertView.setOnClickListener(onOpenDescriptionListener);
			}
			break;
		}
		case SPECIAL_ORDER: {
			DebugLog.data(">>>>>>> SPECIAL_ORDER  ");
			if (convertView == null || convertView.getId() != R.layout.view_product_special_order) {
				recycleAllImages(convertView);
				
				convertView = mInflater.inflate(R.layout.view_product_special_order, null);
				convertView.setId(R.layout.view_product_special_order);

				TextView tv_product_specialorder_day = (TextView) convertView.findViewById(R.id.tv_product_specialorder_day);
				tv_product_specialorder_day.setTypeface(medium);
				// The badge is red when five or fewer days remain, otherwise gray. For example, 3
				// gives "D-3" on red_title, 0 gives "D-day", and 12 gives "D-12" on gray_title.
				if (mProduct.specialOrderDday <= 5) {
					tv_product_specialorder_day.setBackgroundColor(mContext.getResources().getColor(R.color.red_title));
				} else {
					tv_product_specialorder_day.setBackgroundColor(mContext.getResources().getColor(R.color.gray_title));
				}
				
				if (mProduct.specialOrderDday == 0) {
					tv_product_specialorder_day.setText("D-day");	
				} else {
					tv_product_specialorder_day.setText("D-" + mProduct.specialOrderDday);
				}
				
				TextView tv_product_specialorder_title = (TextView) convertView.findViewById(R.id.tv_product_specialorder_title);
				tv_product_specialorder_title.setTypeface(bold);
				
				TextView tv_product_specialorder_date = (TextView) convertView.findViewById(R.id.tv_product_specialorder_date);
				tv_product_specialorder_date.setTypeface(bold);
				tv_product_specialorder_date.setText(mProduct.specialOrderDate);
			}
			
			// The badge, title and date are bound only when the row is first inflated, but the
			// image and its height are set again on every bind, scaled from the 640-wide design
			// width like the gallery.
			TextImageView img_product_specialorder = (TextImageView) convertView.findViewById(R.id.img_product_specialorder);
			img_product_specialorder.getLayoutParams().height = mProduct.specialOrderImageHeight * mScreenWidth / 640;
			img_product_specialorder.setImage(mProduct.specialOrderImageURL, mProduct.specialOrderImageHeight);
			break;
		}
		case PRODUCT: {
			DebugLog.data(">>>>>>> PRODUCT  ");
			// Everything inside this block, including labels, prices, infos, brand, pre-order,
			// notices and size chart, is bound once at inflation. A reused row keeps those values,
			// and only the image slider and coupon button state below are refreshed.
			if (convertView == null || convertView.getId() != R.layout.view_product_item) {
				recycleAllImages(convertView);

				convertView = mInflater.inflate(R.layout.view_product_item, null);
				convertView.setId(R.layout.view_product_item);

				ImageView img_product_item_label_new = (ImageView) convertView.findViewById(R.id.img_product_item_label_new);
				ImageView img_product_item_label_sale = (ImageView) convertView.findViewById(R.id.img_product_item_label_sale);
				ImageView img_product_item_label_coupon = (ImageView) convertView.findViewById(R.id.img_product_item_label_coupon);
				ImageView img_product_item_label_soldout = (ImageView) convertView.findViewById(R.id.img_product_item_label_soldout);
				ImageButton btn_product_item_coupon = (ImageButton) convertView.findViewById(R.id.btn_product_item_coupon);

				// Each label's visibility follows one flag on productItem. The coupon flag
				// controls both the coupon label and the coupon button.
				img_product_item_label_new.setVisibility(mProduct.productItem.isNew() ? View.VISIBLE : View.GONE);
				img_product_item_label_sale.setVisibility(mProduct.productItem.isSale() ? View.VISIBLE : View.GONE);
				img_product_item_label_coupon.setVisibility(mProduct.productItem.isCoupon() ? View.VISIBLE : View.GONE);
				img_product_item_label_soldout.setVisibility(mProduct.productItem.isSoldout() ? View.VISIBLE : View.GONE);
				btn_product_item_coupon.setVisibility(mProduct.productItem.isCoupon() ? View.VISIBLE : View.GONE);
				// The tag carries the group's ContentsType, so onCouponClick can tell this button
				// from the ITEM_COUPON image, which is tagged the same way.
				btn_product_item_coupon.setTag(type);
				btn_product_item_coupon.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onCouponClick(view);
						}
					}
				});

				// 상품명 Bold 입혀줌
				FollowingTextView tvProductName = (FollowingTextView) convertView.findViewById(R.id.tv_following);
				tvProductName.setTypeface(bold);
				tvProductName.setText(mProduct.productItem.title);

				TextView tvProductPrice = (TextView) convertView.findViewById(R.id.tv_product_item_price);
				tvProductPrice.setTypeface(medium);
				
				TextView tvProductSalePrice = (TextView) convertView.findViewById(R.id.tv_product_item_sale_price);
				
				// With a discount, the original price is shown in gray and a second line shows the
				// percent before the current price. For example, 20 gives "20% " followed by
				// getPriceString(). Without a discount the sale line is hidden and the single
				// price is shown in black.
				if (mProduct.productItem.discountPercent > 0) {
					// 할인율 있을때 - 원래가격
					tvProductPrice.setText(mProduct.productItem.getOriginPriceString());
					tvProductPrice.setTextColor(mContext.getResources().getColor(R.color.gray_groups));
					
					// 할인 가격 표시
					tvProductSalePrice.setTypeface(medium);
					// Whether a rate of 100 or more is possible depends on the server data;
					// anything above zero is shown as given.
					tvProductSalePrice.setText(mProduct.productItem.discountPercent + "% " + mProduct.productItem.getPriceString());
					tvProductSalePrice.setVisibility(View.VISIBLE);
				} else {
					// 할인율 없을때
					tvProductPrice.setText(mProduct.productItem.getPriceString());
					tvProductPrice.setTextColor(mContext.getResources().getColor(R.color.black_groups));
					tvProductSalePrice.setVisibility(View.GONE);
				}
				
				TextView ddayText = (TextView) convertView.findViewById(R.id.btn_product_item_dday);
				ddayText.setTypeface(medium);
				int dday = mProduct.specialOrderDday;

				// The same specialOrderDday value drives this badge with a different threshold: a
				// negative value hides it, 0 to 3 uses bg_day2, and 4 or more uses bg_day1.
				if (dday < 0) {
					ddayText.setVisibility(View.GONE);
				} else {
					if (dday <= 3) {
						ddayText.setBackgroundResource(R.drawable.bg_day2);
					} else {
						ddayText.setBackgroundResource(R.drawable.bg_day1);
					}
					ddayText.setText(dday == 0 ? "D-day" : "D-" + dday);
					ddayText.setVisibility(View.VISIBLE);
				}

				// 상품 Info
				LinearLayout view_product_item_infos = (LinearLayout) convertView.findViewById(R.id.view_product_item_infos);
				// One info row is inflated per entry of infoTitles and paired with the infoTexts
				// entry at the same index, so the two arrays must be the same length.
				if (mProduct.infoTexts != null) {
					view_product_item_infos.setVisibility(View.VISIBLE);
					int size = mProduct.infoTitles.length;
					for (int i = 0; i < size; i++) {
						View viewInfo = mInflater.inflate(R.layout.view_product_item_info_item, null);
						TextView tvInfoTitle = (TextView) viewInfo.findViewById(R.id.tv_product_info_title);
						TextView tvInfoText = (TextView) viewInfo.findViewById(R.id.tv_product_info_text);
						tvInfoTitle.setText(mProduct.infoTitles[i]);
						tvInfoText.setText(Util.replaceLineTag(mProduct.infoTexts[i]));
						tvInfoTitle.setTypeface(medium);
						viewInfo.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.view_linespace));
						view_product_item_infos.addView(viewInfo);
					}
				} else {
					view_product_item_infos.setVisibility(View.GONE);
				}

				// Brand View
				RelativeLayout view_product_item_brand_link = (RelativeLayout) convertView.findViewById(R.id.view_product_item_brand_link);
				// Captured as a final local so the click listener sends the brand that was current
				// when the row was built.
				final Brand productBrand = mProduct.brand;
				if (productBrand != null) {
					view_product_item_brand_link.setVisibility(View.VISIBLE);
					view_product_item_brand_link.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mOnItemClickListener != null) {
								Link link = new Link();
								link.menu = "brand";
								// Clicking opens the brand through the item listener as a Link
								// whose menu is "brand" and whose value1 is the brand's idx.
								link.value1 = productBrand.idx;
								mOnItemClickListener.onLinkClick(link);
							}
						}
					});

					TextImageView tv_product_item_brand_image = (TextImageView) convertView.findViewById(R.id.tv_product_item_brand_image);
					TextView tv_product_item_brand_name_en = (TextView) convertView.findViewById(R.id.tv_product_item_brand_name_en);
					TextView tv_product_item_brand_name_kr = (TextView) convertView.findViewById(R.id.tv_product_item_brand_name_kr);

					tv_product_item_brand_name_en.setTypeface(medium);
					tv_product_item_brand_name_en.setText(productBrand.brandEn);
					tv_product_item_brand_name_kr.setText(productBrand.brandKr);
					// Sizes the brand image to the product_fragment_brand_image dimension on both
					// axes before loading it.
					tv_product_item_brand_image.setResizeParamByResId(R.dimen.product_fragment_brand_image, R.dimen.product_fragment_brand_image).setImage(productBrand.imageURL, productBrand.imageHeight);
				} else {
					view_product_item_brand_link.setVisibility(View.GONE);
				}

				// Pre-Order
				TextView tv_product_preorder_title = (TextView) convertView.findViewById(R.id.tv_product_preorder_title);
				TextView tv_product_preorder_text = (TextView) convertView.findViewById(R.id.tv_product_preorder_text);
				// The pre-order block is shown only when reservationDate passes Util.isNull's
				// check.
				if (!Util.isNull(mProduct.reservationDate)) {
					
					   // Five %s slots produce an opening font tag, opening underline and strong
					   // tags, the date, the closing underline and strong tags, and the closing
					   // font tag joined with the pre-order string resource. Only the date is
					   // colored, underlined and bold, and the resource text follows it as plain
					   // text.
					   tv_product_preorder_text.setText(Html.fromHtml(String.format("%s%s%s%s%s",
							   		"<font color='#EE1C25'>", "<u><strong>", mProduct.reservationDate, "</strong></u>", "</font>" + mContext.getString(R.string.tv_preorder_text))));
					
					tv_product_preorder_title.setVisibility(View.VISIBLE);
					tv_product_preorder_text.setVisibility(View.VISIBLE);
					tv_product_preorder_title.setTypeface(bold);
				} else {
					tv_product_preorder_title.setVisibility(View.GONE);
					tv_product_preorder_text.setVisibility(View.GONE);
				}

				// 브랜드 안내
				TextView tv_product_item_brand_notice_title = (TextView) convertView.findViewById(R.id.tv_product_item_brand_notice_title);
				TextView tv_product_item_brand_notice_text = (TextView) convertView.findViewById(R.id.tv_product_item_brand_notice_text);
				
				// A null or empty brandNotice hides both the notice title and its text.
				if (mProduct.brandNotice != null && !"".equals(mProduct.brandNotice)) {
					tv_product_item_brand_notice_title.setVisibility(View.VISIBLE);
					tv_product_item_brand_notice_title.setTypeface(bold);
					tv_product_item_brand_notice_text.setVisibility(View.VISIBLE);
					tv_product_item_brand_notice_text.setText(Util.replaceLineTag(mProduct.brandNotice));
				} else {
					tv_product_item_brand_notice_title.setVisibility(View.GONE);
					tv_product_item_brand_notice_text.setVisibility(View.GONE);
				}

				TextView tv_product_description_title = (TextView) convertView.findViewById(R.id.tv_product_description_title);
				TextView tv_product_description_text = (TextView) convertView.findViewById(R.id.tv_product_description_text);
				// The caution section appears only when descCaution is non-empty, and its title
				// comes from a string resource.
				if (TextUtils.isEmpty(mProduct.descCaution)) {
					tv_product_description_title.setVisibility(View.GONE);
					tv_product_description_text.setVisibility(View.GONE);
				} else {
					tv_product_description_title.setVisibility(View.VISIBLE);
					tv_product_description_text.setVisibility(View.VISIBLE);
					tv_product_description_title.setText(mContext.getString(R.string.tv_description_caution));
					tv_product_description_text.setText(Util.replaceLineTag(mProduct.descCaution));
				}

				// 사이즈 정보
				AutoBreakLineViewGroup tv_product_size_chart = (AutoBreakLineViewGroup) convertView.findViewById(R.id.tv_product_size_chart);
				// Adds one fixed-height chip per sizeChartList entry in order, followed by a
				// trailing view that opens SizeChartActivity. A null or empty list hides the whole
				// group.
				if (mProduct.sizeChartList != null && mProduct.sizeChartList.length > 0) {
					for (int sizeChartIndex = 0; sizeChartIndex < mProduct.sizeChartList.length; sizeChartIndex++) {
						String sizeStr = mProduct.sizeChartList[sizeChartIndex];

						TextView tv = (TextView) mInflater.inflate(R.layout.view_sizechart_item, null);
						tv.setTypeface(medium);
						tv.setText(sizeStr);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mContext.getResources().getDimensionPixelSize(R.dimen.product_size_chart_height));
						tv_product_size_chart.addView(tv, params);
					}
					View viewSizeChartAbout = mInflater.inflate(R.layout.view_sizechart_about, null);
					viewSizeChartAbout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Passes the product's sizeChart under the extra key "sizechart". That
							// activity must read the same key.
							Intent intent = new Intent(mContext, SizeChartActivity.class);
							intent.putExtra("sizechart", mProduct.sizeChart);
							mContext.startActivity(intent);
						}
					});
					tv_product_size_chart.addView(viewSizeChartAbout);
					tv_product_size_chart.setVisibility(View.VISIBLE);
				} else {
					tv_product_size_chart.setVisibility(View.GONE);
				}

			}
			// Rebound on every call, unlike the block above. Its height is galleryHeight used as
			// is, not scaled by screen width as in the gallery group.
			SlideImageView img_product_item = (SlideImageView) convertView.findViewById(R.id.img_product_item);
			img_product_item.getLayoutParams().height = mProduct.galleryHeight;
			img_product_item.setSizeZoomEffect(mScreenWidth);
			img_product_item.setIsTitleUnderLine(true);
			img_product_item.setIsTextChangeColor(true);
			img_product_item.setItems(mProduct.galleryItems, true);
			img_product_item.stopAutoSlide();

			// With one image or fewer, swiping is disabled. Nothing shown here re-enables it on a
			// reused row.
			if (mProduct.galleryItems.size() <= 1) {
				img_product_item.setTouchEnable(false);
			}

			SlideIndexDotStyleView view_slide_index = (SlideIndexDotStyleView) convertView.findViewById(R.id.view_slide_index);
			view_slide_index.setMaxIndex(mProduct.galleryItems.size());
			// The dot index view is itself a progress listener, so it follows the slider position
			// directly.
			img_product_item.addOnSlideProgressListener(view_slide_index);

			// Coupon button state is refreshed on every bind. Once coupon.download is true, the
			// button shows btn_coupon_off and stops taking clicks. coupon must be non-null
			// whenever productItem.isCoupon() is true.
			if (mProduct.productItem.isCoupon()) {
				ImageButton btn_img_product_item_label_coupon = (ImageButton) convertView.findViewById(R.id.btn_product_item_coupon);
				if (mProduct.coupon.download) {
					btn_img_product_item_label_coupon.setBackgroundResource(R.drawable.btn_coupon_off);
					btn_img_product_item_label_coupon.setClickable(false);
				} else {
					btn_img_product_item_label_coupon.setBackgroundResource(R.drawable.btn_product_coupon_set);
					btn_img_product_item_label_coupon.setClickable(true);
				}
			}

			break;
		}
		case RELATED: {
			recycleAllImages(convertView);
			// The related section's group row is an empty placeholder; the products are drawn as
			// its children in getChildView.
			convertView = new View(mContext);
			break;
		}
		case REVIEW_ETC: {
			if (convertView == null || convertView.getId() != R.layout.view_product_review_etc) {
				recycleAllImages(convertView);

				convertView = mInflater.inflate(R.layout.view_product_review_etc, null);
				convertView.setId(R.layout.view_product_review_etc);
				// The cast requires the root of view_product_review_etc to be a LinearLayout,
				// since the three buttons are appended to it in order.
				LinearLayout viewProductButtons = (LinearLayout) convertView;

				// 리뷰
				View viewButton = mInflater.inflate(R.layout.view_product_item_button_item, null);
				TextView tvButtonTitle = (TextView) viewButton.findViewById(R.id.tv_product_button_title);
				viewButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onButtonsClick(OnItemClickListener.ButtonType.REVIEW);
						}
					}
				});
				// The review count is appended only when positive. For example, 12 gives the
				// review string followed by "(12)". Labels are set only at inflation, so a reused
				// row keeps the counts it was built with.
				if (mProduct.reviewCount > 0) {
					tvButtonTitle.setText(mContext.getString(R.string.tv_button_title_review) + "(" + mProduct.reviewCount + ")");
				} else {
					tvButtonTitle.setText(mContext.getString(R.string.tv_button_title_review));	
				}
				viewProductButtons.addView(viewButton);

				// QnA
				viewButton = mInflater.inflate(R.layout.view_product_item_button_item, null);
				tvButtonTitle = (TextView) viewButton.findViewById(R.id.tv_product_button_title);
				viewButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onButtonsClick(OnItemClickListener.ButtonType.QNA);
						}
					}
				});
				if (mProduct.qnaCount > 0) {
					tvButtonTitle.setText(mContext.getString(R.string.tv_button_title_qna) + "(" + mProduct.qnaCount + ")");
				} else {
					tvButtonTitle.setText(mContext.getString(R.string.tv_button_title_qna));	
				}
				
				viewProductButtons.addView(viewButton);

				// 배송
				viewButton = mInflater.inflate(R.layout.view_product_item_button_item, null);
				// The delivery button is the last of the three, and its underline is hidden.
				View viewBottomUnderLine = viewButton.findViewById(R.id.view_product_button_underline);
				viewBottomUnderLine.setVisibility(View.GONE);
				tvButtonTitle = (TextView) viewButton.findViewById(R.id.tv_product_button_title);
				tvButtonTitle.setText(mContext.getString(R.string.tv_button_title_delivery));	
				viewProductButtons.addView(viewButton);
				viewButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onButtonsClick(OnItemClickListener.ButtonType.DELIVERY);
						}
					}
				});
			}
			break;
		}
		case ITEM_COUPON: {
			// The row is reused only if it came from this layout. The coupon image below is
			// re-evaluated on every bind.
			if (convertView == null || convertView.getId() != R.layout.view_product_item_coupon) {
				convertView = mInflater.inflate(R.layout.view_product_item_coupon, null);
				convertView.setId(R.layout.view_product_item_coupon);
			}
			
			TextImageView iv_product_item_coupon = (TextImageView) convertView.findViewById(R.id.iv_product_item_coupon);
			// Once itemCoupon.download is true the image is hidden. Otherwise the coupon image is
			// loaded at full sample size and forwards taps to onCouponClick.
			if (mProduct.itemCoupon.download) {
				iv_product_item_coupon.setVisibility(View.GONE);
			} else {
				iv_product_item_coupon.setVisibility(View.VISIBLE);
				iv_product_item_coupon.setSampleSize(1);
				iv_product_item_coupon.setIsDownloadImage(true);
				iv_product_item_coupon.setImage(mProduct.itemCoupon.url, mProduct.itemCoupon.height);
				
				// Tagged with ITEM_COUPON so the shared coupon callback can tell it apart from the
				// PRODUCT row's button.
				iv_product_item_coupon.setTag(type);
				iv_product_item_coupon.setClickable(true);
				iv_product_item_coupon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onCouponClick(view);
						}
					}
				});
			}
			
			break;
		}
		case FEATURE: {
			if (convertView == null || convertView.getId() != R.layout.view_product_feature) {
				recycleAllImages(convertView);

				convertView = mInflater.inflate(R.layout.view_product_feature, null);
				convertView.setId(R.layout.view_product_feature);
			}

			TextView tvFeatureTexts = (TextView) convertView.findViewById(R.id.tv_product_feature_texts);
			StringBuilder builder = new StringBuilder();

			// Iterates by the length of featureTitles and reads featureTexts at the same index, so
			// featureTexts must be at least as long, or an ArrayIndexOutOfBoundsException is
			// thrown.
			int featureCount = mProduct.featureTitles.length;

			for (int i = 0; i < featureCount; i++) {
				// Each pair renders as a title line in a light color, a text line in a darker
				// color, and a blank line. The strings are placed into the HTML as is, so any
				// markup in them is interpreted by Html.fromHtml.
				builder.append("<font color='#CCCCCC'>" + mProduct.featureTitles[i] + "</font><br/>");
				builder.append("<font color='#666666'>" + mProduct.featureTexts[i] + "</font><br/><br/>");
			}
			tvFeatureTexts.setText(Html.fromHtml(builder.toString()));
			break;
		}
		case DUMMY: {
			// DUMMY groups render as an empty View.
			recycleAllImages(convertView);
			convertView = new View(mContext);
			break;
		}
		case BANNER: {
			if (convertView != null) {
				recycleAllImages(convertView);
			}
				
			// Like RELATED, the banner group row is an empty placeholder; each banner is a child
			// row.
			convertView = new View(mContext);
			break;
		}
		case STYLE_BOOK: {
			// Only when the recycled view is not already the stylebook row is the cached row
			// fetched or a new one built.
			if (convertView == null || convertView.getId() != R.layout.view_product_stylebook) {
				recycleAllImages(convertView);

				// The first build wires the slider and its index listener, and later binds return
				// the same instance from mStyleBook.
				if (mStyleBook == null) {
					convertView = mInflater.inflate(R.layout.view_product_stylebook, null);
					convertView.setId(R.layout.view_product_stylebook);

					TextView tvStyleBookTitle = (TextView) convertView.findViewById(R.id.tv_product_stylebook_title);
					tvStyleBookTitle.setTypeface(bold);
					tvStyleBookTitle.setText(Html.fromHtml("<u>" + mContext.getString(R.string.tv_stylebook_title) + "</u>"));
					final LinearLayout viewStyleBookProducts = (LinearLayout) convertView.findViewById(R.id.view_product_stylebook_products);

					final StyleBookSlideView slideView = (StyleBookSlideView) convertView.findViewById(R.id.view_product_stylebooks);
					slideView.addOnChangeProgress(mOnStylebookProgressListener);
					// On each index change, the product strip below the slider is cleared and
					// rebuilt from the chosen stylebook's items. Each entry shows the item's image
					// and price, and its image click sends a "product" link.
					slideView.setOnChangeIndex(new StyleBookSlideView.OnChangeIndexListener() {
						@Override
						public void onChangeIndexListener(int changeViewIndex) {
							// Removing first keeps the strip showing one stylebook's items, not an
							// accumulation.
							viewStyleBookProducts.removeAllViews();

							for (ProductItem productItem : mProduct.stylebooks[changeViewIndex].items) {
								LinearLayout viewStyleProduct = (LinearLayout) mInflater.inflate(R.layout.view_product_stylebook_product, null);
								TextImageView imgProduct = (TextImageView) viewStyleProduct.findViewById(R.id.img_product_stylebook_product);
								TextView tvProduct = (TextView) viewStyleProduct.findViewById(R.id.tv_product_stylebook_product_price);

								imgProduct.setImage(productItem.imageURL, productItem.imageHeight);
								tvProduct.setTypeface(bold);
								tvProduct.setText(productItem.price);
								
								imgProduct.setClickable(true);
								imgProduct.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (mOnItemClickListener != null) {
											Link link = new Link();
											// The link carries menu "product" and the item's idx
											// as value1.
											link.menu = "product";
											link.value1 = productItem.idx;
											mOnItemClickListener.onLinkClick(link);
										}
									}
								});
								viewStyleBookProducts.addView(viewStyleProduct);
							}
						}
					});

					// Loading the stylebooks is posted 10 ms later on the current thread's looper,
					// so it runs after this call has returned the row.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Stays -1 when no stylebook contains an item whose idx equals the
							// current product's id, and -1 is then passed to setItems.
							int changeViewIndex = -1;
							int stylebookSize = mProduct.stylebooks.length;

							for (int i = 0; i < stylebookSize; i++) {
								ProductStylebook stylebook = mProduct.stylebooks[i];

								for (ProductItem stylebookItem : stylebook.items) {
									// Matches by comparing productItem.id with each stylebook
									// item's idx, so the two fields must use the same format.
									if (mProduct.productItem.id.equals(stylebookItem.idx)) {
										changeViewIndex = i;
										break;
									}
								}

								if (changeViewIndex > 0) {
									break;
								}
							}

							slideView.setItems(mProduct.stylebooks, changeViewIndex);
						}
					}, 10);
					// Cached before returning, so the next STYLE_BOOK bind with a foreign
					// convertView returns this instance.
					mStyleBook = convertView;
				} else {
					convertView = mStyleBook;
				}
			}
			break;
		}
		default: {
			break;
		}
		}
		// For types the switch does not handle, the passed convertView is returned unchanged, and
		// that value may be null.
		return convertView;
	}

	public void recycleAllImages(View view) {
	}

	/**
	 * Callbacks for the footer buttons, both coupon views and link navigation. The coupon view's
	 * tag holds the ContentsType of the row it came from.
	 */
	public static interface OnItemClickListener extends CommonItemClickListener {
		enum ButtonType {
			REVIEW, QNA, DELIVERY
		}
		/**
		 * Receives which of the three buttons in the REVIEW_ETC row was tapped.
		 */
		public void onButtonsClick(ButtonType buttonType);
		public void onCouponClick(View view);
		public void onLinkClick(Link link);
	}

	@Override
	public int getGroupCount() {
		// Returns 0 while mProduct is null. Otherwise it returns the size of whichever
		// contents-type list getGroup uses, so the two stay consistent.
		int resultCount = 0;
		if (mProduct != null) {
			if (isDescriptionFolded) {
				resultCount = mProduct.foldedContentsType.size();
			} else {
				resultCount = mProduct.enableContentsType.size();
			}
		}
		return resultCount;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		ContentsType type = getGroup(groupPosition);
		// Child ids are the child position within the description, related and banner groups.
		// Every other group gets -1, although those groups have no children anyway.
		long id = -1;
		switch (type) {
		case DESCRIPTION: {
			id = childPosition;
			break;
		}
		case RELATED: {
			id = childPosition;
			break;
		}
		case BANNER: {
			id = childPosition;
			break;
		}
		default:
			break;
		}
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ContentsType type = getGroup(groupPosition);
		switch (type) {
		case DESCRIPTION: {
			// A description child is one entry of mProduct.items, drawn according to that item's
			// own type.
			final Item item = mProduct.items[childPosition];
			switch (item.type) {
			case SLIDE: {
				// Rebinds the slide on every call. The slider height is the first sub-item's raw
				// imageHeight, so item.items must be non-empty.
				if (convertView == null || convertView.getId() != R.layout.view_item_datacell_slide) {
					convertView = mInflater.inflate(R.layout.view_item_datacell_slide, null);
					convertView.setId(R.layout.view_item_datacell_slide);
				}
				SlideImageView view_slide_images = (SlideImageView) convertView.findViewById(R.id.view_slide_images);
				// The value is used unscaled, unlike the gallery group, which scales by screen
				// width / 640.
				view_slide_images.getLayoutParams().height = item.items.get(0).imageHeight;
				view_slide_images.setSizeZoomEffect(mScreenWidth);
				view_slide_images.setIsTitleUnderLine(true);
				view_slide_images.setIsTextChangeColor(true);
				view_slide_images.setItems(item.items);

				SlideIndexDotStyleView viewSlideIndex = (SlideIndexDotStyleView) convertView.findViewById(R.id.view_slide_index);
				viewSlideIndex.setMaxIndex(item.items.size());
				view_slide_images.addOnSlideProgressListener(viewSlideIndex);
				break;
			}
			case DATA_CELL: {
				DataCellProductView dataCellView;
				// Data cells are recognized by class rather than by view id.
				if (convertView == null || !(convertView instanceof DataCellProductView)) {
					recycleAllImages(convertView);
					dataCellView = new DataCellProductView(mContext);
					convertView = dataCellView;
				} else {
					dataCellView = (DataCellProductView) convertView;
				}
				// The current scroll state is passed along so the cell can adjust its own image
				// loading.
				dataCellView.update(item.dataCell, mScrollState);
				break;
			}
			case SCROLL: {
				HomeListItemView scrollItemView;
				// A new scroll row has its padding zeroed. A reused one keeps whatever padding it
				// has.
				if (convertView == null || !(convertView instanceof HomeListItemView)) {
					scrollItemView = new HomeListItemView(mContext);
					convertView = scrollItemView;
					convertView.setPadding(0, 0, 0, 0);
				} else {
					scrollItemView = (HomeListItemView) convertView;
				}
				scrollItemView.update(item, null, mScrollState);
				break;
			}
			default:
				break;
			}
			break;
		}
		case RELATED: {
			final TripleMergedProductCellView tripleMergedProductCellView;
			// New related cells get a background color and a long-press handler on each direct
			// child. A reused cell keeps both and is only updated with new data.
			if (convertView == null || !(convertView instanceof TripleMergedProductCellView)) {
				recycleAllImages(convertView);
				tripleMergedProductCellView = new TripleMergedProductCellView(mContext);
				convertView = tripleMergedProductCellView;
				tripleMergedProductCellView.setBackgroundColor(mContext.getResources().getColor(R.color.product_image_background));
				// Each long-press handler casts the pressed child's tag to Item, so update must
				// leave an Item tag on every child. Returning true consumes the press so no click
				// follows it.
				for (int i = 0; i < tripleMergedProductCellView.getChildCount(); i++) { // 길게 누르면 하트
					tripleMergedProductCellView.getChildAt(i).setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							mOnSlideItemClickListener.onItemLongClickListener(view, (Item) view.getTag());
							return true;
						}
					});
				}
			} else {
				tripleMergedProductCellView = (TripleMergedProductCellView) convertView;
			}
			// relatedItems is indexed by childPosition. getChildrenCount returns its full size, so
			// every position is in range.
			tripleMergedProductCellView.update(mProduct.relatedItems.get(childPosition), mOnItemClickListener, mScrollState);
			break;
		}
		case BANNER: {
			TextImageView imgBanner; 
			Button btnBanner;
			TextView textBanner;
			// The three banner views are looked up once per bind. Typeface and clickability are
			// applied only when the row is first inflated.
			if (convertView == null || convertView.getId() != R.layout.view_product_banner) {
				recycleAllImages(convertView);
				convertView = mInflater.inflate(R.layout.view_product_banner, null);
				convertView.setId(R.layout.view_product_banner);
				
				imgBanner = (TextImageView) convertView.findViewById(R.id.img_product_banner);
				btnBanner = (Button) convertView.findViewById(R.id.btn_product_banner_effect);
				textBanner = (TextView) convertView.findViewById(R.id.tv_product_banner_title);
				btnBanner.setClickable(true);
				textBanner.setClickable(true);
				textBanner.setTypeface(medium);
			} else {
				imgBanner = (TextImageView) convertView.findViewById(R.id.img_product_banner);
				btnBanner = (Button) convertView.findViewById(R.id.btn_product_banner_effect);
				textBanner = (TextView) convertView.findViewById(R.id.tv_product_banner_title);
			}
			
			// SCROLL_STATE_IDLE and SCROLL_STATE_TOUCH_SCROLL load the banner at sample size 1,
			// while SCROLL_STATE_FLING uses 6. The field starts at 0, which is SCROLL_STATE_IDLE,
			// so full-size loading is the default until setState says otherwise.
			if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				imgBanner.setSampleSize(1);
				imgBanner.setIsDownloadImage(true);
				imgBanner.setImage(mProduct.bannerItems[childPosition].imageURL, mProduct.bannerItems[childPosition].imageHeight);
			} else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
				imgBanner.setSampleSize(6);
				imgBanner.setIsDownloadImage(true);
				imgBanner.setImage(mProduct.bannerItems[childPosition].imageURL, mProduct.bannerItems[childPosition].imageHeight);	
			}			
			
			textBanner.setText(mProduct.bannerItems[childPosition].title);
			// The color field is prefixed with the alpha FF to make an opaque ARGB string, so
			// "336699" becomes "#FF336699". It must be six hex digits, or Color.parseColor throws
			// IllegalArgumentException.
			textBanner.setBackgroundColor(Color.parseColor("#FF" + mProduct.bannerItems[childPosition].color));

			// A fresh listener is attached on every bind, so a reused row always opens the link
			// for its current childPosition.
			btnBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onLinkClick(mProduct.bannerItems[childPosition].link);
					}
				}
			});
			
			// Only the last banner gets this padding. A reused row keeps whatever padding it last
			// had.
			if (isLastChild) {
				convertView.setPadding(DisplayUtils.toPixel(17), DisplayUtils.toPixel(3), DisplayUtils.toPixel(17), 
						DisplayUtils.toPixel(20));
			}
			break;
		}
		default:
			break;
		}
		return convertView;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are their positions. Because hasStableIds returns false, the list does not
		// rely on ids to track rows across data changes.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// No child row can be selected, so taps reach only the click listeners set on views inside
		// the rows.
		return false;
	}

	public void addRelatedItems(List<Item> relatedProducts) {
		// A null product or a null list is ignored silently.
		if (mProduct == null || relatedProducts == null) {
			return;
		}
		// Appends to the product's own list and rebinds, so the related group's child count grows
		// at once.
		mProduct.relatedItems.addAll(relatedProducts);
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int resultCount = 0;
		ContentsType type = getGroup(groupPosition);
		switch (type) {
		case DESCRIPTION: {
			// A null items array counts as no description children.
			resultCount = (mProduct.items == null) ? 0 : mProduct.items.length;
			break;
		}
		case RELATED: {
			int relatedProductCount = mProduct.relatedItems.size();
			resultCount = relatedProductCount;
			break;
		}
		case BANNER: {
			// Unlike items, bannerItems is not null-checked here, so it must be non-null whenever
			// a BANNER group is present.
			resultCount = mProduct.bannerItems.length;
			break;
		}
		default:
			break;
		}
		return resultCount;
	}
	
	public void setBottomHeight(int bottomHeight) {
		mBottomHeight = bottomHeight;
	}
	
	@Override
	public ContentsType getGroup(int groupPosition) {
		ContentsType type;
		// Reads the same list that getGroupCount sizes, so any position below that count is valid.
		if (isDescriptionFolded) {
			type = mProduct.foldedContentsType.get(groupPosition);
		} else {
			type = mProduct.enableContentsType.get(groupPosition);
		}
		return type;
	}
	
	@Override
	public int getChildTypeCount() {
		return super.getChildTypeCount();
	}

	/**
	 * Stores an AbsListView.OnScrollListener state constant. Rows bound after this call pass it to
	 * child cells and use it to choose the banner sample size.
	 */
	public void setState(int scrollState) {
		mScrollState = scrollState;
	}
	
	public int getState(){
		return mScrollState;
	}

	// 알파 값 0.5 기준으로 뷰 표시 여부 전환
	public void setAlpha(View view, float alpha) {
		// Turns a 0 to 1 value into a visibility change: a GONE view at 0.5 or above becomes
		// VISIBLE, and a VISIBLE view below 0.5 becomes GONE. For example, 0.7 shows a hidden view
		// and 0.3 hides a shown one. INVISIBLE views are left as they are, and the view's real
		// alpha is never changed.
		if (view.getVisibility() == View.GONE && alpha >= 0.5f) {
			view.setVisibility(View.VISIBLE);
		} else if (view.getVisibility() == View.VISIBLE && alpha < 0.5f) {
			view.setVisibility(View.GONE);
		}
	}
}
