/*
 * Collects a bottom-sheet dialog's content: an optional title, an ordered list of dividers and
 * icon-and-label groups, and an optional cancel button. create() only wraps the builder in a
 * ShareDialog, which builds the views in code when its onCreate runs. It walks the items in order
 * inside a scrolling vertical LinearLayout. Clicks on a group's cell reach that group's
 * ItemClickCallback through ItemClickListener, carrying the cell's array index. The dialog
 * registers on the default EventBus in onStart, unregisters on dismiss, and closes itself when the
 * string event CLOSE_DIALOG arrives.
 */
package brirorio.com.brirorio.util2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.share.ShareInfo;
import brirorio.com.brirorio.util.Logger;
import brirorio.com.brirorio.sdk.ShareHelper;
import brirorio.com.brirorio.util.system.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DialogBuilder {
    /**
     * Horizontal inset of 15dp, converted once when the class loads; dividers and the grid's side
     * padding use it.
     */
    private static final int margin = ScreenUtil.dp2px(15);
    /**
     * Cells per grid row; every grid group in this dialog uses it.
     */
    int columnCount = 4;

    CharSequence title = null;
    CharSequence cancelText = null;
    DialogInterface.OnCancelListener cancelListener = null;

    Activity activity = null;
    /**
     * Rendered in insertion order. ShareDialog keeps this builder and reads it in onCreate, so
     * entries added after create() still appear if they are added before the first show.
     */
    final List<DialogItem> items = new ArrayList<>();

    UMShareListener shareListener = null;
    /**
     * The activity is handed to ShareHelper only when a share cell is clicked.
     */
    public DialogBuilder(Activity activity){
        this.activity = activity;
    }

    public DialogBuilder setColumnCount(int columnCount){
        // Clamped to at least 1 so the grid loop, which advances by this many slots per row,
        // always moves forward.
        this.columnCount = Math.max(1, columnCount);
        return this;
    }

    public DialogBuilder setShareListener(UMShareListener shareListener){
        this.shareListener = shareListener;
        return this;
    }

    /**
     * A null text adds no button. The listener is installed either way, so it also runs when the
     * dialog is cancelled by other means.
     */
    public DialogBuilder setCancelButton(@Nullable CharSequence cancelText,DialogInterface.OnCancelListener cancelListener) {
        this.cancelText = cancelText;
        this.cancelListener = cancelListener;
        return this;
    }
    
    /**
     * Adds one grid group of four share targets. The icon, label and media arrays are
     * index-aligned, so a click on cell 1 shares to WEIXIN_CIRCLE, shown with the second icon and
     * label.
     */
    public DialogBuilder addShareItems(final ShareInfo shareInfo){
        int[] icons = new int[]{R.drawable.czj_share_wechat,
                R.drawable.czj_share_friends,
                R.drawable.czj_share_qqzone,
                R.drawable.czj_share_qq};
        CharSequence[] labels = new String[]{"微信好友", "朋友圈", "QQ 空间", "QQ 好友"};
        addItems(icons, labels, new ItemClickCallback() {
            final SHARE_MEDIA[] shareMedia = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};

            @Override
            public void onItemClick(Dialog dialog, int which) {
                // Dismissing first also unregisters the dialog from EventBus before the share
                // starts.
                dialog.dismiss();
                ShareHelper.getInstance().share(activity, shareMedia[which], shareInfo, shareListener);
            }
        });
        return this;
    }

    /**
     * Dividers span the width minus the 15dp margins and take no clicks.
     */
    public DialogBuilder addDivider(){
        items.add(DialogItem.createDivider());
        return this;
    }

    /**
     * Each call adds one group. Null arrays become empty, and the longer array decides how many
     * slots the group has.
     */
    public DialogBuilder addItems(int[] iconResIds,CharSequence[] labels,ItemClickCallback listener){
        items.add(DialogItem.createItem(iconResIds, labels, listener));
        return this;
    }
    
    public Dialog create(Context context){
        return  new ShareDialog(context,this);
    }

    /**
     * States are matched in the order they are added, and the empty state set matches anything. It
     * must come after the pressed entry, or pressing would show no change.
     */
    private static Drawable createStateDrawable(int bgColor, int pressColor){
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressColor));
        stateListDrawable.addState(new int[]{},new ColorDrawable(bgColor));
        return stateListDrawable;
    }

    /**
     * A null callback makes the click do nothing. The dialog is not dismissed here, so callbacks
     * close it themselves, as the share callback does.
     */
    private static final class ItemClickListener implements View.OnClickListener{
        private final Dialog dialog;
        private final ItemClickCallback listener;
        private final int index;
        public ItemClickListener(@NonNull Dialog dialog,ItemClickCallback listener, int index){
            this.dialog = dialog;
            this.listener = listener;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onItemClick(dialog, index);
            }
        }
    }

    /**
     * A slot is present when its label is not null and either the label is non-empty or the icon
     * is nonzero. Positions past an array's end read as icon 0 and an empty label. Example: icons
     * {a} and labels {"", "B", null} give present, present, absent.
     */
    private static boolean hasItem(DialogItem item, int index){
        int resId = index < item.iconResIds.length ? item.iconResIds[index] : 0;
        CharSequence label = index < item.labels.length ? item.labels[index] : "";
        return label != null && (label.length() != 0 || resId != 0);
    }


    private static View createTitleView(Context context,CharSequence title){
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setText(title);
        textView.setPadding(0,ScreenUtil.dp2px(20),0,ScreenUtil.dp2px(20));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        return textView;
    }

    /**
     * The button calls cancel rather than dismiss, so the cancel listener from setCancelButton
     * runs before the dialog closes.
     */
    private static View createButton(final Dialog dialog, CharSequence label){
        Context context = dialog.getContext();
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        textView.setTextColor(context.getResources().getColor(R.color.color_2b2b2b));
        textView.setTypeface(null, Typeface.NORMAL);
        textView.setText(label);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundDrawable(createStateDrawable(Color.parseColor("#efefef"),Color.parseColor("#d9d9d9")));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ScreenUtil.dp2px(50));

        textView.setLayoutParams(params);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return textView;
    }

    /**
     * Builds a 0.5dp grey line with 15dp side margins.
     */
    private static View createDivider(Context context){
        View divider = createColorView(context,Color.parseColor("#d9d9d9"),0.5f);
        // createColorView sets plain ViewGroup params, which have no margins, so they are
        // converted to LinearLayout params first.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(divider.getLayoutParams());
        layoutParams.setMargins(margin, 0, margin, 0);
        divider.setLayoutParams(layoutParams);
        return divider;
    }

    private static View createColorView(Context context,int color,float heightDp){
        View view = new View(context);
        view.setBackgroundColor(color);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ScreenUtil.dp2px(heightDp));
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Lays out one 50dp row per present slot, with the icon and label centered side by side. A
     * divider goes before every present slot whose index is above 0. When slot 0 is absent, the
     * first row also gets a divider above it.
     */
    private static View createListLayout(final Dialog dialog,DialogItem item){
        final int row = Math.max(item.iconResIds.length,item.labels.length);
        LinearLayout layout = new LinearLayout(dialog.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        for(int index = 0; index < row;index ++){
            if(!hasItem(item,index)){
                continue;
            }
            if(index > 0){
                layout.addView(DialogBuilder.createDivider(dialog.getContext()));
            }

            int iconResId = index < item.iconResIds.length ? item.iconResIds[index] : 0;
            CharSequence label = index < item.labels.length ? item.labels[index] : "";

            LinearLayout itemView = new LinearLayout(dialog.getContext());

            itemView.setOrientation(LinearLayout.HORIZONTAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackgroundDrawable(createStateDrawable(Color.parseColor("#efefef"),Color.parseColor("#d9d9d9")));

            ViewGroup.LayoutParams itemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ScreenUtil.dp2px(50));

            ImageView imageView = new ImageView(dialog.getContext());
            imageView.setImageResource(iconResId);

            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams.rightMargin = ScreenUtil.dp2px(10);
            // GONE removes the icon from layout, so a label-only row centers its text alone and
            // the 10dp right margin takes no space.
            if(iconResId <= 0){
                imageView.setVisibility(View.GONE);
            }

            TextView textView = new TextView(dialog.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, ScreenUtil.dp2px(10), 0, ScreenUtil.dp2px(10));
            textView.setText(label);
            textView.setTextColor(Color.parseColor("#363636"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER;

            itemView.addView(imageView, iconParams);
            itemView.addView(textView, textParams);

            // The index passed on is the slot's array position, counting skipped slots, so it
            // lines up with the group's arrays.
            itemView.setOnClickListener(new ItemClickListener(dialog, item.listener, index));
            layout.addView(itemView, itemParams);
        }

        return layout;
    }

    /**
     * Returns null for icon 0, so the cell shows text only. Otherwise it draws a 60dp rounded
     * square, white normally and grey when pressed, with the icon centered by equal insets. In
     * pixels, a square 180 wide and an icon 96 wide give an inset of 42 on each side.
     */
    private static Drawable createItemBackground(Context context,int iconResId){
        if(iconResId == 0){
            return null;
        }
        int radius = ScreenUtil.dp2px(10);
        RoundRectShape roundRectShape = new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
                null, null);
        ShapeDrawable interiorDrawable = new ShapeDrawable(roundRectShape);
        interiorDrawable.getPaint().setColor(Color.WHITE);
        ShapeDrawable framePressedDrawable = new ShapeDrawable(roundRectShape);
        framePressedDrawable.getPaint().setColor(Color.parseColor("#d9d9d9"));
        StateListDrawable frameStateDrawable = new StateListDrawable();
        frameStateDrawable.addState(new int[]{android.R.attr.state_pressed}, framePressedDrawable);
        frameStateDrawable.addState(new int[]{}, interiorDrawable);

        int width = ScreenUtil.dp2px(60);
        int height = width;

        // Without a drawable the cell shows just the rounded frame.
        Drawable iconDrawable = context.getResources().getDrawable(iconResId);
        if(iconDrawable == null){
            return frameStateDrawable;
        }
        int iconWidth = iconDrawable.getIntrinsicWidth();
        int iconHeight = iconDrawable.getIntrinsicHeight();
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{frameStateDrawable, context.getResources().getDrawable(iconResId)});
        layerDrawable.setLayerInset(1, (width-iconWidth)/2,(height - iconHeight)/2,(width-iconWidth)/2,(height - iconHeight)/2);
        return layerDrawable;
    }

    /**
     * Lays the group out as rows of exactly columns equal-width cells. Present slots are packed
     * left in order, and the rest of each row is filled with blank cells that cannot be clicked;
     * slots past the end count as absent. Example: 4 columns and 6 present slots give slots 0 to
     * 3, a divider, then slots 4 and 5 followed by two blanks.
     */
    private static View createGridLayout(final Dialog dialog,DialogItem item,int columns){
        Context context = dialog.getContext();
        int row = 0;
        int total = Math.max(item.iconResIds.length,item.labels.length);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(margin,0,margin,0);
        // row is the first slot index of the current row and grows by columns each time.
        while(row < total){
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The first pass adds the present items and counts the empty slots;
            // a second pass then pads the row with that many blank cells.
            int startGap = 0;
            int cellCount = columns;

            // At most two passes run per row, because the second always ends with gap at -1 and so
            // breaks.
            while(true){
                int gap = startGap;
                for(int i = 0; i < cellCount;i++){
                    final int itemIndex = i + row;
                    CharSequence labelText;
                    int iconResId;

                    // A gap of 0 or more marks the first pass; on the second pass it stays -1, so
                    // every cell is blank.
                    if(gap >= 0) {
                        iconResId = itemIndex < item.iconResIds.length ? item.iconResIds[itemIndex] : 0;
                        labelText = itemIndex < item.labels.length ? item.labels[itemIndex] : "";
                        if(!hasItem(item,itemIndex)){
                            gap ++;
                            continue;
                        }
                    } else {
                        // Blank cells get icon 0, so no background drawable is drawn.
                        iconResId = 0;
                        labelText = "";
                    }

                    TextView textView = new TextView(context);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                    textView.setTextColor(Color.parseColor("#363636"));
                    textView.setText(labelText);
                    textView.setCompoundDrawablePadding(ScreenUtil.dp2px(12));
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, createItemBackground(context, iconResId), null, null);
                    textView.setPadding(0, ScreenUtil.dp2px(20), 0, ScreenUtil.dp2px(20));
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);

                    // Blank cells and slots past total get no listener; present cells pass their
                    // array index, not their column.
                    final boolean enable = itemIndex < total && gap >= 0;
                    if (enable) {
                        textView.setOnClickListener(new ItemClickListener(dialog, item.listener, itemIndex));
                    }

                    LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Weight 1 on every cell splits the row width evenly, so the blanks keep
                    // present cells as wide as in a full row.
                    params.weight = 1;
                    rowLayout.addView(textView, params);
                }

                // Any further pass is the blank-filling one.
                startGap = -1;
                // A gap of 0 means the row was full on the first pass, and after the second pass
                // gap is -1; either way the row is finished.
                if(gap <= 0){
                    view.addView(rowLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

                    row = row + columns;
                    // A divider is added only between rows, never after the last.
                    if(row < total){
                        view.addView(createDivider(dialog.getContext()));
                    }
                    break;
                }
                // The second pass adds exactly as many cells as were absent, bringing the row back
                // to columns cells.
                cellCount = gap;
            }
        }

        return view;
    }

    /**
     * index is the slot's position in the group's arrays.
     */
    public interface ItemClickCallback{
        void onItemClick(Dialog dialog,int index);
    }



    /**
     * A bottom-anchored, screen-wide dialog that builds its content from the builder and listens
     * for a close event on EventBus.
     */
    private static final class ShareDialog extends Dialog{
        private final DialogBuilder builder;

        ShareDialog(Context context,DialogBuilder builder){
            super(context, R.style.myDialogTheme);
            this.builder = builder;

            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            // The window is aligned to the bottom edge, with full screen width and a height that
            // wraps the content.
            window.setGravity(Gravity.BOTTOM);
            Rect r = new Rect();
            View decorView = window.getDecorView();
            decorView.getWindowVisibleDisplayFrame(r);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ScreenUtil.getScreenWidth();

            window.setWindowAnimations(R.style.AnimationDialog);
            window.setAttributes(layoutParams);

            // Installed through super because this class overrides setOnDismissListener to store
            // the caller's listener instead. The internal listener therefore stays in place,
            // unregisters from EventBus, then forwards to the caller's listener.
            super.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().unregister(dialog);
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                }
            });
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Builds the content top to bottom: the title, then each item in builder order, then
            // the cancel spacer and button, all inside a ScrollView so tall content can scroll.
            super.onCreate(savedInstanceState);

            Context context = getContext();

            ScrollView scrollView = new ScrollView(context);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.parseColor("#efefef"));
            layout.setPadding(0,0,0, ScreenUtil.dp2px(0));

            if(builder.title != null){
                layout.addView(createTitleView(context,builder.title));
            }
            for(int i = 0; i < builder.items.size(); i++){
                DialogItem item = builder.items.get(i);
                // Type 0 adds a divider, 1 a list layout and 2 a grid that uses the builder's
                // column count.
                if (item.type == 0){
                    View divider = DialogBuilder.createDivider(context);
                    // The copy takes only width and height from the divider's params, so the 15dp
                    // margins are set again here.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(divider.getLayoutParams());
                    layoutParams.leftMargin = margin;
                    layoutParams.rightMargin = layoutParams.leftMargin;
                    layout.addView(divider, layoutParams);
                } else if(item.type == 1){
                    layout.addView(DialogBuilder.createListLayout(this,item), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if(item.type == 2){
                    layout.addView(DialogBuilder.createGridLayout(this,item,builder.columnCount),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            // The cancel text becomes a white 6dp spacer followed by a full-width button that
            // cancels the dialog.
            if(builder.cancelText != null){
                View view = DialogBuilder.createColorView(context, Color.rgb(255,255,255), 6);
                layout.addView(view, view.getLayoutParams());

                View textView = DialogBuilder.createButton(this,builder.cancelText);
                layout.addView(textView,textView.getLayoutParams());
            }

            if(builder.cancelListener != null){
                setOnCancelListener(builder.cancelListener);
            }

            scrollView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(scrollView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Registration happens in onStart, which runs on every show. The dismiss listener set
            // in the constructor undoes it.
            EventBus.getDefault().register(this);
        }

        /**
         * Receives every String posted on the default EventBus, on the main thread. Only
         * CLOSE_DIALOG closes this dialog, and every registered ShareDialog gets it.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(String event) {
            if("CLOSE_DIALOG".equals(event)){
                this.dismiss();
            }
        }

        /**
         * The caller's dismiss listener, called after the EventBus unregistration.
         */
        private OnDismissListener dismissListener = null;
        /**
         * Stores the listener instead of replacing the internal one, which would stop the EventBus
         * unregistration.
         */
        @Override
        public void setOnDismissListener(OnDismissListener listener) {
            dismissListener = listener;
        }


        @Override
        public void show(){
            // Exceptions from show are logged and not rethrown. A window that could not be added
            // is never dismissed, so the registration made in onStart is undone here.
            try {
                super.show();
            } catch(Exception e){
                EventBus.getDefault().unregister(this);
                Logger.error("", "" + e.getMessage());
            }
        }

        /**
         * Any exception from super.dismiss is discarded, so callers never see it.
         */
        @Override
        public void dismiss() {
            try {
                super.dismiss();
            }catch(Exception e){
            }
        }
    }

    /**
     * One entry in the builder's list. Null arrays become empty, so the length checks in the
     * layout code never meet null.
     */
    private static final class DialogItem {
        final int type;
        final int[] iconResIds;
        final CharSequence[] labels;
        final ItemClickCallback listener;

        static DialogItem createDivider(){
            // A divider carries no arrays and no callback.
            return new DialogItem(0,null,null,null);
        }

        static DialogItem createItem(int[] iconResIds, CharSequence[] labels, ItemClickCallback callback){
            return new DialogItem(2,iconResIds, labels, callback);
        }

        private DialogItem(int type,int[] iconResIds, CharSequence[] labels, ItemClickCallback listener) {
            this.type = type;
            this.iconResIds = iconResIds == null ? new int[0] : iconResIds;
            this.labels = labels == null ? new CharSequence[0] : labels;
            this.listener = listener;
        }
    }
}
