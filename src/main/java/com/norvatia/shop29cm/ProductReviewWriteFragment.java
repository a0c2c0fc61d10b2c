/*
 * Lets a buyer write a new product review or edit an existing one, with a star rating, a text of
 * at least five characters and up to two images from the gallery or the camera. onCreateView reads
 * the order and product data from the fragment arguments and, in edit mode, refills the rating,
 * the text and the existing server images. Each picked image is decoded, shrunk to at most 640 px
 * wide, rotated upright and added as a child view of viewPics. The view ID of each child marks it
 * as either a new bitmap or an existing server image. On confirm, those children become
 * UploadImageInfo entries, UploadImages uploads the new bitmaps in the background, and
 * AddReviewCommentLoader then sends the review and reports back through OnLoadFinishListener.
 */
package com.norvatia.shop29cm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvatia.shop29cm.data.ImageItem;
import com.norvatia.shop29cm.data.ProductCell;
import com.norvatia.shop29cm.data.Review;
import com.norvatia.shop29cm.fragment.common.BaseFragment;
import com.norvatia.shop29cm.net.AddReviewCommentLoader;
import com.norvatia.shop29cm.net.HttpConnection;
import com.norvatia.shop29cm.net.HttpLoader;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.UserSetting;
import com.norvatia.shop29cm.util.Util;
import com.norvatia.shop29cm.widget.TextImageView;

import java.io.File;
import java.io.IOException;

/**
 * @ClassName : ProductReviewWriteFragment
 * @Description : Product 리뷰 작성 화면
 */
public class ProductReviewWriteFragment extends BaseFragment implements View.OnClickListener, HttpLoader.LoadFinishListener, RatingBar.OnRatingBarChangeListener {
	/**
	 * 이미지 최대 업로드 갯수
	 */
	public static final int MAX_UPLOAD_IMAGE_COUNT = 2;

	/**
	 * 조회할 상품 항목
	 */
	public static final String BUNDLE_PRODUCT_ITEM = "product_item";

	/**
	 * 주문번호
	 */
	public static final String BUNDLE_REVIEW_ORDER_NUMBER = "order_number";

	/**
	 * 옵션 코드
	 */
	public static final String BUNDLE_REVIEW_OPTION_CODE = "option_code";

	/**
	 * 배송 일자
	 */
	public static final String BUNDLE_REVIEW_DELIVERY_DATE = "delivery_date";

	/**
	 * 판매 가격
	 */
	public static final String BUNDLE_REVIEW_USER_SELL_PRICE = "user_sell_price";

	/**
	 * 수정 요청 / 신규
	 */
	public static final String BUNDLE_REVIEW_IS_UPDATE = "is_update";

	/**
	 * 수정 될 정보
	 */
	public static final String BUNDLE_REVIEW = "review";

	/**
	 * Request Code - Gallery
	 */
	public static final int REQUEST_CODE_GALLERY = 10101;

	/**
	 * Request Code - Camera
	 */
	public static final int REQUEST_CODE_PICTURE = 10102;

	/**
	 * Request Code - Crop Image
	 */
	public static final int REQUEST_CODE_CROP_IMAGE = 10103;

	/**
	 * 조회할 상품 항목
	 */
	private ProductCell mProductItem;

	/**
	 * 주문번호
	 */
	private String mOrderNumber;

	/**
	 * 옵션 코드
	 */
	private String mOptionCode;

	/**
	 * 배송 일자
	 */
	private String mDeliveryDate;

	/**
	 * 판매 가격
	 */
	private String mUserSellPrice;

	/**
	 * 구매평 업데이트
	 */
	private boolean mIsUpdate;

	/**
	 * 편집할 리뷰 정보
	 */
	private Review mReview;

	/**
	 * 마지막으로 추가된 업로드 이미지
	 */
	private Bitmap bitmapUpload;

	/**
	 * 뒤로가기 버튼
	 */
	private ImageButton btnBack;

	/**
	 * 구매평 전송
	 */
	private ImageButton btnConfirm;

