/*
 * Binds one comment row in a dynamic feed. It shows the commenter's avatar, name, a master label,
 * the time, and the content, with a reply prefix when the comment answers another user. Tapping
 * the row checks the login state kept by AppManager. A logged-in user's tap posts the comment on
 * the default EventBus, so whichever subscriber handles IndexedEntity can act on it. Anyone else
 * is sent to login.
 */
package brirorio.com.brirorio.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.login.LoginActivity;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.model.entry.IndexedEntity;
import brirorio.com.brirorio.model.goods.Comment;
import brirorio.com.brirorio.util.view.ImageLoader;

public class DynamicCommentHolder extends BaseHolder {

    private TextView nameText;
    private TextView masterText;
    private TextView timeText;
    private TextView contentText;
    private ImageView avatarImage;
    private RelativeLayout commentLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_dynamic_goods_comment;
    }

    @Override
    protected void initViews() {
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        masterText = (TextView) rootView.findViewById(R.id.tv_master);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_man);
        commentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_comment);
    }

    @Override
    public void bind(Object item) {
        // The item must be a DynamicItem whose info is a Comment. A null info skips all binding.
        DynamicItem dynamicItem = (DynamicItem) item;
        final Comment comment = (Comment) dynamicItem.info;
        if (comment != null) {
            if (comment.user_info != null) {
                // An empty avatar leaves the image view as it was; no placeholder load is made.
                if (!TextUtils.isEmpty(comment.user_info.avatar)) {
                    ImageLoader.getInstance().loadCircleImage(context, comment.user_info.avatar, avatarImage, R.drawable.shape_circle_grey);
                }
                nameText.setText(comment.user_info.user_nicename);
                // The master label shows only when the commenter's uid equals the comment's
                // master_uid.
                if (comment.user_info.uid.equals(comment.master_uid)) {
                    masterText.setVisibility(View.VISIBLE);
                } else {
                    masterText.setVisibility(View.GONE);
                }
            }
            // add_time is shown exactly as received, with no formatting.
            timeText.setText(comment.add_time);

            // A reply needs to_user_info with a non-empty uid, giving text shaped like
            // 回复@<nickname>:<content>.
            if (comment.to_user_info != null && !TextUtils.isEmpty(comment.to_user_info.uid)) {
                contentText.setText("回复@" + comment.to_user_info.user_nicename + ":" + comment.content);
            } else {
                contentText.setText(comment.content);
            }

            // The listener is replaced on each bind and captures this row's comment.
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user id of "0" (never logged in) or "" (logged out) counts as not logged in,
                    // so a tap opens login instead of posting the comment on EventBus.
                    if (TextUtils.isEmpty(AppManager.getInstance().getUserId()) || "0".equals(AppManager.getInstance().getUserId())) {
                        LoginActivity.startWithQuit(context, false);
                    } else {
                        // The subscriber receives the comment through the entity field.
                        IndexedEntity indexedEntity = new IndexedEntity();
                        indexedEntity.entity = comment;
                        EventBus.getDefault().post(indexedEntity);
                    }
                }
            });
        }
    }
}
