/*
 * Connects LoginActivity's layout views to its fields and sends clicks on the three clickable
 * views to its single onClick method. bind looks up each view by id through the Finder, casts it
 * to the field's type and stores it on the target. findRequiredView fails, with the description
 * string, if a view is absent. unbind clears the six fields again.
 */
package brirorio.com.brirorio.activity.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import brirorio.com.brirorio.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et1, "field 'et1'");
    target.et1 = finder.castView(view, R.id.et1, "field 'et1'");
    view = finder.findRequiredView(source, R.id.btn_config, "field 'btnConfig' and method 'onClick'");
    target.btnConfig = finder.castView(view, R.id.btn_config, "field 'btnConfig'");
    // All three listeners capture the same target and pass the clicked view through. onClick then
    // tells the buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et2, "field 'et2'");
    target.et2 = finder.castView(view, R.id.et2, "field 'et2'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = finder.castView(view, R.id.btn_login, "field 'btnLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_tick, "field 'ivTick'");
    target.ivTick = finder.castView(view, R.id.iv_tick, "field 'ivTick'");
    view = finder.findRequiredView(source, R.id.protocol, "field 'protocol' and method 'onClick'");
    target.protocol = finder.castView(view, R.id.protocol, "field 'protocol'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared. The click listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.et1 = null;
    target.btnConfig = null;
    target.et2 = null;
    target.btnLogin = null;
    target.ivTick = null;
    target.protocol = null;
  }
}
