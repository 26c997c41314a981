/*
 * Builds and shows the app's dialogs and toasts from one shared instance. The dialogs are a
 * cache-clearing confirmation that calls DbPathUtil by type, a follow prompt that opens an
 * external app and finishes the calling activity, and a network-settings prompt. There is also a
 * generic confirmation that hands its dialog to the caller's listener, and a rating prompt leading
 * to the market or the feedback page. Only the network-settings dialog is kept in a field, so
 * dismissDialog and repeat calls can see it; the others live only inside their method.
 * closeLocalData closes the local dictionary and file search and resets related state on a
 * separate thread.
 */
package welderex.hub;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.telleto.android.digitize.activity.NetworkSettingActivity;
import cn.telleto.android.digitize.activity.ProductTradeActivity;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.dictionary.LocalDictSearch;
import cn.telleto.android.digitize.dictionary.LocalFileSearch;
import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R;

import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.api.WelderexAppShareApi;
import com.welderex.policy.api.WelderexUserPolicyApi;

public class DialogHelper {

	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static DialogHelper dialogHelper = null;

	/**
	 * Holds only the network-settings dialog, so dismissDialog and the showing check in
	 * showNetworkSettingDialog act on that dialog alone.
	 */
	private Dialog d;

	public static DialogHelper getInstance() {
		if (dialogHelper == null) {
			dialogHelper = new DialogHelper();
		}
		return dialogHelper;
	}

