/*
 * Shows up to four tag chips from a DynamicItem whose info is a list of GoodsTag. Each bind first
 * sets chip visibility from the list size, then fills each chip by index with the tag name, an
 * icon shown only for the all-goods tag id, and a click listener. A click either opens the goods
 * search for that tag name or, for the all tag, posts a ContentItem on the default EventBus.
 */
package brirorio.com.brirorio.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.search.SearchGoodsActivity;
import brirorio.com.brirorio.model.ContentItem;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.goods.GoodsTag;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TagsHolder extends BaseHolder {
    private TextView tagName1;
    private TextView tagName2;
    private TextView tagName3;
    private TextView tagName4;

    private LinearLayout tagLayout1;
    private LinearLayout tagLayout2;
    private LinearLayout tagLayout3;
    private LinearLayout tagLayout4;

    private ImageView tagIcon1;
    private ImageView tagIcon2;
    private ImageView tagIcon3;
    private ImageView tagIcon4;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_dynamic_tag;
    }

    @Override
    protected void initViews() {
        tagName1 = (TextView) rootView.findViewById(R.id.tag1);
        tagName2 = (TextView) rootView.findViewById(R.id.tag2);
        tagName3 = (TextView) rootView.findViewById(R.id.tag3);
        tagName4 = (TextView) rootView.findViewById(R.id.tag4);

        tagLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_tag_1);
        tagLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_tag_2);
        tagLayout3 = (LinearLayout) rootView.findViewById(R.id.ll_tag_3);
        tagLayout4 = (LinearLayout) rootView.findViewById(R.id.ll_tag_4);

        tagIcon1 = (ImageView) rootView.findViewById(R.id.iv_tag1);
        tagIcon2 = (ImageView) rootView.findViewById(R.id.iv_tag2);
        tagIcon3 = (ImageView) rootView.findViewById(R.id.iv_tag3);
        tagIcon4 = (ImageView) rootView.findViewById(R.id.iv_tag4);


    }

    @Override
    public void bind(Object obj) {
        DynamicItem dynamicItem = (DynamicItem) obj;
        // The unchecked cast assumes info is a list of GoodsTag; a null list throws at the first
        // size call below.
        final List<GoodsTag> goodsTags = (ArrayList<GoodsTag>) dynamicItem.info;//goods_tag_id,tag_name

        // Only the first four tags are shown, and any extra ones pass through the loop with no
        // effect. With fewer than four tags, the unused slots are hidden, so a reused row shows
        // none of its earlier tags.
        tagLayout2.setVisibility(goodsTags.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        tagLayout3.setVisibility(goodsTags.size() > 2 ? View.VISIBLE : View.INVISIBLE);
        tagLayout4.setVisibility(goodsTags.size() > 3 ? View.VISIBLE : View.INVISIBLE);
        // Each pass fills only the chip whose index equals i, so the four if blocks never overlap.
        // An empty list skips the loop entirely, and chip 1, which is never hidden, keeps its old
        // name, icon and listener.
        for (int i = 0; i < goodsTags.size(); i++) {
            final GoodsTag tag = goodsTags.get(i);
            if (i == 0) {
                tagName1.setText(tag.tag_name);
                // The listener captures this pass's final tag, so each chip keeps its own tag
                // after the loop moves on.
                tagLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dispatch here is by name: a tag whose name equals this literal switches
                        // to all goods. The icon below is chosen by goods_tag_id instead, so for
                        // one tag the two tests can disagree.
                        if ("全部".equals(tag.tag_name)) {
                            switchToAllGoods();
                        } else {
                            SearchGoodsActivity.start(context, tag.tag_name);
                        }
                    }
                });
                // The constant is on the left of equals, so a null goods_tag_id hides the icon
                // instead of throwing.
                if (GoodsTag.GOODS_TAG_ID_ALL.equals(tag.goods_tag_id)) {
                    tagIcon1.setVisibility(View.VISIBLE);
                } else {
                    // GONE removes the icon from layout so the name moves over, unlike the unused
                    // chips above, which stay INVISIBLE and keep their space.
                    tagIcon1.setVisibility(View.GONE);
                }
            }
            // Chips 2 to 4 repeat the same three steps with their own views.
            if (i == 1) {
                tagName2.setText(tag.tag_name);
                tagLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("全部".equals(tag.tag_name)) {
                            switchToAllGoods();
                        } else {
                            SearchGoodsActivity.start(context, tag.tag_name);
                        }
                    }
                });

                if (GoodsTag.GOODS_TAG_ID_ALL.equals(tag.goods_tag_id)) {
                    tagIcon2.setVisibility(View.VISIBLE);
                } else {
                    tagIcon2.setVisibility(View.GONE);
                }
            }
            if (i == 2) {
                tagName3.setText(tag.tag_name);
                tagLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("全部".equals(tag.tag_name)) {
                            switchToAllGoods();
                        } else {
                            SearchGoodsActivity.start(context, tag.tag_name);
                        }
                    }
                });

                if (GoodsTag.GOODS_TAG_ID_ALL.equals(tag.goods_tag_id)) {
                    tagIcon3.setVisibility(View.VISIBLE);
                } else {
                    tagIcon3.setVisibility(View.GONE);
                }
            }
            if (i == 3) {
                tagName4.setText(tag.tag_name);
                tagLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("全部".equals(tag.tag_name)) {
                            switchToAllGoods();
                        } else {
                            SearchGoodsActivity.start(context, tag.tag_name);
                        }
                    }
                });

                if (GoodsTag.GOODS_TAG_ID_ALL.equals(tag.goods_tag_id)) {
                    tagIcon4.setVisibility(View.VISIBLE);
                } else {
                    tagIcon4.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 切换到全部宝贝
     */
    protected void switchToAllGoods() {
        // Posts a new ContentItem with mainIndex 1 on the default EventBus. What it switches to is
        // decided by the ContentItem subscribers, which by default run on the posting thread.
        ContentItem item = new ContentItem();
        item.mainIndex = 1;
        item.content = "";
        EventBus.getDefault().post(item);
    }
}
