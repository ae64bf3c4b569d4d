/*
 * Base for fragments that load their data at most once through lazyLoad and that remember the id
 * of the container they were placed in. Subclasses supply loadData, and setKeyboardVisible lets
 * them show or hide the soft keyboard through the host activity.
 */
package brirorio.com.brirorio.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

/**
 * desc ：fragment基类
 */
public abstract class BaseFragment extends Fragment {

    //此fragment所在容器的id
    private int containerId;
    // 数据是否已经在加载或已加载的标志
    protected boolean loaded = false;

    /**
     * 加载数据（loaded为false时才进行加载数据）
     */
    protected abstract void loadData();

    /**
     * The flag is set before loadData runs, so a repeat call made while loading is under way does
     * nothing; nothing in this class clears it, so a subclass must reset loaded to allow a reload.
     */
    public void lazyLoad() {
        if (!loaded) {
            this.loaded = true;
            loadData();
        }
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Does nothing while the fragment has no activity; showing with no focused view forces the
     * keyboard on, and hiding only acts when a focused view supplies a window token.
     */
    protected void setKeyboardVisible(boolean visible) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (visible) {
                if (getActivity().getCurrentFocus() == null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    imm.showSoftInput(getActivity().getCurrentFocus(), 0);
                }
            } else {
                if (getActivity().getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
