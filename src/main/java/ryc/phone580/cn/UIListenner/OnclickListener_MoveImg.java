package ryc.phone580.cn.UIListenner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator;
import ryc.phone580.cn.model.AppControls;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.TaskStatus;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;
import ryc.phone580.cn.tools.SystemUtil;

/**
 * Action button of an app row; the button's tag is the row's FBSSoftInfo. By status it queues the
 * download (and flies a copy of the row's icon to the target image, which the layout places over
 * the downloads entry), stops it, installs or opens the app, and records the click.
 */
public class OnclickListener_MoveImg implements View.OnClickListener {
	ImageView icon;
	ImageView moveImage;
	Context context;
	int position;
	String source;
	String widgetName;

	public OnclickListener_MoveImg(ImageView icon, ImageView moveImage, int screenWidth, int screenHeight,
			Context context, int position, String source, String widgetName) {
		this.icon = icon;
		this.moveImage = moveImage;
		this.context = context;
		this.position = position;
		this.source = source;
		this.widgetName = widgetName;
	}

	@Override
	public void onClick(View v) {
		// When downloads are limited to Wi-Fi and it is off, only a toast is shown.
		if (RYCSettingConfigOperator.GetInstance().isWifiOn() && !SystemUtil.isWifiAvailable(context)) {
			Toast.makeText(context, "当前wifi未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		FBSSoftInfo softInfo = (FBSSoftInfo) v.getTag();
		if (softInfo == null)
			return;
		FileRemember.Remember(context, new clickRemember(position, source, widgetName));
		int status = softInfo.getStatus();
		if (status == TaskStatus.DOWNLOAD_FAIL || status == TaskStatus.NOT_DOWNLOAD
				|| status == TaskStatus.DOWNLOAD_CANCEL || status == TaskStatus.NEED_UPDATE) {
			DownloadTaskManager.getInstance().addTask(softInfo);
			moveIcon();
		} else if (status == TaskStatus.DOWNLOADING || status == TaskStatus.WAITTING_FOR_DOWNLOAD
				|| status == TaskStatus.GETTINGDATA) {
			DownloadTaskManager.getInstance().Stop(softInfo);
		} else if (status == TaskStatus.INSTALL_SUC) {
			AppControls.Open(softInfo);
		} else if (status == TaskStatus.INSTALL_FAIL || status == TaskStatus.DOWNLOAD_SUCCESS) {
			AppControls.Install(softInfo, context instanceof Activity ? (Activity) context : null);
		}
	}

	/**
	 * Shows the icon's picture in moveImage and moves it from the icon to moveImage's own place,
	 * shrinking it on the way, then hides it again. The screen size is not needed for that.
	 */
	private void moveIcon() {
		if (icon == null || moveImage == null || icon.getDrawable() == null)
			return;
		int[] from = new int[2];
		int[] at = new int[2];
		icon.getLocationOnScreen(from);
		moveImage.getLocationOnScreen(at);
		moveImage.setImageDrawable(icon.getDrawable());
		moveImage.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f));
		set.addAnimation(new TranslateAnimation(from[0] - at[0], 0, from[1] - at[1], 0));
		set.setDuration(800);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				moveImage.setVisibility(View.INVISIBLE);
			}
		});
		moveImage.startAnimation(set);
	}
}
