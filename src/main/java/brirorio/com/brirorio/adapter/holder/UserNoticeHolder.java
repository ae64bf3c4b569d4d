/*
 * Shows one notice about the user's goods, either a comment or a praise, from a DynamicItem whose
 * info is a FavoriteItem and whose dynamicType chooses the message text. It fills nickname,
 * avatar, time and goods thumbnail, hides the comment count and official badge, and opens the
 * goods detail screen by id when the row is tapped.
 */
package brirorio.com.brirorio.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.community.FavoriteItem;
import brirorio.com.brirorio.util.view.ImageLoader;

public class UserNoticeHolder extends BaseHolder {

    private ImageView avatarImage;
    private TextView nicknameText;
    private TextView officialBadge;
    private TextView timeText;
    private TextView commentCountText;
    private TextView contentText;
    private ImageView goodsImage;

    private RelativeLayout itemLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list_item_user_notice;
    }

    @Override
    protected void initViews() {

        avatarImage = (ImageView) rootView.findViewById(R.id.user_img);
        commentCountText = (TextView) rootView.findViewById(R.id.comment_count);
        nicknameText = (TextView) rootView.findViewById(R.id.user_nicename);
        officialBadge = (TextView) rootView.findViewById(R.id.tv_official);

        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        timeText = (TextView) rootView.findViewById(R.id.add_time);
        goodsImage = (ImageView) rootView.findViewById(R.id.goods_img);

        itemLayout = (RelativeLayout) rootView.findViewById(R.id.rl_item);

    }

    @Override
    public void bind(Object obj) {
        DynamicItem dynamicItem = (DynamicItem) obj;
        // A null item returns before any view is touched, leaving a reused row as it was.
        if (null != dynamicItem) {
        } else {
            return;
        }
        final FavoriteItem favoriteItem = (FavoriteItem) dynamicItem.info;
        int dynamicType = dynamicItem.dynamicType;

        // Without user_info the nickname is empty and the avatar the placeholder, not what they
        // showed before.
        if (null != favoriteItem.user_info) {
            nicknameText.setText(favoriteItem.user_info.user_nicename);
        } else {
            nicknameText.setText("");
        }
        timeText.setText(favoriteItem.add_time);

        // Both views are hidden on every bind, so a reused row cannot keep showing them.
        commentCountText.setVisibility(View.GONE);
        officialBadge.setVisibility(View.GONE);

        // 15: comment, 16: praise
        if (15 == dynamicType) {
            contentText.setText(favoriteItem.content);
        } else if (16 == dynamicType) {
            contentText.setText("赞了您的宝贝");
        }

        // A missing goods_info shows the placeholder instead of an old thumbnail; the click
        // listener below makes the same null check.
        if (null != favoriteItem.goods_info) {
            ImageLoader.getInstance().loadPlaceholderFade(context, favoriteItem.goods_info.goods_img, goodsImage);
        } else {
            ImageLoader.getInstance().loadPlaceholderFade(context, null, goodsImage);
        }

        if (null != favoriteItem.user_info) {
            ImageLoader.getInstance().loadPlaceholderFade(context, favoriteItem.user_info.avatar, avatarImage);
        } else {
            ImageLoader.getInstance().loadPlaceholderFade(context, null, avatarImage);
        }

        // The listener reads goods_info at tap time, and a tap on a row without goods does
        // nothing.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != favoriteItem.goods_info) {
                    GoodDetailActivity.launchById(context, favoriteItem.goods_info.goods_id);
                }
            }
        });
    }
}
