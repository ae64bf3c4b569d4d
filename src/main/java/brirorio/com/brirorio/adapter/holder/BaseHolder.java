/*
 * Base for one list row: the adapter injects context, adapter, position and fragment through
 * setters, createView inflates the subclass layout and lets it look up its child views, and bind
 * later fills those views from one data object. createView must run before bind, because
 * subclasses read the views found in initViews.
 */
package brirorio.com.brirorio.adapter.holder;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import brirorio.com.brirorio.adapter.MultiTypeAdapter;

public abstract class BaseHolder {
    protected Context context;
    protected View rootView;
    protected MultiTypeAdapter adapter;
    protected int position;

    protected Fragment fragment;

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAdapter(MultiTypeAdapter adapter) {
        this.adapter = adapter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View createView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container here; initViews runs only after rootView is assigned, because subclasses call
        // rootView.findViewById.
        rootView = inflater.inflate(getLayoutId(), null);
        initViews();
        return rootView;
    }

    protected abstract int getLayoutId();

    public abstract void bind(Object obj);

    /**
     * 初始化View
     */
    protected abstract void initViews();

}
