/*
 * Shows a share sheet for the Share record passed in the starting intent and sends it to the
 * channel the user taps. onCreate reads the type, title and Share extras, fills empty fields with
 * defaults in common mode, builds the KakaoTalk and Pinterest objects, wires every button to
 * onClick and fills the header for the chosen mode. onClick logs an analytics event for the
 * channel, then builds an intent or SDK call from shareMessage() and the Share link. Mail runs in
 * two phases: a DownloadImage thread caches the image file, then posts back to the main thread to
 * open the mail chooser, while finish() sets mIsFinishApp and deletes that file.
 */
package com.norvatia.shop29cm;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.igaworks.IgawCommon;
import com.kakao.AppActionBuilder;
import com.kakao.AppActionInfoBuilder;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.pinterest.pinit.PinItButton;
import com.norvatia.shop29cm.activity.common.BaseActivity;
import com.norvatia.shop29cm.data.Share;
import com.norvatia.shop29cm.net.FileMananger;
import com.norvatia.shop29cm.net.HttpConnection;
import com.norvatia.shop29cm.util.AssetTypeface;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.widget.TextImageView;

import java.io.File;

/**
 * @Description : 공유하기
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys read in onCreate: the mode, the header title and the Parcelable Share
	 * record.
	 */
	public static final String INTENT_TYPE = "type";
	public static final String INTENT_TITLE = "title";
	public static final String INTENT_SHARE = "share";

	/**
	 * Modes: TYPE_COMMON shows the common header with a fixed title and default Share fields;
	 * TYPE_SHARE shows the image header with the passed title and the Share title as subtitle. A
	 * missing type extra falls back to TYPE_COMMON.
	 */
	public static final int TYPE_COMMON = 0;
	public static final int TYPE_SHARE = 1;

	/**
	 * Guards onCloseShareAcitivity so finish() runs at most once, even if back, background and
	 * close are all triggered.
	 */
	private boolean isFinish = false;

	private LinearLayout viewRootShare;
	private RelativeLayout viewImageShare;
	private View viewBG;

	private ImageButton btnFacebook;
	private ImageButton btnKakaoTalk;
	private ImageButton btnLine;
	private ImageButton btnMessage;
	private ImageButton btnMail;
	private ImageButton btnTwitter;
	private ImageButton btnKakaoStory;
	private ImageButton btnPinterest;
	private ImageButton btnShare;
	private ImageButton btnURL;
	private ImageButton btnMore;
	private ImageButton btnClose;

	private ImageView imgLeftSide;
	private ImageView imgRightSide;
	private TextImageView imgShareCommon;
	private TextImageView imgShare;

	private TextView tvShareTitle;
	private TextView tvShareCommonTitle;
	private TextView tvShareSubTitle;

	private int mType;
	private String mTitle;
	private Share mShare;


	private PinItButton pinIt;
	/**
	 * mIsDownloadImageFinish is set by DownloadImage once the mail image is cached; mIsFinishApp
	 * is set in finish() and tells that thread to skip saving and to delete the file instead of
	 * opening mail.
	 */
	private boolean mIsDownloadImage = false;
	private boolean mIsDownloadImageFinish = false;
	private boolean mIsFinishApp = false;
	private ImageView imgLoading;

	// 카카오톡 링크
	private KakaoLink kakaoLink;
	/**
	 * Recreated on every KakaoTalk click, so each message starts from a fresh builder.
	 */
	private KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides in from the top; finish() pairs this with a slide out to the bottom.
		overridePendingTransition(R.anim.activity_slide_in_top, 0);
		setContentView(R.layout.activity_share);

		if (getIntent() != null) {
			Intent intent = getIntent();
			mType = intent.getIntExtra(INTENT_TYPE, TYPE_COMMON);
			mTitle = intent.getStringExtra(INTENT_TITLE);
			mShare = intent.getParcelableExtra(INTENT_SHARE);
		}

		// Common mode replaces the title and fills each field that is exactly the empty string,
		// leaving null fields as they are. The image falls back to the thumbnail, and the
		// KakaoTalk app link is pointed at menu "web" with the share link, so an empty link first
		// becomes the default site address and then value1 copies it.
		if (mType == TYPE_COMMON) {
			mTitle = "29CM APP을 \n친구들에게 공유해 주세요.";

			if ("".equals(mShare.title)) mShare.title = "29CM가 더 가까워졌습니다.";
			if ("".equals(mShare.text)) mShare.text = "29CM가 더 가까워졌습니다. 멋지고 착하고 엉뚱한 브랜드들의 스토리와 상품을 만나보세요.";
			if ("".equals(mShare.link)) mShare.link = "http://www.29cm.co.kr";
			if ("".equals(mShare.image)) mShare.image = mShare.thumb;

			mShare.contentsLink.menu = "web";
			mShare.contentsLink.value1 = mShare.link;
		}

		// Kakaotalk Object
		try {
			kakaoLink = KakaoLink.getKakaoLink(getApplicationContext());
			kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
		} catch (KakaoParameterException e) {
		}

		// The PinItButton is not added to any layout here; it is configured up front with image,
		// link and shareMessage() so the Pinterest button in the sheet can trigger it through
		// performClick.
		PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");
		pinIt = new PinItButton(this);
		pinIt.setImageUrl(mShare.image);
		pinIt.setUrl(mShare.link);
		pinIt.setDescription(shareMessage());

		viewBG = findViewById(R.id.view_shear_bg);
		imgLeftSide = (ImageView) findViewById(R.id.img_left_side);
		imgRightSide = (ImageView) findViewById(R.id.img_rigth_side);
		viewRootShare = (LinearLayout) findViewById(R.id.view_share_root);
		// Clickable so taps on the sheet itself are consumed and do not reach the background view,
		// whose click closes the activity.
		viewRootShare.setClickable(true);
		imgShareCommon = (TextImageView) findViewById(R.id.img_share_common);
		tvShareCommonTitle = (TextView) findViewById(R.id.tv_share_common_title);
		viewImageShare = (RelativeLayout) findViewById(R.id.view_img_share);
		imgShare = (TextImageView) findViewById(R.id.img_share);
		tvShareTitle = (TextView) findViewById(R.id.tv_share_title);
		tvShareSubTitle = (TextView) findViewById(R.id.tv_share_sub_title);
		btnFacebook = (ImageButton) findViewById(R.id.btn_share_facebook);
		btnKakaoTalk = (ImageButton) findViewById(R.id.btn_share_kakaotalk);
		btnLine = (ImageButton) findViewById(R.id.btn_share_line);
		btnMessage = (ImageButton) findViewById(R.id.btn_share_message);
		btnMail = (ImageButton) findViewById(R.id.btn_share_mail);
		btnTwitter = (ImageButton) findViewById(R.id.btn_share_twitter);
		btnKakaoStory = (ImageButton) findViewById(R.id.btn_share_kakaostory);
		btnPinterest = (ImageButton) findViewById(R.id.btn_share_pinterest);
		btnShare = (ImageButton) findViewById(R.id.btn_share_share);
		btnURL = (ImageButton) findViewById(R.id.btn_share_url);
		btnMore = (ImageButton) findViewById(R.id.btn_share_more);
		btnClose = (ImageButton) findViewById(R.id.btn_close);
		imgLoading = (ImageView) findViewById(R.id.img_sb_loading);

		AssetTypeface assetTypeface = AssetTypeface.getInit();
		Typeface typefaceMedium = assetTypeface.getTypeface(this, "fonts/Campton_Medium.otf");

		tvShareTitle.setTypeface(typefaceMedium);
		tvShareCommonTitle.setTypeface(typefaceMedium);
		tvShareSubTitle.setTypeface(typefaceMedium);

		// Tapping the dimmed background outside the sheet closes the activity through onClick.
		viewBG.setClickable(true);

		viewBG.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);
		btnKakaoTalk.setOnClickListener(this);
		btnLine.setOnClickListener(this);
		btnMessage.setOnClickListener(this);
		btnMail.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnKakaoStory.setOnClickListener(this);
		btnPinterest.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnURL.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnClose.setOnClickListener(this);

		switch (mType) {

		case TYPE_COMMON:
			imgShareCommon.setVisibility(View.VISIBLE);
			tvShareCommonTitle.setVisibility(View.VISIBLE);
			// Common mode loads the thumbnail only when it is not the empty string, sized to the
			// view's layout height; share mode loads it without that check.
			if (!"".equals(mShare.thumb)) {
				imgShareCommon.setImage(mShare.thumb, imgShareCommon.getLayoutParams().height);
			}
			tvShareCommonTitle.setText(mTitle);
			break;

		case TYPE_SHARE:
			viewImageShare.setVisibility(View.VISIBLE);
			tvShareTitle.setVisibility(View.VISIBLE);
			tvShareSubTitle.setVisibility(View.VISIBLE);
			imgShare.setImage(mShare.thumb,
					imgShare.getLayoutParams().height);
			tvShareTitle.setText(mTitle);
			tvShareSubTitle.setText(mShare.title);
			break;

		default:
			break;
		}

		// One screen-view hit per creation of the sheet.
		sendTrackin();

	}

	@Override
	public void onBackPressed() {
		onCloseShareAcitivity();
	}

	/**
	 * Closes once: repeat back presses or taps during the exit animation become no-ops.
	 */
	public void onCloseShareAcitivity() {
		if (!isFinish) {
			isFinish = true;
			finish();
		}
	}

	/**
	 * Builds the text body used by most channels. With title "Sale" and text "Up to 50%" the
	 * result is "[Sale] Up to 50%"; with null or empty text it is just the title. Callers append
	 * the link where they need it.
	 */
	public String shareMessage() {

		String TextMessage;
		if (mShare.text != null && !"".equals(mShare.text)) {
			TextMessage = "[" + mShare.title + "] " + mShare.text;
		} else {
			TextMessage = mShare.title;
		}

		return TextMessage;
	}

	@Override
	public void onClick(View v) {

		// Dispatches by view identity; each share branch first logs an analytics event named after
		// the channel.
		if (viewBG == v) {
			onCloseShareAcitivity();

		} else if (btnFacebook == v) {

			DebugLog.data(">>>>  FACEBOOK start ");
			sendTrackin("FACEBOOK");
			// Link content carries title, text, image and link; AUTOMATIC mode lets the Facebook
			// SDK choose between the native app and a web dialog.
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentTitle(mShare.title)
					.setContentDescription(mShare.text)
					.setImageUrl(Uri.parse(mShare.image))
					.setContentUrl(Uri.parse(mShare.link)).build();

			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
			DebugLog.data(">>>>  FACEBOOK end ");

		} else if (btnKakaoTalk == v) {

			sendTrackin("KAKAOTALK");
			try {
				kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
				kakaoTalkLinkMessageBuilder.addText(shareMessage());

				StringBuilder sb = new StringBuilder();
				sb.append("menu=" + mShare.contentsLink.menu);
				sb.append("&value1=" + Uri.encode(mShare.contentsLink.value1));
				sb.append("&value2=" + Uri.encode(mShare.contentsLink.value2));

				// Thumbnail shown in the KakaoTalk message at 300 by 300.
				kakaoTalkLinkMessageBuilder.addImage(mShare.thumb, 300, 300);
				kakaoTalkLinkMessageBuilder.addWebLink(mShare.link, mShare.link);
				// The app button sends the same params on Android and iOS; the Android entry also
				// carries a market referrer for installs started from the message.
				kakaoTalkLinkMessageBuilder.addAppButton(
						"29CENTIMETER",
						new AppActionBuilder()
								.addActionInfo(
										AppActionInfoBuilder
												.createAndroidActionInfoBuilder()
												.setExecuteParam(sb.toString())
												.setMarketParam(
														"referrer=kakaotalklink")
												.build())
								.addActionInfo(
										AppActionInfoBuilder
												.createiOSActionInfoBuilder()
												.setExecuteParam(sb.toString())
												.build()).build());

				kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), this);
			} catch (KakaoParameterException e) {
			}

		} else if (btnLine == v) {

			sendTrackin("LINE");
			try {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("line://msg/text/"
						+ Uri.encode(shareMessage() + "\n" + mShare.link)));
				startActivity(sendIntent);
			} catch (ActivityNotFoundException e) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("http://line.me/R/msg/text/"
						+ Uri.encode(shareMessage() + "\n" + mShare.link)));
				startActivity(sendIntent);
			}

		} else if (btnMessage == v) {

			sendTrackin("MESSAGE");
			// Opens the SMS composer through the mms-sms type with the message and link prefilled
			// in sms_body.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", shareMessage() + "\n" + mShare.link);
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);

		} else if (btnMail == v) {

			sendTrackin("MAIL");
			// With an image and no download flagged, the tap starts DownloadImage and shows the
			// looping loading animation; the mail chooser is opened later by that thread's posted
			// callback.
			if (mShare.image != null && mIsDownloadImage == false) {
				DownloadImage downloadImage = new DownloadImage(mShare.image);
				downloadImage.start();
				AnimationDrawable frameAnimation = (AnimationDrawable) imgLoading
						.getBackground();
				frameAnimation.start();
				imgLoading.setVisibility(View.VISIBLE);
			} else if (mIsDownloadImageFinish) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// message/rfc822 narrows the chooser to apps that handle email.
				intent.setType("message/rfc822");

				intent.putExtra(Intent.EXTRA_SUBJECT, mShare.title);
				intent.putExtra(Intent.EXTRA_TEXT, mShare.text + "\n"
						+ mShare.link);

				// Attaches the cached file at the path FileMananger derives from the image URL,
				// the same path DownloadImage writes to.
				if (mShare.image != null) {
					FileMananger fileManager = new FileMananger();
					Uri attachment = Uri.fromFile(new File(fileManager
							.getFilePathExtra(mShare.image)));
					intent.putExtra(Intent.EXTRA_STREAM, attachment);
				}
				// With no mail app installed the exception is ignored and nothing is shown.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}

		} else if (btnTwitter == v) {

			sendTrackin("TWITTER");

		} else if (btnKakaoStory == v) {

			sendTrackin("KAKAOSTORY");

		} else if (btnPinterest == v) {

			sendTrackin("PINTEREST");
			// Forwards the tap to the PinItButton built in onCreate, which shares its preset
			// image, link and description.
			pinIt.performClick();

		} else if (btnShare == v) {

			sendTrackin("SHARE");
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			// Clears the target app's activity from this task when the task is reset from the
			// launcher.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.putExtra(Intent.EXTRA_TEXT, shareMessage() + "\n"
					+ mShare.link);
			startActivity(intent);

		} else if (btnURL == v) {

			sendTrackin("URL");
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// The clip label is the share message; only the link is copied as content.
			ClipData clip = ClipData.newPlainText(shareMessage(), mShare.link);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(this, "주소가 복사 되었습니다.", Toast.LENGTH_LONG).show();

		} else if (btnMore == v) {

			// Reveals the six secondary channel buttons and hides More itself; nothing hides them
			// again.
			btnMore.setVisibility(View.GONE);
			btnLine.setVisibility(View.VISIBLE);
			btnMessage.setVisibility(View.VISIBLE);
			btnMail.setVisibility(View.VISIBLE);
			btnPinterest.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
			btnURL.setVisibility(View.VISIBLE);

		} else if (btnClose == v) {

			onCloseShareAcitivity();
		}
	}

	/**
	 * Downloads and caches the mail image off the main thread. The Handler is created with the
	 * thread object, which onClick does on the main thread, so posted work runs on the UI thread.
	 */
	public class DownloadImage extends Thread {
		Handler handler = new Handler();
		String mURL;

		public DownloadImage(String url) {
			mURL = url;
		}

		@Override
		public void run() {

			super.run();
			try {
				Bitmap bmp = null;
				FileMananger fileManager = FileMananger.getInstance();

				// An existing cached file is reused with no download; otherwise the bitmap is
				// saved only while the activity is not finishing, then recycled because only the
				// file is needed.
				File file = new File(fileManager.getFilePathExtra(mURL));
				if (file.exists() == false) {
					HttpConnection http = HttpConnection.getInstance();
					bmp = http.downloadImageFile(ShareActivity.this, mURL, 0);
					if (bmp != null) {
						if (mIsFinishApp == false) {
							fileManager.saveBitmapToExtraFile(
									ShareActivity.this, mURL, bmp);
							bmp.recycle();
						}
					}
				}
				// If finish() ran meanwhile, deletes the cached file for mShare.image; otherwise
				// stops the loading animation, marks the download finished and opens the mail
				// chooser with the file attached.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mIsFinishApp) {
							try {
								FileMananger fileManager = new FileMananger();
								File file = new File(
										fileManager.getFilePathExtra(mShare.image));
								file.delete();
							} catch (Exception e) {
							}
						} else {
							AnimationDrawable frameAnimation = (AnimationDrawable) imgLoading
									.getBackground();
							frameAnimation.stop();
							imgLoading.setVisibility(View.GONE);
							mIsDownloadImage = false;
							mIsDownloadImageFinish = true;

							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("message/rfc822");

							intent.putExtra(Intent.EXTRA_SUBJECT, mShare.title);
							intent.putExtra(Intent.EXTRA_TEXT, mShare.text
									+ "\n" + mShare.link);

							if (mShare.image != null) {
								FileMananger fileManager = new FileMananger();
								Uri attachment = Uri.fromFile(new File(
										fileManager
												.getFilePathExtra(mShare.image)));
								intent.putExtra(Intent.EXTRA_STREAM, attachment);
							}
							startActivity(intent);
						}
					}
				});

			} catch (Exception e) {
			}

		}
	}

	/**
	 * Sets mIsFinishApp before deleting the cached mail image, so a DownloadImage that checks it
	 * afterwards skips saving and deletes the file instead of opening mail; deletion errors are
	 * ignored.
	 */
	@Override
	public void finish() {
		mIsFinishApp = true;
		try {
			FileMananger fileManager = new FileMananger();
			File file = new File(fileManager.getFilePathExtra(mShare.image));
			file.delete();
		} catch (Exception e) {
		}
		super.finish();
		overridePendingTransition(0, R.anim.activity_slide_out_bottom);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// IGAWorks session starts here and ends in onPause, so it spans only the time the screen
		// is in the foreground.
		IgawCommon.startSession(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		IgawCommon.endSession();

	}

	// -------------------------------------------------------------------------
	// google analytics
	// -------------------------------------------------------------------------
	public void sendTrackin() {
		// Sends one screen view named "Share" on the app tracker, then clears the screen name so
		// later hits on the shared tracker are not tagged with it.
		Shop29CMApplication application = (Shop29CMApplication) getApplication();
		Tracker t = application.getTracker(Shop29CMApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Share");
		t.send(new HitBuilders.AppViewBuilder().build());
		t.setScreenName(null);
	}

	/**
	 * Sends an event whose action is the channel name, e.g. "KAKAOTALK"; no category or label is
	 * set.
	 */
	public void sendTrackin(String type) {
		Shop29CMApplication application = (Shop29CMApplication) getApplication();
		Tracker t = application.getTracker(Shop29CMApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setAction(type).build());
		t.setScreenName(null);
	}

}
