/*
 * Base fragment that switches between a progress panel and a content panel, with an optional
 * empty-state view. The layout, either one set by a subclass or the default one, must contain
 * views with ids progress_container and content_container, and may contain android.R.id.empty.
 * ensureViews finds these views once per view lifetime and starts in the progress state while no
 * content is set. setContentView, setContentShown and setContentEmpty then change what is visible.
 * onDestroyView drops all view references so that the next view is looked up again.
 */
package ryc.phone580.cn.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ryc.phone580.cn.R;

public class ProgressFragment extends BaseFragment {
    /**
     * The layout used for this fragment, -1 for the default layout.
     */
    private int progressLayoutRes = -1;

    public int getProgressResources() {
        return progressLayoutRes;
    }

    /**
     * Only has an effect if called before onCreateView runs, because the layout is chosen there.
     */
    public void setProgressResources(int progressLayoutRes) {
        this.progressLayoutRes = progressLayoutRes;
    }

    /**
     * Inflates the custom layout if one is set, else the default progress layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return progressLayoutRes != -1 ? inflater.inflate(progressLayoutRes, container, false) :
                inflater.inflate(R.layout.fragment_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resolves the containers as soon as the view exists, which also switches to the progress
        // panel when no content has been set.
        ensureViews();
    }

    /**
     * 内容是否已展示
     */
    private boolean contentShown;

    /**
     * 内容为空标识符
     */
    private boolean contentEmpty;

    /**
     * 进度布局
     */
    private View progressContainer;

    /**
     * 内容容器布局
     */
    private View contentContainer;

    /**
     * 内容View
     */
    private View content;

    /**
     * 无数据View
     */
    private View emptyView;

    @Override
    public void onDestroyView() {
        // Reset together with the references so that, for the next view, ensureViews resolves the
        // new hierarchy and applies its starting state again.
        contentShown = false;
        contentEmpty = false;
        emptyView = null;
        content = null;
        contentContainer = null;
        progressContainer = null;
        super.onDestroyView();
    }

    /**
     * 返回内容View.
     *
     * @return 内容View
     */
    public View getContentView() {
        return content;
    }

    /**
     * Sets new content view by layout resource id.
     *
     * @param layoutResourceId
     */
    public void setContentView(int layoutResourceId) {
        // Does nothing while the fragment has no Activity to inflate with; inflating with a null
        // parent ignores the layout root's own layout params.
        if (getActivity() != null) {
            setContentView(LayoutInflater.from(getActivity()).inflate(layoutResourceId, null));
        }
    }

    /**
     * Sets new content view.
     *
     * @param view
     */
    public void setContentView(View view) {
        // Also does nothing while the fragment has no view yet.
        if (ensureViews()) {
            if (view == null) {
                throw new IllegalArgumentException("Content view can't be null");
            }

            if (!(contentContainer instanceof ViewGroup)) {
                throw new IllegalStateException("Can't be used with a custom content view");
            }
            ViewGroup contentContainer = (ViewGroup) this.contentContainer;
            if (content == null) {
                contentContainer.addView(view);
            } else {
                // Replacing in place keeps the new view at the old one's position among the
                // container's children, for example relative to the empty view.
                int index = contentContainer.indexOfChild(content);
                contentContainer.removeView(content);

                contentContainer.addView(view, index);
            }

            content = view;
        }
    }

    /**
     * 设置空View文案显示.
     *
     * @param resId
     */
    public void setEmptyText(int resId) {
        setEmptyText(getString(resId));
    }

    /**
     * 设置空View文案显示.
     *
     * @param text
     */
    public void setEmptyText(CharSequence text) {
        ensureViews();
        // The ensureViews result is not checked, so without a view emptyView stays null and this
        // branch throws.
        if (emptyView == null || !(emptyView instanceof TextView)) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }

        ((TextView) emptyView).setText(text);
    }

    /**
     * 设置内容显示 or 进度显示.
     *
     * @param shown
     * @see #setContentShownNoAnimation(boolean)
     */
    public void setContentShown(boolean shown) {
        setContentShownAnimated(shown, true);
    }

    /**
     * 设置内容显示 or 进度显示.
     *
     * @param shown
     * @see #setContentShown(boolean)
     */
    public void setContentShownNoAnimation(boolean shown) {
        setContentShownAnimated(shown, false);
    }

    /**
     * Switches between the content and the progress view.
     *
     * @param shown
     * @param animate
     */
    private void setContentShownAnimated(boolean shown, boolean animate) {
        // Returning when the state already matches keeps repeated calls from restarting the fade
        // animations.
        if (!ensureViews() || contentShown == shown) {
            return;
        }

        contentShown = shown;
        if (shown) {
            if (animate) {
                // Fades start before the visibility switch below, so each panel animates as it is
                // hidden or shown.
                progressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
                contentContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
            } else {
                // Without animation, any running fade is cleared so the switch takes effect at
                // once.
                progressContainer.clearAnimation();
                contentContainer.clearAnimation();
            }

            progressContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
                contentContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
            } else {
                progressContainer.clearAnimation();
                contentContainer.clearAnimation();
            }

            progressContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        }
    }

    public boolean isContentEmpty() {
        return contentEmpty;
    }

    public void setContentEmpty(boolean contentEmpty) {
        ensureViews();
        // The empty state is shown in place of the content view, so setContentView must have run
        // first.
        if (content == null) {
            throw new IllegalStateException("Content view must be initialized before");
        }

        if (contentEmpty) {
            // emptyView is used here without a null check, so this path expects the layout to
            // include android.R.id.empty.
            emptyView.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }

        this.contentEmpty = contentEmpty;
    }

    /**
     * Ensures views are set.
     *
     * @return false if the views are not set and the fragment has no view yet
     */
    private boolean ensureViews() {
        // Lookups run only while a container reference is missing, that is, on first use or after
        // onDestroyView has cleared them.
        if (contentContainer == null || progressContainer == null) {
            View root = getView();
            if (root == null) {
                return false;
            }

            progressContainer = root.findViewById(R.id.progress_container);
            if (progressContainer == null) {
                throw new RuntimeException(
                        "Your content must have a ViewGroup whose id attribute is " +
                                "'R.id.progress_container'"
                );
            }

            contentContainer = root.findViewById(R.id.content_container);
            if (contentContainer == null) {
                throw new RuntimeException(
                        "Your content must have a ViewGroup whose id attribute is " +
                                "'R.id.content_container'"
                );
            }

            emptyView = root.findViewById(android.R.id.empty);
            if (emptyView != null) {
                // The empty view starts hidden; only setContentEmpty shows it.
                emptyView.setVisibility(View.GONE);
            }

            // Set to true first so that the call below is not skipped by the equality check in
            // setContentShownAnimated; contentShown starts false, so without this line the
            // progress panel would not be forced on. The nested call re-enters ensureViews, which
            // returns true at once because both containers are now set.
            contentShown = true;

            if (content == null) {
                setContentShownAnimated(false, false);
            }
        }

        return true;
    }
}
