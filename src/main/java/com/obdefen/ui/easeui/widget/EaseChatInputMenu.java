/*
 * Builds the chat input bar from its layout and routes every action to one ChatInputMenuListener.
 * Send takes non-blank text, and the mode button swaps the text box for a press-to-speak button.
 * The face and more buttons share one container below, showing either the big-expression grid or
 * the extend menu. Extend items are registered first, then init fills both grids. The listener can
 * be set at any time, and actions before then are dropped.
 */
package com.obdefen.ui.easeui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdefen.ui.easeui.domain.EaseEmojicon;
import com.obdefen.ui.easeui.utils.EaseSmileUtils;
import com.prirovio.partner.R;

/**
 * 聊天输入栏: 文字和发送, 按住说话, 大表情, 以及注册的扩展菜单
 */
public class EaseChatInputMenu extends LinearLayout implements View.OnClickListener {

    /**
     * Callbacks for the bar's user actions, all called from view listeners on the UI thread.
     */
    public interface ChatInputMenuListener {
        /**
         * 发送文字 (空的不发)
         */
        void onSendMessage(String content);

        void onBigExpressionClicked(EaseEmojicon emojicon);

        /**
         * 按住说话按钮的触摸事件
         */
        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }

    private EditText mEtMessage;
    private Button mBtnSetMode;
    private Button mBtnPressToSpeak;
    private View mExtendContainer;
    private EaseChatExtendMenu mExtendMenu;
    private GridView mEmojiconMenu;
    private ChatInputMenuListener mListener;
    /**
     * True while the press-to-speak button replaces the text box; only the mode button flips it.
     */
    private boolean isVoiceMode;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating into this with attach set to true makes the layout's views children of the
        // bar, so the findViewById calls below search its own subtree.
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_input_menu, this);
        mEtMessage = (EditText) findViewById(R.id.et_sendmessage);
        mBtnSetMode = (Button) findViewById(R.id.btn_set_mode);
        mBtnPressToSpeak = (Button) findViewById(R.id.btn_press_to_speak);
        mExtendContainer = findViewById(R.id.extend_menu_container);
        mExtendMenu = (EaseChatExtendMenu) findViewById(R.id.extend_menu);
        mEmojiconMenu = (GridView) findViewById(R.id.emojicon_menu);
        mBtnSetMode.setOnClickListener(this);
        findViewById(R.id.btn_face).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        mBtnPressToSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a listener, returning false lets the button's own touch handling run.
                return mListener != null && mListener.onPressToSpeakBtnTouch(v, event);
            }
        });
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        // Register before init so the entry is in place when the grid is built.
        mExtendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
    }

    /**
     * 注册完扩展菜单项后调用
     */
    public void init() {
        mExtendMenu.init();
        final EaseEmojicon[] emojicons = EaseSmileUtils.getBigExpressions();
        // Resource 0 is never used because getView builds each ImageView itself. Positions index
        // the shared array from EaseSmileUtils.
        mEmojiconMenu.setAdapter(new ArrayAdapter<EaseEmojicon>(getContext(), 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                view.setPadding(8, 8, 8, 8);
                view.setImageResource(emojicons[position].getBigIcon());
                view.setContentDescription(emojicons[position].getName());
                return view;
            }
        });
        mEmojiconMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) mListener.onBigExpressionClicked(emojicons[position]);
            }
        });
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String content = mEtMessage.getText().toString();
                // Only non-blank text with a listener present is sent: "  " stays in the box,
                // while " hi " is sent untrimmed and the box is cleared first.
                if (!TextUtils.isEmpty(content.trim()) && mListener != null) {
                    mEtMessage.setText("");
                    mListener.onSendMessage(content);
                }
                break;
            case R.id.btn_set_mode:
                // Switching mode closes the extend container and the keyboard so neither stays
                // over the new control.
                isVoiceMode = !isVoiceMode;
                mBtnSetMode.setText(isVoiceMode ? R.string.ease_keyboard : R.string.ease_voice);
                mEtMessage.setVisibility(isVoiceMode ? GONE : VISIBLE);
                mBtnPressToSpeak.setVisibility(isVoiceMode ? VISIBLE : GONE);
                hideExtendMenuContainer();
                hideKeyboard();
                break;
            case R.id.btn_more:
                // more and face toggle the same container with opposite grids; see toggle.
                toggle(mExtendMenu, mEmojiconMenu);
                break;
            case R.id.btn_face:
                toggle(mEmojiconMenu, mExtendMenu);
                break;
        }
    }

    /**
     * 打开 show (隐藏 other), 已打开时收起
     */
    private void toggle(View show, View other) {
        // Example: with the expression grid open, tapping more switches to the extend menu without
        // closing; tapping face again closes the container. Opening also hides the keyboard so it
        // does not sit over the grid.
        if (mExtendContainer.getVisibility() == VISIBLE && show.getVisibility() == VISIBLE) {
            hideExtendMenuContainer();
        } else {
            hideKeyboard();
            show.setVisibility(VISIBLE);
            other.setVisibility(GONE);
            mExtendContainer.setVisibility(VISIBLE);
        }
    }

    public void hideExtendMenuContainer() {
        mExtendContainer.setVisibility(GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The text box's window token works even while the box is hidden in voice mode, because
        // every view in the bar shares one window.
        imm.hideSoftInputFromWindow(mEtMessage.getWindowToken(), 0);
    }

    /**
     * 返回键: 扩展菜单打开时只收起它, 返回 false; 否则返回 true (页面可以关闭)
     */
    public boolean onBackPressed() {
        if (mExtendContainer.getVisibility() == VISIBLE) {
            hideExtendMenuContainer();
            return false;
        }
        return true;
    }
}
