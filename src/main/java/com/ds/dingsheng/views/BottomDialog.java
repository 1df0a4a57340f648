/*
 * A single DialogFragment that serves as many small app dialogs: its fragment tag picks the style,
 * the window position, which views get click handlers and which host listener interfaces are
 * required. A caller builds it with a layout id and shows it under a tag. onAttach reads the tag
 * and casts the host to the matching listener interfaces. onCreateView inflates the layout and
 * wires the views for that tag, and onClick handles every click. Results collected while the
 * dialog is open, such as the chosen gender, the photo request code and the done or collect flags,
 * are delivered to the listeners in onDestroy, so callers get them only after the dialog is gone.
 */
package com.ds.dingsheng.views;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.AgreementActivity;
import com.ds.dingsheng.activitys.EmailsetupActivity;
import com.ds.dingsheng.activitys.EssaycontentActivity;
import com.ds.dingsheng.activitys.LoginActivity;
import com.ds.dingsheng.activitys.MainActivity;
import com.ds.dingsheng.activitys.PhonesetupActivity;
import com.ds.dingsheng.activitys.PhotopostActivity;
import com.ds.dingsheng.activitys.VideocontentActivity;
import com.ds.dingsheng.activitys.VideopostActivity;
import com.ds.dingsheng.constants.AllConstants;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.helpers.GetUrlHelper;
import com.ds.dingsheng.helpers.QQHelper;
import com.ds.dingsheng.helpers.ThirdInstanllHelper;
import com.ds.dingsheng.helpers.ThirdLoginHelper;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.GetPermisson;
import com.ds.dingsheng.utils.GetPhoto;
import com.ds.dingsheng.utils.ImageUtils;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringToMD5;
import com.ds.dingsheng.utils.UserUtils;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BottomDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Reported to MyFgListener on destroy: it stays 1 unless the camera button was pressed, which
	 * sets it to 2, so the host can tell a camera pick from a gallery pick.
	 */
	private int requestCode = 1;
	private View mView;
	private DoneListener doneListener;
	private TextView mTvSecret;
	private TextView mTvBoy;
	private TextView mTvGirl;
	private String mStrSecret;
	private String mStrBoy;
	private String mStrGirl;
	private String phone;
	private EditText etCode;
	/**
	 * A general "action done" flag passed to DoneListener on destroy; despite its name it is also
	 * set by the download "save image" button and the refresh item, not only by a successful
	 * unbind.
	 */
	private boolean isUnBind;
	private TextView mTvReport;
	private TextView mTvCollect;
	/**
	 * Becomes true only when the collect item turns an already collected item into not collected;
	 * it is reported to collectListener in onDestroy.
	 */
	private boolean isCollect;
	private MyFgListener myFgListener;

	/**
	 * Shared static that the caller must set before showing; true makes the collect logic read and
	 * write EssaycontentActivity.isCollect, false makes it use VideocontentActivity.isCollect.
	 */
	public static boolean essayOrVideo;

	/**
	 * Static content id sent as "aid" for collect and as "pid" for reports; it keeps its value
	 * across dialog instances until the caller changes it.
	 */
	public static int essayId;
    public static int reportId;
	public static String title;
	public static String topic;
	public static int type;
	/**
	 * Chooses the unbind endpoint and the local record to clear after the code check: 0 clears the
	 * email, 1 WeChat, 2 QQ; any other value still shows the success toast but unbinds nothing.
	 */
	public static int unbindType;
	private Context context;
	private EditText mEtReason; //举报原因的文字输入框
	private TextView mTvSendcode;//发送验证码
	/**
	 * Counts down from 60 to 0 on the send-code button and is reset to 60 when it reaches 0, so
	 * the next send starts a full minute again.
	 */
	private int seconds=60;//倒计时时间
	private Timer timer;//倒计时定时器
	private MyDialogFgListener myDialogFgListener; //资料对话框接口
	/**
	 * The fragment tag, copied in onAttach; every later lifecycle method compares it with string
	 * literals, so it must be set before onCreate runs.
	 */
	private String tag;
	/**
	 * Inflated in onCreateView; it is restored from the arguments in onCreate, so it survives
	 * recreation through the no-argument constructor.
	 */
	private int mLayoutId;
	private collectListener collectListener;

	/**
	 * Implemented by the host of a "choicegender" dialog; only one of the three strings is
	 * non-null, namely the text of the option that was tapped.
	 */
	public interface MyDialogFgListener{
		public void getDataFromDialogFg(String secret,String boy,String girl);
	}

	/**
	 * Implemented by the host of a "choicepic" or "choicevideo" dialog; it receives requestCode
	 * when the dialog is destroyed.
	 */
	public interface  MyFgListener{
		public void getPicFromDialog(int requestCode);
	}
	/**
	 * Required from the host for the "feedback", "unbind", "download" and "reportessay" tags; it
	 * receives isUnBind on destroy.
	 */
	public interface DoneListener{
		public void getDoneFromDialog(boolean isUnBind);
	}
	/**
	 * Required only for "reportessay", whose host must also implement DoneListener, so that dialog
	 * reports two flags on destroy.
	 */
	public interface collectListener{
		public void collectDoneFromDialog(boolean isCollect);
	}

	public BottomDialog(){
		//旋转屏幕等重建时由系统调用，布局从参数中取
	}

	/**
	 * The layout id goes into the arguments Bundle as well as the field, because after recreation
	 * only the arguments survive; the context field set here is lost then and is filled again from
	 * onAttach.
	 */
	public  BottomDialog(int layoutId,Context context){
        this.context=context;
		this.mLayoutId=layoutId;
		mStrSecret=null;
		mStrBoy=null;
        mStrGirl=null;
		Bundle args=new Bundle();
		args.putInt("layoutId",layoutId);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the layout back from the arguments, which is the only source after the system
		// recreates the fragment.
		mLayoutId=getArguments().getInt("layoutId");
        // The eight listed tags are bottom sheets and every other tag is a centered dialog;
        // onStart repeats this same list, so a new bottom tag must be added to both places.
        if (!tag.equals("reportuser")&&
				!tag.equals("choicepic")&&
				!tag.equals("posting")&&
				!tag.equals("choicereason")&&
				!tag.equals("reportessay")&&
				!tag.equals("choicevideo")&&
				!tag.equals("shareessay")&&
				!tag.equals("download")
		) {
        	setStyle(DialogFragment.STYLE_NORMAL, R.style.CenterDialogStyle);
		}else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialogStyle);
        }
	}

	/**
	 * Generic view lookup in the inflated layout; it is usable only after onCreateView has set
	 * mView.
	 */
	protected  <T extends  View> T fd(int id){
		return mView.findViewById(id);
	}

	@Override
	public void onStart() {
		super.onStart();
        // Window size and gravity are set in onStart, when the dialog window exists. Bottom sheets
        // span the full width, centered dialogs wrap their content.
        if (!tag.equals("reportuser")&&
				!tag.equals("choicepic")&&
				!tag.equals("posting")&&
				!tag.equals("choicereason")&&
				!tag.equals("reportessay")&&
				!tag.equals("choicevideo")&&
				!tag.equals("shareessay")&&
				!tag.equals("download")
		) {
            Window window = getDialog().getWindow();
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.getAttributes().gravity= Gravity.CENTER;
		}else {
            Window window = getDialog().getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.getAttributes().gravity= Gravity.BOTTOM;
        }
        // Removing the window background lets the layout's own background, such as the rounded one
        // recolored in changeBg, show without a default frame around it.
        getDialog().getWindow().setBackgroundDrawable(null);
    }

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Keeps a context given to the constructor and falls back to the host only after
		// recreation, when the field is null.
		if (this.context==null) this.context=context;
		// Tag routing depends on this; showing the dialog without a tag would make every equals
		// call below fail.
		tag = this.getTag();
		if (tag.equals("choicegender")) {
			try {
				// The host activity must implement the interface for this tag; a failed cast is
				// rethrown with the context's description as its message, so the failure names the
				// host.
				myDialogFgListener= (MyDialogFgListener) context;
			}catch (ClassCastException e){
				throw new ClassCastException(context.toString());
			}
		}
		if (tag.equals("choicepic")||tag.equals("choicevideo")){
			try{
				myFgListener= (MyFgListener) context;
			}catch (ClassCastException e){
				throw new ClassCastException(context.toString());
			}

		}
        // These four tags all report through DoneListener, with isUnBind carrying the result.
        if (tag.equals("feedback")||
				tag.equals("unbind")||
				tag.equals("download")||
				tag.equals("reportessay")
		){
            try {
                doneListener= (DoneListener) context;
            }catch (ClassCastException e){
                throw new ClassCastException(context.toString());
            }
        }

		if (tag.equals("reportessay")){
			try {
				collectListener= (collectListener) context;
			}catch (ClassCastException e){
				throw new ClassCastException(context.toString());
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflated without a parent; the window size comes from onStart instead of layout params
		// of a container.
		mView = inflater.inflate(mLayoutId, null);
		Window window=getDialog().getWindow();
		WindowManager.LayoutParams lp=window.getAttributes();

		if (tag.equals("posting")){
			fd(R.id.btn_tophotopost).setOnClickListener(this);
			fd(R.id.btn_tovideopost).setOnClickListener(this);
			fd(R.id.btn_cancel).setOnClickListener(this);
		}else if (tag.equals("choicepic")||tag.equals("choicevideo")){
			fd(R.id.btn_phototake).setOnClickListener(this);
			fd(R.id.btn_photofile).setOnClickListener(this);
			fd(R.id.btn_cancel).setOnClickListener(this);
		}else if (tag.equals("choicegender")){
			mTvSecret = fd(R.id.tv_secret);
			mTvBoy = fd(R.id.tv_boy);
			mTvGirl = fd(R.id.tv_girl);
			mTvSecret.setOnClickListener(this);
			mTvBoy.setOnClickListener(this);
			mTvGirl.setOnClickListener(this);
		}else if (tag.equals("unbindwarn")){
			fd(R.id.tv_cancel).setOnClickListener(this);
			fd(R.id.tv_dialogunbind).setOnClickListener(this);
		}else if (tag.equals("unbind")){
			TextView mTvMyphone = fd(R.id.tv_myphone);
			try {
				// The phone number saved at login is used both for the masked label and as the
				// number for sending and checking the SMS code.
				phone = SPUtils.getLoginUser(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Shows the first three characters and everything from index 7 on: for example,
			// "12345678901" becomes "123****8901".
			String substring1 = phone.substring(0, 3);
			String substring2 = phone.substring(7);
			mTvMyphone.setText(String.format("%s****%s", substring1, substring2));
			etCode = fd(R.id.et_code);
			fd(R.id.tv_cancel).setOnClickListener(this);
			fd(R.id.tv_unbind).setOnClickListener(this);
			mTvSendcode = fd(R.id.tv_dialogsendcode);
			mTvSendcode.setOnClickListener(this);
		}else if (tag.equals("reportuser")){
			fd(R.id.btn_cancel).setOnClickListener(this);
           fd(R.id.tv_dialogreport).setOnClickListener(this);
           fd(R.id.tv_dialogblacklist).setOnClickListener(this);
		}else if (tag.equals("choicereason")){
			fd(R.id.btn_cancel).setOnClickListener(this);
			mEtReason = fd(R.id.et_reasonanother);
			fd(R.id.btn_sendreason).setOnClickListener(this);
			fd(R.id.report_one).setOnClickListener(this);
			fd(R.id.report_two).setOnClickListener(this);
			fd(R.id.report_three).setOnClickListener(this);
			fd(R.id.report_four).setOnClickListener(this);
			fd(R.id.report_five).setOnClickListener(this);
		}else if (tag.equals("reportessay")){
			fd(R.id.btn_cancel).setOnClickListener(this);
           fd(R.id.tv_reportessay).setOnClickListener(this);
			mTvCollect = fd(R.id.tv_collectessay);
			mTvCollect.setOnClickListener(this);
		   fd(R.id.tv_copyessaylink).setOnClickListener(this);
			fd(R.id.tv_dialogrefresh).setOnClickListener(this);
		  fd(R.id.iv_sharewechat).setOnClickListener(this);
		 fd(R.id.iv_shareqq).setOnClickListener(this);
		fd(R.id.iv_sharesina).setOnClickListener(this);
			// Sets the initial collect label from the static flag of the essay or video screen, so
			// it matches the current state before any tap.
			if (essayOrVideo) {
				if (EssaycontentActivity.isCollect) {
					mTvCollect.setText("取消收藏");
				}else {
					mTvCollect.setText("收藏");
				}
			}else {
				if (VideocontentActivity.isCollect) {
					mTvCollect.setText("取消收藏");
				}else {
					mTvCollect.setText("收藏");
				}
			}
		}else if (tag.equals("shareessay")){
		fd(R.id.btn_cancel).setOnClickListener(this);
			fd(R.id.iv_sharewechat).setOnClickListener(this);
		   fd(R.id.iv_shareqq).setOnClickListener(this);
	      fd(R.id.iv_sharesina).setOnClickListener(this);
	  }else if (tag.equals("login")) {
			changeBg();
			fd(R.id.btn_cancel).setOnClickListener(this);
		   fd(R.id.tv_tologin).setOnClickListener(this);
		}else if (tag.equals("quit")){
		changeBg();
		fd(R.id.btn_cancel).setOnClickListener(this);
		Button mTv = fd(R.id.tv_tologin);
		mTv.setText("退出");
		TextView mTvHintTitle = fd(R.id.tv_hinttitle);
		mTvHintTitle.setText("确认退出");
		TextView mTvHint = fd(R.id.tv_hint);
		mTvHint.setText("退出后无法使用更多功能");
			// Logout is the only action here; this layout is shared with the "login" tag, and the
			// texts set above relabel it for logging out.
			mTv.setOnClickListener(v -> UserUtils.logout(context));
		}else if (tag.equals("pw")){
			fd(R.id.iv_close).setOnClickListener(v -> {
				this.dismiss();
				Intent intent = new Intent(context, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK removes the whole back stack, so after the
				// password change the login screen is the only activity; the host is finished as
				// well.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			});
			Button btn = fd(R.id.btn_changedone);
			btn.setText(getContent(R.string.login));
			btn.setOnClickListener(v -> {
				this.dismiss();
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			});
		}else if (tag.equals("phone")){
			fd(R.id.iv_close).setOnClickListener(v -> {
				this.dismiss();
				Intent intent = new Intent();
				// Closing or confirming both return result code 1 with the new phone number, so
				// the caller gets the update either way.
				intent.putExtra("result", PhonesetupActivity.newPhone);
				getActivity().setResult(1, intent);
				getActivity().finish();
			});
			TextView tv = fd(R.id.tv_content);
			tv.setText(getContent(R.string.changedonephone));
			fd(R.id.btn_changedone).setOnClickListener(v -> {
				this.dismiss();
				Intent intent = new Intent();
				intent.putExtra("result", PhonesetupActivity.newPhone);
				getActivity().setResult(1, intent);
				getActivity().finish();
			});
		}else if (tag.equals("email")){
			ImageView iv = fd(R.id.iv_close);
			iv.setOnClickListener(v -> {
				this.dismiss();
				Intent intent = new Intent();
				intent.putExtra("result", EmailsetupActivity.email);
				// Same pattern as "phone", but with result code 2 and the bound email, so the
				// caller can tell the two results apart.
				getActivity().setResult(2, intent);
				getActivity().finish();
			});
			TextView mTextTitle = fd(R.id.tv_pic);
			mTextTitle.setText(getContent(R.string.binddone));
			TextView mTextContent = fd(R.id.tv_content);
			mTextContent.setText(getContent(R.string.changedoneemail));
			fd(R.id.btn_changedone).setOnClickListener(v -> {
				this.dismiss();
				Intent intent = new Intent();
				intent.putExtra("result", EmailsetupActivity.email);
				getActivity().setResult(2, intent);
				getActivity().finish();
			});
		}else if (tag.equals("feedback")){
           fd(R.id.iv_close).setOnClickListener(this);
			Drawable drawable = context.getDrawable(R.mipmap.up);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			TextView tv = fd(R.id.tv_pic);
			tv.setCompoundDrawables(null, drawable, null, null);
			tv.setText(getContent(R.string.feedbackdone));
			TextView mTextContent = fd(R.id.tv_content);
			mTextContent.setText(getContent(R.string.feedbackdonecon));
			fd(R.id.btn_changedone).setOnClickListener(v -> this.dismiss());
		}else if (tag.equals("download")){
			// Reset so that only the save-image click reports true; dismissing any other way
			// reports false to DoneListener.
			isUnBind = false;
			fd(R.id.btn_cancel).setOnClickListener(this);
			mTvReport = fd(R.id.tv_dialogreport);
			mTvReport.setText("保存图片");
			mTvReport.setOnClickListener(v -> {
				isUnBind=true;
				this.dismiss();
			});
		  }else if (tag.equals("notification")){
			fd(R.id.btn_confirm).setOnClickListener(this);
		}else if (tag.equals("enter")){
			TextView mTvLook=fd(R.id.tv_look);
			// The spans cover the two bracketed titles: indices 5 to 11 are 《版权声明》 and 12 to 18
			// are 《隐私保护》, with the end index exclusive. Changing the text requires recounting
			// these offsets.
			Spannable s = new SpannableString("查看完整版《版权声明》及《隐私保护》");
			s.setSpan(new RegisterClickText(getContext(),"loginagree"), 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new RegisterClickText(getContext(),"privacy"), 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTvLook.setText(s);
			// Without LinkMovementMethod the clickable spans would draw but not respond to taps.
			mTvLook.setMovementMethod(LinkMovementMethod.getInstance());
			fd(R.id.tv_agree).setOnClickListener(v -> {
				// Only "agree" stores the first-launch flag; "just look" opens the main screen
				// without saving it, so the prompt can appear again.
				SPUtils.saveIsFirst(context);
				startActivity(new Intent(context, MainActivity.class));
				getActivity().finish();
				this.dismiss();
			});
			fd(R.id.tv_justlook).setOnClickListener(v -> {
				startActivity(new Intent(context, MainActivity.class));
				getActivity().finish();
				this.dismiss();
			});
		}else if (tag.equals("first")){
			fd(R.id.tv_copyright).setOnClickListener(view -> {
				Intent intent=new Intent(context, AgreementActivity.class);
				intent.putExtra("toagreementkey","loginagree");
				context.startActivity(intent);
			});

			fd(R.id.tv_privacy).setOnClickListener(view -> {
				Intent intent=new Intent(context, AgreementActivity.class);
				intent.putExtra("toagreementkey","privacy");
				context.startActivity(intent);
			});

			fd(R.id.tv_agree).setOnClickListener(view -> {
				SPUtils.saveIsFirst(context);
				this.dismiss();
			});
			// Unlike "enter", both buttons of "first" only close the dialog and leave the host
			// activity running.
			fd(R.id.tv_justlook).setOnClickListener(v -> this.dismiss());
		}
		window.setAttributes(lp);
		return mView;
	}

	/**
	 * Uses the stored context rather than the fragment's resources, so it works wherever that
	 * context is set.
	 */
	private String getContent(int resId) {
    	return context.getResources().getString(resId);
	}

	private void changeBg() {
    	LinearLayout mLinearLayout = fd(R.id.ll_dialogbg);
    	// Assumes the layout's background is a GradientDrawable; another drawable type would make
    	// this cast throw.
    	GradientDrawable background = (GradientDrawable) mLinearLayout.getBackground();
    	background.setColor(ContextCompat.getColor(context,R.color.white));
	}

	private void countDown() {
		timer=new Timer();
		// The first tick runs one second after scheduling, then once a second. Timer threads are
		// not the UI thread, so each tick posts its view changes to the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ThreadUtils.runOnUiThread(() -> {
					// Seconds is changed only on the UI thread, which keeps the tick and the reset
					// at 0 from racing: after 60 ticks the label reads "发送验证码" again and the
					// button is clickable.
					seconds--;
					mTvSendcode.setText(String.format("重新发送（%d）", seconds));
					if (seconds<=0){
						timer.cancel();
						seconds=60;
						mTvSendcode.setClickable(true);
						mTvSendcode.setText("发送验证码");
					}
				});
			}
		},1000,1000);
		// Disables the button at once and shows the full 60 before the first tick lowers it to 59,
		// which blocks a second tap from starting another timer.
		mTvSendcode.setClickable(false);
		mTvSendcode.setText(String.format("重新发送（%d）", seconds));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btn_photofile:
				// The picker opens only if permission is already granted; otherwise addPermiss
				// handles the request under TO_TAKE_FILE. The dialog closes in both cases.
				if (GetPermisson.addPermiss(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AllConstants.TO_TAKE_FILE)){
					if (tag.equals("choicepic")) {
						GetPhoto.toPhotoGallery(getActivity());
					}else {
						GetPhoto.toVideoLibrary(getActivity());
					}
				}
				this.dismiss();
				break;
			case R.id.btn_phototake:
				if (GetPermisson.addPermiss(getActivity(), new String[]{Manifest.permission.CAMERA}, AllConstants.TO_TAKE_PHOTO)) {
					if (tag.equals("choicepic")) {
						GetPhoto.toCameras(context,getActivity());
					}else {
						GetPhoto.toVideo(context,getActivity());
					}
				}
				// Marks the camera path for the host even when permission still has to be granted,
				// because requestCode is reported on destroy in any case.
				requestCode = 2;
				this.dismiss();
				break;
			case R.id.btn_cancel:
			case R.id.btn_confirm:
			case R.id.tv_cancel:
			case R.id.iv_close:
				this.dismiss();
				break;
			// Each gender option stores only its own label, and onDestroy sends all three strings,
			// so the host takes whichever one is non-null.
			case R.id.tv_secret:
				mStrSecret=mTvSecret.getText().toString();
				this.dismiss();
				break;
			case R.id.tv_boy:
				mStrBoy=mTvBoy.getText().toString();
				this.dismiss();
				break;
			case R.id.tv_girl:
				mStrGirl=mTvGirl.getText().toString();
				this.dismiss();
				break;
			case R.id.tv_tologin:
				this.dismiss();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			case R.id.tv_dialogunbind:
				this.dismiss();
				// The warning dialog replaces itself with a new dialog tagged "unbind", which asks
				// for the SMS code.
				new BottomDialog(R.layout.dialog_unbind,context).show(getFragmentManager(),"unbind");
				break;
			case R.id.tv_dialogsendcode:
					SMSSDK.getInstance().setDebugMode(true);
					SMSSDK.getInstance().initSdk(context);
					// Requests a code for the saved phone number. The result callbacks are empty,
					// so the countdown starts whether or not the send succeeds.
					SMSSDK.getInstance().getSmsCodeAsyn(phone, "1", new SmscodeListener() {
						@Override
						public void getCodeSuccess(String s) {

						}

						@Override
						public void getCodeFail(int i, String s) {

						}
					});
					countDown();
				break;

			case R.id.tv_unbind:
				// Reset so that any failure path, including an empty code or a failed check,
				// reports false on destroy.
				isUnBind = false;
				String code = etCode.getText().toString();
				if (code.isEmpty()) {
					TopToast.initTopToast(context,"请输入验证码");
				}else {
					SMSSDK.getInstance().checkSmsCodeAsyn(phone, code, new SmscheckListener() {
						@Override
						public void checkCodeSuccess(String s) {
							// Runs when the SMS SDK confirms the code. The request body is signed
							// with the user id and salt, and the flag is set only when unbindType
							// matches one of the three known values.
							BottomDialog.this.dismiss();
							int userId = SPUtils.getUserId(context);
							String userSalt = null;
							try {
								userSalt = SPUtils.getUserSalt(context);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The sign is the MD5 of the id, the salt and a fixed suffix joined as
							// one string; the same scheme is used for collect and report requests.
							String sign = StringToMD5.StringToMD5(userId + userSalt + "YOUR_SIGN_SALT");

							List<String> keys = new ArrayList<>();
							keys.add("id");
							keys.add("salt");
							keys.add("sign");
							keys.add("time");
							List<String> values = new ArrayList<>();
							values.add(userId + "");
							values.add(userSalt + "");
							values.add(sign + "");
							long time = TimeUtils.date2Millis(TimeUtils.getNowDate());
							// Values are added in the same order as their keys. Time is sent in
							// whole seconds, so 12345678 ms is sent as "12345".
							values.add(time / 1000 + "");

							if (unbindType==0){
								AsyncTaskHelper helper = new AsyncTaskHelper(context, keys, values, "https://api.community.example/api/app/relieve_email");
								helper.execute();
								SPUtils.removeEmail(context);
								isUnBind=true;
							}else if (unbindType==1){
								AsyncTaskHelper helper = new AsyncTaskHelper(context, keys, values, "https://api.community.example/api/app/relieve_wechat");
								helper.execute();
								SPUtils.removeWechat(context);
								isUnBind=true;
							}else if (unbindType==2){
								AsyncTaskHelper helper = new AsyncTaskHelper(context, keys, values, "https://api.community.example/api/app/relieve_qq");
								helper.execute();
								SPUtils.removeQq(context);
								isUnBind=true;
							}

							TopToast.initTopToast(context,"解绑成功");
							BottomDialog.this.dismiss();
						}

						@Override
						public void checkCodeFail(int i, String s) {
							TopToast.initTopToast(context,"验证码输入错误，请重新输入");
						}
					});
				}
				break;
			case R.id.tv_dialogreport:
         dismiss();
         if (SPUtils.isLoginUser(context)){
			// The report menu closes and opens the reason picker only for a logged-in user;
			// otherwise it opens the login screen.
			new BottomDialog(R.layout.dialog_reportreason,context).show(getFragmentManager(),"choicereason");
		}else {
        	unLogin();
         }
				break;
			case R.id.tv_dialogblacklist:
				dismiss();
				if (SPUtils.isLoginUser(context)){

				}else {
					unLogin();
				}
				break;
			case R.id.btn_sendreason:
				// Free text is converted by EmojiUtil before upload; if the conversion throws, the
				// raw text is sent unchanged.
				String reason = mEtReason.getText().toString();
				try {
					reason = EmojiUtil.emojiConvert(reason);
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Reason number 6 means free text, while the five preset items send 1 to 5 with
				// empty content.
				upLoadReport(reason,6);
				dismiss();
				break;
			case R.id.report_one:
				upLoadReport("",1);
				dismiss();
				break;
			case R.id.report_two:
				upLoadReport("",2);
				dismiss();
				break;
			case R.id.report_three:
				upLoadReport("",3);
				dismiss();
				break;
			case R.id.report_four:
				upLoadReport("",4);
				dismiss();
				break;
			case R.id.report_five:
				upLoadReport("",5);
				dismiss();
				break;
			case R.id.tv_reportessay:
				dismiss();
				if (SPUtils.isLoginUser(context)){
					new BottomDialog(R.layout.dialog_reportreason,context).show(getFragmentManager(),"choicereason");
				}else {
					unLogin();
				}
                break;
			case R.id.tv_collectessay:
				dismiss();
				if (SPUtils.isLoginUser(context)){
					// Toggles the static flag of the essay or video screen and sends the collect
					// request either way, so one endpoint handles both collect and uncollect.
					if (essayOrVideo) {
						if (EssaycontentActivity.isCollect) {
							isCollect=true;
							mTvCollect.setText("收藏");
							EssaycontentActivity.isCollect=false;
						}else {
							mTvCollect.setText("取消收藏");
							EssaycontentActivity.isCollect=true;
						}
					}else {
						if (VideocontentActivity.isCollect) {
							isCollect=true;
							mTvCollect.setText("收藏");
							VideocontentActivity.isCollect=false;
						}else {
							mTvCollect.setText("取消收藏");
							VideocontentActivity.isCollect=true;
						}
					}
					int userId = SPUtils.getUserId(context);
					String userSalt = null;
					try {
						userSalt = SPUtils.getUserSalt(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String sign = StringToMD5.StringToMD5(userId + userSalt + "YOUR_SIGN_SALT");

					List<String> keys = new ArrayList<>();
					keys.add("id");
					keys.add("aid");
					keys.add("salt");
					keys.add("sign");
					keys.add("time");
					List<String> values = new ArrayList<>();
					// The id is read again from SPUtils here, whereas the sign used the userId
					// read above; both come from the same stored value.
					values.add(SPUtils.getUserId(context) + "");
					values.add(essayId+"");
					values.add(userSalt + "");
					values.add(sign + "");
					long time = TimeUtils.date2Millis(TimeUtils.getNowDate());
					values.add(time / 1000 + "");
					AsyncTaskHelper helper = new AsyncTaskHelper(context, keys, values, "https://api.community.example/api/app/collect");
					helper.execute();
				}else {
					unLogin();
				}
				break;
			case R.id.tv_copyessaylink:
				dismiss();
				if (SPUtils.isLoginUser(context)){
					ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the shared URL held by GetUrlHelper, the same URL the share buttons
					// send.
					cm.setText(GetUrlHelper.url);
					TopToast.initBottomToast(context, "链接已复制到剪切板");
				}else {
					unLogin();
				}
				break;
			case R.id.tv_dialogrefresh:
				// Refresh carries no data of its own; it reuses the done flag so the host can
				// react on destroy.
				isUnBind=true;
           		dismiss();
				break;
			case R.id.iv_shareqq:
                dismiss();
                if (SPUtils.isLoginUser(context)){
					if (ThirdInstanllHelper.isQQClientAvailable(context)){
						ThirdLoginHelper.initQqSDK(context);

						final Bundle params = new Bundle();
						// A share bundle for the QQ SDK with the static title as the summary;
						// initQqSDK runs first so ThirdLoginHelper.tencent is set up before
						// shareToQQ.
						params.putInt("req_type", 1);
						params.putString("title", "鼎生社区");
						params.putString("summary",  title);
						params.putString("targetUrl",  GetUrlHelper.url);
						params.putString("imageUrl", "https://images.example/appimg/20200422181249_yyw0.jpg");
						params.putString("appName",  "鼎生社区");
						ThirdLoginHelper.tencent.shareToQQ(getActivity(), params, new QQHelper.BaseUiListener());
					}else {
						TopToast.initTopToast(context,"手机未安装QQ客户端");
					}
				}else {
					unLogin();
				}
				break;
			case R.id.iv_sharesina:
                dismiss();
                if (SPUtils.isLoginUser(context)){
					if (ThirdInstanllHelper.isWeiboAvailable(context)){
						ThirdLoginHelper.initSINASDK(context);
						ThirdLoginHelper.wbapi.setLoggerEnable(true);
						WeiboMultiMessage message=new WeiboMultiMessage();
						WebpageObject object=new WebpageObject();
						// A random UUID gives each Weibo web object a new identifier for every
						// share.
						object.identify= UUID.randomUUID().toString();
						object.title="鼎生社区";
						object.description=title;
						Bitmap bmp= BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
						ByteArrayOutputStream stream=new ByteArrayOutputStream();
						// The logo is compressed to JPEG at quality 85 to build the thumbnail
						// bytes.
						bmp.compress(Bitmap.CompressFormat.JPEG,85,stream);
						object.thumbData=stream.toByteArray();
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						object.actionUrl= GetUrlHelper.url;
						object.defaultText="分享网页";
						message.mediaObject=object;
						ThirdLoginHelper.wbapi.shareMessage(getActivity(), message, true);
					}else {
						TopToast.initTopToast(context,"手机未安装微博客户端");
					}
				}else {
					unLogin();
				}
				break;
			case R.id.iv_sharewechat:
        dismiss();
        		if (SPUtils.isLoginUser(context)) {
					if (ThirdInstanllHelper.isWeixinAvailable(context)) {
						ThirdLoginHelper.initWeChatSDK(context);
						ThirdLoginHelper.wxapi.openWXApp();
						WXWebpageObject object = new WXWebpageObject();
						object.webpageUrl = GetUrlHelper.url;
						WXMediaMessage msg = new WXMediaMessage(object);
						msg.title = "鼎生社区";
						msg.description = title;
						// A thumbnail is attached only on API 24 and above; on older devices the
						// message is sent without one. The logo is scaled to 80x80 first.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

							Bitmap thumb = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo), 80, 80, true);
							msg.thumbData = ImageUtils.bmpToByteArray(thumb, true); // 设置缩略图

						}

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.message = msg;
						req.transaction = "text";
						// WXSceneSession sends the page to a chat.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						ThirdLoginHelper.wxapi.sendReq(req);
					} else {
						TopToast.initTopToast(context, "手机未安装微信客户端");
					}
				}else {
					unLogin();
				}
				break;
			case R.id.btn_tophotopost:
				if (SPUtils.isLoginUser(context)) {
					Intent intent = new Intent(context, PhotopostActivity.class);
					// The static topic is passed along once and then cleared, so a later post
					// started from elsewhere does not carry it.
					if (topic==null) {
						startActivity(intent);
					}else {
						intent.putExtra("topickey",topic);
						startActivity(intent);
						topic=null;
					}
				}else {
					// A guest gets the login prompt dialog instead of the post screen; the current
					// dialog still closes afterwards.
					BottomDialog dialog=new BottomDialog(R.layout.dialog_login,context);
					dialog.show(getFragmentManager(),"login");
				}
                dismiss();
                break;
			case R.id.btn_tovideopost:
                if (SPUtils.isLoginUser(context)) {
					Intent intent1 = new Intent(context, VideopostActivity.class);
					if (topic==null) {
						startActivity(intent1);
					}else {
						intent1.putExtra("topickey",topic);
						startActivity(intent1);
                        topic =null;
					}
				}else {
					BottomDialog dialog=new BottomDialog(R.layout.dialog_login,context);
					dialog.show(getFragmentManager(),"login");
				}
				dismiss();
				break;
		}
	}

	/**
	 * Builds the report request from static state set by the caller (essayId, reportId and type)
	 * plus the chosen reason, and signs it like the other requests.
	 */
	private void upLoadReport(String reason,int reasonNum) {
		int userId = SPUtils.getUserId(context);
		String userSalt = null;
		try {
			userSalt = SPUtils.getUserSalt(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sign = StringToMD5.StringToMD5(userId + userSalt + "YOUR_SIGN_SALT");

		List<String> keys = new ArrayList<>();
		keys.add("uid");
		keys.add("pid");
		keys.add("tip_uid");
		keys.add("type");
		keys.add("content");
		keys.add("choose");
		keys.add("salt");
		keys.add("sign");
		keys.add("time");
		List<String> values = new ArrayList<>();
		values.add(SPUtils.getUserId(context) + "");
		values.add(essayId+"");
		values.add(reportId+"");
		values.add(type+"");
		// Content is empty for the preset reasons and the converted text for reason 6.
		values.add(reason);
		values.add(reasonNum + "");
		values.add(userSalt + "");
		values.add(sign + "");
		long time = TimeUtils.date2Millis(TimeUtils.getNowDate());
		values.add(time / 1000 + "");

		AsyncTaskHelper helper = new AsyncTaskHelper(context, keys, values, "https://api.community.example/api/app/report");
		helper.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myDialogFgListener!=null) {
			myDialogFgListener.getDataFromDialogFg(mStrSecret,mStrBoy,mStrGirl);
		}
		if (myFgListener!=null){
			myFgListener.getPicFromDialog(requestCode);
		}
		if (doneListener!=null){
			doneListener.getDoneFromDialog(isUnBind);
		}
		if (collectListener!=null){
			collectListener.collectDoneFromDialog(isCollect);
		}
	}

	/**
	 * Opens the login screen on top of the current one without finishing anything.
	 */
	protected void unLogin() {
		startActivity(new Intent(context, LoginActivity.class));
	}
}
