/*
 * Forwards every Swing change event to the dialog given at construction, which then pushes its
 * settings.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 设置转变
 */
class ChangeHandler2 implements ChangeListener {
    /** 引用的对话框 */
    final SettingsDialog2 target;

    ChangeHandler2(SettingsDialog2 root){
        target = root;
    }

    /**
     * 状态变化时推送设置
     * @param evt 变化事件
     */
    @Override
    public void stateChanged(ChangeEvent evt){
        target.pushSettings();
    }
}
