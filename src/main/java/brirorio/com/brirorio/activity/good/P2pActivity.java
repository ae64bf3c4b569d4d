/*
 * A one-to-one chat screen built on the Hyphenate chat SDK, reached through ChatHelper. Each
 * static starter puts at most one kind of extra in the intent. readIntentExtras turns that extra
 * into chatType and peerId, setupViews fills the header and goods area and binds an adapter to
 * messageList, and loadMessages appends the stored history. After that, messages reach messageList
 * two ways: sendMessage builds text or image messages whose recipient and attributes depend on
 * chatType, and messageListener adds incoming messages from peerId. Camera and gallery results
 * pass through onActivityResult and handleImageResult, which put a file path in imagePath before
 * sendMessage(true) reads it.
 */
package brirorio.com.brirorio.activity.good;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.activity.PickImageActivity;
import brirorio.com.brirorio.adapter.ItemTypeProvider;
import brirorio.com.brirorio.adapter.MultiTypeAdapter;
import brirorio.com.brirorio.adapter.type.ChatMessageType;
import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.sdk.ChatHelper;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.util.Logger;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.response.GoodsResponse;
import brirorio.com.brirorio.community.GroupActivity;
import brirorio.com.brirorio.ui.dialog.ListDialog;
import brirorio.com.brirorio.util2.ErrorHandler;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.storage.StorageHelper;
import brirorio.com.brirorio.util.image.ImageSaver;
import brirorio.com.brirorio.util.view.ImageCaptureUtil;
import brirorio.com.brirorio.util.view.ImageLoader;
import media.picker.ImageArguments;
import media.picker.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class P2pActivity extends BaseActivity {
    /**
     * readIntentExtras checks the extras in the order goods, goods_id, extra_message,
     * extra_sale_entity. This starter therefore gives chatType 1 with the seller as peer, and the
     * bare start(Context) below gives chatType 2.
     */
    public static void start(Context context, Goods goods) {
        Intent intent = new Intent(context, P2pActivity.class);
        intent.putExtra("goods", goods);
        context.startActivity(intent);
    }

    public static void startWithGoodsId(Context context, String goodsId) {
        Intent intent = new Intent(context, P2pActivity.class);
        intent.putExtra("goods_id", goodsId);
        context.startActivity(intent);
    }

    public static void startWithMessage(Context context, EMMessage emMessage) {
        Intent intent = new Intent(context, P2pActivity.class);
        intent.putExtra("extra_message", emMessage);
        context.startActivity(intent);
    }

    public static void startWithSaleEntity(Context context, GroupActivity groupActivity) {
        Intent intent = new Intent(context, P2pActivity.class);
        intent.putExtra("extra_sale_entity", groupActivity);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, P2pActivity.class);
        context.startActivity(intent);
    }

    /**
     * Taken from the goods_id extra, or from the Goods object when one is given;
     * loadGoodsFromServer requests the goods by this id.
     */
    protected String goodsId;
    /**
     * Null when only an id was passed, until loadGoodsFromServer fills it in; the order button and
     * the chatType 1 branch of sendMessage read it.
     */
    protected Goods goods;
    protected RelativeLayout bottomInputLayout;
    protected EditText messageEditText;
    /**
     * Returned by the camera helper when the camera item is chosen. onActivityResult uses it for
     * request 1000 when the result carries no image, then sets it back to null.
     */
    protected Uri cameraImageUri;
    /**
     * Path of the image that the next sendMessage(true) sends. sendImageFile and sendBitmap write
     * it just before that call, because sendMessage takes no path argument.
     */
    public String imagePath;
    /**
     * The path most recently resolved by handleImageResult, from a media-store query or from a
     * Uri.
     */
    protected String currentImagePath;
    private Button orderButton;
    /**
     * Backing list of the adapter, created in setupViews. History is added by loadMessages, and
     * sent and received messages are appended after it in the order they occur on this screen.
     */
    private List<EMMessage> messageList;
    private PullToRefreshListView listView;
    private MultiTypeAdapter adapter;
    private TextView sendTextView;
    /**
     * Only 1 is ever assigned in this class, so loadMessages always scrolls after filling the
     * list.
     */
    private int listMode = 1;
    private TextView priceTextView;
    private ImageView goodsImageView;
    private ImageView galleryImageView;
    private RelativeLayout appointLayout;

    /**
     * Never set to false in this class, so onCreate always loads the history.
     */
    private boolean shouldLoadMessages = true;
    /**
     * 0  opened with a message or a sale entity
     * 1  opened with goods or a goods id
     * 2  opened without extras
     */
    private int chatType;
    private String peerId;// 对方用户的id 用于标志是私聊哪个穿件这个会话
    /**
     * The message passed to startWithMessage. Its attributes supply the recipient id, name, photo
     * and goods for sending, and the conversation to load.
     */
    private EMMessage extraMessage;
    /**
     * The entity passed to startWithSaleEntity; its buyer is the recipient and its goods are shown
     * at the top.
     */
    private GroupActivity saleEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p);
        // The steps must run in this order. chatType must be set before setupViews branches on it,
        // views are looked up before setupViews uses them, and setupViews creates messageList and
        // the adapter before loadMessages adds to them. Only a missing intent finishes the screen.
        if (!readIntentExtras()) {
            finish();
        } else {
            findViews();
            setupViews();
            // Registered on the shared ChatHelper. onDestroy removes the same listener object, so
            // the helper stops calling into this screen once it is gone.
            ChatHelper.getInstance().addMessageListener(messageListener);
            if (shouldLoadMessages) {
                // In the goods-id case goods is still null here, so this call adds nothing.
                // loadGoodsFromServer calls loadMessages again once the goods arrive.
                loadMessages();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatHelper.getInstance().removeMessageListener(messageListener);
        // Clears the peer id that readIntentExtras stored.
        AppManager.getInstance().setChatPeerId("");
    }


    /**
     * Returns false only when there is no intent. An exception while reading extras is swallowed
     * and the result is still true, with the fields left as far as they were set before the throw.
     * Example: startWithSaleEntity gives a null goods, an empty goodsId and a null extraMessage,
     * so chatType becomes 0 and peerId becomes the entity's buyer_id.
     */
    protected boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) return false;

        try {
            goodsId = getIntent().getStringExtra("goods_id");
            goods = (Goods) getIntent().getSerializableExtra("goods");
            if (goods != null) {
                goodsId = goods.goods_id;
                chatType = 1;
                peerId = goods.seller_id;
            } else {
                // A bare goods id leaves peerId and goods null here. The goods arrive later from
                // loadGoodsFromServer, which then sets the peer and loads the history.
                if (!TextUtils.isEmpty(goodsId)) {
                    chatType = 1;
                } else {// 根据传过来的message判断从哪里点过来的
                    extraMessage = getIntent().getParcelableExtra("extra_message");
                    saleEntity = (GroupActivity) getIntent().getSerializableExtra("extra_sale_entity");
                    if (extraMessage != null) {// 消息点过来的
                        chatType = 0;
                        // peerId is taken only when the other side's name is present. Otherwise it
                        // stays null and the listener below never shows incoming messages for this
                        // chat. ChatHelper reads the other side also from a message the user sent.
                        if (!TextUtils.isEmpty(ChatHelper.getStringAttribute(extraMessage, "from_user_name"))) {
                            peerId = ChatHelper.getStringAttribute(extraMessage, "from_user_id");
                        }
                    } else if (saleEntity != null) {
                        chatType = 0;
                        peerId = saleEntity.buyer_id;
                    } else {
                        chatType = 2;
                        // The fixed peer "2" is also the conversation id that loadMessages reads
                        // for chatType 2.
                        peerId = "2";
                    }
                }
            }
            // The peer id, which may be null, is stored as the app's chat peer while this screen
            // is open. onDestroy resets it to "".
            AppManager.getInstance().setChatPeerId(peerId);
        } catch (Exception ex) {
        }
        return true;
    }

    public void findViews() {
        orderButton = (Button) findViewById(R.id.btn_order);
        bottomInputLayout = (RelativeLayout) findViewById(R.id.rl_bottom_input);
        messageEditText = (EditText) findViewById(R.id.editTextMessage);
        sendTextView = (TextView) findViewById(R.id.tv_send_message);
        // Only the send view gets its click listener here; setupViews attaches the gallery and
        // order listeners.
        sendTextView.setOnClickListener(clickListener);
        listView = (PullToRefreshListView) findViewById(R.id.main_list);
        priceTextView = (TextView) findViewById(R.id.tv1);
        goodsImageView = (ImageView) findViewById(R.id.iv1);
        galleryImageView = (ImageView) findViewById(R.id.iv_get_photo);
        appointLayout = (RelativeLayout) findViewById(R.id.rl_appoint);
    }

    public void setupViews() {
        this.setupHeader();
        this.galleryImageView.setImageResource(R.drawable.sms_bulk_btn_add_contact_nor);
        this.galleryImageView.setOnClickListener(clickListener);
        this.orderButton.setOnClickListener(clickListener);
        this.bottomInputLayout.setVisibility(View.VISIBLE);
        this.messageEditText.setHint("想对TA说些什么？");
        // chatType 2 hides the goods area. chatType 0 hides both the order button and the goods
        // area, and showSaleEntity may show the area again. chatType 1 shows the goods or fetches
        // them.
        if (chatType == 2) {
            appointLayout.setVisibility(View.GONE);
        } else if (chatType == 0) {// 消息点过来的
            orderButton.setVisibility(View.GONE);
            appointLayout.setVisibility(View.GONE);
            try {
                // A name from the message attribute takes precedence over the sale entity buyer's
                // nicename. If neither is present, or a lookup throws into the catch, the title
                // set by setupHeader stays.
                if (extraMessage != null && !TextUtils.isEmpty(ChatHelper.getStringAttribute(extraMessage, "from_user_name"))) {
                    showSellerName(ChatHelper.getStringAttribute(extraMessage, "from_user_name"));
                } else if (saleEntity != null && saleEntity.buyer_info != null) {
                    showSellerName(saleEntity.buyer_info.user_nicename);
                }
            } catch (Exception ex) {
            }
            showSaleEntity(saleEntity);
        } else {
            // load goods
            if (goods != null) {
                showGoods(goods);
            } else {// if goods not there ,load it from server
                loadGoodsFromServer();
            }
        }
        this.messageList = new ArrayList<>();
        this.adapter = new MultiTypeAdapter(this, messageList, new ItemTypeProvider() {
            @Override
            public Class<? extends BaseHolder> getHolderClass(int position) {
                // Maps each message to a holder index: received text 0, sent text 1, received
                // image 2, sent image 3. Every non-image type is handled as text.
                EMMessage em = messageList.get(position);
                int index = 0;
                if (em.getType() == EMMessage.Type.IMAGE) {
                    index = 2;
                    if (em.direct() == EMMessage.Direct.SEND) {
                        index = 3;
                    }
                } else {
                    if (em.direct() == EMMessage.Direct.SEND) {
                        index = 1;
                    }
                }
                return ChatMessageType.getViewHolderByIndex(index);
            }

            @Override
            public int getItemTypeCount() {
                // The count is UNKNOWN's ordinal plus one, which covers every ChatMessageType
                // constant up to and including UNKNOWN.
                return ChatMessageType.UNKNOWN.ordinal() + 1;
            }

            @Override
            public boolean isFullSpan(int position) {
                return true;
            }
        });
        this.listView.setAdapter(adapter);
        this.adapter.notifyDataSetChanged();
        // Pull-to-refresh is off. All history comes from loadMessages in one pass, with no paging.
        this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Dragging the list hides the soft keyboard; the other scroll states leave it
                    // as it is.
                    case SCROLL_STATE_TOUCH_SCROLL:
                        setInputPanelVisible(false);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_order:
                    // Passes the current goods field, which is filled either from the intent or by
                    // loadGoodsFromServer.
                    GoodReservationActivity.start(P2pActivity.this, goods);
                    break;
                case R.id.tv_send_message:
                    // Text only; sendMessage returns at once when the box is empty.
                    sendMessage(false);
                    break;
                case R.id.iv_get_photo:
                    showImageSourceDialog();
                    break;
            }
        }
    };

    private void loadGoodsFromServer() {
        // Requests the goods for goodsId. The response arrives as a JSON string in extra.
        GoodsDataManager.getInstance().getGoodsDetail(new RequestCallback() {

            @Override
            public void onResponse(String tag, int status, Object extra) {
                showLoading(false);
                final GoodsResponse response = GsonUtil.getInstance().fromJson((String) extra, GoodsResponse.class);
                if (response != null) {
                    // Code 1 is handled as success. It sets goods and the peer, stores the peer id
                    // as readIntentExtras does in the other cases, shows the goods, and loads the
                    // history that onCreate could not load without a seller id. Any other code
                    // shows the server's msg in a toast. A null parse result only hides the
                    // loading state.
                    if (response.code == 1) {
                        goods = response.data;
                        peerId = goods.seller_id;
                        AppManager.getInstance().setChatPeerId(peerId);
                        showGoods(goods);
                        loadMessages();
                    } else {
                        ToastUtil.showCustomToastText(P2pActivity.this, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int errorCode, Object extra) {
                showLoading(false);
                // ErrorHandler reports the error; whatever it returns, nothing further happens
                // here.
                if (ErrorHandler.handleErrorCode(P2pActivity.this, errorCode, extra)) {
                    return;
                }
            }
        }, goodsId);
    }

    private void showGoods(Goods data) {
        // Nothing is shown when data is null. The seller's name replaces the title only when
        // non-empty. Example: goods_price "99" shows "￥99", and an empty price leaves the text
        // view unchanged.
        if (data != null) {
            if (data.seller_info != null && !TextUtils.isEmpty(data.seller_info.user_nicename)) {
                showSellerName(data.seller_info.user_nicename);
            }
            if (!TextUtils.isEmpty(data.goods_price))
                priceTextView.setText("￥" + data.goods_price);
            ImageLoader.getInstance().loadCircleImage(this, data.goods_img, goodsImageView, R.drawable.ic_sale);
        }
    }

    /**
     * The shared header: back, and a title until the other side's name is known. A chat without
     * extras is the one with the official account.
     */
    private void setupHeader() {
        initHeader();
        setTitleText(chatType == 2 ? "示例商城" : "私信");
    }

    private void showSellerName(String name) {
        setTitleText(name);
    }

    /**
     * The input panel is the soft keyboard; the input row itself stays.
     */
    private void setInputPanelVisible(boolean visible) {
        toggleKeyboard(visible);
    }

    /**
     * A chat opened from a booking shows the booked goods at the top again, still without the
     * booking button. The title keeps the buyer's name.
     */
    private void showSaleEntity(GroupActivity entity) {
        // A null entity leaves the goods area hidden, as setupViews set it.
        if (entity != null) {
            appointLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(entity.goods_price))
                priceTextView.setText("￥" + entity.goods_price);
            ImageLoader.getInstance().loadCircleImage(this, entity.goods_img, goodsImageView, R.drawable.ic_sale);
        }
    }

    protected void showImageSourceDialog() {
        // Hides the keyboard so it does not stay over the dialog.
        setInputPanelVisible(false);
        final ListDialog listDialog = new ListDialog(this);
        listDialog.setCancelable(true);
        listDialog.setCanceledOnTouchOutside(true);
        listDialog.addItem(getString(R.string.edit_face_capture_str),
                new ListDialog.ItemSelectListener() {
                    @Override
                    public void onSelected() {
                        // Request code 1000 matches the camera case in onActivityResult. The
                        // returned Uri is kept for results that bring no image data.
                        cameraImageUri = ImageCaptureUtil.captureImageForResult(
                                P2pActivity.this, 1000);
                    }
                }
        );

        listDialog.addItem(getString(R.string.edit_face_gallery_str),
                new ListDialog.ItemSelectListener() {
                    @Override
                    public void onSelected() {
                        // Request code 4100 matches the picker case in onActivityResult.
                        PickImageActivity.start(P2pActivity.this, 4100,
                                1, "", true, 1, false, false, 0, 0);
                    }
                }
        );
        listDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and leave cameraImageUri as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 4100:
                List<ImageItem> dataImages = ImageArguments.getImageItems(data);
                // A null list shows an error toast. An empty list sends nothing.
                if (dataImages == null) {
                    ToastUtil.showToast(this, R.string.get_image_error);
                    return;
                }
                // Each item marked chosen is sent as its own image message through sendImageFile,
                // and is only then marked as sending.
                for (ImageItem item : dataImages) {
                    if (item.isChoose()) {
                        String strFile = item.getAbsolutePath();
                        //huanxin sendImageMessage
                        sendImageFile(strFile);
                        item.setSending(true);
                    }
                }
                break;
            case 1000:
                // With no result intent, the capture is read from cameraImageUri. The field is
                // cleared so that a later result does not send the same image again.
                if (data == null) {
                    if (cameraImageUri != null) {
                        handleImageResult(null, cameraImageUri, null);
                        cameraImageUri = null;
                    }
                    return;
                }
                // When no URI is returned, the image may arrive as a Bitmap in the "data" extra,
                // which is saved to a file and sent; with neither, the saved capture URI is used.
                Uri uri = data.getData();
                if (uri != null) {
                    // The intent itself, so that a content Uri is looked up in the media store.
                    handleImageResult(data, null, null);
                } else {
                    Bitmap bitmap = data.getParcelableExtra("data");
                    if (bitmap != null) {
                        handleImageResult(null, null, bitmap);
                    } else if (cameraImageUri != null) {
                        handleImageResult(null, cameraImageUri, null);
                        cameraImageUri = null;
                    }
                }
                break;
        }
    }

    /**
     * The path goes into the field first, because sendMessage(true) reads imagePath and not a
     * parameter.
     */
    private void sendImageFile(String imagePath) {
        this.imagePath = imagePath;
        sendMessage(true);
    }

    /**
     * A text send needs a non-empty box, while an image send ignores the box. Every branch calls
     * setUserAttributes with the same nine-argument order: the sender's id, nickname and avatar,
     * then the other side's id, name and avatar, the goods id and the goods image. Any exception
     * while building or sending is logged, and the box is then not cleared and the list not
     * refreshed.
     */
    private void sendMessage(boolean isImage) {
        boolean isEntryEmpty = TextUtils.isEmpty(messageEditText.getText().toString());
        try {
            if (isEntryEmpty && !isImage) {
                return;
            }
            // chatType 2 sends to peerId "2" with a fixed display name and empty avatar and goods
            // fields.
            if (chatType == 2) {// IM私聊
                EMMessage message;
                if (isImage) {
                    message = ChatHelper.getInstance().createImageMessage(peerId, imagePath);
                } else {
                    message = ChatHelper.getInstance().createTextMessage(peerId, messageEditText.getText().toString());
                }
                ChatHelper.getInstance().setUserAttributes(message, AppManager.getInstance().getUserId(),
                        AppManager.getInstance().getNickname(), AppManager.getInstance().getAvatar(),
                        peerId, "翠钻街", "", "", "");
                ChatHelper.getInstance().sendMessage(message);
                messageList.add(message);
            } else if (chatType == 0) {
                // The recipient is the message's from_user_id, not peerId. Sending therefore works
                // even when peerId stayed null because from_user_name was empty. The name, photo
                // and goods are copied from the message.
                if (extraMessage != null) {
                    EMMessage message;
                    if (isImage) {
                        message = ChatHelper.getInstance().createImageMessage(ChatHelper.getStringAttribute(extraMessage, "from_user_id"), imagePath);
                    } else {
                        message = ChatHelper.getInstance().createTextMessage(ChatHelper.getStringAttribute(extraMessage, "from_user_id"), messageEditText.getText().toString());
                    }
                    ChatHelper.getInstance().setUserAttributes(message, AppManager.getInstance().getUserId(),
                            AppManager.getInstance().getNickname(), AppManager.getInstance().getAvatar(),
                            ChatHelper.getStringAttribute(extraMessage, "from_user_id"),
                            ChatHelper.getStringAttribute(extraMessage, "from_user_name"),
                            ChatHelper.getStringAttribute(extraMessage, "from_user_photo"),
                            ChatHelper.getStringAttribute(extraMessage, "goods_id"),
                            ChatHelper.getStringAttribute(extraMessage, "goods_img"));
                    ChatHelper.getInstance().sendMessage(message);
                    messageList.add(message);
                } else if (saleEntity != null) {
                    String buyerId = saleEntity.buyer_id;
                    // An empty buyer_id falls back to the seller's uid, when seller_info is
                    // present.
                    if (TextUtils.isEmpty(buyerId) && saleEntity.seller_info != null) {
                        buyerId = saleEntity.seller_info.uid;
                    }
                    EMMessage message;
                    if (isImage) {
                        message = ChatHelper.getInstance().createImageMessage(buyerId, imagePath);
                    } else {
                        message = ChatHelper.getInstance().createTextMessage(buyerId, messageEditText.getText().toString());
                    }
                    String buyerNicename = "";
                    String buyerAvatar = "";
                    // Without buyer_info, the name and avatar are sent as empty strings.
                    if (saleEntity.buyer_info != null) {
                        buyerNicename = saleEntity.buyer_info.user_nicename;
                        buyerAvatar = saleEntity.buyer_info.avatar;
                    }
                    ChatHelper.getInstance().setUserAttributes(message, AppManager.getInstance().getUserId(),
                            AppManager.getInstance().getNickname(), AppManager.getInstance().getAvatar(),
                            buyerId, buyerNicename, buyerAvatar, saleEntity.goods_id, saleEntity.goods_img);
                    ChatHelper.getInstance().sendMessage(message);
                    messageList.add(message);
                }
            } else {// chat with the goods seller
                // chatType 1 sends to the goods seller. The attributes come from goods and
                // goods.seller_info, so both must be non-null here; otherwise the exception
                // reaches the catch below.
                EMMessage message;
                if (isImage) {
                    message = ChatHelper.getInstance().createImageMessage(goods.seller_id, imagePath);
                } else {
                    message = ChatHelper.getInstance().createTextMessage(goods.seller_id, messageEditText.getText().toString());
                }
                ChatHelper.getInstance().setUserAttributes(message, AppManager.getInstance().getUserId(),
                        AppManager.getInstance().getNickname(), AppManager.getInstance().getAvatar(),
                        goods.seller_id, goods.seller_info.user_nicename, goods.seller_info.avatar, goods.goods_id, goods.goods_img);
                ChatHelper.getInstance().sendMessage(message);
                messageList.add(message);
            }
            // The box is cleared after every send, an image included, so text that was typed but
            // not sent is also removed.
            messageEditText.setText("");
            adapter.notifyDataSetChanged();
            // The scroll waits 300 ms, which lets the rows added by notifyDataSetChanged be laid
            // out first.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.getRefreshableView().setSelection(listView.getBottom());
                }
            }, 300);
        } catch (Exception ex) {
            Logger.error("P2pActivity", ex.getMessage() + "");
        }
    }

    /**
     * The conversation id depends on chatType: "2" for chatType 2; for chatType 0, extraMessage's
     * from_user_id or peerId (the buyer); for chatType 1, goods.seller_id. With chatType 1 and no
     * goods yet, the empty list is kept. The result is appended to messageList, not put in its
     * place, and a null result from ChatHelper is skipped.
     */
    private void loadMessages() {
        List<EMMessage> allMessage = new ArrayList<>();
        if (chatType == 2) {
            allMessage = ChatHelper.getInstance().loadMessages("2");
        } else if (chatType == 0) {
            try {
                if (extraMessage != null) {
                    allMessage = ChatHelper.getInstance().loadMessages(ChatHelper.getStringAttribute(extraMessage, "from_user_id"));
                } else {
                    // the buyer, to whom sendMessage addresses this chat
                    allMessage = ChatHelper.getInstance().loadMessages(peerId);
                }
                // The catch also covers attribute lookups that throw, which leaves the list empty.
                Logger.warn("P2pActivity", "loaddata allMessage.size()=" + allMessage.size());
            } catch (Exception ex) {
            }
        } else if (goods != null) {
            allMessage = ChatHelper.getInstance().loadMessages(goods.seller_id);
        }
        if (allMessage != null) {
            messageList.addAll(allMessage);
            adapter.notifyDataSetChanged();
            if (listMode == 1) {
                listView.getRefreshableView().setSelection(listView.getBottom());
            }
        }
    }

    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            for (EMMessage message : messages) {
                try {
                    // Only messages whose from_user_id attribute equals a non-empty peerId are
                    // shown. The catch is per message, so one failed lookup does not stop the
                    // loop.
                    if (!TextUtils.isEmpty(peerId) && peerId.equals(message.getStringAttribute("from_user_id"))) {
                        messageList.add(message);
                        // Since this screen has shown the message, the conversation is marked read
                        // for each match.
                        ChatHelper.getInstance().markConversationRead(peerId);
                    }
                } catch (Exception e) {
                }
            }
            // The refresh and the delayed scroll run even when no message in the batch matched.
            adapter.notifyDataSetChanged();
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.getRefreshableView().setSelection(listView.getBottom());
                }
            }, 300);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
            //收到已读回执
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
            //收到已送达回执
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    };

    /**
     * Only the first non-null input is used, checked in the order intent, Uri, Bitmap. Any
     * exception is logged with its stack trace and nothing is sent.
     */
    protected void handleImageResult(Intent data, Uri uri, Bitmap bitmap) {
        try {
            if (data != null) {
                Uri originalUri = data.getData(); // 获得图片的uri
                if (originalUri != null) {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Asks the media store for the DATA column, the file path behind a content
                    // Uri, so that the image can be sent from a file.
                    Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int column_index = cursor.getColumnIndex(proj[0]);

                        currentImagePath = cursor.getString(column_index);
                        cursor.close();
                        if (!TextUtils.isEmpty(currentImagePath)) {
                            sendImageFile(currentImagePath);
                        } else {
                            Logger.error("P2pActivity", "uploadImg mImgNowPath is empty");
                        }
                    } else {
                        // When the query returns no cursor, the Uri's path part is used directly
                        // as the file path.
                        currentImagePath = originalUri.getPath();
                        if (!TextUtils.isEmpty(currentImagePath)) {
                            if (!TextUtils.isEmpty(currentImagePath)) {
                                sendImageFile(currentImagePath);
                            } else {
                                Logger.error("P2pActivity", "uploadImg mImgNowPath is empty");
                            }
                        } else {
                            Logger.error("P2pActivity", "uploadImg mImgNowPath is empty");
                        }
                    }
                }
            } else if (uri != null) {
                // The camera Uri's path part is used as the file path to send.
                currentImagePath = uri.getPath();
                if (!TextUtils.isEmpty(currentImagePath)) {
                    if (!TextUtils.isEmpty(currentImagePath)) {
                        sendImageFile(currentImagePath);
                    } else {
                        Logger.error("P2pActivity", "uploadImg mImgNowPath is empty");
                    }
                } else {
                    Logger.error("P2pActivity", "uploadImg mImgNowPath is empty");
                }
            } else if (bitmap != null) {
                if (bitmap != null) {
                    // A Bitmap has no file, so sendBitmap writes one first.
                    sendBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            Logger.error("P2pActivity", "uploadImg " + Log.getStackTraceString(e));
        }
    }

    private void sendBitmap(Bitmap bitmap) {
        // The file is named by the timestamp inside the directory, for example
        // ".../img_cache/1700000000000". Names are therefore unique only per millisecond.
        imagePath = StorageHelper.getStorageDir(AppManager.getInstance().getContext(), "brirorio/img_cache")
                .toString() + File.separator + System.currentTimeMillis();
        // Saves the bitmap before sending, because the image message is created from the file at
        // imagePath.
        ImageSaver.saveBitmap(bitmap, imagePath, false);
        sendMessage(true);
    }
}