	/**
	 * 상단 타이틀
	 */
	private TextView tvTitle;

	/**
	 * 스크롤 컨트롤을 위한 레이아웃
	 */
	private ScrollView viewScroll;

	/**
	 * Rating 평가
	 */
	private RatingBar rating;

	/**
	 * Label beside the rating bar; only its typeface is set here.
	 */
	private TextView tvDescRating;

	/**
	 * 글 작성
	 */
	private EditText editMessage;

	/**
	 * 업로드된 이미지 레이아웃
	 */
	private LinearLayout viewPics;

	/**
	 * 이미지 추가 버튼
	 */
	private ImageButton btnAddImage;

	/**
	 * 사진 이미지 추가 버튼
	 */
	private ImageButton btnAddPic;

	/**
	 * 카메라 촬영, 갤러리 선택시 이미지 Uri
	 */
	private Uri imageUri;

	/**
	 * 자른 이미지를 담기위한 Uri
	 */
	private Uri cropedImageUri;

	/***********************************************************
	 * Loading Layoout
	 ***********************************************************/
	private View viewLoading;

	/**
	 * Frame-animation image of the loading overlay. Its background must be an AnimationDrawable,
	 * because onClick and OnLoadFinishListener cast it to start and stop it.
	 */
	private ImageView imgLoading;

