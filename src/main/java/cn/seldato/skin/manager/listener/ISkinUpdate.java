/*
 * Implemented by screens that repaint their views when the skin changes.
 */
package cn.seldato.skin.manager.listener;

public interface ISkinUpdate {

    void onThemeUpdate();
}
