/*
 * Lets the user write an answer to the question whose key arrives as the "ask_pk" extra, add
 * pictures to it, and post it to the server. A picture is picked in PhotoSelectActivity and
 * uploaded through FileUploader. On success, the shared maps record its local path and its
 * original URL under its compressed URL, and an img tag with that compressed URL is inserted at
 * the cursor and drawn from the local file. On submit, the editor's HTML is rewritten with Jsoup
 * so each image links to its original URL, then wrapped in an AnswerVO, turned into XML and
 * posted. One progress dialog covers each upload or submit; the failure branches and the result
 * callbacks dismiss it.
 */
package com.galnovex.ism;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.FileUploader;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.AnswerVO;
import com.galnovex.ism.vo.UploadPicResultVO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.translate.NumericEntityUnescaper;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 回答问题
 */
public class WriteAnswerActivity extends Activity {

	final static String TAG = WriteAnswerActivity.class.getName();
	public static int theme = R.style.MyTheme;
	private ActionBar actionBar;
	private EditText answerEditor;
	private String token;
	private String appKey;
	private String askPk;
	private String uploadUrl;
	private ISMApplication app;
	// 保存用于上传的图片路径
	Map localImages = new HashMap();
	// 保存上传后的原图url，key为压缩图url
	Map imageUrls = new HashMap();
	//提示框
	ProgressDialog progressDialog;
	Intent intent;
	// 异步工具
	private RequestTask poster = new RequestTask(1);
	/**
	 * Built once and reused for every submit, so each answer reply reaches AnswerResultProcessor.
	 * Picture uploads instead get a new RequestTask2 each, carrying their own file path.
	 */
	private RequestTask2 responseHandler = new RequestTask2(
			this, new AnswerResultProcessor(),
			ServerConfig.getInstance());
	
