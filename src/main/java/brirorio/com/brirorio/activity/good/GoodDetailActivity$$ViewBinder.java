/*
 * Connects the detail screen's nine annotated view fields to views found by id in the source, and
 * clears them again. bind looks up each id through the finder, casts the view to the field's
 * declared type and stores it in the target. unbind sets the same nine fields back to null.
 */
package brirorio.com.brirorio.activity.good;

import android.view.View;

import butterknife.ButterKnife;

import brirorio.com.brirorio.R;

public class GoodDetailActivity$$ViewBinder<T extends GoodDetailActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.tv_words, "field 'tvWords'");
		target.tvWords = finder.castView(view, R.id.tv_words, "field 'tvWords'");
		view = finder.findRequiredView(source, R.id.tv_up, "field 'tvUp'");
		target.tvUp = finder.castView(view, R.id.tv_up, "field 'tvUp'");
		view = finder.findRequiredView(source, R.id.ll_rule, "field 'llRule'");
		target.llRule = finder.castView(view, R.id.ll_rule, "field 'llRule'");
		view = finder.findRequiredView(source, R.id.ll_contact, "field 'llContact'");
		target.llContact = finder.castView(view, R.id.ll_contact, "field 'llContact'");
		view = finder.findRequiredView(source, R.id.ll_bottom, "field 'llBottom'");
		target.llBottom = finder.castView(view, R.id.ll_bottom, "field 'llBottom'");
		view = finder.findRequiredView(source, R.id.rl_change, "field 'rlChange'");
		target.rlChange = finder.castView(view, R.id.rl_change, "field 'rlChange'");
		view = finder.findRequiredView(source, R.id.editTextMessage, "field 'editTextMessage'");
		target.editTextMessage = finder.castView(view, R.id.editTextMessage, "field 'editTextMessage'");
		view = finder.findRequiredView(source, R.id.tv_send_message, "field 'tvSendMessage'");
		target.tvSendMessage = finder.castView(view, R.id.tv_send_message, "field 'tvSendMessage'");
		view = finder.findRequiredView(source, R.id.rl_bottom_input, "field 'rlBottomInput'");
		target.rlBottomInput = finder.castView(view, R.id.rl_bottom_input, "field 'rlBottomInput'");
	}

	@Override
	public void unbind(T target) {
		target.tvWords = null;
		target.tvUp = null;
		target.llRule = null;
		target.llContact = null;
		target.llBottom = null;
		target.rlChange = null;
		target.editTextMessage = null;
		target.tvSendMessage = null;
		target.rlBottomInput = null;
	}
}