	/**
	 * Progress text, shown only while UploadImages publishes progress and hidden again in
	 * onPostExecute.
	 */
	private TextView tvDescLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_product_review_write, container, false);

		btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
		btnConfirm = (ImageButton) rootView.findViewById(R.id.btn_menu);
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		viewScroll = (ScrollView) rootView.findViewById(R.id.view_product_review_scroll);
		rating = (RatingBar) rootView.findViewById(R.id.ratingbar_product_review);
		tvDescRating = (TextView) rootView.findViewById(R.id.tv_product_review_desc_ratingbar);
		editMessage = (EditText) rootView.findViewById(R.id.edit_product_review_message);
		viewPics = (LinearLayout) rootView.findViewById(R.id.view_product_review_pics);
		btnAddImage = (ImageButton) rootView.findViewById(R.id.btn_product_review_add_image);
		btnAddPic = (ImageButton) rootView.findViewById(R.id.btn_product_review_add_pic);

		viewLoading = rootView.findViewById(R.id.view_loading);
		imgLoading = (ImageView) rootView.findViewById(R.id.img_sb_loading);
		tvDescLoading = (TextView) rootView.findViewById(R.id.tv_desc_loading);

		// Without arguments, every order, product and review field stays null and the screen opens
		// in new-review mode.
		if (getArguments() != null) {
			mProductItem = (ProductCell) this.getArguments().getParcelable(BUNDLE_PRODUCT_ITEM);
			// 주문 번호
			mOrderNumber = this.getArguments().getString(BUNDLE_REVIEW_ORDER_NUMBER);
			// 옵션 코드
			mOptionCode = this.getArguments().getString(BUNDLE_REVIEW_OPTION_CODE);
			// 배송 일자
			mDeliveryDate = this.getArguments().getString(BUNDLE_REVIEW_DELIVERY_DATE);
			// 판매 가격
			mUserSellPrice = this.getArguments().getString(BUNDLE_REVIEW_USER_SELL_PRICE);

			mIsUpdate = this.getArguments().getBoolean(BUNDLE_REVIEW_IS_UPDATE, false);

			// Edit mode expects a Review under BUNDLE_REVIEW. Its rating, text and existing image
			// list are copied into the views, so the user starts from the saved review.
			if (mIsUpdate) {
				// 신규일 경우 Add형식으로 동작 아닐경우 코멘트 업데이트 동작 수행
				mReview = this.getArguments().getParcelable(BUNDLE_REVIEW);
				rating.setRating(mReview.rating);
				editMessage.setText(Util.replaceLineTag(mReview.text));
				// 기존 이미지 레이아웃 처리
				if (mReview.imageItems != null && mReview.imageItems.length > 0) {
					// Each existing image becomes a server-image child of viewPics, and it counts
					// toward MAX_UPLOAD_IMAGE_COUNT just like a new picture.
					for (ImageItem imageItem : mReview.imageItems) {
						addImageView(imageItem);
					}

					// The scroll to the top is posted with a 100 ms delay instead of running now,
					// so it happens after this method returns and the added image views are in the
					// layout.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							viewScroll.scrollTo(0, 0);
						}
					}, 100);
				}
			}
		}

		viewLoading.setVisibility(View.GONE);
		tvDescLoading.setVisibility(View.GONE);

		btnBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		btnAddImage.setOnClickListener(this);
		btnAddPic.setOnClickListener(this);

		rating.setOnRatingBarChangeListener(this);

		tvTitle.setText(R.string.tv_title_product_review_write);
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_top_info, 0);
		tvTitle.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.common_header_arrow_paggin));
		btnConfirm.setImageResource(R.drawable.btn_ico_top_confirm_set);
		Typeface typefaceCambptonBold = AssetTypeface.getInit().getTypeface((Context) this.getActivity(), "fonts/Campton_Bold.otf");
		Typeface typefaceNanumGothic = AssetTypeface.getInit().getTypeface((Context) this.getActivity(), "fonts/NanumBarunGothic.ttf");

		tvTitle.setTypeface(typefaceCambptonBold);
		tvDescRating.setTypeface(typefaceNanumGothic);
		editMessage.setTypeface(typefaceNanumGothic);
		tvDescLoading.setTypeface(typefaceNanumGothic);

		// Only toggles the selected look of the confirm button for any non-empty text; the
		// five-character minimum is checked in onClick.
		editMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				if (TextUtils.isEmpty(charSequence) == false && charSequence.length() > 0) {
					btnConfirm.setSelected(true);
				} else {
					btnConfirm.setSelected(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (btnBack == v) {
			((MainActivity) this.getActivity()).onBackPressed();
		} else if (btnConfirm == v) {
			// Comment Review 전송
			if (rating.getRating() == 0) {
				// A rating of 0 means the user never touched the bar, because onRatingChanged
				// lifts any user-set value below 1 up to 1.
				Util.showCommonAlert(this.getActivity(), getString(R.string.tv_alert_product_review_rating_none), false, null);
			} else {
				String writeComment = getEditText(editMessage);
				// The review text must be at least five characters long. For example, "good" (4)
				// is rejected with the hint alert, while "great" (5) goes on.
				if (Util.isNull(writeComment) == false && (writeComment != null && writeComment.length() >= 5)) {

					// The loading overlay is shown before the upload starts and is hidden again
					// only in OnLoadFinishListener.
					viewLoading.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
					anim.setDuration(300);
					viewLoading.startAnimation(anim);
					((AnimationDrawable) imgLoading.getBackground()).start();

					// 이미지 정보 추름
					int picLength = viewPics.getChildCount();
					// infos stays null when there are no pictures; UploadImages then returns null
					// and the review is sent with no images.
					UploadImageInfo[] infos = null;
					if (picLength > 0) {
						infos = new UploadImageInfo[picLength];
						for (int i = 0; i < picLength; i++) {
							View subImgView = viewPics.getChildAt(i);
							infos[i] = new UploadImageInfo();

							// addImageView set each child's view ID to its layout resource ID,
							// which tells a new bitmap apart from a server image. A server image
							// keeps its URL, and its width and height are copied from the mReview
							// entry with the same URL.
							if (subImgView.getId() != R.layout.view_product_review_image) {
								TextImageView imgUplaod = (TextImageView) subImgView.findViewById(R.id.img_item_uload_image);
								infos[i].imageItem = new ImageItem();
								infos[i].imageItem.url = imgUplaod.mImageURL;

								for (ImageItem item : mReview.imageItems) {
									if (imgUplaod.mImageURL.equals(item.url)) {
										infos[i].imageItem.width = item.width;
										infos[i].imageItem.height = item.height;
										break;
									}
								}
							} else {
								// A new picture passes its displayed bitmap, which UploadImages
								// later uploads and measures.
								ImageView imgUplaod = (ImageView) subImgView.findViewById(R.id.img_item_uload_image);
								BitmapDrawable bitmapDrawable = (BitmapDrawable) imgUplaod.getDrawable();
								infos[i].bitmap = bitmapDrawable.getBitmap();
							}
						}
					}

					// The upload runs off the UI thread, and the review request is started from
					// its onPostExecute.
					UploadImages uiTask = new UploadImages();
					uiTask.execute(infos);

				} else {
					Util.showCommonAlert(this.getActivity(), getString(R.string.tv_hint_product_review_message), false, null);
				}
			}
		} else if (tvTitle == v) {
			// Tapping the title opens the review info screen.
			startActivity(new Intent(this.getActivity(), ProductReviewInfoActivity.class));
		} else if (btnAddImage == v) {
			// The limit counts every child of viewPics, so in edit mode existing server images
			// also use up slots.
			if (viewPics.getChildCount() >= MAX_UPLOAD_IMAGE_COUNT) {
				Util.showCommonAlert(this.getActivity(), getString(R.string.tv_alert_product_review_error_image_max), false, null);
			} else {
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, REQUEST_CODE_GALLERY);
			}
		} else if (btnAddPic == v) {
			if (viewPics.getChildCount() >= MAX_UPLOAD_IMAGE_COUNT) {
				Util.showCommonAlert(this.getActivity(), getString(R.string.tv_alert_product_review_error_image_max), false, null);
			} else {
				// 카메라 촬영시 Uri 저장
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to a temp file on external storage whose name carries the
				// "upload_tmp_" marker. imageUri keeps it in a field because onActivityResult
				// needs it to decode the file and later delete it.
				String tempName = "upload_tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
				imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), tempName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, REQUEST_CODE_PICTURE);
			}
		}
	}

	/**
	 * Returns the editor's text, or an empty string if reading it throws.
	 */
	public String getEditText(EditText editor) {
		String value = "";

		try {
			value = editor.getText().toString();
		} catch (Exception e) {
		}

		return value;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Canceled or failed results are ignored, leaving viewPics unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap result = null;
			int rotaion = 0;
			switch (requestCode) {
			case REQUEST_CODE_GALLERY:
				DebugLog.data("FINISH SELECT REQUEST_CODE_GALLERY");
				if (data != null) {
					// The picked URI's path is decoded first. If the MediaStore query finds a DATA
					// column, the file at that path is decoded instead and replaces it.
					imageUri = data.getData();

					result = BitmapFactory.decodeFile(imageUri.getPath());

					String[] filePath = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
					
					Cursor cursor = getActivity().getContentResolver().query(imageUri, filePath, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePath[0]);
						if (columnIndex >= 0) {
							String imagePath = cursor.getString(columnIndex);
							result = BitmapFactory.decodeFile(imagePath);
						}

						// The MediaStore ORIENTATION column already holds degrees, so it is used
						// as the rotation without the EXIF mapping.
						columnIndex = cursor.getColumnIndex(filePath[1]);
						if (columnIndex >= 0) {
							int orientation = cursor.getInt(columnIndex);
							rotaion = orientation;
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					// When nothing could be decoded, the pick is dropped and no image view is
					// added.
					if (result == null) {
						return;
					}
				} else {
					return;
				}
				// 갤러리 이미지도 촬영 이미지와 같은 방식으로 처리
			case REQUEST_CODE_PICTURE:
				// The gallery case falls through to here with result already set, so the camera
				// decode and EXIF read below run only for a camera shot.
				DebugLog.data("FINISH SELECT REQUEST_CODE_PICTURE");
				if (result == null) {
					result = BitmapFactory.decodeFile(imageUri.getPath());
					try {
						ExifInterface exif = new ExifInterface(imageUri.getPath());
						// The EXIF orientation code is turned into degrees; if the read fails, the
						// rotation stays at 0.
						rotaion = getImageOrientation(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Images wider than 640 px are scaled to 640 wide, keeping the aspect ratio:
				// 4000x3000 becomes 640x480. Scaling happens before rotation, so a 90 degree shot
				// ends up 480x640. The unscaled bitmap is recycled once the scaled copy exists.
				if (result.getWidth() > 640) {
					int dstWidth = 640;
					int dstHeight = (result.getHeight() * 640) / result.getWidth();

					Bitmap changedResult = Bitmap.createScaledBitmap(result, dstWidth, dstHeight, true);
					addImageView(getRotaionBitmap(changedResult, rotaion));
					result.recycle();
				} else {
					addImageView(getRotaionBitmap(result, rotaion));
				}

				// 이미지 생성 이미지 삭제
				if (imageUri != null && imageUri.toString().indexOf("upload_tmp_") > -1) {
					// Only URIs carrying the "upload_tmp_" marker, which the camera temp files
					// made in onClick have, are deleted; gallery files are left in place.
					File tmpImageFile = new File(imageUri.getPath());
					if (tmpImageFile.exists()) {
						tmpImageFile.delete();
					}
				}
				break;

			// The crop result is decoded from cropedImageUri and scaled the same way as above, but
			// no rotation is applied.
			case REQUEST_CODE_CROP_IMAGE:
				DebugLog.data("FINISH SELECT REQUEST_CODE_CROP_IMAGE");
				// 이미지 생성 이미지 삭제
				if (imageUri != null && imageUri.toString().indexOf("upload_tmp_") > -1) {
					File tmpImageFile = new File(imageUri.getPath());
					if (tmpImageFile.exists()) {
						tmpImageFile.delete();
					}
				}

				Bitmap result2 = BitmapFactory.decodeFile(cropedImageUri.getPath());

				if (result2.getWidth() > 640) {
					int dstWidth = 640;
					int dstHeight = (result2.getHeight() * 640) / result2.getWidth();

					Bitmap changedResult = Bitmap.createScaledBitmap(result2, dstWidth, dstHeight, true);
					addImageView(changedResult);
					result2.recycle();
				} else {
					addImageView(result2);
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rotates the bitmap about its centre; createBitmap returns a new bitmap sized to the rotated
	 * bounds. The source is then recycled, so callers must not reuse the bitmap they passed in. An
	 * angle of 0 or a null source returns the input as is, and on OutOfMemoryError the unrotated
	 * source comes back.
	 */
	public Bitmap getRotaionBitmap(Bitmap source, int angle) {
		if(angle == 0 || source == null) return source;
		Matrix matrix = new Matrix();
		matrix.setRotate(angle, (float) source.getWidth() / 2, (float) source.getHeight() / 2);
		try {
			Bitmap rotateBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			if(source != rotateBitmap){
				source.recycle();
				source = rotateBitmap;
			}
		} catch (OutOfMemoryError ex) {
			// We have no memory to rotate. Return the original bitmap.
		}
		
		return source;
	}

	/**
	 * Maps EXIF orientation codes to clockwise degrees. Flipped or transposed codes and any
	 * unknown value all give 0.
	 */
	public int getImageOrientation(int orientation) {
		int rotaionDegree = 0;
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			rotaionDegree = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotaionDegree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotaionDegree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotaionDegree = 270;
			break;
		}
		return rotaionDegree;
	}

	/**
	 * Adds a new picture as a child whose view ID is the view_product_review_image layout ID.
	 * onClick and OnRemoveImageView rely on that ID to read the bitmap back.
	 */
	public void addImageView(Bitmap bitmap) {
		bitmapUpload = bitmap;

		View productItemInfo = this.getActivity().getLayoutInflater().inflate(R.layout.view_product_review_image, null, false);
		productItemInfo.setId(R.layout.view_product_review_image);
		ImageView imgUplaod = (ImageView) productItemInfo.findViewById(R.id.img_item_uload_image);
		ImageButton btnUploadRemove = (ImageButton) productItemInfo.findViewById(R.id.btn_item_uload_image_remove);

		// The preview fills the screen width minus 34 dp and keeps the bitmap's aspect ratio. For
		// example, a 978 px width with a 640x480 bitmap gives 978*480/640 = 733 px high after
		// integer division.
		int imageViewWidth = Util.getScreenWidth(this.getActivity()) - Util.getDPToPx(this.getActivity(), 34);
		imgUplaod.getLayoutParams().height = ((bitmap.getHeight() * imageViewWidth) / bitmap.getWidth());

		btnUploadRemove.setOnClickListener(new OnRemoveImageView(productItemInfo));

		imgUplaod.setImageBitmap(bitmapUpload);

		viewPics.addView(productItemInfo);
	}

	/**
	 * Adds an existing server image, tagged with the update-image layout ID. Its height is derived
	 * from the stored width and height the same way, so the stored width must be non-zero because
	 * it is the divisor.
	 */
	public void addImageView(ImageItem imageItem) {
		View productItemInfo = this.getActivity().getLayoutInflater().inflate(R.layout.view_product_review_update_image, null, false);
		productItemInfo.setId(R.layout.view_product_review_update_image);
		TextImageView imgUplaod = (TextImageView) productItemInfo.findViewById(R.id.img_item_uload_image);
		ImageButton btnUploadRemove = (ImageButton) productItemInfo.findViewById(R.id.btn_item_uload_image_remove);

		int imageViewWidth = Util.getScreenWidth(this.getActivity()) - Util.getDPToPx(this.getActivity(), 34);
		imgUplaod.getLayoutParams().height = ((imageItem.height * imageViewWidth) / imageItem.width);

		btnUploadRemove.setOnClickListener(new OnRemoveImageView(productItemInfo));

		imgUplaod.setImage(imageItem.url, imageItem.height);

		viewPics.addView(productItemInfo);
	}

	/**
	 * Removes one child from viewPics and frees its image, branching on the view ID that
	 * addImageView set.
	 */
	private class OnRemoveImageView implements View.OnClickListener {
		private View mView;

		public OnRemoveImageView(View v) {
			mView = v;
		}

		@Override
		public void onClick(View v) {
			// The view is removed and its bitmap detached before recycling, so nothing is left
			// drawing a recycled bitmap.
			if (mView.getId() == R.layout.view_product_review_image) {
				ImageView imgUplaod = (ImageView) mView.findViewById(R.id.img_item_uload_image);
				BitmapDrawable bitmapDrawable = (BitmapDrawable) imgUplaod.getDrawable();
				Bitmap bitmap = bitmapDrawable.getBitmap();
				viewPics.removeView(mView);
				imgUplaod.setImageBitmap(null);
				bitmap.recycle();
			} else if (mView.getId() == R.layout.view_product_review_update_image) {
				TextImageView imgUplaod = (TextImageView) mView.findViewById(R.id.img_item_uload_image);
				viewPics.removeView(mView);
				imgUplaod.recycleImage();
			}
		}

	}

	/**
	 * Called by AddReviewCommentLoader, possibly off the UI thread, so the work is posted with
	 * runOnUiThread. Nothing happens once the fragment has no activity.
	 */
	@Override
	public void OnLoadFinishListener(HttpLoader httpLoader, final HttpLoader.APIStatus apiStatus, final boolean parseResult) {
		if (this.getActivity() != null) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					viewLoading.setVisibility(View.GONE);
					((AnimationDrawable) imgLoading.getBackground()).stop();

					// A failed request shows the loader's message and an unparsable reply shows
					// the JSON error. Only a parsed OK reply leaves the screen, through goBack.
					if (apiStatus.resultType != HttpLoader.ResultType.OK) {
						Util.showCommonAlert((Context) ProductReviewWriteFragment.this.getActivity(), apiStatus.faileMesssage, false, null);
					} else {
						if (parseResult == false) {
							Util.showCommonAlert((Context) ProductReviewWriteFragment.this.getActivity(), getString(R.string.error_server_json), false, null);
						} else {
							((MainActivity) ProductReviewWriteFragment.this.getActivity()).goBack();
						}
					}
				}

			});

		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Only changes made by the user are clamped, so a tap below the first star becomes one
		// star. The programmatic 0 of a fresh screen stays and is caught at confirm.
		if (rating < 1.0f && fromUser) {
			ratingBar.setRating(1.0f);
		}
	}

	/**
	 * One entry per child of viewPics: bitmap holds a new picture and imageItem an existing server
	 * image, and only one of the two is set.
	 */
	private class UploadImageInfo {
		public Bitmap bitmap;
		public ImageItem imageItem;
	}

	/**
	 * Uploads the new pictures in order and returns one ImageItem per entry, or null as soon as
	 * any URL is missing. The input array is kept in uploadImageInfos so a retry can reuse it.
	 */
	private class UploadImages extends AsyncTask<UploadImageInfo, Integer, ImageItem[]> {
		private int imageLength = 0;
		private UploadImageInfo[] uploadImageInfos;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ImageItem[] doInBackground(UploadImageInfo... params) {
			uploadImageInfos = params;
			if (params != null) {
				imageLength = params.length;
				ImageItem[] imageItem = new ImageItem[params.length];

				for (int i = 0; i < imageLength; i++) {
					// publishProgress serves only to show the upload text; the count itself is not
					// displayed.
					publishProgress(i + 1);
					if (params[i].imageItem == null) {
						imageItem[i] = new ImageItem();
						imageItem[i].width = params[i].bitmap.getWidth();
						imageItem[i].height = params[i].bitmap.getHeight();
						// Each new bitmap is uploaded with the member cookie, and its width and
						// height are taken from the bitmap that was sent. A one-second pause after
						// each upload spaces consecutive requests apart.
						imageItem[i].url = HttpConnection.getInstance().uploadImageBitmap(params[i].bitmap, getUserCookie(ProductReviewWriteFragment.this.getActivity()));
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					} else {
						imageItem[i] = params[i].imageItem;
					}

					// A null URL, whether from a failed upload or an existing image without one,
					// stops the loop and fails the whole batch.
					if (imageItem[i].url == null) {
						return null;
					}
				}

				return imageItem;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			tvDescLoading.setVisibility(View.VISIBLE);
			tvDescLoading.setText(R.string.tv_alert_product_review_upload_images);
		}

		public String getUserCookie(Context context) {
			String userCookie = UserSetting.getUserSetting(context, "MemberCookie");
			return userCookie;
		}

		@Override
		protected void onPostExecute(final ImageItem[] result) {
			super.onPostExecute(result);
			tvDescLoading.setVisibility(View.GONE);

			// A null result with entries means an upload failed. The alert's button starts a fresh
			// task on the same entries, which uploads every new bitmap again. With no entries, the
			// null result is sent on as no images.
			if (result == null && uploadImageInfos != null) {
				Util.showCommonAlert((Context) ProductReviewWriteFragment.this.getActivity(), getString(R.string.tv_alert_product_review_error_upload_fail), false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UploadImages uiTask = new UploadImages();
						uiTask.execute(uploadImageInfos);
					}
				});
			} else {
				// Edit mode updates the review by product ID and review idx. A new review also
				// sends the order number, option code, delivery date, sell price and product
				// title. The rating is cast to int, so only whole stars are sent.
				if (mIsUpdate) {
					AddReviewCommentLoader addReviewCommentLoader = new AddReviewCommentLoader(ProductReviewWriteFragment.this.getActivity(), mProductItem.id, mReview.idx, getEditText(editMessage), (int) rating.getRating(), result, ProductReviewWriteFragment.this);
					addReviewCommentLoader.start();
				} else {
					AddReviewCommentLoader addReviewCommentLoader = new AddReviewCommentLoader(ProductReviewWriteFragment.this.getActivity(), mOrderNumber, mOptionCode, mDeliveryDate, mUserSellPrice, mProductItem.id,
							mProductItem.title, getEditText(editMessage), (int) rating.getRating(), result, ProductReviewWriteFragment.this);
					addReviewCommentLoader.start();
				}
			}
		}

	}
}
