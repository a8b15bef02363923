/*
 * Settings screen with two on/off options (direct download on the current Wi-Fi, and download of
 * recommended software), a download-location choice, an update entry and an about dialog. onAttach
 * stores the context and reads the current values from the RYCSettingConfigOperator singleton;
 * onCreateView and the click handlers depend on both, so onAttach must run before onCreateView.
 * One onClick handles every clickable view by its id. A toggle flips its in-memory flag, swaps the
 * button image and writes the new value both through update and through the operator's setter. The
 * path and about dialogs are sized to 90% of the screen width by setDialogSize.
 */
package ryc.phone580.cn.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.UI.UI_Update;

public class RYCSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach; setDialogSize casts it to RYCMainActivity, so the host must be that
     * activity.
     */
    private Context context;
    // 开启当前连接的WIFI直接下载
    private boolean wifiOn = true;
    // 开启推荐的软件下载
    private boolean downloadOn = true;
    // wifi配置按钮
    private ImageButton wifiButton;
    // 下载配置按钮
    private ImageButton downloadButton;
    // 下载路径布局
    private RelativeLayout choosePathLayout;
    /**
     * Holds the value read in onAttach until the path dialog checks a box, after which it is
     * always one of the pathOptions labels.
     */
    private String downloadPath;
    private RYCSettingConfigOperator configOperator;
    private TextView downloadPathText;
    // 选项数组
    private String[] pathOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        /** 得到上下文和布局 */
        View layoutView = LayoutInflater.from(context).inflate(R.layout.setting_ryc, null);
        // 设置顶部标题
        TextView topbarTextView = (TextView) layoutView.findViewById(R.id.title_text);
        topbarTextView.setText(R.string.setting_titlebar);
        // 设置wifi图标
        wifiButton = (ImageButton) layoutView.findViewById(R.id.setting_wifi_on);
        // wifiOn already reflects the stored value here, because onAttach read it before this
        // method ran.
        if (wifiOn) {
            wifiButton.setBackgroundResource(R.drawable.setting_ryc_btn_on);
        } else {
            wifiButton.setBackgroundResource(R.drawable.setting_ryc_btn_off);
        }
        wifiButton.setOnClickListener(this);

        /** 得到下载按钮 */
        downloadButton = (ImageButton) layoutView.findViewById(R.id.setting_dload_on);
        if (downloadOn) {
            downloadButton.setBackgroundResource(R.drawable.setting_ryc_btn_on);
        } else {
            downloadButton.setBackgroundResource(R.drawable.setting_ryc_btn_off);
        }
        downloadButton.setOnClickListener(this);
        /** 得到选择路径布局 */
        choosePathLayout = (RelativeLayout) layoutView.findViewById(R.id.choose_path_layout);
        /** 得到路径字符 */
        downloadPathText = (TextView) layoutView.findViewById(R.id.setting_dload_path);
        /** 得到更新布局 */
        LinearLayout updateLayout = (LinearLayout) layoutView.findViewById(R.id.setting_update);
        TextView versionName = (TextView) layoutView.findViewById(R.id.setting_version_name);
        String preStr = context.getString(R.string.setting_version_name);
        // The label is the version-name prefix string followed by getVersionName, or by its
        // fallback text when the package lookup fails.
        versionName.setText(new StringBuilder(preStr).append(getVersionName()).toString());
        /** 得到关于我们布局 */
        LinearLayout aboutUsLayout = (LinearLayout) layoutView.findViewById(R.id.setting_about_us);
        // 添加监听
        choosePathLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        return layoutView;
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        // The order matters: indices 0, 1 and 2 are the labels tied to the cb_sd, cb_memory and
        // cb_default boxes in the path dialog.
        Resources res = getResources();
        pathOptions = new String[] {
                res.getString(R.string.setting_dload_path_sd),
                res.getString(R.string.setting_dload_path_mermory),
                res.getString(R.string.setting_dload_path_default)
        };
        // 从配置操作类中得到WIFI配置,下载配置和下载路径信息
        configOperator = RYCSettingConfigOperator.GetInstance();
        // These reads replace the field defaults before onCreateView draws the buttons.
        wifiOn = configOperator.isWifiOn();
        downloadOn = configOperator.isLoadOn();
        downloadPath = configOperator.getMdLoadPath();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // wifi设置
            case R.id.setting_wifi_on:
                // The flag and the image are flipped together, so the button shows the same state
                // that is then saved.
                if (wifiOn) {
                    wifiButton.setBackgroundResource(R.drawable.setting_ryc_btn_off);
                    wifiOn = false;
                } else {
                    wifiButton.setBackgroundResource(R.drawable.setting_ryc_btn_on);
                    wifiOn = true;
                }
                // 保存配置
                configOperator.update("setting_wifi_config", String.valueOf(wifiOn));
                // The operator's own flag is set in addition to the text value, true or false,
                // that update wrote just above under the Wi-Fi key.
                configOperator.setWifiOn(wifiOn);
                break;
            // 下载路径设置
            case R.id.choose_path_layout:
                // Each click builds a new dialog, new checkboxes and new listeners, so nothing
                // from an earlier dialog is reused.
                final Dialog pathDialog = new Dialog(context, R.style.DialogTranslucent);
                View downloadPathLayout = LayoutInflater.from(context).inflate(
                        R.layout.setting_ryc_dload_alert,
                        null
                );
                final CheckBox sdCheckBox = (CheckBox) downloadPathLayout.findViewById(
                        R.id.cb_sd
                );
                final CheckBox memoryCheckBox = (CheckBox) downloadPathLayout.findViewById(
                        R.id.cb_memory
                );
                final CheckBox defaultCheckBox = (CheckBox) downloadPathLayout.findViewById(
                        R.id.cb_default
                );
                // SD内存选项改变
                sdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Listeners are attached before the preselection that follows, so checking the
                    // saved option also runs them and replaces downloadPath with the matching
                    // label. A saved path that equals neither the first nor the second label,
                    // ignoring case, checks the default box and becomes pathOptions[2].
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The three boxes act like a radio group: checking one unchecks the other
                        // two and records its label. Unchecking records nothing, so clearing a box
                        // by hand keeps the previous choice in downloadPath.
                        if (isChecked) {
                            downloadPath = pathOptions[0];
                            memoryCheckBox.setChecked(false);
                            defaultCheckBox.setChecked(false);
                            downloadPathText.setText(downloadPath);
                        }
                    }
                });
                // 手机内存选项改变
                memoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            downloadPath = pathOptions[1];
                            sdCheckBox.setChecked(false);
                            defaultCheckBox.setChecked(false);
                            downloadPathText.setText(downloadPath);
                        }
                    }
                });
                // 默认选项改变
                defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            downloadPath = pathOptions[2];
                            sdCheckBox.setChecked(false);
                            memoryCheckBox.setChecked(false);
                            downloadPathText.setText(downloadPath);
                        }
                    }
                });
                // 默认选中某项
                if (downloadPath.equalsIgnoreCase(pathOptions[0])) {
                    // 选中SD
                    sdCheckBox.setChecked(true);
                } else if (downloadPath.equalsIgnoreCase(pathOptions[1])) {
                    // 选中手机内存
                    memoryCheckBox.setChecked(true);
                } else {
                    // 默认选项
                    defaultCheckBox.setChecked(true);
                }
                // 对话框关闭时保存用户选择的路径
                pathDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the dialog writes the final choice to the store and to the
                        // operator.
                        configOperator.update("setting_dload_path", downloadPath);
                        configOperator.setMdLoadPath(downloadPath);
                    }
                });
                pathDialog.setContentView(downloadPathLayout);
                // The width is changed after the layout has become the dialog content, which is
                // when it has layout params for setDialogSize to edit.
                pathDialog.show();
                // 设置对话框宽度
                setDialogSize(downloadPathLayout);
                // 保存配置
                configOperator.update("setting_dload_path", downloadPath);
                // This save runs right after show, before the user picks anything, so it stores
                // the preselected and possibly replaced label; the dismiss listener saves the
                // final choice later.
                configOperator.setMdLoadPath(downloadPath);
                break;
            // 开启推荐的软件下载设置
            case R.id.setting_dload_on:
                // Same toggle-and-save pattern as the Wi-Fi option, under its own key.
                if (downloadOn) {
                    downloadButton.setBackgroundResource(R.drawable.setting_ryc_btn_off);
                    downloadOn = false;
                } else {
                    downloadButton.setBackgroundResource(R.drawable.setting_ryc_btn_on);
                    downloadOn = true;
                }
                // 保存配置
                configOperator.update("setting_dload_config", String.valueOf(downloadOn));
                configOperator.setLoadOn(downloadOn);
                break;
            // 软件更新
            case R.id.setting_update:
                Intent intentUpdate = new Intent(getActivity(), UI_Update.class);
                intentUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intentUpdate);
                break;
            // 关于我们
            case R.id.setting_about_us:
                final Dialog aboutDialog = new Dialog(context, R.style.DialogTranslucent);
                View aboutUsLayout = LayoutInflater.from(getActivity()).inflate(
                        R.layout.setting_ryc_about_alert,
                        null
                );
                TextView versionName = (TextView) aboutUsLayout.findViewById(
                        R.id.setting_about_version_name
                );
                String preStr = context.getString(R.string.setting_version_name);
                versionName.setText(new StringBuilder(preStr).append(getVersionName()).toString());
                aboutDialog.setContentView(aboutUsLayout);
                // Here the size is set before show; this works because setContentView has already
                // given the layout its params.
                setDialogSize(aboutUsLayout);
                aboutDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 设置对话框的宽度
     */
    public void setDialogSize(View windowLayout) {
        // Needs the view to have layout params already, which is why both callers run it after the
        // view has become dialog content.
        ViewGroup.LayoutParams layoutParams = windowLayout.getLayoutParams();
        int screenWidth = ((RYCMainActivity) context).getWindowManager().getDefaultDisplay().getWidth();
        // Multiplies before dividing to keep integer precision; a 1080-pixel-wide screen gives
        // 1080 * 9 / 10 = 972.
        layoutParams.width = (screenWidth * 9 / 10);
        windowLayout.setLayoutParams(layoutParams);
    }

    // 得到当前版本号
    public String getVersionName() {
        String versionString = null;
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks only for the basic package info, which includes versionName.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionString = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the lookup throws, the caller gets this fallback resource string instead of an
            // exception.
            versionString = context.getString(R.string.setting_version_cannot_find);
        }
        return versionString;
    }

}