	// 加载图片时的图片处理
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		// Html.fromHtml calls this for each img tag while it parses. The src is mapped back to a
		// local file, decoded at reduced size and fitted to the screen width. A bitmap that fails
		// to decode gives a null drawable.
		@Override
		public Drawable getDrawable(String imageSrc) {
			// 解码
			Bitmap bitmap = WriteAnswerActivity.this
					.decodeSampledBitmap(toLocalPath(imageSrc));
			// 缩放
			return toScaledDrawable(bitmap);
		}
	};

	// 根据压缩图url查找上传前的本地图片路径
	private String toLocalPath(String imageSrc) {
		// Scans every uploaded picture and compares its compressed URL with the src. If nothing
		// matches, the src itself is returned and is then treated as a file path.
		for (Object key : localImages.keySet()) {
			UploadPicResultVO vo = (UploadPicResultVO) localImages.get(key);
			if (vo != null && imageSrc.equals(vo.getCompressurl())) {
				return (String) key;
			}
		}
		return imageSrc;
	}

	/**
	 * 图片压缩.尽量在内存中显示比较低分辨率图片.
	 * 
	 * @param picPath
	 *            图片路径
	 * @return 压缩后的Bitmap,出错时为null
	 */
	private Bitmap decodeSampledBitmap(String picPath) {
		Bitmap bitmap = null;
		// Any exception in either decode pass is logged and null is returned, and toScaledDrawable
		// passes that on as a null drawable.
		try {
			// 先查询图片大小
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;// 只查大小不加载
			BitmapFactory.decodeFile(picPath, options);
			// The bounds-only pass fills just outWidth and outHeight. The flag must be cleared
			// before the second decode, or that decode would load no pixels.
			options.inJustDecodeBounds = false;

			final float maxWidth = 400;
			final float maxHeight = 540;
			// Decode bitmap with inSampleSize set
			
			int inSampleSize = (int) ((options.outWidth / maxWidth + options.outHeight / maxHeight) / 2);
			// The sample size averages the width and height ratios to a 400x540 box, truncated. A
			// 1600x2160 photo gives (4 + 4) / 2 = 4 and decodes at 400x540. A 300x400 picture
			// gives about 0.75, which truncates to 0 and is raised to 1, so it decodes at full
			// size.
			options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;

			bitmap = BitmapFactory.decodeFile(picPath, options);

		} catch (Exception ex) {
			Log.e(TAG, "image compress error：" + ex.getMessage());
		}

		return bitmap;
	}

	/**
	 * 图片缩放至屏宽
	 * 
	 * @param bitmap
	 * @return
	 */
	private Drawable toScaledDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Drawable drawable = new BitmapDrawable(bitmap);
		int height = drawable.getIntrinsicHeight();
		int width = drawable.getIntrinsicWidth();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Example: on a 1080-pixel-wide screen, a 2000x1000 drawable becomes 1055 wide and 1000 *
		// 1055 / 2000 = 527 high by integer division. Drawables no wider than the screen keep
		// their size.
		if (width > screenWidth) {
			// The width is clamped to 25px less than the screen width, and the height is scaled by
			// the same ratio so the image keeps its proportions.
			height = height * (screenWidth - 25) / width;
			width = screenWidth - 25;
		}
		drawable.setBounds(0, 0, width, height);
		return drawable;
	}
	
	/**
	 * 将AnswerVO转换为xml格式
	 * @param answer
	 * @return
	 */
	private String toXml(AnswerVO answer) {
		String xml = null;
		try {
			// JsonUtil.toXml is used here, so the result is whatever that utility produces. On
			// failure a toast is shown and null is returned, and submitAnswer then sends nothing.
			xml = JsonUtil.toXml(answer);
		} catch (Exception e) {
			Log.e(TAG, "AnswerVO to xml error:" + e.getMessage());
			// 参数错误！
			ToastUtils.show(WriteAnswerActivity.this,
					getString(R.string.requestparam_null_tip));
		}
		return xml;
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard(View textView) {
		// Uses the window token of the given view, so it closes the keyboard of the window holding
		// the editor. It is called before submitting and before leaving.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
	}

	/**
	 * 增加图片元素到问题内容
	 * @param uploadResult
	 */
	private void insertImage(UploadPicResultVO uploadResult) {
		// The br tags put the picture on its own line. Html.fromHtml asks imageGetter for the
		// drawable during this call, so localImages must already hold this upload's entry.
		String picCompressUrl = uploadResult.getCompressurl();
		Editable editableText = answerEditor.getEditableText();
		// The image is inserted at the cursor. The src is the server's compressed URL, and
		// getDrawable decodes the local file uploaded for that URL through imageGetter.
		int indexToInsert = answerEditor.getSelectionStart();
		editableText.insert(indexToInsert,
				Html.fromHtml("<br/><img src=\"" 
				+ picCompressUrl + "\"></img><br/>",
						imageGetter, null));
	}
	
	// 提交回答
	private void submitAnswer() {
		// The message is set first, but the dialog is only shown once the content has passed the
		// emptiness check.
		progressDialog.setMessage(getString(R.string.submitting));
		String content = Html.toHtml(answerEditor.getEditableText());
		// Html.toHtml escapes non-ASCII text as numeric entities. Unescaping only those keeps the
		// submitted content readable while markup typed by the user stays escaped.
		content = new NumericEntityUnescaper().translate(content);

		// The check uses the plain text, so input of only whitespace is cleared from the editor
		// and nothing is sent.
		if (answerEditor.getText().toString().trim().equals("")) {
			answerEditor.setText("");
			// 回答内容不能为空！
			ToastUtils.show(WriteAnswerActivity.this,
					getString(R.string.verify_answercontent_null_tip));
		} else {
			progressDialog.show();
			// parseBodyFragment puts the fragment inside a full document, so body().html() later
			// returns just the edited content.
			Document contentDoc = Jsoup.parseBodyFragment(content);
			Elements features = contentDoc.select("img");
			if (features.size() > 0) {
				for (int i = 0; i < features.size(); i++) {
					Element feature = features.get(i);
					// The src here is the compressed URL set in insertImage; imageUrls maps it
					// to the original URL recorded when that image finished uploading.
					String localImgSrc = feature.attr("src");
					
					// Each picture gets a fixed 484px width and is wrapped in a light-boxs anchor
					// whose href is the original URL.
					feature.attr("style", "width: 484px;");
					feature.wrap("<a class=\"light-boxs\" href=\""
							+ (String) imageUrls.get(localImgSrc)
							+ "\"></a>");
				}
			}
			AnswerVO answer = new AnswerVO();
			answer.setContent(contentDoc.body().html());
			// Ties the answer to the question key read from the launching intent in onCreate.
			answer.setPkofask(askPk);
			String xml = toXml(answer);
			// The dialog was already shown above. If serialization fails, it is dismissed here.
			if (xml == null || xml.trim().length() == 0) {
				progressDialog.dismiss();
			}
			// The dialog is already up at this point. On a successful post it stays up until
			// AnswerResultProcessor dismisses it.
			if (xml != null && xml.trim().length() > 0) {
				if (NetworkUtil.isNetworkAvailable(this)) {
					// 异步请求数据，使用业务唯一标识
					poster.url = uploadUrl;
					poster.execute(responseHandler, xml, true,
							appKey);
				} else {
					progressDialog.dismiss();
					// 网络访问错误，请检查网络
					ToastUtils.show(WriteAnswerActivity.this,
							getString(R.string.common_network_error_hint));
				}

			}

		}
	}
	
	/**
	 * 上传图片
	 * @param localImage
	 */
	private void uploadPicture(String localImage) {
		// The dialog is shown before the path is checked. A path naming a directory is rejected
		// with a toast.
		progressDialog.setMessage(getString(R.string.uploading_pic));
		progressDialog.show();
		File imageFile = new File(localImage);
		if (imageFile.isDirectory()) {
			progressDialog.dismiss();
			ToastUtils.show(this,
					getString(R.string.error_hint_photo_notexist));
		} else if(NetworkUtil.isNetworkAvailable(this)) {
			//异步回调
			RequestTask2 requestTask = new RequestTask2(this,
					new UploadImageProcessor(localImage),
					ServerConfig.getInstance());

			// The upload URL is built from the device id and the session token.
			String urlWithKey = UrlBuilder.uploadPicUrl(DeviceUtil.getDeviceId(this)
							+ "", token);
			try {
				// Only exceptions thrown by this call are caught below; each is logged and shown
				// as an upload failure.
				FileUploader.upload(urlWithKey, imageFile, requestTask,
						true, appKey);
			} catch (Exception e) {
				Log.e(TAG, "pic upload error: " + e.getMessage());
				progressDialog.dismiss();
				ToastUtils.show(WriteAnswerActivity.this,
						getString(R.string.upload_pic_fail));
			}
		} else {
			progressDialog.dismiss();
			// 网络访问错误，请检查网络
			ToastUtils.show(WriteAnswerActivity.this,
					getString(R.string.common_network_error_hint));
		}
	}

	// 初始化ActionBar
	@SuppressLint("NewApi")
	private void setupActionBar() {
		// Shows the title with an up arrow and no app icon. The up arrow arrives in
		// onOptionsItemSelected as android.R.id.home.
		actionBar.setTitle(R.string.page_actionbar_title_answerquestion);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}
	
	/**
	 * 打开图片选择
	 */
	private void openPhotoPicker() {
		Intent intent = new Intent(this, PhotoSelectActivity.class);
		Bundle extras = new Bundle();
		// Passes need_corp as false. Request code 0 is the one onActivityResult handles.
		extras.putBoolean("need_corp", false);
		intent.putExtras(extras);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择相机照片
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				String path = data.getStringExtra("file_path");
				uploadPicture(path);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       
		// setTheme comes before setContentView so the layout is inflated with the static theme.
		setTheme(theme);
		setContentView(R.layout.write_answer);
		app = (ISMApplication) getApplication();
		token = UserSession.getToken();
		appKey = UserSession.getToken();
		actionBar = this.getActionBar();
		setupActionBar();

		// 从data获取askPk
		intent = getIntent();
		Bundle extras = intent.getExtras();
		// The activity must be started with extras holding ask_pk; submitAnswer sends this key
		// with every answer.
		askPk = extras.getString("ask_pk");

		progressDialog = new ProgressDialog(WriteAnswerActivity.this);
		// Neither back nor an outside touch can close the dialog while a request runs; only the
		// code paths dismiss it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		answerEditor = (EditText) findViewById(R.id.answercontent_et);
		// Built once here from the device id and token, so submitAnswer relies on onCreate having
		// run.
		uploadUrl = UrlBuilder.addAnswerUrl(
				DeviceUtil.getDeviceId(this) + "", token);
		// Registering lets ISMApplication.finishAll close this screen when the app exits.
		app.registerActivity(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_answer, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventConsumed = true;
		// Submit and home both hide the keyboard first. Home closes with the same fade and zoom
		// transition used after a successful submit.
		switch (item.getItemId()) {
		case R.id.action_add_answer:
			hideKeyboard(answerEditor);
			submitAnswer();
			break;
		case R.id.action_add_photo:
			openPhotoPicker();
			break;
		case android.R.id.home:
			hideKeyboard(answerEditor);
			finish();
			this.overridePendingTransition(R.anim.fade_enter, R.anim.zoom_exit);
			break;
		default:
			eventConsumed = super.onOptionsItemSelected(item);
			break;
		}
		return eventConsumed;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The action bar is shown again each time the screen comes back to the front.
		this.getActionBar().show();
	}


	/**
	 * Handles the reply to a submit, and each callback dismisses the dialog first. A plain-text
	 * reply is the server's refusal, and its text is shown. Any other reply counts as success:
	 * RESULT_OK with an empty intent goes back to the caller and the screen closes.
	 */
	private class AnswerResultProcessor implements
			RequestTask2.IResultProcessor {

		@Override
		public void onSuccess(JContainer result) {
			progressDialog.dismiss();
			String modelInfo;

			if (ParseUtils.isJPlainText(result)) {
				// 回答失败！
				modelInfo = result.toJPlainText().getText();
				ToastUtils.show(WriteAnswerActivity.this, modelInfo);
			} else {
				// 回答成功！
				ToastUtils.show(WriteAnswerActivity.this,
						getString(R.string.write_answer_success_tip));

				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.fade_enter, R.anim.zoom_exit);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			progressDialog.dismiss();
			ToastUtils.show(WriteAnswerActivity.this,
					getString(R.string.write_answer_fail_tip));
		}

		@Override
		public void onError(Throwable error) {
			this.onFailure(error);
		}

	}

	/**
	 * 上传图片结果
	 */
	private class UploadImageProcessor implements RequestTask2.IResultProcessor {
		/**
		 * The path the picture was uploaded from; it becomes this upload's key in localImages.
		 */
		private String localImage;

		public UploadImageProcessor(String localImage) {
			this.localImage = localImage;
		}

		@Override
		public void onSuccess(JContainer result) {
			progressDialog.dismiss();
			if (ParseUtils.isJPlainText(result)) {
				// 上传失败！
				ToastUtils.show(WriteAnswerActivity.this, result.toJPlainText()
						.getText());
			} else {
				// Any reply that is not plain text is parsed as the upload result carrying both
				// URLs.
				UploadPicResultVO uploadResult = JsonUtil.fromXml(
						result.toJObject(),
						UploadPicResultVO.class);

				ToastUtils.show(WriteAnswerActivity.this,
						getString(R.string.upload_pic_success));

				// 保存上传后的图片信息
				localImages.put(localImage, uploadResult);
				// Both maps are filled before insertImage, because Html.fromHtml asks imageGetter
				// at once and it looks up localImages by compressed URL. In the other order, the
				// URL would be decoded as a file path and the picture would not render.
				imageUrls.put(uploadResult.getCompressurl(), uploadResult.getOriginalurl());

				// 将图片增加到问题文本
				WriteAnswerActivity.this.insertImage(uploadResult);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			progressDialog.dismiss();
			// 上传失败！
			ToastUtils.show(WriteAnswerActivity.this,
					getString(R.string.upload_pic_fail));
		}

		@Override
		public void onError(Throwable error) {
			this.onFailure(error);
		}
	}

	/**
	 * 回复的类型
	 */
	static class ParseUtils {
		/** 回复是纯文本（不是 XML 或 JSON）：服务器拒绝时的信息 */
		static boolean isJPlainText(JContainer result) {
			// Leading whitespace is trimmed first. Example: "<result>" or "{" starts a structured
			// reply, while "Answer closed" is plain text; empty text also counts as plain text.
			String text = result.getText().trim();
			return !text.startsWith("<") && !text.startsWith("{");
		}
	}
}