	/**
	 * 清除缓存对话框
	 * @param context
	 * @param clearType 清除类型
	 * @param text 对话框的内容
	 */
	public void showClearCacheDialog(final Context context,
									 final int clearType, int text) {
		// Kept final so the button listeners below can dismiss it.
		final Dialog dialog = new Dialog(context, R.style.RecommendDialogTheme);
		View dialogView = View.inflate(context,
				R.layout.dialog_text, null);
		((TextView) dialogView.findViewById(R.id.dialog_title_text))
				.setText(R.string.clear_cache);
		((TextView) dialogView.findViewById(R.id.dialog_content_text))
				.setText(context.getString(text));

		Button aOk = (Button) dialogView.findViewById(R.id.sureBtn);
		aOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// clearType 0 to 3 selects the sound, picture, history or all caches. Any other
				// value only closes the dialog.
				switch (clearType) {
					case 0:
						//声音
						DbPathUtil.clearSoundCache();
						DialogHelper.getInstance().showToast(context, R.string.clear_cache_sound_success, 1000);
						break;
					case 1:
						//图片
						DbPathUtil.clearPictureCache();
						DialogHelper.getInstance().showToast(context, R.string.clear_cache_pic_success, 1000);
						break;
					case 2:
						//记录
						DbPathUtil.clearHistory();
						DialogHelper.getInstance().showToast(context, R.string.clear_cache_history_success, 1000);
						break;
					case 3:
						//所有
						DbPathUtil.clearAllCache();
						DialogHelper.getInstance().showToast(context, R.string.clear_cache_all_success, 1000);
						break;
				}
			}
		});
		Button aCancel = (Button) dialogView.findViewById(R.id.cancelBtn);
		aCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setContentView(dialogView);
	}

	/**
	 * Does nothing when no network dialog was ever created or it is already closed.
	 */
	public void dismissDialog() {
		if (d != null && d.isShowing()) {
			d.dismiss();
		}
	}

    /**
     * 关注微信提示
     * @param context
     */
    public void showFollowWeixinDialog(Context context) {
        final Context context_ = context;
        final Dialog dialog = new Dialog(context_, R.style.MyDialog);
        final View dialogView = View.inflate(context_, R.layout.dialog_text, null);
        TextView contentTextView = (TextView) dialogView.findViewById(R.id.dialog_content_text);
        ImageView contentImageView = (ImageView) dialogView.findViewById(R.id.dialog_content_image);


        String message = SettingsStore
                .getInstance().getFollowWeixinMessage();
        // An empty stored message falls back to the string resource.
        if (StringUtil.isEmpty(message)) {
            message = context_.getString(R.string.attention_weixin);
        }

        contentTextView.setText(message);
        contentImageView.setVisibility(View.GONE);
        contentImageView.setImageResource(R.drawable.app_icon_new);


        Button aOk = (Button) dialogView.findViewById(R.id.sureBtn);
        aOk.setText("前往关注");
        aOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // If the app is installed, its launcher component is started in a new task;
                // otherwise a long toast asks the user to install it.
                boolean isInstallWeixin = WelderexAppShareApi.Companion.isWechatInstalled();
                if (isInstallWeixin) {
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    context_.startActivity(intent);
                } else {
                    DialogHelper.getInstance().showToast(context_, R.string.install_weixin, Toast.LENGTH_LONG);
                }

                ((ProductTradeActivity) context_).finish();

            }
        });
        // Like the OK button, cancel also finishes the calling activity, so the context must be a
        // ProductTradeActivity or the cast throws ClassCastException on click.
        Button aCancel = (Button) dialogView.findViewById(R.id.cancelBtn);
        aCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((ProductTradeActivity) context_).finish();
            }
        });

        dialog.setContentView(dialogView);
        // Not cancelable, so back presses and outside touches leave it open; only the two buttons
        // close it, and each one finishes the activity.
        dialog.setCancelable(false);
        dialog.show();
    }

	/**
	 * 在后台线程关闭本地数据
	 */
	public void closeLocalData() {
		// Runs on a new thread, so the method returns before anything is closed. The opened flag
		// is cleared after both searches close and before the application data, databases and
		// resource caches are reset.
		new Thread() {
			public void run() {
				// 关闭当前数据（词典、发音包）
				LocalDictSearch.getInstance().closeLocalDict();
				LocalFileSearch.getInstance().closeLocalFile();
				LocalDataManager.getInstance().setOpened(false);
				DigitizeApplication.getInstance().releaseLocalData();
				DatabaseTool.resetAll();
				ResourceIds.clearCaches();
			};
		}.start();
	}

	/**
	 * 网络未连接情况下弹出提示
	 */
	public void showNetworkSettingDialog(final Activity activity){
		// A null or finishing activity gets no dialog.
		if(activity == null || activity.isFinishing())
			return;
		// Only one network dialog at a time: while the stored one is showing, further calls return
		// without creating another.
		if(d != null && d.isShowing()){
			return;
		}
		d = new Dialog(activity, R.style.MyDialog);
		View dView = View.inflate(activity, R.layout.dialog_setting_netword, null);
		d.setContentView(dView);
		d.setCancelable(true);

		Button aOk = (Button) dView.findViewById(R.id.sureBtn);
		ImageView btnClose = (ImageView) dView.findViewById(R.id.setting_network_close);
		aOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opening the settings screen also closes the prompt; the close icon only closes
				// it.
				Intent intent = new Intent(activity,NetworkSettingActivity.class);
				activity.startActivity(intent);
				d.dismiss();
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				d.dismiss();
			}
		});

		d.show();
	}

	/**
	 * 通用二次确认提示
	 * @param context
	 * @param message
	 */
	public void showConfirmDialog(Context context, String message, View.OnClickListener listener){
		Context context_ = context;
		final Dialog dialog = new Dialog(context_, R.style.MyDialog);
		View dialogView = View.inflate(context_, R.layout.dialog_text, null);

		TextView contentTextView = (TextView)dialogView.findViewById(R.id.dialog_content_text);
		ImageView contentImageView = (ImageView)dialogView.findViewById(R.id.dialog_content_image);
		contentTextView.setText(message);
		contentImageView.setVisibility(View.GONE);
		Button aOk = (Button) dialogView.findViewById(R.id.sureBtn);

		// The dialog is stored in the OK button's tag so the caller's listener can fetch it with
		// v.getTag() and dismiss it. Nothing here dismisses it on OK.
		aOk.setTag(dialog);
		aOk.setOnClickListener(listener);

		Button aCancel = (Button) dialogView.findViewById(R.id.cancelBtn);
		aCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.setContentView(dialogView);
	}


    /**
     * toast提示
     * @param context
     * @param text
     * @param s
     */
	public void showToast(Context context, int text, int s){
		// A null context skips the toast. text is a string resource id, and s goes straight to
		// Toast as the duration.
		if(context != null)
          Toast.makeText(context, context.getString(text),s).show();
	}
    /**
     * toast提示
     * @param context
     * @param text
     * @param s
     */
	public void showToast(Context context, String text, int s){
		Toast.makeText(context, text,s).show();
	}

	/**
	 * 评分对话框
	 * @param mContext
	 * @return the dialog shown; null on an educational device, which shows none
	 */
	public Dialog showRateDialog(final Activity mContext) {
		if (WelderexAppEnvApi.Companion.isEducationalDevices()) {
			return null;
		}
		final Dialog dialog = new Dialog(mContext,
				R.style.MyDialog);
		final View dialogView = View.inflate(mContext, R.layout.dialog_support_market, null);

		Button aOk = (Button) dialogView.findViewById(R.id.sureBtn);
		aOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// Asks a market app for this package's details page. If no app can handle the
					// intent, startActivity throws; the error is logged and a toast is shown
					// instead.
					Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (Exception ex) {
					Logger.error("showShareDialog", ex);
					DialogHelper.getInstance().showToast(mContext, R.string.ping_fen_no_market, 1000);
				}
			}
		});
		Button aCancel = (Button) dialogView.findViewById(R.id.cancelBtn);
		aCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Declining to rate opens the feedback page before the dialog closes.
				WelderexUserPolicyApi.Companion.showFeedbackPage(mContext, null);
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(dialogView);
		// The caller gets the shown dialog and can dismiss it later.
		return dialog;
	}
}
