/*
 * Mirrors View.OnKeyListener with the item's list position appended, so the page knows which row
 * got the key.
 */
package tv.huan.unity.ui.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * 列表项按键监听：适配器把列表项的按键连同位置交给页面处理
 */
public interface UserOnkeyListener {
    boolean onKey(View v, int keyCode, KeyEvent event, int position);
}
